/*
 * Renders one top-level comment row in a news detail list: avatar, name, city, time, like count,
 * comment text and a preview of at most two replies built as clickable spans. onBindViews looks up
 * the views once and wires listeners that read the inherited model and position fields at click
 * time, so each handler acts on whichever bean was bound last. onUpdateViews fills the views from
 * that bean, and setReplyView with addReplyView rebuilds the reply preview. The abstract callbacks
 * pass each user action to a subclass, with InterceptUtils gates in front of the like and reply
 * buttons.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

/**
 * Subclasses supply the six abstract callbacks; item click and long click are empty here, so taps
 * on the row itself do nothing unless overridden.
 */
public abstract class NewsReviewItem extends AdapterItem<NewsReviewBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView city;
    public TextView floor;
    public TextView time;
    public TextView like;
    public TextView replyButton;
    public TextView receiveContent;
    public View bottomLine;
    public LinearLayout reviewLayout;
    public ExpandableLayout expandableLayout;
    public TextView more;
    public View rootView;

    /**
     * Shared by every reply row that addReplyView creates; the reply comes from the clicked view's
     * tag, so one listener serves all rows, and a view without a tag is ignored.
     */
    private OnNotFastClickListener mReplyTextViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            NewsReviewReplyBean reviewReplyBean = (NewsReviewReplyBean) v.getTag();
            if (reviewReplyBean != null) {
                onClickReply(model, reviewReplyBean);
            }
        }
    };

    /**
     * Forwards to onClickMore only when replyCount is above two, matching the two rows that
     * setReplyView draws at most.
     */
    private OnNotFastClickListener mMoreViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (model.replyCount > 2) {
                onClickMore(model);
            }
        }
    };

    /**
     * Returns true, so the long press on a reply row is consumed after the reply's content goes to
     * onLongClickContent.
     */
    private View.OnLongClickListener mReplyTextViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            NewsReviewReplyBean reviewReplyBean = (NewsReviewReplyBean) v.getTag();
            if (reviewReplyBean != null) {
                onLongClickContent(reviewReplyBean.content);
            }
            return true;
        }
    };

    /**
     * Both span listeners read the reply from the text view's tag set in addReplyView, because
     * each clickable unit is built with that text view; this one opens the reply's author, the
     * next one the addressed user.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            NewsReviewReplyBean reply = (NewsReviewReplyBean) tv.getTag();
            if (reply != null && reply.user != null) {
                onClickUser(reply.user.uid, reply.user);
            }
        }
    };

    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            NewsReviewReplyBean reply = (NewsReviewReplyBean) tv.getTag();
            if (reply != null && reply.atUser != null) {
                onClickUser(reply.atUser.uid, reply.atUser);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_review_detail_list;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);

        rootView = view.findViewById(R.id.rl_layout);
        rootView.setBackgroundResource(R.color.f4f4f4);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);
        floor = (TextView) view.findViewById(R.id.floor);
        time = (TextView) view.findViewById(R.id.time);
        city = (TextView) view.findViewById(R.id.city);
        like = (TextView) view.findViewById(R.id.like);
        replyButton = (TextView) view.findViewById(R.id.receive_button);
        receiveContent = (TextView) view.findViewById(R.id.receive_content);
        bottomLine = view.findViewById(R.id.line);
        reviewLayout = (LinearLayout) view.findViewById(R.id.review_layout);
        expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandableLayout);
        more = (TextView) view.findViewById(R.id.more);

        // Caps the name width at the screen width less 140 dp; on a 1080 px screen at density 3,
        // 140 dp is 420 px, so the name gets at most 660 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        // Returns false, so the long press on the comment text is not consumed and other
        // long-click handling can still run after onLongClickContent.
        receiveContent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (model != null) {
                    onLongClickContent(model.content);
                }
                return false;
            }

        });

        // Both gates must return false for onClickReplyBtn to run; the like button below checks
        // only the visitor gate.
        replyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
                    onClickReplyBtn(model, position);
                }
            }
        });
        icon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A null user is ignored, as onUpdateViews also tolerates it.
                if (model.user != null) {
                    onClickUser(model.user.uid, model.user);
                }
            }
        });
        like.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!InterceptUtils.interceptVistor()) {
                    onClickLike(model);
                }
            }
        });
        more.setOnClickListener(mMoreViewOnClickListener);
    }

    @Override
    public void onUpdateViews(NewsReviewBean model, int position) {
        // When model.user is null, the avatar, name and city keep whatever they showed before,
        // because only that branch touches them.
        super.onUpdateViews(model, position);
        if (model.user != null) {
            icon.showUser(model.user);
            name.setText(model.user.getDisplayName());
            // The city shows only with a non-empty name and a positive id; an id of 0 hides it
            // even when a name is present.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                city.setText(model.user.cityName);
                city.setVisibility(View.VISIBLE);
            } else {
                city.setVisibility(View.GONE);
            }
        }
        time.setText(PetTimeUtils.timeFormat(model.reviewTime));
        like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeNum));
        like.setSelected(model.isLiked());

        receiveContent.setText(model.content);

        // 回复列表
        if (model.replyList == null || model.replyList.isEmpty()) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            // Two or fewer replies show without the more link; three or more show the first two
            // plus the link, whose label uses replyCount rather than the list size, so a list of 3
            // with replyCount 15 reads 15.
            if (model.replyList.size() <= 2) {
                setReplyView(model);
                more.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else {
                setReplyView(model);
                more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
                more.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the header container first because the row is reused across beans; without it, reply
     * rows would pile up on every bind. Only the first two entries are examined, and one with no
     * user or an empty display name is skipped, not replaced, so a list whose second entry lacks a
     * user shows one row.
     */
    private void setReplyView(NewsReviewBean bean) {
        if (bean.replyList != null && !bean.replyList.isEmpty()) {
            LinearLayout headViewGroup = (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
            headViewGroup.removeAllViews();
            for (int i = 0; i < bean.replyList.size() && i < 2; i++) {
                NewsReviewReplyBean replyBean = bean.replyList.get(i);
                if (replyBean != null && replyBean.user != null && !TextUtils.isEmpty(replyBean.user.getDisplayName())) {
                    addReplyView(headViewGroup, replyBean);
                }
            }
        }
    }

    /**
     * Builds the text as author name, then optionally pet_text_458 and the addressed user's name,
     * then " : ", the content and a size-9 time stamp. The reply is stored as the view tag, since
     * both row listeners and both span listeners look it up there.
     */
    private void addReplyView(LinearLayout headViewGroup, NewsReviewReplyBean replyBean) {
        PetstarTextView textView = new PetstarTextView(icon.getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
        textView.setTag(replyBean);
        textView.setOnClickListener(mReplyTextViewOnClickListener);
        textView.setOnLongClickListener(mReplyTextViewOnLongClickListener);
        String time = PetTimeUtils.timeFormat(replyBean.reviewTime);
        String userName = StringUtils.filterNewline(replyBean.user.getDisplayName());
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        replySpanBuild.append(new SpecialTextUnit(userName).setClickableUnit(new SpecialClickableUnit(textView, mUserListener).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));
        // The addressed user is added only when it has a display name and a uid different from the
        // author's, so a reply to oneself shows a single name.
        if (replyBean.atUser != null && replyBean.atUser.getDisplayName() != null && replyBean.user.uid != replyBean.atUser.uid) {
            String atUserName = StringUtils.filterNewline(replyBean.atUser.getDisplayName());
            replySpanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.append(new SpecialTextUnit(atUserName).setClickableUnit(new SpecialClickableUnit(textView, mAtUserListener).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));
        }
        // The content passes through Helper.fromHtml and is turned back into a string, so only its
        // text is kept; two spaces separate it from the time.
        replySpanBuild.append(" : ").append(Helper.fromHtml(replyBean.content).toString() + "  ").append(new SpecialTextUnit(time).setTextSize(9).setTextColor(BaseApplication.app.getResources().getColor(R.color.c999999)));
        textView.setText(replySpanBuild.build());
        headViewGroup.addView(textView);
    }

    @Override
    public void onClickItem(NewsReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsReviewBean model, int position) {
    }

    public abstract void onClickLike(NewsReviewBean model);

    public abstract void onLongClickContent(String content);

    public abstract void onClickUser(long uid, UserBean user);

    public abstract void onClickReplyBtn(NewsReviewBean model, int position);

    public abstract void onClickReply(NewsReviewBean model, NewsReviewReplyBean reply);

    public abstract void onClickMore(NewsReviewBean model);

}
