/*
 * Builds the header of a feed entry: author avatar and name, the entry's text, its creation time
 * and a follow button whose label depends on the relationship to the author. bind reads the
 * DynamicBean held since construction, fills the TitleHolder views, and wires one listener to the
 * avatar, name, content, follow button and the whole item. That listener maps each view id to one
 * of the abstract click callbacks. Subclasses decide through isShowContent whether the text is
 * shown, and for posts setContent places clickable topic spans before the post text.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.utils.StringUtils;

public abstract class DynamicTitleModel extends YCEpoxyModelWithHolder<DynamicTitleModel.TitleHolder> implements IYCModel<DynamicBean> {
    public static final String TAG = "DynamicTitleModel";

    public abstract void onClickContent(MediaBean mediaBean);

    public abstract void onClickUserInfo(MediaBean mediaBean, long uid);

    public abstract void onClickAttention(MediaBean mediaBean);

    public abstract void onClickTopic(MediaBean mediaBean, TopicBean topicLinkBean);

    /**
     * Asked on every bind; the content line is shown only when this returns true and the entry's
     * content is also non-empty.
     */
    public abstract boolean isShowContent(DynamicBean dynamicBean);

    private DynamicBean mDynamicBean;
    /**
     * When true, a followed or specially followed author gets no follow button instead of a grey
     * label; the one-argument constructor leaves it false.
     */
    private boolean mIsDynamic;

    public DynamicTitleModel(DynamicBean model, boolean isDynamic) {
        this.mDynamicBean = model;
        this.mIsDynamic = isDynamic;
    }

    public DynamicTitleModel(DynamicBean model) {
        this.mDynamicBean = model;
        this.mIsDynamic = false;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public DynamicBean getData() {
        return mDynamicBean;
    }

	/**
	 * Returning the full span count makes this header fill a whole row when the list is laid out
	 * as a grid.
	 */
	@Override
	public int getSpanSize(int totalSpanCount, int position, int itemCount) {
		return totalSpanCount;
	}

    /**
     * Shared by every clickable view. A tap on the item root or on the content text counts as a
     * content click, avatar and name both open the user, the follow button goes to
     * onClickAttention, and other ids are ignored.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == getHolder().getItemView().getId() || v.getId() == R.id.content) {
                onClickContent(mDynamicBean);
            } else if (v.getId() == R.id.user_icon || v.getId() == R.id.user_name) {
                // The uid is read from the entry's author when the tap happens, not stored at bind
                // time.
                onClickUserInfo(mDynamicBean, mDynamicBean.getUser().uid);
            } else if (v.getId() == R.id.attention) {
                onClickAttention(mDynamicBean);
            }
        }
    };

    @Override
    protected TitleHolder createNewHolder() {
        return new TitleHolder();
    }

    /**
     * Views are found once when the holder is created, and bind reuses these references each time
     * the row is shown.
     */
    class TitleHolder extends YCEpoxyHolder {
        private UserAvatarView iconView;
        private TextView userNameView;
        private TextView contentView;
        private TextView timeView;
        private CornersTextView attentionView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            iconView = (UserAvatarView) itemView.findViewById(R.id.user_icon);
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            contentView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.time);
            contentView = (TextView) itemView.findViewById(R.id.content);
            attentionView = (CornersTextView) itemView.findViewById(R.id.attention);
        }
    }

    @Override
    public void bind(TitleHolder view) {
        super.bind(view);
        // With a null bean no view is touched and no item listener is set.
        if (mDynamicBean != null) {
            UserBean userBean = mDynamicBean.getUser();
            // A missing author skips avatar, name, content, listeners and the follow button, but
            // the time below is still set.
            if (userBean != null) {
                view.iconView.showUser(userBean);
                view.userNameView.setText(userBean.getDisplayName());
                view.userNameView.setTextColor(
                        SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt));
                if (isShowContent(mDynamicBean) && !TextUtils.isEmpty(mDynamicBean.getContent())) {
                    view.contentView.setVisibility(View.VISIBLE);
                    setContent(view.contentView, mDynamicBean);
                    view.contentView.setOnClickListener(onClickListener);
                } else {
                    view.contentView.setVisibility(View.GONE);
                    // Hidden content also loses its listener, so a holder reused from an entry
                    // that showed content does not keep the old one.
                    view.contentView.setOnClickListener(null);
                }
                view.iconView.setOnClickListener(onClickListener);
                view.userNameView.setOnClickListener(onClickListener);
                view.attentionView.setOnClickListener(onClickListener);

                //动态列表显示关注按钮
                refreshShareAttentionData(view, userBean);
            }

            long time;
            // Posts take their time from the MomentPostBean and every other type from the share
            // bean, so each type must carry its matching bean.
            if (mDynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                time = mDynamicBean.getMomentPostBean().getCreateTime();
            } else {
                time = mDynamicBean.getShareBean().getCreateTime();
            }
            view.timeView.setText(
                    PetTimeUtils.timeFormatForDynamic(time));
            // The same listener handles item taps; its check against the holder's root id sends
            // those to onClickContent.
            setOnItemClickListener(onClickListener);
        }
    }

    /**
     * Sets visibility and label of the follow button. It is hidden for the logged-in user's own
     * entries and for uids UserController marks as special. Otherwise, in dynamic mode any
     * followed author hides it; elsewhere special attention shows a grey label (friend icon with
     * pet_text_301 for friends, special_care otherwise), plain following shows pet_text_346, a
     * friend not followed gets the friend icon with pet_text_301, and anyone else the add-friend
     * icon with pet_text_300. Example: mIsDynamic false, isSpecialAttention and isFriend true,
     * gives the friend icon and pet_text_301.
     */
    private void refreshShareAttentionData(TitleHolder holder, UserBean userBean) {
        boolean isMe = userBean.uid == AccountManager.getInstance().getLoginAccount().getUid();
        if (!isMe && !UserController.getInstance().isSpecialUser(userBean.uid)) {
            // Made visible first, so a holder recycled from a hidden state shows the button unless
            // the next check hides it again.
            holder.attentionView.setVisibility(View.VISIBLE);
            if (mIsDynamic && (userBean.isSpecialAttention() || userBean.isAttentionOrFriend())) {
                holder.attentionView.setVisibility(View.GONE);
            } else if (userBean.isSpecialAttention()) {
                if (userBean.isFriend()) {
                    holder.attentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                } else {
                    holder.attentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
                }
            } else if (userBean.isAttentionOrFriend()) {
                if (userBean.isAttention()) {
                    holder.attentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                } else  {
                    holder.attentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                }
            } else {
                holder.attentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
        } else {
            holder.attentionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.dynamic_title_layout;
    }

    /**
     * Type 1 entries show their raw content, type 2 entries get a span built from topics and text,
     * and any other type leaves the view's text unchanged.
     */
    private void setContent(TextView textView, DynamicBean dynamicBean) {
        if (dynamicBean == null) {
            textView.setText("");
        } else if (dynamicBean.dynamicType == 1) {
            textView.setText(dynamicBean.getContent());
        } else if (dynamicBean.dynamicType == 2) {
            MomentPostBean bean = dynamicBean.getMomentPostBean();
            //设置textview的内容为带话题的span，并监听话题链接的点击事件
            SimplifySpanBuild spanBuild = new SimplifySpanBuild();
            if (bean.topics != null && !bean.topics.isEmpty()) {
                for (final TopicBean topicLinkBean : bean.topics) {
                    // Each topic title becomes its own colored, clickable unit with a pressed
                    // background; the listener captures that topic, so a tap reports exactly the
                    // topic touched.
                    spanBuild.append(new SpecialTextUnit(topicLinkBean.title).setClickableUnit(new SpecialClickableUnit(textView, new OnClickableSpanListener() {
                        @Override
                        public void onSafeClickNotFast(TextView textView, String content) {
                            onClickTopic(mDynamicBean, topicLinkBean);
                        }
                    }).setPressBgColor(
                            ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                            .setTextColor(
                                    ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf)));
                }
            }
            // The post text comes after every topic unit and is passed through
            // StringUtils.filterSpace first.
            spanBuild.append(StringUtils.filterSpace(bean.content));
            textView.setText(spanBuild.build());
        }
    }
}
