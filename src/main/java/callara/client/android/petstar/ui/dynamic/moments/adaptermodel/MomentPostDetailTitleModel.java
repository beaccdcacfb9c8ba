/*
 * Builds the header of a post detail screen. It shows the author's name, avatar, address and post
 * time, a follow button whose look depends on the relation to the author, and the post text led by
 * tappable topic titles. bind reads the stored post and fills the holder, refreshAttentionData
 * picks the follow button's state, and setPostContent assembles the text. Subclasses decide
 * whether content shows and what each tap does. getData exposes the post through IYCModel,
 * needPayload returns false, and the skin text colours are applied once when the holder finds its
 * views, not on each bind.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LongToShortView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class MomentPostDetailTitleModel
        extends YCEpoxyModelWithHolder<MomentPostDetailTitleModel.DetailTitleHolder> implements IYCModel<MomentPostBean> {

    /**
     * The post shown; a null post makes bind leave the holder as it is.
     */
    private MomentPostBean mMomentPostBean;

    public MomentPostDetailTitleModel(MomentPostBean momentPostBean) {
        mMomentPostBean = momentPostBean;
    }

    @Override
    protected DetailTitleHolder createNewHolder() {
        return new DetailTitleHolder();
    }

    @Override
    public int getSpanSize(int spanCount, int position, int totalSpanCount) {
        return spanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_post_detail_title_model;
    }

    @Override
    public MomentPostBean getData() {
        return mMomentPostBean;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public void bind(final DetailTitleHolder holder) {
        super.bind(holder);
        if (mMomentPostBean != null) {
            holder.mNameView.setText(mMomentPostBean.user.getDisplayName());
            holder.mLocationView.setText(mMomentPostBean.address);
            holder.mUserIconView.showUser(mMomentPostBean.user);
            // refreshAttentionData is public, so the button can be redrawn from updated post data
            // without a full bind.
            refreshAttentionData(holder.mAttentionView, mMomentPostBean);
            holder.mTimeView.setText(PetTimeUtils.timeFormat(mMomentPostBean.createTime));
            // Taps on the header and on the follow button both report the post held at tap time;
            // the follow state itself is not changed here.
            holder.rootLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickTitleView(mMomentPostBean);
                }
            });
            holder.mAttentionView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickAttention(mMomentPostBean);
                }
            });
            // Content is built last and hides the content view entirely when isShowContent returns
            // false.
            setPostContent(holder.contentView);
        }
    }

    public void setup(MomentPostBean momentPostBean) {
        mMomentPostBean = momentPostBean;
    }

    /**
     * Chooses among the follow button's states. The button is hidden when the author is the
     * logged-in user or a special user. Otherwise, special attention shows grey text: the friend
     * icon with pet_text_301 when the author is a friend, or special_care if not. Plain attention
     * shows grey pet_text_346 when user.isAttention() holds, and the friend icon with pet_text_301
     * if not. No attention shows the add icon with pet_text_300 through setTextVi. Special
     * attention is tested first, so it wins when both flags hold.
     */
    public void refreshAttentionData(CornersTextView attentionView, MomentPostBean momentPostBean) {
        // Compares the author's uid with the logged-in account's uid.
        boolean isMyself = momentPostBean.user.uid == AccountManager.getInstance().getLoginAccount().getUid() ? true : false;
        if (!isMyself && !UserController.getInstance().isSpecialUser(momentPostBean.user.uid)) {
            if (momentPostBean.isSpecialAttention()) {
                attentionView.setVisibility(View.VISIBLE);
                if (momentPostBean.user.isFriend()) {
                    attentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                } else {
                    attentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
                }
            } else if (momentPostBean.isAttention()) {
                // 已关注
                attentionView.setVisibility(View.VISIBLE);
                if (momentPostBean.user.isAttention()) {
                    attentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                } else {
                    attentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                }
            } else {
                attentionView.setVisibility(View.VISIBLE);
                attentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
        } else {
            attentionView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the text from every topic title in list order, each a tappable span, followed by the
     * post content passed through StringUtils.filterSpace. For example, topics A and B with
     * content hi produce A, B and hi joined in that order, with no separator added here.
     */
    private void setPostContent(TextView contentView) {
        if (isShowContent()) {
            SimplifySpanBuild spanBuild = new SimplifySpanBuild();
            if (mMomentPostBean.topics != null && !mMomentPostBean.topics.isEmpty()) {
                for (final TopicBean topicLinkBean : mMomentPostBean.topics) {
                    // Each span keeps a reference to contentView and calls onClickTopicLink with
                    // its own topic; the press background and text colour come from colour
                    // resources.
                    SpecialTextUnit textUnit = new SpecialTextUnit(topicLinkBean.title)
                            .setClickableUnit(new SpecialClickableUnit(contentView, new OnClickableSpanListener() {
                                @Override
                                public void onSafeClickNotFast(TextView tv, String content) {
                                    onClickTopicLink(topicLinkBean);
                                }
                            }).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf));
                    spanBuild.append(textUnit);
                }
            }
            spanBuild.append(StringUtils.filterSpace(mMomentPostBean.content));
            contentView.setText(spanBuild.build());
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Decides on each bind whether the post text is shown at all.
     */
    public abstract boolean isShowContent();

    public abstract void onClickTopicLink(TopicBean topicBean);

    public abstract void onClickTitleView(MomentPostBean momentPostBean);

    public abstract void onClickAttention(MomentPostBean momentPostBean);

    class DetailTitleHolder extends YCEpoxyHolder {
        private View rootLayout;
        private TextView mNameView;
        private TextView mLocationView;
        private CornersTextView mAttentionView;
        private UserAvatarView mUserIconView;
        private TextView mTimeView;
        private PetstarTextView contentView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            contentView = (PetstarTextView) itemView.findViewById(R.id.content);
            mNameView = (TextView) itemView.findViewById(R.id.user_name);
            mNameView.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt));
            mLocationView = (TextView) itemView.findViewById(R.id.location);
            mLocationView.setTextColor(SkinManager.getInstance().getColor("skin_choice_share_location_txt", R.color.skin_choice_share_location_txt));
            mUserIconView = (UserAvatarView) itemView.findViewById(R.id.user_icon);
            mAttentionView = (CornersTextView) itemView.findViewById(R.id.attention);
            mTimeView = (TextView) itemView.findViewById(R.id.time);

            // The user item's short view gets a minimum width of 80 dp, converted to pixels for
            // the current screen.
            LongToShortView userItem1 = (LongToShortView) itemView.findViewById(R.id.user_item_1);
            userItem1.setShortViewMinWidth(ScreenUtils.dp2px(BaseApplication.app, 80.0f));
        }
    }
}
