/*
 * Renders one NoticeModel row for a review-help notice. onBindViews caches the avatar, name, time,
 * heading, reply and quote views. onUpdateViews fills them on each bind from the model's user and
 * its review-help bean, whose numeric type chooses the heading string and which texts appear.
 * Avatar taps are routed through a shared listener to the abstract onClickIcon; item clicks and
 * long clicks are no-ops.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class NoticeReviewHelpItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView content;
    public TextView time;
    public TextView review;
    public TextView quote;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_review_help;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);
        time = (TextView) view.findViewById(R.id.time);
        content = (TextView) view.findViewById(R.id.content);
        review = (TextView) view.findViewById(R.id.review);
        quote = (TextView) view.findViewById(R.id.quote);
        // The name is capped at the screen width minus dp2px(200). With a 1080 px screen and a
        // dp2px result of 600, that cap is 480 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,  200));
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);

        final UserBean userBean = model.getUserBean();
        // Name, avatar and time change only when a user is present. Otherwise they keep their
        // values from the last bind.
        if (userBean != null) {
            name.setText(userBean.getDisplayName());
            icon.showUser(userBean);
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }
        NoticeReviewHelpBean reviewHelpBean = model.getReviewHelpNoticeBean();
        // The type field selects the layout of the row. Type 1 shows the reply and quotes the
        // title. Type 2 shows the reply and quotes the content. Type 3 hides the reply and quotes
        // the content. Any other type, or a null bean, leaves content, review and quote exactly as
        // they were last bound.
        if (reviewHelpBean != null) {
            if (reviewHelpBean.type == 1) {
                content.setText(PetStringUtil.getString(R.string.pet_text_428));
                review.setText(reviewHelpBean.reply);
                // Types 1 and 2 set review back to visible because type 3 hides it, and a reused
                // row could still be hidden from an earlier type-3 bind.
                review.setVisibility(View.VISIBLE);
                quote.setText(reviewHelpBean.title);
            } else if (reviewHelpBean.type == 2) {
                content.setText(PetStringUtil.getString(R.string.pet_text_1080));
                review.setText(reviewHelpBean.reply);
                review.setVisibility(View.VISIBLE);
                quote.setText(reviewHelpBean.content);
            } else if (reviewHelpBean.type == 3) {
                content.setText(PetStringUtil.getString(R.string.pet_text_936));
                review.setVisibility(View.GONE);
                quote.setText(reviewHelpBean.content);
            }
        }
    }

    /**
     * This listener is shared by the item and set on the avatar in onBindViews. It passes on the
     * inherited model field as read at click time.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(final View v) {
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };

    @Override
    public void onClickItem(NoticeModel model, int position) {

    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {
    }

    /**
     * Called when the avatar is tapped, with the model field current at that moment.
     */
    public abstract void onClickIcon(NoticeModel model);
}
