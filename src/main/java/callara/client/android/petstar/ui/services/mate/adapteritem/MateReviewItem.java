/*
 * Renders one review in a mate detail list as a row with the reviewer's avatar, name, review text
 * and formatted time, filled from an AdoptMateReviewBean. When the review is addressed to another
 * user, the text becomes a prefix string, then that user's name as a colored clickable span, then
 * a colon and the content. The avatar routes to onClickUser, the name and text route to
 * onClickReview after an interception check and a self-check, and the highlighted name routes to
 * onClickAtUser. The listeners read the inherited model and position fields, so they act on
 * whichever review was bound last.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class MateReviewItem extends AdapterItem<AdoptMateReviewBean> {

    public UserAvatarView commentIcon;
    public TextView commentName;
    public TextView commentContent;
    public TextView commentTime;
    public View commentLine;

    /**
     * Fired by the clickable span around the addressed user's name. The url argument is ignored,
     * and the current model's atUser is passed instead.
     */
    private OnClickableSpanListener onClickableSpanListener = new OnClickableSpanListener() {

        @Override
        public void onSafeClickNotFast(TextView view, String url) {
            MateReviewItem.this.onClickAtUser(model, position, model.atUser);
        }
    };

    public abstract void onClickUser(AdoptMateReviewBean shareMateBean, int position, UserBean userBean);

    public abstract void onClickReview(AdoptMateReviewBean shareMateBean, int position, UserBean userBean);

    public abstract void onClickAtUser(AdoptMateReviewBean shareMateBean, int position, UserBean userBean);

    @Override
    public int getLayoutResId() {
        return R.layout.share_detail_list_item;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        commentIcon =  rootView.findViewById(R.id.comment_icon);
        commentName = rootView.findViewById(R.id.comment_user);
        commentContent = rootView.findViewById(R.id.comment_content);
        commentTime = rootView.findViewById(R.id.comment_time);
        commentLine = rootView.findViewById(R.id.line);
        // Caps the name width at the screen width minus 140 dp. For example, a 1080 px wide screen
        // at density 3 gives 1080 - 420 = 660 px.
        commentName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)-ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The click listener set here is replaced in onUpdateViews whenever a review with a user
        // is bound, so text taps then reach the name handler. The long-click listener below stays
        // in place.
        commentContent.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });

        commentContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(final AdoptMateReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // A review without a user leaves the row's views and listeners exactly as an earlier
        // binding set them.
        if (model == null || model.user == null) {
            return;
        }


        commentIcon.showUser(model.user);
        commentName.setText(model.user.getDisplayName());
        commentIcon.setOnClickListener(mIconOnClickListener);
        commentName.setOnClickListener(mNameOnClickListener);
        commentContent.setOnClickListener(mNameOnClickListener);
        // Example: an atUser shown as A with content hi yields the pet_text_186 string, then A in
        // the c507daf color, then " : hi".
        if (model.atUser != null) {
            SimplifySpanBuild spanBuild = new SimplifySpanBuild();
            spanBuild.append(PetStringUtil.getString(R.string.pet_text_186));
            spanBuild.append(new SpecialTextUnit(model.atUser.getDisplayName())
                    .setClickableUnit(new SpecialClickableUnit(commentContent, onClickableSpanListener))
                    .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            spanBuild.append(" : " + model.content);

            commentContent.setText(spanBuild.build());
        } else {
            commentContent.setText(model.content);
        }

        commentTime.setText(PetTimeUtils.timeFormat(model.reviewTime));
    }

    /**
     * Both item-level hooks are overridden as no-ops, so the content listeners from onSetViews do
     * nothing unless a subclass overrides these.
     */
    @Override
    public void onClickItem(AdoptMateReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(AdoptMateReviewBean model, int position) {

    }

    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            onClickUser(model, position, model.user);
        }
    };

    private OnNotFastClickListener mNameOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // When InterceptUtils.interceptAvatar returns true, the tap is dropped before any
            // callback runs.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            // Reviews written by the logged-in account do not trigger onClickReview; only other
            // users' reviews do.
            if (model.user != null && model.user.uid != AccountManager.getInstance().getLoginAccount().getUid()) {
                onClickReview(model, position, model.user);
            }
        }
    };
}
