/*
 * Renders one reply in a reply list as a single styled TextView line: the replier's name, then
 * optionally a separator string and the replied-to user's name, then a colon, the reply content
 * and a small grey time. Both name spans send taps to the abstract onClickUser with the matching
 * user. Taps and long presses on the rest of the line go to onClickItem and onLongClickItem, which
 * do nothing here. Subclasses supply isLastItem, which picks the bottom padding. Views are found
 * in onBindViews, listeners are attached in onSetViews, and the text is rebuilt on every
 * onUpdateViews.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class PartyLayerReviewReplyItem extends AdapterItem<PartyReviewReplyBean> {
    /**
     * Holds the whole reply line, spans included; it is null until onBindViews runs, and both span
     * listeners and the item listeners act on it.
     */
    public TextView repty;

    /**
     * 点击回复者名字。
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            // Reads the model field when the span is tapped, not when the listener is created, so
            // it follows whatever item was last bound.
            onClickUser(model, model.user);
        }
    };

    /**
     * 点击被回复者名字。
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            // This span is only appended when atUser is non-null, has a display name and differs
            // from user, so atUser is set whenever this runs from a tap.
            onClickUser(model, model.atUser);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.party_layer_review_reply_list_item;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        repty = rootView.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        repty.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickItem(model, position);
            }
        });
        repty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so the click listener above does not
                // also fire when the finger is lifted.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(final PartyReviewReplyBean model, final int position) {
        super.onUpdateViews(model, position);
        String time = PetTimeUtils.timeFormat(model.replyTime);
        // Defaults to empty so the first name span is still appended when the reply has no user;
        // it then has no visible text to tap.
        String name = "";
        if (model.user != null) {
            name = StringUtils.filterNewline(model.user.getDisplayName());
        }
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        replySpanBuild.append(new SpecialTextUnit(name)
                .setClickableUnit(new SpecialClickableUnit(repty, mUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))//设置文字Clickable。
                .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));//设置Clickable文字高亮。
        // Adds the target only for a distinct user: user uid 5 replying to atUser uid 7 gives
        // "name5 + separator + name7 : ...", while uid 5 to uid 5 gives just "name5 : ...". The
        // name variable is reused for the second span.
        if (model.atUser != null && model.atUser.getDisplayName() != null && (model.user == null || model.user.uid != model.atUser.uid)) {
            name = StringUtils.filterNewline(model.atUser.getDisplayName());
            replySpanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.append(new SpecialTextUnit(name)
                    .setClickableUnit(new SpecialClickableUnit(repty, mAtUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))//设置文字Clickable。
                    .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));//设置Clickable文字高亮。
        }
        // Content passes through Helper.fromHtml and toString, so only its plain text is kept; the
        // two trailing spaces set it apart from the smaller grey time at size 9.
        replySpanBuild.append(" : ")
                .append(Helper.fromHtml(model.content).toString() + "  ")
                .append(new SpecialTextUnit(time).setTextSize(9).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
        repty.setText(replySpanBuild.build());
        // Both branches set all four sides, so a bound view never keeps the other case's bottom
        // padding: 17dp for the last item, 0 otherwise.
        if (isLastItem()) {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12f), ScreenUtils.dp2px(BaseApplication.app, 10f), ScreenUtils.dp2px(BaseApplication.app, 12f), ScreenUtils.dp2px(BaseApplication.app, 17f));
        } else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12f), ScreenUtils.dp2px(BaseApplication.app, 10f), ScreenUtils.dp2px(BaseApplication.app, 12f), 0);
        }
    }

    @Override
    public void onClickItem(PartyReviewReplyBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyReviewReplyBean model, int position) {
    }

    /**
     * 是否为最后一条。
     */
    public abstract boolean isLastItem();

    /**
     * 点击用户。
     *
     * @param model 对象
     * @param user  被点击的用户。
     */
    public abstract void onClickUser(PartyReviewReplyBean model, UserBean user);
}
