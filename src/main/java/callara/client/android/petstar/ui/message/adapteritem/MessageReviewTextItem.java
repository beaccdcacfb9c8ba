/*
 * Turns one UserCommentBean into a list row that shows the commenter's avatar and name, the
 * comment text, a title line naming the kind of comment, the commented item's text and a formatted
 * time. onBindViews looks up the views once and puts one click listener on the avatar and the
 * name. onUpdateViews then fills the same views for each row by branching on model.type and on the
 * nested bean's reviewType. A tap on the avatar or the name goes to the abstract onClickIcon,
 * which a subclass supplies. Plain row clicks and long clicks do nothing at this level.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserExpertHelpCommentBean;
import callara.client.android.library.bean.UserMomentsPostCommentBean;
import callara.client.android.library.bean.UserNewsCommentBean;
import callara.client.android.library.bean.UserPartyCommentBean;
import callara.client.android.library.bean.UserShareReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class MessageReviewTextItem extends AdapterItem<UserCommentBean> {
    /**
     * These view references are set only in onBindViews and stay null before it, so onUpdateViews
     * and the click listener rely on that call having happened first.
     */
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView comment;
    public TextView commentName;
    public TextView content;

    @Override
    public int getLayoutResId() {
        return R.layout.user_review_list_item_text;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        icon = (UserAvatarView) rootView.findViewById(R.id.icon);
        name = (TextView) rootView.findViewById(R.id.nickname);
        time = (TextView) rootView.findViewById(R.id.time);
        comment = (TextView) rootView.findViewById(R.id.comment);
        commentName = (TextView) rootView.findViewById(R.id.comment_name);
        content = (TextView) rootView.findViewById(R.id.content);

        // Caps the name's width at the screen width minus 220dp, leaving room for the other views
        // in the row; if dp2px returns 660 for 220dp, a 1080-pixel-wide screen limits the name to
        // 420 pixels.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 220.0F));

        // One listener instance serves both views and tells them apart by reference in
        // onSafeClickNotFast.
        name.setOnClickListener(mOnClickListener);
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(UserCommentBean model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.user;
        // With no user, the name and avatar are not touched and keep whatever they showed before.
        if (userBean != null) {
            name.setText(userBean.getDisplayName());
            if(model.type == 5){
                icon.showUser(userBean);
            }else{
                icon.showUser(userBean);
            }

        }
        // type: 1 share, 4 moments post, 5 expert help, 6 news, 7 party
        if (model.type == 1) {
            // Unlike the later branches, type 1 reads the share bean with no null check, so a
            // type-1 model must carry one; a type outside 1, 4, 5, 6 and 7 leaves time, comment,
            // content and commentName as they were.
            UserShareReviewBean shareReviewBean = model.getUserShareReviewBean();

            time.setText(PetTimeUtils.timeFormat(shareReviewBean.createTime));
            comment.setText(shareReviewBean.content);
            content.setText(shareReviewBean.shareContent);

            // Only reviewType 1 gets the dynamic-comment title; every other value, including 2,
            // falls to the reply title.
            if (shareReviewBean.reviewType == 1) {
                commentName.setText(PetStringUtil.getString(R.string.comment_on_the_dynamic));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
            }
        } else if (model.type == 4) {
            UserMomentsPostCommentBean userMomentsPostCommentBean = model.getUserMomentsPostCommentBean();
            if (userMomentsPostCommentBean != null) {
                // A reviewType other than 1 or 2 leaves commentName unchanged, while comment,
                // content and time are still set below.
                if (userMomentsPostCommentBean.reviewType == 1) {
                    commentName.setText(PetStringUtil.getString(R.string.moments_comment_message_title));
                } else if (userMomentsPostCommentBean.reviewType == 2) {
                    commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                }
                comment.setText(userMomentsPostCommentBean.reply);
                content.setText(userMomentsPostCommentBean.title);
                time.setText(PetTimeUtils.timeFormat(userMomentsPostCommentBean.createTime));
            }
        } else if (model.type == 5) {
            UserExpertHelpCommentBean userExpertHelpCommentBean = model.getUserExpertHelpCommentBean();
            if (userExpertHelpCommentBean != null) {
                // For expert help, reviewType picks both the title and the content source: 1 and 3
                // show the bean's title, 2 shows its content, and any other value leaves both
                // views as they were.
                if (userExpertHelpCommentBean.reviewType == 1) {
                    commentName.setText(PetStringUtil.getString(R.string.help_comment_message_title));
                    content.setText(userExpertHelpCommentBean.title);
                } else if (userExpertHelpCommentBean.reviewType == 2) {
                    commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                    content.setText(userExpertHelpCommentBean.content);
                } else if (userExpertHelpCommentBean.reviewType == 3) {
                    commentName.setText(PetStringUtil.getString(R.string.accept_your_anser));
                    content.setText(userExpertHelpCommentBean.title);
                }
                comment.setText(userExpertHelpCommentBean.reply);
                time.setText(PetTimeUtils.timeFormat(userExpertHelpCommentBean.createTime));
            }
        } else if (model.type == 6) {
            UserNewsCommentBean userNewsCommentBean = model.getUserNewsCommentBean();
            if (userNewsCommentBean != null) {
                // News and party comments always use the reply title; news shows the bean's
                // content and party shows its title.
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                comment.setText(userNewsCommentBean.reply);
                content.setText(userNewsCommentBean.content);
                time.setText(PetTimeUtils.timeFormat(userNewsCommentBean.createTime));
            }
        } else if (model.type == 7) {
            UserPartyCommentBean userNewsCommentBean = model.getUserPartyCommentBean();
            if (userNewsCommentBean != null) {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                comment.setText(userNewsCommentBean.reply);
                content.setText(userNewsCommentBean.title);
                time.setText(PetTimeUtils.timeFormat(userNewsCommentBean.createTime));
            }
        }
    }

    @Override
    public void onClickItem(UserCommentBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserCommentBean model, int position) {

    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View clickView) {
            // Only the two views registered in onBindViews pass this reference check, so any other
            // view given this listener is ignored.
            if (clickView == icon || clickView == name) {
                onClickIcon(model);
            }
        }
    };

    /**
     * Subclasses decide what a tap on the commenter's avatar or name does.
     */
    public abstract void onClickIcon(UserCommentBean model);
}
