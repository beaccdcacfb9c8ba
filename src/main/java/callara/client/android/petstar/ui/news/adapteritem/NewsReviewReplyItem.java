/*
 * Renders one reply as a single text view: a clickable author name, an optional clickable
 * addressed user, the reply content and a small time stamp. onBindViews finds the text view,
 * onSetViews wires row click and long click to onClickItem and onLongClickItem, and onUpdateViews
 * rebuilds the spans and padding for each bound reply. Subclasses report whether the row is last
 * and handle taps on either name through onClickUser.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewReplyBean;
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

/**
 * Row click and long click call onClickItem and onLongClickItem, which are empty here, so a
 * subclass must override them for those gestures to have any effect.
 */
public abstract class NewsReviewReplyItem extends AdapterItem<NewsReviewReplyBean> {

    public TextView reply;

    /**
     * Both span listeners read the inherited model field at tap time and pass the whole reply
     * along with the chosen user: the author here, the addressed user below.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.user);
        }
    };

    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.atUser);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_review_reply_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        reply = (TextView) root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        reply.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickItem(model, position);
            }
        });
        reply.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true, so the long press is consumed after onLongClickItem runs.
                onLongClickItem(model, position);
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(NewsReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);

        String time = PetTimeUtils.timeFormat(model.reviewTime);
        // A reply without an author still gets a clickable name span, built on an empty string.
        String userName = "";
        if (model.user != null) {
            userName = StringUtils.filterNewline(model.user.getDisplayName());
        }

        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        replySpanBuild.append(new SpecialTextUnit(userName).setClickableUnit(new SpecialClickableUnit(reply, mUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        // Unlike NewsReviewItem, a missing author does not block the addressed user: with
        // model.user null, the second name shows whenever it has a display name.
        if (model.atUser != null && model.atUser.getDisplayName() != null && (model.user == null || model.user.uid != model.atUser.uid)) {
            String atUserName = StringUtils.filterNewline(model.atUser.getDisplayName());
            replySpanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.append(new SpecialTextUnit(atUserName).setClickableUnit(new SpecialClickableUnit(reply, mAtUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        }
        replySpanBuild.append(" : ").append(Helper.fromHtml(model.content).toString() + "  ").append(new SpecialTextUnit(time).setTextSize(9).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
        reply.setText(replySpanBuild.build());

        // The last row gets 17 dp of bottom padding and the others none; top 10 dp and sides 12 dp
        // are the same for both. Padding is set on every bind, so a reused row never keeps the
        // wrong bottom value.
        if (isLastItem()) {
            reply.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 17));
        } else {
            reply.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), 0);
        }
    }

    public abstract boolean isLastItem();

    @Override
    public void onClickItem(NewsReviewReplyBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsReviewReplyBean model, int position) {
    }

    public abstract void onClickUser(NewsReviewReplyBean model, UserBean user);
}
