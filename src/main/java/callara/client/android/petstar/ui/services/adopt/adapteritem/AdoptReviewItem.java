/*
 * Shows one review on an adoption post: avatar, display name, text and time. When the review
 * replies to another user, that user's name appears in the text as a clickable colored span. The
 * click listeners are fields built once per item, and they read the inherited model and position
 * only when clicked, so they act on the row bound last. Avatar taps go to onClickUser, taps on the
 * replied-to name go to onClickAtUser, and name and text taps go to onClickReview, but only after
 * they pass two checks.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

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

public abstract class AdoptReviewItem extends AdapterItem<AdoptMateReviewBean> {
    public UserAvatarView commentIcon;
    public TextView commentName;
    public TextView commentContent;
    public TextView commentTime;
    public View commentLine;

    @Override
    public int getLayoutResId() {
        return R.layout.share_detail_list_item;
    }


    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        commentIcon = (UserAvatarView) itemView.findViewById(R.id.comment_icon);
        commentName = (TextView) itemView.findViewById(R.id.comment_user);
        commentContent = (TextView) itemView.findViewById(R.id.comment_content);
        commentTime = (TextView) itemView.findViewById(R.id.comment_time);
        commentLine = itemView.findViewById(R.id.line);
        // Caps the name at the screen width minus 140dp, so on a 360dp-wide screen it gets at most
        // 220dp.
        commentName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 50 + 90));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        commentContent.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });

        // Returning true consumes the long press, so no plain click fires after it.
        // onLongClickItem is empty here unless a subclass overrides it.
        commentContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(final AdoptMateReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // Without a model or its user, the row is left as last bound, listeners included.
        if (model == null || model.user == null) {
            return;
        }
        commentIcon.showUser(model.user);
        commentName.setText(model.user.getDisplayName());

        commentIcon.setOnClickListener(mIconOnClickListener);
        commentName.setOnClickListener(mNameOnClickListener);
        // This replaces the content click listener set in onSetViews. After the first update, a
        // tap on the text goes through the same checks as a tap on the name and ends in
        // onClickReview.
        commentContent.setOnClickListener(mNameOnClickListener);

        // For a reply, the text is built from three parts: the pet_text_186 string, then the
        // at-user's display name colored c507daf and clickable through onClickableSpanListener,
        // then " : " and the review content. Otherwise the text is the bare content.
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
     * Reads model.atUser at click time; the span only exists when atUser was non-null at bind.
     */
    private OnClickableSpanListener onClickableSpanListener = new OnClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView view, String linkText) {
            onClickAtUser(model, position, model.atUser);
        }
    };

    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUser(model, position, model.user);
        }
    };

    private OnNotFastClickListener mNameOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Name and text taps stop here when InterceptUtils.interceptAvatar() returns true.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }

            // They also stop when the reviewer is missing or has the same uid as the logged-in
            // account, so only another user's review reaches onClickReview.
            if (model.user == null || model.user.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
                return;
            }

            onClickReview(model, position, model.user);
        }
    };

    public abstract void onClickUser(AdoptMateReviewBean model, int position, UserBean user);

    public abstract void onClickAtUser(AdoptMateReviewBean model, int position, UserBean atUser);


    public abstract void onClickReview(AdoptMateReviewBean model, int position, UserBean user);

    @Override
    public void onClickItem(AdoptMateReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(AdoptMateReviewBean model, int position) {

    }
}
