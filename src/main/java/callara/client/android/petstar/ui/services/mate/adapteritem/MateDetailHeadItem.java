/*
 * Builds the header row of a mate detail list by inflating the mate_detail_head layout inside a
 * loading-capable head item. It looks up an image carousel, a pet info panel and a comment count
 * label, then fills them from the detail bean a subclass provides. The views found in onBindViews
 * are used by onSetViews and onUpdateViews, so those must run after it. Carousel taps open a
 * full-screen image viewer at the tapped picture, and each panel action handled here is forwarded
 * to the matching abstract callback so the host screen decides what happens.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.services.mate.MatePetInfoView;
import callara.client.android.uilibrary.publicview.ScrollImageView;

public abstract class MateDetailHeadItem extends WithLoadingViewHeadItem {

    private ScrollImageView mScrollImageView;
    private MatePetInfoView mMatePetInfoView;
    private TextView mCommentCountView;

    public MateDetailHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    /**
     * Subclasses supply the activity, data and review count read during binding, plus a handler
     * for each click the header forwards.
     */
    public abstract Activity getActivity();

    public abstract GetMateDetailBean getMateDetailBean();

    public abstract int getReviewCount();

    public abstract void onClickPublishUser();

    public abstract void onClickPet();

    public abstract void onCollect();

    public abstract void onComment();

    public abstract void onShare();

    @Override
    public int getContentLayoutResId() {
        return R.layout.mate_detail_head;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        mScrollImageView = rootView.findViewById(R.id.scroll_imgview);
        mMatePetInfoView = rootView.findViewById(R.id.matePetInfoView);
        mCommentCountView = rootView.findViewById(R.id.text_line_text_view);

    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        mScrollImageView.setOnClickItemListener(new ScrollImageView.OnClickItemListener() {
            @Override
            public void onClickItem(String[] picUrls, int position) {
                // The carousel passes its full URL array and the tapped index, so the viewer opens
                // on the same picture.
                ShowImagesActivity.launchToPosition(getActivity(), picUrls, position);
            }
        });
        mMatePetInfoView.setOnViewClickListener(new MatePetInfoView.OnViewClickListener(){

            @Override
            public void onCollect() {
                MateDetailHeadItem.this.onCollect();
            }

            @Override
            public void onComment() {
                MateDetailHeadItem.this.onComment();
            }

            @Override
            public void onShare() {
                MateDetailHeadItem.this.onShare();
            }

            @Override
            public void onClickPet() {
                MateDetailHeadItem.this.onClickPet();
            }

            @Override
            public void onClickPublishUser() {
                MateDetailHeadItem.this.onClickPublishUser();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        GetMateDetailBean mateBean = getMateDetailBean();
        // Nothing is bound, not even the comment count, until the bean, its mateInfo and its image
        // URL array are all present. A later onUpdateViews call with complete data fills
        // everything.
        if (mateBean == null || mateBean.mateInfo == null || mateBean.mateInfo.imageUrls == null) {
            return;
        }
        // With a count of 3 the label shows 3 followed by the pet_text_320 string. Zero or a
        // negative count hides the label, and GONE also frees its layout space.
        if (getReviewCount()> 0) {
            mCommentCountView.setVisibility(View.VISIBLE);
            mCommentCountView.setText(getReviewCount() + PetStringUtil.getString(R.string.pet_text_320));
        } else {
            mCommentCountView.setVisibility(View.GONE);
        }
        mScrollImageView.bindData(mateBean.mateInfo.imageUrls);
        mMatePetInfoView.bindView(mateBean);
    }

    /**
     * A tap on the load-failure view is ignored in this header, and the loading view height below
     * is reported as 0.
     */
    @Override
    public void onClickLoadFailView() {

    }

    @Override
    public int getLoadingViewHeight() {
        return 0;
    }

    /**
     * Both scroll controls delegate to the carousel and need onBindViews to have run first, since
     * the field is null before that.
     */
    public void stopViewpagerScroll() {
        mScrollImageView.stopViewpagerScroll();
    }

    public void startViewpagerScroll() {
        mScrollImageView.startViewpagerScroll();
    }
}
