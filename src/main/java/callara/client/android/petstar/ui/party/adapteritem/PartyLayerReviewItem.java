/*
 * Shows one comment on a party detail page: avatar, name, city, floor number, an optional
 * debate-side badge, time, text, like count, and up to two inline replies with a control for the
 * rest. Each user action goes to an abstract callback, and the subclass also decides whether the
 * badge and the new or hot separator appear. The listeners are fields built once per item. Reply
 * listeners read the reply bean from the tapped view's tag, while the others read the inherited
 * model field when the tap happens. onBindViews has to run before onSetViews and onUpdateViews,
 * since both use the views it caches.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.publicview.CommentTagTextView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

/**
 * Description :详情评论item
 */
public abstract class PartyLayerReviewItem extends AdapterItem<PartyReviewBean> {

    /**
     * The view fields are public, so subclasses can reach them directly.
     */
    public UserAvatarView icon;

    public TextView name;

    public TextView layer;

    public TextView time;

    public TextView content;
    public TextView city;

    public TextView like;

    public TextView review;

    public TextView more;

    public ExpandableLayout expandableLayout;

    public LinearLayout reviewLayout;

    /**
     * Label shown only when a subclass check asks for the new or hot separator.
     */
    private CommentTagTextView separationTagView;

    /**
     * Clicked name spans carry the reply TextView, whose tag setReptyView sets to its
     * PartyReviewReplyBean; this listener reports the reply's author.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String s) {
            PartyReviewReplyBean bean = (PartyReviewReplyBean) textView.getTag();
            if (bean != null) {
                onClickUser(bean, bean.user);
            }
        }
    };
    /**
     * Same lookup as mUserListener, but reports the user being replied to.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String s) {
            PartyReviewReplyBean bean = (PartyReviewReplyBean) textView.getTag();
            if (bean != null) {
                onClickUser(bean, bean.atUser);
            }
        }
    };
    /**
     * A tap elsewhere on a reply line reports the parent comment together with that reply.
     */
    private OnNotFastClickListener mReptyTextViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            PartyReviewReplyBean bean = (PartyReviewReplyBean) view.getTag();
            if (bean != null) {
                onClickReply(model, bean);
            }
        }
    };
    private OnNotFastClickListener mMoreViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            // With more than two replies, e.g. 5, the tap goes to onClickMore; otherwise it opens
            // or closes the expandable layout in place.
            if (model.replyCount > 2) {
                onClickMore(model);
            } else {
                if (expandableLayout.isOpened()) {
                    expandableLayout.hide();
                } else {
                    expandableLayout.show();
                }
            }
        }
    };
    private View.OnLongClickListener mReptyTextViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            PartyReviewReplyBean bean = (PartyReviewReplyBean) view.getTag();
            if (bean != null) {
                onLongClickReply(model, bean);
            }
            // Returning true consumes the long press, so the reply's click listener does not also
            // fire.
            return true;
        }
    };
    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            onClickIcon(model);
        }
    };
    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            onLongClickContent(model);
            // Consumed the same way as the reply long press.
            return true;
        }
    };
    private OnNotFastClickListener mClickLikeListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            onClickLike(model);
        }
    };
    private OnNotFastClickListener mReviewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            onClickReview(model);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.party_detail_layer_review_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        icon = itemView.findViewById(R.id.icon);
        name = itemView.findViewById(R.id.name);
        layer = itemView.findViewById(R.id.layer);
        time = itemView.findViewById(R.id.time);
        content = itemView.findViewById(R.id.content);
        city = itemView.findViewById(R.id.city);
        like = itemView.findViewById(R.id.like);
        review = itemView.findViewById(R.id.review);
        more = itemView.findViewById(R.id.more);
        expandableLayout = itemView.findViewById(R.id.expandableLayout);
        reviewLayout = itemView.findViewById(R.id.review_layout);
        // The name is capped at screen width minus 140 dp; e.g. a 1080 px screen where 140 dp is
        // 420 px leaves 660 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        separationTagView = itemView.findViewById(R.id.line_separation_tag);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Set once rather than on each bind, because both listeners read model at tap time.
        review.setOnClickListener(mReviewOnClickListener);
        like.setOnClickListener(mClickLikeListener);
    }

    @Override
    public void onUpdateViews(final PartyReviewBean bean, int position) {
        super.onUpdateViews(bean, position);
        // Hidden first so an earlier separator does not linger; when both checks are true, setHot
        // is called after setNew on the same view.
        separationTagView.setVisibility(View.GONE);
        if (isShowSeparationNewLine()) {
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setNew(PetStringUtil.getString(R.string.party_new_review_title), R.drawable.ic_new);
        }
        if (isShowSeparationHotLine()) {
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setHot(PetStringUtil.getString(R.string.hot_review), R.drawable.help_detail_line_separation_hot_icon);
        }

        icon.setTag(bean);
        icon.setOnClickListener(mIconOnClickListener);
        // With no user, the name, avatar and city are not touched and keep earlier values; the
        // city is hidden when its name is empty or its id is 0 or less.
        if (model.user != null) {
            name.setText(bean.user.getDisplayName());
            icon.showUser(bean.user);
            if (TextUtils.isEmpty(model.user.cityName) || model.user.cityId <= 0) {
                city.setVisibility(View.GONE);
            } else {
                city.setText(model.user.cityName);
                city.setVisibility(View.VISIBLE);
            }
        }
        // Floor text is the cell number followed by a string resource suffix.
        layer.setText(bean.cell + PetStringUtil.getString(R.string.pet_text_232));
        // Badge logic runs only when the subclass enables it: supported 1 gives the blue icon, 2
        // the red one, and anything else clears it. When disabled, the drawables on the floor text
        // are left as they were.
        if (isShowDebateIcon()) {
            if (model.supported == 1) {
                ViewUtils.setLeftDrawable(layer, R.drawable.party_debate_icon_blue_small);
            } else if (model.supported == 2) {
                ViewUtils.setLeftDrawable(layer, R.drawable.party_debate_icon_red_small);
            } else {
                ViewUtils.clearCompoundDrawable(layer);
            }
        }
        time.setText(PetTimeUtils.timeFormat(bean.reviewTime));
        content.setText(bean.content);
        content.setOnLongClickListener(mContentLongClickListener);
        // The like count is formatted into a string resource pattern, and the selected state
        // follows isLike.
        like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeCount));
        like.setSelected(model.isLike());
        // replyCount decides the reply area: 0 hides it and the more control, and 1 or 2 shows the
        // replies only. Above 2, e.g. 5, it shows the first two plus a more label formatted with
        // 5.
        if (bean.replyCount == 0) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (bean.replyCount <= 2) {
            setReptyView(bean);
            more.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);
        } else {
            setReptyView(bean);
            more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), bean.replyCount));
            more.setVisibility(View.VISIBLE);
            reviewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both containers are emptied and the more listener cleared first, so rebinding does not stack
     * old reply lines or leave a stale handler.
     */
    private void setReptyView(PartyReviewBean bean) {
        LinearLayout headViewGroup = (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout contentViewGroup = (LinearLayout) expandableLayout.getContentLayout().findViewById(R.id.content);
        headViewGroup.removeAllViews();
        contentViewGroup.removeAllViews();
        more.setOnClickListener(null);
        if (bean.replyList != null && !bean.replyList.isEmpty()) {
            // At most the first two entries of replyList are drawn, regardless of replyCount.
            for (int i = 0; i < bean.replyList.size() && i < 2; i++) {
                PartyReviewReplyBean reply = bean.replyList.get(i);
                // Each reply gets a fresh text view with 10 dp top padding; its tag holds the
                // reply so the click, long-click and span listeners can find it.
                PetstarTextView textview = new PetstarTextView(icon.getContext());
                textview.setGravity(Gravity.CENTER_VERTICAL);
                textview.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
                textview.setTag(reply);
                textview.setOnClickListener(mReptyTextViewOnClickListener);
                textview.setOnLongClickListener(mReptyTextViewOnLongClickListener);
                setReply(textview, bean, reply);
                if (i < 2) {
                    headViewGroup.addView(textview);
                } else {
                    contentViewGroup.addView(textview);
                }
            }
            // Attached only when replyList has entries; otherwise more stays without a listener.
            more.setOnClickListener(mMoreViewOnClickListener);
        }
    }

    private void setReply(TextView textView, PartyReviewBean bean, PartyReviewReplyBean reply) {
        // A reply with no author or an empty display name leaves the text view blank, yet it is
        // still added to the layout.
        if (reply == null || reply.user == null || TextUtils.isEmpty(reply.user.getDisplayName())) {
            return;
        }

        // Line layout: the author name comes first. For a different addressee, the connector
        // string and that user's name follow. Then come " : ", the content converted through
        // Helper.fromHtml to a plain string plus two spaces, and finally the time in size 9 gray.
        String time = PetTimeUtils.timeFormat(reply.replyTime);
        String user1Name = StringUtils.filterNewline(reply.user.getDisplayName());
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        // Both name spans are clickable with a press overlay color and use the link color;
        // newlines are stripped from names first.
        replySpanBuild.append(new SpecialTextUnit(user1Name).setClickableUnit(
                new SpecialClickableUnit(textView, mUserListener).setPressBgColor(ContextCompat.getColor(
                        BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(
                BaseApplication.app, R.color.c507daf)));
        // Comparing uids drops the addressee part when users reply to themselves.
        if (reply.atUser != null && reply.atUser.getDisplayName() != null && reply.user.uid != reply.atUser.uid) {
            String user2Name = StringUtils.filterNewline(reply.atUser.getDisplayName());
            replySpanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.append(new SpecialTextUnit(user2Name).setClickableUnit(
                    new SpecialClickableUnit(textView, mAtUserListener).setPressBgColor(ContextCompat.getColor(
                            BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(
                    BaseApplication.app, R.color.c507daf)));
        }
        replySpanBuild.append(" : ").append(Helper.fromHtml(reply.content).toString() + "  ")
                .append(new SpecialTextUnit(time).setTextSize(9).setTextColor(ContextCompat.getColor(
                        BaseApplication.app, R.color.c999999)));
        textView.setText(replySpanBuild.build());
    }

    /**
     * Left empty; actions reach subclasses through the view listeners above.
     */
    @Override
    public void onLongClickItem(PartyReviewBean bean, int position) {
    }

    @Override
    public void onClickItem(PartyReviewBean bean, int position) {
    }

    public abstract void onClickLike(PartyReviewBean bean);

    public abstract void onClickReview(PartyReviewBean bean);

    public abstract void onClickReply(PartyReviewBean bean, PartyReviewReplyBean replyBean);

    public abstract void onLongClickReply(PartyReviewBean bean, PartyReviewReplyBean replyBean);

    public abstract void onClickUser(PartyReviewReplyBean replyBean, UserBean userBean);

    public abstract void onClickMore(PartyReviewBean bean);

    public abstract void onClickIcon(PartyReviewBean bean);

    public abstract void onLongClickContent(PartyReviewBean bean);

    /**
     * Queried on every bind, as are the two separator checks below.
     */
    public abstract boolean isShowDebateIcon();

    public abstract boolean isShowSeparationNewLine();

    public abstract boolean isShowSeparationHotLine();
}
