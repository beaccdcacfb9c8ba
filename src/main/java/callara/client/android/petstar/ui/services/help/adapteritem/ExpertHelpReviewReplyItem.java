/*
 * Renders one reply under an expert-help review as a single styled line in one TextView: the
 * author's clickable name, an optional host badge, an optional clickable reply-target name with
 * its own badge, then the reply text. onBindViews finds the TextView, onSetViews wires click and
 * long-click forwarding, and onUpdateViews rebuilds the whole spannable on every bind. Subclasses
 * supply the parent help post (used to detect the host), whether this is the last row (used for
 * padding), and what a name tap does. The listeners read the current model field when tapped, so
 * they always act on whichever reply is bound at that moment.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class ExpertHelpReviewReplyItem extends AdapterItem<ExpertHelpReviewReplyBean> {

    /**
     * Set in onBindViews, so onBindViews must run before onSetViews and onUpdateViews touch it.
     */
    public TextView repty;

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_review_reply_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        repty = (TextView) root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        repty.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // model and position are read when the tap happens, not when the listener is
                // created, so one listener serves every reply this item is rebound to.
                onClickItem(model, position);
            }
        });
        repty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so the normal click handler does not
                // also fire for it.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(ExpertHelpReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);
        // Both host badges use this 30dp by 14dp size, converted to pixels for the current screen
        // density.
        final int hostImgeHeight = ScreenUtils.dp2px(BaseApplication.app,14f);
        final int hostImgeWidth = ScreenUtils.dp2px(BaseApplication.app,30f);

        long time = model.replyTime;
        PetTimeUtils.timeFormat(time);
        // With no author the name unit is still appended, but its text is empty, so the line can
        // start straight with the separator or the content.
        String userName = "";
        if (model.user != null) {
            userName = StringUtils.filterNewline(model.user.getDisplayName());
        }
        SimplifySpanBuild build = new SimplifySpanBuild();
        SpecialTextUnit userUnit = new SpecialTextUnit(userName);
        // Tapping the name span goes to mUserListener, and the span shows the overlay colour while
        // pressed.
        userUnit.setClickableUnit(new SpecialClickableUnit(repty, mUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)));
        userUnit.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
        build.append(userUnit);
        boolean isUserHost = false;
        ExpertHelpBean bean = getExpertHelpBean();
        // The reply counts as the host's when its author's uid equals the help post author's uid.
        // Any missing object along the way leaves it false, so no badge is shown.
        if (bean != null && bean.user != null && model.user != null && bean.user.uid == model.user.uid) {
            isUserHost = true;
        }
        if(isUserHost){
            build.append(" ");
            build.append(new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),hostImgeWidth, hostImgeHeight).setGravity(ImageSpan.ALIGN_CENTER));
        }
        // Show the replied-to user only when replying to someone else
        if (model.atUser != null
                && model.atUser.getDisplayName()!=null
                && (model.user == null || model.user.uid!=model.atUser.uid)) {
            // A null author skips the uid comparison, so the target name is shown whenever atUser
            // and its display name exist.
            String atUserName = model.atUser.getDisplayName();
            atUserName = StringUtils.filterNewline(atUserName);
            // A resource string is placed between the author's name and the target's name.
            build.append(PetStringUtil.getString(R.string.pet_text_458));
            SpecialTextUnit atUserUnit = new SpecialTextUnit(atUserName);
            atUserUnit.setClickableUnit(new SpecialClickableUnit(repty, mAtUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)));
            atUserUnit.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            build.append(atUserUnit);
            boolean isAtUserHost = false;
            // This is the same host test as for the author, applied to the reply target, so both
            // names can carry a badge in the same line.
            if (model.atUser != null && bean != null && bean.user != null && bean.user.uid == model.atUser.uid) {
                isAtUserHost = true;
            }
            if(isAtUserHost){
                build.append(" ");
                build.append(new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),hostImgeWidth, hostImgeHeight).setGravity(ImageSpan.ALIGN_CENTER));
            }
        }
        // The HTML in the content is parsed and then flattened with toString, so only its plain
        // text is kept and any markup styling is lost.
        build.append(" : ").append(Helper.fromHtml(model.content).toString());
        repty.setText(build.build());
        // Padding is set in both branches because items are rebound. A row that was last before
        // would otherwise keep its 17dp bottom padding.
        if (isLastItem()) {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12f), ScreenUtils.dp2px(BaseApplication.app, 10f), ScreenUtils.dp2px(BaseApplication.app, 12f), ScreenUtils.dp2px(BaseApplication.app, 17f));
        } else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12f), ScreenUtils.dp2px(BaseApplication.app, 10f), ScreenUtils.dp2px(BaseApplication.app, 12f), 0);
        }
    }

    @Override
    public void onClickItem(ExpertHelpReviewReplyBean bean, int position) {

    }

    @Override
    public void onLongClickItem(ExpertHelpReviewReplyBean bean, int position) {

    }

    public abstract boolean isLastItem();

    public abstract void onClickUser(ExpertHelpReviewReplyBean bean, UserBean user);
    /**
     * This may return null, and then no host badge is ever drawn.
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView widget, String text) {
            // model.user may be null here when the reply has no author object.
            onClickUser(model, model.user);
        }
    };

    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView widget, String text) {
            onClickUser(model, model.atUser);
        }
    };
}
