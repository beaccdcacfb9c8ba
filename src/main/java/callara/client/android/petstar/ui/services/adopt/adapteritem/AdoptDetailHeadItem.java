/*
 * Renders the header of an adoption detail list: an upper post view with an image pager, a lower
 * pet info view and a comment-count line. onBindViews looks up the three views, onSetViews wires
 * their listeners and onUpdateViews fills them from the bean the subclass returns. The subclass
 * supplies the activity, the detail bean and the review count through the abstract methods. It
 * also receives the collect, comment, share, pet and publisher clicks. The view fields stay null
 * until onBindViews runs, so the other callbacks and the pager methods need it to run first.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetInfoView;
import callara.client.android.uilibrary.publicview.AdoptPostView;

public abstract class AdoptDetailHeadItem extends WithLoadingViewHeadItem {

    public AdoptPostView mAdoptPostView;//上半部分内容视图
    private TextView    mCommentCountView; //评论数
    private AdoptPetInfoView mAdoptPetInfoView;  //下半部分内容视图

    public AdoptDetailHeadItem(Activity activity, RecyclerView scrollView) {
        super(activity, scrollView);
    }

    /**
     * Subclasses supply the data read in onUpdateViews and handle the clicks forwarded from the
     * pet info view.
     */
    public abstract Activity getActivity();
    public abstract GetAdoptDetailBean getAdoptDetailBean();
    public abstract int getReviewCount();

    public abstract void onCollect();
    public abstract void onComment();
    public abstract void onShare();
    public abstract void onClickPublishUser();
    public abstract void onClickPet();


    @Override
    public int getContentLayoutResId() {
        return R.layout.adopt_detail_head;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mAdoptPostView = (AdoptPostView) itemView.findViewById(R.id.adopt_post_view);
        mAdoptPetInfoView = (AdoptPetInfoView) itemView.findViewById(R.id.adoptPetInfoView);
        mCommentCountView = (TextView) itemView.findViewById(R.id.text_line_text_view);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // An image tap passes the view's array and the tapped index to
        // ShowImagesActivity.launchToPosition, using the activity from getActivity().
        mAdoptPostView.setOnClickImagesListener(new AdoptPostView.OnClickImagesListener() {
            @Override
            public void onClickImages(String[] array, int imageIndex) {
                ShowImagesActivity.launchToPosition(getActivity(), array, imageIndex);
            }
        });

        // The calls are qualified with AdoptDetailHeadItem.this because the listener declares
        // methods of the same names; unqualified, each would call itself and recurse.
        mAdoptPetInfoView.setOnViewClickListener(new AdoptPetInfoView.OnViewClickListener() {
            @Override
            public void onCollect() {
                AdoptDetailHeadItem.this.onCollect();
            }

            @Override
            public void onComment() {
                AdoptDetailHeadItem.this.onComment();
            }

            @Override
            public void onShare() {
                AdoptDetailHeadItem.this.onShare();
            }

            /*
             * 点击了宠物
             * */
            @Override
            public void onClickPet() {
                AdoptDetailHeadItem.this.onClickPet();
            }

            /*
            * 点击了领养人的头像
            * */
            @Override
            public void onClickPublishUser() {
                AdoptDetailHeadItem.this.onClickPublishUser();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        GetAdoptDetailBean adoptDetailBean = getAdoptDetailBean();

        // With no bean, no adoptInfo or no image URL array, nothing is updated, not even the
        // comment count, so the views keep whatever they showed before.
        if (adoptDetailBean == null || adoptDetailBean.adoptInfo == null || adoptDetailBean.adoptInfo.imageUrls == null) {
            return;
        }


        // A count of 3 shows "3" followed by the pet_text_320 string; a count of zero or less
        // hides the line.
        if (getReviewCount() > 0) {
            mCommentCountView.setVisibility(View.VISIBLE);
            mCommentCountView.setText(getReviewCount() + PetStringUtil.getString(R.string.pet_text_320));
        } else {
            mCommentCountView.setVisibility(View.GONE);
        }


        mAdoptPostView.setupAdoptDetailBean(adoptDetailBean.adoptInfo);
        mAdoptPetInfoView.bindView(adoptDetailBean);
    }


    @Override
    public void onClickLoadFailView() {

    }

    @Override
    public int getLoadingViewHeight() {
        return 0;
    }


    /**
     * Delegates to the post view's pager, so it can only be called after onBindViews.
     */
    public void stopViewpagerScroll() {
        mAdoptPostView.stopViewpagerScroll();
    }

    public void startViewpagerScroll() {

        mAdoptPostView.startViewpagerScroll();
    }
}
