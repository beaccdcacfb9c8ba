/*
 * Binds one comment notice row to a UserCommentBean. onBindViews looks up the row's views once and
 * wires the name and avatar to the user click handler, and onUpdateViews fills those views for
 * each model. The model's type picks which embedded bean supplies the time, text, heading and
 * picture. Shares, adoption and mating posts go through showComment, while moments posts fill the
 * views directly with their own heading and reply text. Subclasses decide what a row click and a
 * user click do.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.UserAdoptCommentBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserMateCommentBean;
import callara.client.android.library.bean.UserMomentsPostCommentBean;
import callara.client.android.library.bean.UserShareReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * A comment on one of my picture or video shares, adoption or mating posts or circle posts: who
 * commented, what, when, and the picture of the commented content.
 */
public abstract class MessageReviewImageItem extends AdapterItem<UserCommentBean> {
    /**
     * These view references are found once in onBindViews and reused by every later onUpdateViews
     * call.
     */
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView comment;
    public TextView commentName;
    public FrescoImageView image;

    @Override
    public int getLayoutResId() {
        return R.layout.user_review_list_item_image;
    }

    @Override
    public void onBindViews(View rootView) {
        icon = (UserAvatarView) rootView.findViewById(R.id.icon);
        name = (TextView) rootView.findViewById(R.id.nickname);
        time = (TextView) rootView.findViewById(R.id.time);
        comment = (TextView) rootView.findViewById(R.id.comment);
        commentName = (TextView) rootView.findViewById(R.id.comment_name);
        image = (FrescoImageView) rootView.findViewById(R.id.image);
        // Name and avatar share one listener, so both lead to the same onClickUser call.
        name.setOnClickListener(mOnClickListener);
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(UserCommentBean model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.user;
        if (userBean != null) {
            name.setText(userBean.getDisplayName());
            icon.showUser(userBean);
        }
        // type: 1 share, 2 adoption post, 3 mating post, 4 moments post
        if (model.type == 1) {
            UserShareReviewBean bean = model.getUserShareReviewBean();
            if (bean != null) {
                showComment(bean.createTime, bean.content, bean.reviewType, bean.url, bean.attachment);
            }
        } else if (model.type == 4) {
            UserMomentsPostCommentBean bean = model.getUserMomentsPostCommentBean();
            if (bean != null) {
                time.setText(PetTimeUtils.timeFormat(bean.createTime));
                comment.setText(bean.reply);
                commentName.setText(PetStringUtil.getString(bean.reviewType == 1
                        ? R.string.moments_comment_message_title : R.string.reply_comment_message_title));
                showImage(bean.url, bean.attachment);
            }
        } else if (model.type == 2) {
            UserAdoptCommentBean bean = model.getUserAdoptCommentBean();
            if (bean != null) {
                // Adoption and mating comments carry no attachment, so only url can supply the
                // picture.
                showComment(bean.createTime, bean.content, bean.reviewType, bean.url, null);
            }
        } else if (model.type == 3) {
            UserMateCommentBean bean = model.getUserMateCommentBean();
            if (bean != null) {
                showComment(bean.createTime, bean.content, bean.reviewType, bean.url, null);
            }
        }
    }

    /** A share's, adoption or mating post's comment (reviewType 1) or reply: its time, words and the commented content's picture. */
    private void showComment(long createTime, String content, int reviewType, String url, String attachment) {
        time.setText(PetTimeUtils.timeFormat(createTime));
        comment.setText(content);
        commentName.setText(PetStringUtil.getString(reviewType == 1
                ? R.string.comment_on_the_dynamic : R.string.reply_comment_message_title));
        showImage(url, attachment);
    }

    private void showImage(String url, String attachment) {
        // A non-empty url wins and attachment is the fallback; for example, url "" with an
        // attachment path shows the attachment.
        String uri = !TextUtils.isEmpty(url) ? url : attachment;
        // no picture clears the one a recycled row showed before
        image.setImageURI(TextUtils.isEmpty(uri) ? null : uri);
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // model is the inherited field; a click while it is unset does nothing.
            if (model != null) {
                onClickUser(model);
            }
        }
    };

    /**
     * Redeclared abstract so each subclass must supply its own row click handling.
     */
    @Override
    public abstract void onClickItem(UserCommentBean model, int position);

    /**
     * Receives the whole comment, so the handler can read the user from model.user.
     */
    public abstract void onClickUser(UserCommentBean model);
}
