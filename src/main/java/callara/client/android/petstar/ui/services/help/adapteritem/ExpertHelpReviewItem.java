/*
 * Renders one review of an expert help post in a list row, with at most two of its replies, and
 * hands every tap to abstract callbacks that a subclass implements. onBindViews looks up the row's
 * views once, and onUpdateViews then fills them on each bind. It uses the review, the help post
 * returned by getExpertHelpBean and the logged-in account's uid; together these decide who sees
 * the review, delete and accept controls. Reply rows are built as new text views by setReptyView
 * and filled with clickable spans by setReply. The listeners are created once per item and read
 * the model field, or the clicked view's tag, only when they fire, so they always act on the data
 * of the current bind.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

/**
 * Abstract so that the owning list supplies the help post, the separator choices and every click
 * action; this class only lays out the row and decides visibility.
 */
public abstract class ExpertHelpReviewItem extends AdapterItem<ExpertHelpReviewBean> {
    public LinearLayout topLayoutView;
    public UserAvatarView icon;
    public TextView name;
    public TextView layer;
    public TextView time;
    public TextView content;
    public TextView review;
    public TextView delete;
    public TextView more;
    public TextView usefulCount;
    public ExpandableLayout expandableLayout;
    public TextView location;
    public ImageView floorHostView;
    public LinearLayout reviewLayout;
    /**
     * The label inside lineDefaulView; it is shown only for the "all answers" separator, while the
     * line itself is shown on every bind.
     */
    private TextView lineDefaulTextView;
    public RelativeLayout lineDefaulView;
    /**
     * One tag view is reused for both the recommended-expert and the hot separator, so only one of
     * them can be visible at a time.
     */
    private  TextView separationTagView;


    /**
     * Fired by the clickable user-name span in a reply; the span is bound to the reply's text
     * view, whose tag holds the reply bean set in setReptyView.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView v, String clickText) {
            // A null tag means the view was not set up by setReptyView, so the click is ignored.
            ExpertHelpReviewReplyBean reply = (ExpertHelpReviewReplyBean) v.getTag();
            if (reply != null) {
                onClickUser(reply, reply.user);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_detail_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        topLayoutView= (LinearLayout) root.findViewById(R.id.top_layout);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        layer = (TextView) root.findViewById(R.id.layer);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        review = (TextView) root.findViewById(R.id.review);
        delete = (TextView) root.findViewById(R.id.delete);
        more = (TextView) root.findViewById(R.id.more);
        usefulCount = (TextView) root.findViewById(R.id.useful_count);
        expandableLayout = (ExpandableLayout) root.findViewById(R.id.expandableLayout);
        location = (TextView) root.findViewById(R.id.location);
        floorHostView = (ImageView) root.findViewById(R.id.floor_host);
        reviewLayout = (LinearLayout) root.findViewById(R.id.review_layout);
        //计算合适的宽度
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,160));

        lineDefaulView = (RelativeLayout) root.findViewById(R.id.line_defaul);
        lineDefaulTextView = (TextView) root.findViewById(R.id.line_defaul_text);
        separationTagView = (TextView) root.findViewById(R.id.line_separation_tag);
    }


    /**
     * Tap on a whole reply line; it is attached only when the viewer may comment (see isNOClick in
     * setReptyView).
     */
    private OnNotFastClickListener mReptyTextViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            ExpertHelpReviewReplyBean reviewReplyBean = (ExpertHelpReviewReplyBean) v.getTag();
            if (reviewReplyBean != null) {
                onClickReply(model , reviewReplyBean);
            }
        }
    };

    private OnNotFastClickListener mMoreViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Beyond two replies the row cannot show them all, so the subclass opens a full list;
            // at two or fewer the expandable layout just toggles open or closed.
            if (model.replyCount > 2) {
                onClickMore(model);
            } else {
                if(expandableLayout.isOpened()){
                    expandableLayout.hide();
                }else{
                    expandableLayout.show();
                }

            }
        }
    };


    private View.OnLongClickListener mReptyTextViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Consumes the long press by returning true even when the tag is missing, so no normal
            // click follows it.
            ExpertHelpReviewReplyBean reviewReplyBean = (ExpertHelpReviewReplyBean) v.getTag();
            if (reviewReplyBean != null) {
                onLongClickReply(model, reviewReplyBean);
            }
            return true;
        }
    };

    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickIcon(model);
        }
    };

    /**
     * Same as mUserListener, but for the replied-to user span, so it passes atUser instead of
     * user.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView v, String clickText) {
            ExpertHelpReviewReplyBean reply = (ExpertHelpReviewReplyBean) v.getTag();
            if (reply != null) {
                onClickUser(reply, reply.atUser);
            }
        }
    };

    private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickDelete(model);
        }
    };

    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns true so the long press is not also handled as a click on the content.
            onLongClickContent(model);
            return true;
        }
    };

    private OnNotFastClickListener mReviewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickReview(model);
        }
    };


    @Override
    public void onUpdateViews(ExpertHelpReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // Rows are recycled, so every separator view is hidden first and only the ones chosen
        // below are shown again.
        setLineViewGone();
        // May be null; each use below checks it before reading the author's uid.
        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        //设置分割线样式
        if(isShowSeparationExpertLine()){//推荐专家
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setText(PetStringUtil.getString(R.string.help_host_recommended));
            separationTagView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(BaseApplication.app, R.drawable.professional_recommand_review_icon), null
                    , null, null);
        }
        // Checked after the expert separator, so if both are true the hot text and icon overwrite
        // the recommended ones.
        if(isShowSeparationHotLine()){//热门
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setText(PetStringUtil.getString(R.string.pet_text_401));
            separationTagView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(BaseApplication.app, R.drawable.professional_hot_icon), null
                    , null, null);
        }
        if(isShowAllAnwserLine()){//全部评论
            lineDefaulView.setVisibility(View.VISIBLE);
            lineDefaulTextView.setVisibility(View.VISIBLE);
        }else{
            // The line itself is shown in both branches; only its label depends on
            // isShowAllAnwserLine.
            lineDefaulView.setVisibility(View.VISIBLE);
        }

        // New params are built on every bind, so a rule added for an earlier review cannot carry
        // over to this one.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //是否特殊用户
        boolean isSpecialUser = model.isExpert == 1
                || model.user.isProfessional()
                || UserController.getInstance().isSpecialUser(model.user.uid);
        //是否能评论
        boolean isCanCrview= false;
        // The viewer may comment if they wrote the help post or wrote this review; both compare
        // against the logged-in account's uid.
        if ((expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == AccountManager.getInstance().getLoginAccount().getUid())
                ||  model.user.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
            isCanCrview=true;
        } else {
            isCanCrview=false;
        }
        //城市名显示逻辑
        if(isSpecialUser){

            //如果专家没能显示城市名称
            location.setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

        }else{

            // A city is shown only with a non-empty name and a positive id; a name with id 0 stays
            // hidden.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                location.setText(model.user.cityName);
                location.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.LEFT_OF);
            } else {
                location.setVisibility(View.GONE);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        }
        //特殊用户且当前用户无权评论时隐藏评论按钮
        if(isSpecialUser && !isCanCrview){
            review.setVisibility(View.GONE);
        }else{
            review.setVisibility(View.VISIBLE);
        }
        //用户信息
        params.leftMargin= ScreenUtils.dp2px(BaseApplication.app,51);
        topLayoutView.setLayoutParams(params);
        //加载用户名头像
        icon.showUser(model.user, false);
        icon.setTag(model);
        icon.setOnClickListener(mIconOnClickListener);
        //评论者本人或求助者（专家评论除外）可删除
        if(expertHelpBean != null && expertHelpBean.user != null && (expertHelpBean.user.uid == AccountManager.getInstance().getLoginAccount().getUid() && model.isExpert != 1
                ||  model.user.uid == AccountManager.getInstance().getLoginAccount().getUid())){
            delete.setVisibility(View.VISIBLE);
            // The listener is set only when the button is shown; a hidden button never receives
            // taps, so it is not cleared.
            delete.setOnClickListener(mDeleteOnClickListener);
        } else {
            delete.setVisibility(View.GONE);
        }
        //用户原创信息显示
        name.setText(model.user.getDisplayName());
        // A floor number of zero or less hides the label; for example, cell 3 shows "3" followed
        // by the pet_text_232 string.
        if (model.cell <= 0) {
            layer.setVisibility(View.GONE);
        } else {
            layer.setText(model.cell+PetStringUtil.getString(R.string.pet_text_232));
            layer.setVisibility(View.VISIBLE);
        }
        time.setText(PetTimeUtils.timeFormat(model.reviewTime));
        //时间隐藏
        time.setVisibility(View.GONE);
        content.setText(model.content);
        //长按评论内容
        content.setOnLongClickListener(mContentLongClickListener);
        //当前用户是求助者、求助未被采纳且评论不是本人发的时显示采纳
        boolean isShowAccept = expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == AccountManager.getInstance().getLoginAccount().getUid() && !expertHelpBean.isAccepted();
        isShowAccept = isShowAccept && model.user.uid != AccountManager.getInstance().getLoginAccount().getUid();
        if(isShowAccept){
            usefulCount.setText(PetStringUtil.getString(R.string.help_accept));
            usefulCount.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c507daf));
            usefulCount.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app,R.drawable.professional_accept_icon),null,null,null);
            usefulCount.setOnClickListener(mAcceptIconClickListener);
        }else{
            // With usefulCount 5 the pet_text_205 format receives 5; at 0 the fixed pet_text_1320
            // string is shown instead.
            if (model.usefulCount > 0) {
                usefulCount.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), model.usefulCount));
            } else {
                usefulCount.setText(PetStringUtil.getString(R.string.pet_text_1320));
            }

            // Colour and icon show whether the current user has marked the review useful; the
            // click listener is the same in both cases.
            if (model.isUseful()) {
                usefulCount.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.vi));
                usefulCount.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app,R.drawable.help_useful_icon),null,null,null);
            } else {
                usefulCount.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c999999));
                usefulCount.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app,R.drawable.help_useful_icon_gray),null,null,null);
            }
            usefulCount.setOnClickListener(mUsefulIconClickListener);
        }
        //判断是否是楼主

        if (expertHelpBean !=null && expertHelpBean.user != null &&  expertHelpBean.user.uid == model.user.uid) {
            floorHostView.setVisibility(View.VISIBLE);
        } else {
            floorHostView.setVisibility(View.GONE);
        }

        //回复展示
        if (model.replyCount == 0) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            if (model.replyCount <= 2) {
                // Replies are not clickable in the same case where the review button is hidden.
                setReptyView(model,isSpecialUser  && !isCanCrview);
                more.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else {
                setReptyView(model,isSpecialUser  && !isCanCrview);
                // For example, 5 replies shows two lines plus the pet_text_612 string formatted
                // with 5.
                more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
                more.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.VISIBLE);
            }
        }

        // Set on every bind, even when the button is hidden.
        review.setOnClickListener(mReviewOnClickListener);
    }


    private void setReptyView(ExpertHelpReviewBean model, boolean isNOClick) {
        // Both groups sit inside the expandable layout, and the ids are looked up in its header
        // and content layouts on each bind.
        LinearLayout headViewGroup = (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout contentViewGroup = (LinearLayout) expandableLayout.getContentLayout().findViewById(R.id.content);
        // The row is recycled, so reply views from an earlier review are removed before new ones
        // are added.
        headViewGroup.removeAllViews();
        contentViewGroup.removeAllViews();
        // Cleared first and set again only when there are replies to show, so an empty list leaves
        // "more" without a listener.
        more.setOnClickListener(null);
        if (model.replyList != null && !model.replyList.isEmpty()) {
            for (int i = 0; i < model.replyList.size(); i++) {
                //只展示两条当前评论
                if (i >= 2) {
                    break;
                }
                ExpertHelpReviewReplyBean reviewReplyBean = model.replyList.get(i);
                // A new text view is created for each reply on every bind; the tag lets the click
                // and span listeners find the reply.
                PetstarTextView textview = new PetstarTextView(icon.getContext());
                textview.setGravity(Gravity.CENTER_VERTICAL);
                textview.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
                textview.setTag(reviewReplyBean);
                //无权评论时回复不可点击
                if (isNOClick) {
                    textview.setOnClickListener(null);
                } else {
                    textview.setOnClickListener(mReptyTextViewOnClickListener);
                }


                // Long press is attached even when taps are disabled, so onLongClickReply still
                // works for viewers who cannot comment.
                textview.setOnLongClickListener(mReptyTextViewOnLongClickListener);
                // If setReply returns early, an empty text view is still added to keep the reply
                // slot.
                setReply(textview, model, reviewReplyBean);
                //两条就负责放在head里面
                if (i < 2) {
                    headViewGroup.addView(textview);
                } else {
                    contentViewGroup.addView(textview);
                }
            }
            more.setOnClickListener(mMoreViewOnClickListener);
        }
    }



    private void setReply(TextView textView, ExpertHelpReviewBean model, ExpertHelpReviewReplyBean reply) {
        // A reply with no author name is left blank rather than showing a line that starts with "
        // : ".
        if (reply == null || reply.user == null || TextUtils.isEmpty(reply.user.getDisplayName())) {
            return;
        }
        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        PetTimeUtils.timeFormat(reply.replyTime);

        // The host badge is drawn at 30 x 14dp, converted to pixels once for both possible badges.
        boolean isUserHost = expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == reply.user.uid;

        int hostImgeHeight = ScreenUtils.dp2px(BaseApplication.app, 14);
        int hostImgeWidth = ScreenUtils.dp2px(BaseApplication.app, 30);

        // Names are passed through StringUtils.filterNewline before being turned into spans.
        String userName = StringUtils.filterNewline(reply.user.getDisplayName());
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        // The name is blue and clickable; its span is bound to this text view, so mUserListener
        // reads the reply from the view's tag.
        replySpanBuild.append(new SpecialTextUnit(userName)
                .setClickableUnit(new SpecialClickableUnit(textView, mUserListener)
                        .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf))
        );
        //如果是楼主
        if (isUserHost) {
            replySpanBuild.append(" ");
            replySpanBuild.append(new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight).setGravity(ImageSpan.ALIGN_CENTER));
        }
        //回复给其他人时
        if (reply.atUser != null && reply.atUser.getDisplayName() != null && reply.user.uid != reply.atUser.uid) {
            String atUserName = StringUtils.filterNewline(reply.atUser.getDisplayName());

            replySpanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.append(new SpecialTextUnit(atUserName)
                    .setClickableUnit(new SpecialClickableUnit(textView, mAtUserListener)
                            .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                    .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf))
            );
            //被回复者是否是楼主
            boolean atUserHost = expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == reply.atUser.uid;
            if (atUserHost) {
                replySpanBuild.append(" ");
                replySpanBuild.append(new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight).setGravity(ImageSpan.ALIGN_CENTER));
            }
        }
        replySpanBuild.append(" : ");
        // The content is parsed as HTML and then turned into a plain string, so only its text is
        // kept, not its styling.
        replySpanBuild.append(Helper.fromHtml(reply.content).toString());
        // build() joins all appended units into the one text set on the view.
        textView.setText(replySpanBuild.build());
    }
    //采纳
    private View.OnClickListener mAcceptIconClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickAccept(model);
        }
    };
    //有用
    private View.OnClickListener mUsefulIconClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUseful(model);
        }
    };

    /**
     * Hides the line, its label and the separator tag; onUpdateViews calls it first so it can show
     * only what this bind needs.
     */
    private void setLineViewGone(){
        lineDefaulView.setVisibility(View.GONE);
        lineDefaulTextView.setVisibility(View.GONE);
        separationTagView.setVisibility(View.GONE);

    }


    /**
     * Taps on the row itself do nothing; every action comes from the listeners on the views inside
     * the row.
     */
    @Override
    public void onClickItem(ExpertHelpReviewBean model, int pos) {

    }

    @Override
    public void onLongClickItem(ExpertHelpReviewBean model, int pos) {

    }

    /**
     * Called on each bind and for each reply; it may return null, and every use in this class
     * checks for that.
     */
    public abstract ExpertHelpBean getExpertHelpBean();
    //采纳回复事件
    public abstract void onClickAccept(ExpertHelpReviewBean model);

    //有用
    public abstract void onClickUseful(ExpertHelpReviewBean model);
    //删除
    public abstract void onClickDelete(ExpertHelpReviewBean model);

    //点击用户
    public abstract void onClickUser(ExpertHelpReviewReplyBean reviewReplyBean, UserBean userBean);

    //长按评论
    public abstract void onLongClickContent(ExpertHelpReviewBean reviewBean);

    //长按回复评论
    public abstract void onLongClickReply(ExpertHelpReviewBean reviewBean, ExpertHelpReviewReplyBean reviewReplyBean);

    //回复评论
    public abstract void onClickReply(ExpertHelpReviewBean reviewBean, ExpertHelpReviewReplyBean reviewReplyBean);

    //查看更多回复
    public abstract void onClickMore(ExpertHelpReviewBean model);

    //点击用户头像
    public abstract void onClickIcon(ExpertHelpReviewBean model);

    //评论
    public abstract void onClickReview(ExpertHelpReviewBean model);
    //是否显示推荐专家分割线
    public abstract boolean isShowSeparationExpertLine();
    //是否显示热门分割线
    public abstract boolean isShowSeparationHotLine();
    //是否显示默认分割线
    public abstract boolean isShowAllAnwserLine();


}
