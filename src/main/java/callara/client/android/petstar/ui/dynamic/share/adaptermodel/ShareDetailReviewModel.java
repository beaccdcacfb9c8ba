/*
 * Epoxy model for one comment row in a share's detail list, built around a single ShareReviewBean
 * held for the model's whole life. bind fills the avatar, name, content and time from that bean.
 * It also attaches listeners that turn taps on the avatar, name, content and mentioned user into
 * calls to the abstract callbacks, passing the same bean back. The holder finds its four views and
 * caps the name width once per inflated layout, and bind then runs on every display.
 */
package callara.client.android.petstar.ui.dynamic.share.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class ShareDetailReviewModel extends YCEpoxyModelWithHolder<ShareDetailReviewModel.ChoiceDynamicReviewHolder> {
    private ShareReviewBean mShareReviewBean;

    /**
     * Span listener for the mentioned name. It is only attached in the type 2 branch of bind,
     * where atUser is known to be non-null.
     */
    private OnClickableSpanListener onClickableSpanListener = new OnClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView view, String content) {
            onClickAtUser(mShareReviewBean, mShareReviewBean.atUser);
        }
    };

    public ShareDetailReviewModel(ShareReviewBean shareReviewBean) {
        mShareReviewBean = shareReviewBean;
    }

    @Override
    public int getSpanSize(int totalSpanSize, int position, int itemCount) {
        return totalSpanSize;
    }

    @Override
    protected ChoiceDynamicReviewHolder createNewHolder() {
        return new ChoiceDynamicReviewHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_review_model;
    }

    public ShareReviewBean getData() {
        return mShareReviewBean;
    }

    @Override
    public void bind(ChoiceDynamicReviewHolder holder) {
        super.bind(holder);

        // Without a user, the avatar and name are left untouched, though their listeners are still
        // attached below.
        if (mShareReviewBean.user != null) {
            holder.commentIcon.showUser(mShareReviewBean.user);
            holder.commentName.setText(mShareReviewBean.user.getDisplayName());
        }
        holder.commentIcon.setOnClickListener(mIconOnClickListener);
        holder.commentName.setOnClickListener(mNameOnClickListener);
        holder.commentContent.setOnClickListener(mNameOnClickListener);

        // A type 2 comment with a mention renders as the pet_text_186 string, then the mention's
        // display name as a clickable span in a fixed colour, then " : " and the content. For a
        // mention named Bo and content hi, the tail reads "Bo : hi". Other comments show the raw
        // content.
        if(mShareReviewBean.type == 2 && mShareReviewBean.atUser != null) {
            SimplifySpanBuild builder = new SimplifySpanBuild();
            builder.append(PetStringUtil.getString(R.string.pet_text_186));
            SpecialTextUnit specialTextUnit = new SpecialTextUnit(mShareReviewBean.atUser.getDisplayName()).setClickableUnit(
                    new SpecialClickableUnit(holder.commentContent, onClickableSpanListener));
            specialTextUnit.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));

            builder.append(specialTextUnit);
            builder.append(" : " + mShareReviewBean.content);
            holder.commentContent.setText(builder.build());

        } else {
            holder.commentContent.setText(mShareReviewBean.content);
        }
        holder.commentTime.setText(PetTimeUtils.timeFormatForDynamic(mShareReviewBean.createTime));

        // Setting a listener again replaces the earlier one, so a tap on the content ends in
        // onClickItem with the whole comment.
        holder.commentContent.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(mShareReviewBean);
            }
        });
        holder.commentContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(mShareReviewBean);
                // Returning true marks the long press as consumed, so no click follows it.
                return true;
            }
        });
    }

    class ChoiceDynamicReviewHolder extends YCEpoxyHolder {
        private UserAvatarView commentIcon;
        private TextView commentName;
        private TextView commentContent;
        private TextView commentTime;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            commentIcon = itemView.findViewById(R.id.comment_icon);
            commentName = itemView.findViewById(R.id.comment_user);
            commentContent = itemView.findViewById(R.id.comment_content);
            commentTime = itemView.findViewById(R.id.comment_time);
            // The name's maximum width is the screen width less ScreenUtils.dp2px of 140. It is
            // computed once when the holder is created, not on each bind.
            commentName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        }
    }

    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUser(mShareReviewBean, mShareReviewBean.user);
        }
    };

    /**
     * Shared by the name and content views. It stops when InterceptUtils.interceptAvatar returns
     * true and ignores a missing user. It calls onClickReview only when the commenter's uid
     * differs from the logged-in account's uid, so tapping the name on one's own comment does
     * nothing.
     */
    private OnNotFastClickListener mNameOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            if (mShareReviewBean.user != null) {
                if (mShareReviewBean.user.uid != AccountManager.getInstance().getLoginAccount().getUid()) {
                    onClickReview(mShareReviewBean, mShareReviewBean.user);
                }
            }
        }
    };

    /**
     * Called from name taps on another user's comment; the other callbacks receive avatar,
     * mention, content and long-press events.
     */
    public abstract void onClickReview(ShareReviewBean model, UserBean user);

    public abstract void onClickUser(ShareReviewBean model, UserBean user);

    public abstract void onClickAtUser(ShareReviewBean model, UserBean user);

    public abstract void onClickItem(ShareReviewBean model);

    public abstract void onLongClickItem(ShareReviewBean model);
}
