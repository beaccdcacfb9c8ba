/*
 * Shows one shared post: an author header, its video or images, a like and comment info row, a
 * likes label and a paged list of comments, with a comment bar at the bottom. onSafeCreate reads
 * the intent extras and builds the views. The detail request then goes through
 * mShareDetailListener, which renders the header models into ShareDetailAdapter and, once it
 * succeeds, starts the first comments page through mReviewsPageDataLoader and
 * mShareReviewsListener. mShareDetailBean is the state most handlers share, and the EventBus
 * handlers patch it and the adapter when likes, comments, follow state or user notes change
 * elsewhere. Comment input goes through CustomCommentInputBarChangeListener, which sends either a
 * plain comment or a reply depending on the user it was built with.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.SampleDecoration;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.DynamicLikesActivity;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.share.adaptermodel.ShareDetailLabelModel;
import callara.client.android.petstar.ui.dynamic.share.adaptermodel.ShareDetailReviewModel;
import callara.client.android.petstar.ui.dynamic.share.adaptermodel.ShareDetailTitleModel;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mShareId identifies the share and is also the activity key, which lets the launch helpers find
 * an open instance for the same share. The three mLast*Controller fields hold the latest detail,
 * comments and like requests. Each one is cancelled before a replacement is issued, so at most one
 * request of each kind is tracked at a time.
 */
public class ShareDetailActivity extends PetstarActivity {
    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;

    private ShareDetailAdapter mShareDetailAdapter;
    private PageDataLoader<GetShareReviewsBean> mReviewsPageDataLoader;
    private Controller mLastDetailController;
    private Controller mLastReviewsController;
    private Controller mLastLikeController;

    /**
     * Set only from the network result in mShareDetailListener.onNext, never from cached results,
     * so it stays null until the server answers. Most event handlers and menu actions do nothing
     * while it is null.
     */
    private ShareBean mShareDetailBean;
    private long mShareId;
    /**
     * Both flags come from intent extras. mShareReviewsListener.onComplete clears each one after
     * acting on it, so later page loads do not repeat the action.
     */
    private boolean isOpenCommentInputBar;
    private boolean isJumpToComment;
    /**
     * The reply target and the review id to scroll to, both from launchToCommentUser.
     * mJumpReviewId stays -1 when the extra is absent, and mCommentUser is nulled once the reply
     * bar has been opened.
     */
    private UserBean mCommentUser;
    private long mJumpReviewId;
    /**
     * The builder is created on the first share() and reused. The panel is rebuilt from it on
     * every share() and released in onSafeRelease.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Opens the detail for shareId. If ActivitiesHelper already holds a ShareDetailActivity whose
     * key equals String.valueOf(shareId), for example "42" for share 42, the stack is closed back
     * to that instance and no new activity starts. A null context does nothing.
     */
    public static void launch(Activity context, long shareId) {
        if (context != null) {
            List<Activity> activityList = ActivitiesHelper.getInstance().getTargetActivity(ShareDetailActivity.class);
            if(activityList != null){
                for(Activity activity : activityList){
                    if(((ShareDetailActivity)activity).getActivityKey().equals(String.valueOf(shareId))){
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                        return;
                    }
                }
            }
            // Only the id is passed, so the screen opens in its default mode with no keyboard,
            // scroll or reply target.
            context.startActivity(new Intent(context, ShareDetailActivity.class).putExtra("shareId", shareId));
        }
    }

    /**
     * Uses the same reuse check as launch. A new instance also gets the "comment" extra, which
     * opens the keyboard after comments load; an instance that is reused does not receive the
     * extra.
     */
    public static void launchToComment(Activity context, long shareId) {
        if (context != null) {
            List<Activity> activityList = ActivitiesHelper.getInstance().getTargetActivity(ShareDetailActivity.class);
            if(activityList != null){
                for(Activity activity : activityList){
                    if(((ShareDetailActivity)activity).getActivityKey().equals(String.valueOf(shareId))){
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                        return;
                    }
                }
            }
            context.startActivity(new Intent(context, ShareDetailActivity.class).putExtra("shareId", shareId).putExtra("comment", true));
        }
    }

    /**
     * Uses the same reuse check. A new instance gets "commentPosition", which makes it scroll
     * toward the comments after they load.
     */
    public static void launchToCommentPosition(Activity context, long shareId) {
        if (context != null) {
            List<Activity> activityList = ActivitiesHelper.getInstance().getTargetActivity(ShareDetailActivity.class);
            if(activityList != null){
                for(Activity activity : activityList){
                    if(((ShareDetailActivity)activity).getActivityKey().equals(String.valueOf(shareId))){
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                        return;
                    }
                }
            }
            context.startActivity(new Intent(context, ShareDetailActivity.class).putExtra("shareId", shareId).putExtra("commentPosition", true));
        }
    }

    /**
     * Uses the same reuse check. A new instance gets the user to reply to as a Serializable extra,
     * plus the review id whose row is scrolled to when the reply bar opens.
     */
    public static void launchToCommentUser(Activity context, long shareId, UserBean commentUser, long reviewId) {
        if (context != null) {
            List<Activity> activityList = ActivitiesHelper.getInstance().getTargetActivity(ShareDetailActivity.class);
            if(activityList != null){
                for(Activity activity : activityList){
                    if(((ShareDetailActivity)activity).getActivityKey().equals(String.valueOf(shareId))){
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                        return;
                    }
                }
            }
            context.startActivity(new Intent(context, ShareDetailActivity.class).putExtra("shareId", shareId).putExtra("commentUser", commentUser).putExtra("reviewId", reviewId));
        }
    }
    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing "shareId" reads as -1, which the check below rejects. A missing "reviewId"
        // also reads as -1, and a missing "commentUser" gives null.
        mShareId = getIntent().getLongExtra("shareId", -1);
        isOpenCommentInputBar = getIntent().getBooleanExtra("comment", false);
        isJumpToComment = getIntent().getBooleanExtra("commentPosition", false);
        mJumpReviewId = getIntent().getLongExtra("reviewId",-1);
        mCommentUser = (UserBean) getIntent().getSerializableExtra("commentUser");
        // A non-positive id closes the screen before any layout is set, so none of the views or
        // the loader exist in that case.
        if (mShareId <= 0) {
            finish();
        } else {
            // The init order matters. initRecyclerView needs mTitleBar from initTitleBar, and
            // initLoader needs the RecyclerView plus the pull-to-refresh view from initView. No
            // data request is made here.
            setContentView(R.layout.activity_share_detail);
            initView();
            initInputViews();
            initTitleBar();
            initRecyclerView(mTitleBar);
            initLoader(mPullToRefreshView);
        }
    }

    @Override
    public String getActivityKey() {
        return String.valueOf(mShareId);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registered here and unregistered in onSafeRelease. The @Subscribe handlers below are
        // delivered on the main thread.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Cached data is allowed only on this load. Pull-to-refresh and the retry item request
        // fresh data with isNeedCache false. A screen that has shown only cached data still has a
        // null bean and passes this check.
        if (mShareDetailBean == null) {
            loadShareData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Unsubscribes first, then releases the input bar, share panel and loader, and cancels the
        // detail and comments requests.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if(mCommentInputBar != null){
            mCommentInputBar.hideAll();
        }
        if(mThirdSharePannel != null){
            mThirdSharePannel.release();
        }
        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
        cancelController(mLastDetailController);
        cancelController(mLastReviewsController);
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the detail without cache. A successful reload then
                // requests the first comments page again from mShareDetailListener.onComplete.
                loadShareData(false);
            }
        });
    }

    private void initRecyclerView(TitleBar titleBar){
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        });
        // Adds a SampleDecoration built with two 12 dp values and the skin_bg colour, tied to the
        // post info layout type, at decoration index 1.
        mRecyclerView.addItemDecoration(new SampleDecoration(ScreenUtils.dp2px(getContext(), 12.0F), ScreenUtils.dp2px(getContext(), 12.0F), R.color.skin_bg).afterViewType(R.layout.moment_post_info_view),1);
        // Item animations are turned off and the list declares a fixed size.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        mShareDetailAdapter = new ShareDetailAdapter();
        mRecyclerView.setAdapter(mShareDetailAdapter);
        // Double-tapping the title scrolls this list back to its top.
        titleBar.setDoubleClickTitleScrollToHeadTop(mRecyclerView);
    }

    private void initLoader(final PullToRefreshView pullToRefreshView) {
        // The loader pages comments over mRecyclerView. Its last argument is 5 on Wi-Fi and 2
        // otherwise, and its getPageSize() is read later in mShareReviewsListener.
        mReviewsPageDataLoader = new PageDataLoader<GetShareReviewsBean>(mRecyclerView, null, false, 30, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetShareReviewsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels any earlier comments request so a stale page cannot land after the new
                // one. Both hooks store the new controller in mLastReviewsController for this
                // check and for onSafeRelease.
                if (mLastReviewsController != null) {
                    mLastReviewsController.cancelController();
                    mLastReviewsController = null;
                }
                // The first page passes needCache through, so the first load after a detail
                // success may answer from cache before the network.
                registController(mLastReviewsController = ShareController.getInstance().getShareReviews(getLoginAccount(), needCache, mShareId, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetShareReviewsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                if (mLastReviewsController != null) {
                    mLastReviewsController.cancelController();
                    mLastReviewsController = null;
                }
                // Later pages never read the cache. They are requested by page number and page
                // size.
                registController(mLastReviewsController = ShareController.getInstance().getShareReviews(getLoginAccount(), false, mShareId, pageNum, pageSize, listener));
            }
        };
        // Results are forwarded to mShareReviewsListener, which fills the adapter and decides
        // whether more pages remain.
        mReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(mShareReviewsListener);
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The mask covers the content while input is open. Touching it collapses the input
                // and returns true, so the touch never reaches the list underneath.
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // Comments are limited to 140 characters.
        mCommentInputBar.setMaxLength(140);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.listenKeyBoard();

        // The default mode is a plain comment on the share: no reply target, and position -1,
        // which means no scroll when the input opens. The bar is then hidden until a detail result
        // arrives.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
        hideCommentInputBar();
    }

    private void showCommentInputBar() {
        if(mCommentInputBar != null){
            mCommentInputBar.setVisibility(View.VISIBLE);
            // Called on both cached and network detail results, so the bar appears as soon as any
            // content is shown.
            mCommentInputBar.requestInputFocus();
        }
    }

    private void hideCommentInputBar() {
        if(mCommentInputBar != null){
            // Collapses the input before hiding the bar, so no keyboard or panel stays open behind
            // a bar that is gone.
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any earlier detail request before issuing a new one, so an older response cannot
     * overwrite a newer one.
     */
    private void loadShareData(boolean isNeedCache) {
        if (mLastDetailController != null) {
            mLastDetailController.cancelController();
            mLastDetailController = null;
        }
        registController(mLastDetailController = ShareController.getInstance().getShareDetail(getLoginAccount(), isNeedCache, mShareId, mShareDetailListener));
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.dynamic_detail_title));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The more button is added in mShareDetailListener.onComplete and removed again when the
        // detail fails with code 6103.
        hideTitleBarRight();
    }

    private void showTitleBarRight(){
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // If interceptVistor() returns true, the menu is not opened.
                if(InterceptUtils.interceptVistor()){
                    return;
                }
                showActionMenu();
            }
        });
    }

    private void hideTitleBarRight(){
        mTitleBar.setRightView("");
        mTitleBar.setRightViewOnClickListener(null);
    }

    /**
     * Returns true when the back press was consumed. An open share panel is dismissed first;
     * otherwise the comment bar gets the chance to handle it. Returning false lets normal back
     * handling continue.
     */
    public boolean onBackKeyDown() {
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
            return true;
        } else if (mCommentInputBar != null && mCommentInputBar.onBackKeyDown()) {
            return true;
        }
        return false;
    }

    /**
     * Unlike onBackKeyDown, this closes the share panel and collapses the comment bar in one call
     * instead of stopping at the first.
     */
    public void hideAll() {
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
        }
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
        }
    }

    /**
     * mShareDetailBean is non-null here, because the only caller, showActionMenu, checks it first.
     */
    private void showDelShareDialog() {
        if (getActivity() != null) {
            showTwoButtonDialog(
                    PetStringUtil.getString(R.string.pet_text_1448),
                    PetStringUtil.getString(R.string.pet_text_1225),
                    PetStringUtil.getString(R.string.pet_text_48),
                    PetStringUtil.getString(R.string.pet_text_802),
                    true,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The delete request is sent without a listener, and the screen
                            // finishes right away without waiting for the result. The negative
                            // callback does nothing.
                            ShareDetailActivity.this.registController(DynamicController.getInstance().
                                    deleteShareDynamic(ShareDetailActivity.this.getLoginAccount(), mShareDetailBean.id, null));
                            finish();
                        }
                    },
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    });
        }
    }

    private void showTwoButtonDialog(String title, String content,
                                     String positiveText,
                                     String negativeText,
                                     boolean isCancelable,
                                     MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                     MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        // Skips the dialog when getActivity() is null; otherwise it delegates to the dialog module
        // with the given texts and callbacks.
        if (getActivity() != null) {
            getDialogModule().showTwoButtonDialog(title, content,
                    positiveText, negativeText, isCancelable,
                    positiveButtonCallback, negativeButtonCallback);
        }
    }

    public void showActionMenu() {
        // Needs the network detail with an author and a live activity. The author check compares
        // the author's uid with the logged-in account.
        if (mShareDetailBean != null && mShareDetailBean.user != null && getActivity() != null) {
            if (mShareDetailBean.user.uid == getLoginAccount().getUid()) {
                ActionSheet.createBuilder(getContext(), getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(
                                PetStringUtil.getString(R.string.pet_text_981),
                                PetStringUtil.getString(R.string.pet_text_2101),
                                PetStringUtil.getString(R.string.pet_text_48)
                        )
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        // A cancelled sheet records a statistic. Each button records its own
                        // statistic after acting.
                        if (isCancel) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 9L);
                        }
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 opens the share panel, index 1 opens GiftSendActivity for the
                        // author, and index 2 for the author asks to delete this share.
                        if (index == 0) {
                            share();
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 8L);
                        } else if (index == 1) {
                            GiftSendActivity.launch(ShareDetailActivity.this,mShareDetailBean.getUser().uid);
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 1L);
                        } else if (index == 2) {
                            showDelShareDialog();
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 10L);
                        }
                    }
                }).show();
            } else {
                ActionSheet.createBuilder(getContext(), getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(
                                PetStringUtil.getString(R.string.pet_text_981),
                                PetStringUtil.getString(R.string.pet_text_2101),
                                PetStringUtil.getString(R.string.pet_text_742)
                        )
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        if (isCancel) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 9L);
                        }
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Differs from the author's sheet only at index 2, which opens
                        // ReportActivity for this share id instead of the delete dialog.
                        if (index == 0) {
                            share();
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 8L);
                        } else if (index == 1) {
                            GiftSendActivity.launch(ShareDetailActivity.this,mShareDetailBean.getUser().uid);
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 1L);
                        } else if (index == 2) {
                            ReportActivity.launch(getActivity(),mShareId,ReportActivity.REPORT_SHARE);
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 2L);
                        }
                    }
                }).show();
            }
        }
    }

    private void share() {
        if (mShareDetailBean != null && mShareDetailBean.user != null && getActivity() != null) {
            String title = "";
            // Uses the post text as the title. When the post has no text, it falls back to a
            // formatted string with the author's display name.
            if (!TextUtils.isEmpty(mShareDetailBean.content)) {
                title = mShareDetailBean.content;
            } else if (mShareDetailBean.user != null) {
                title = String.format(PetStringUtil.getString(R.string.third_share_dynamic_share), mShareDetailBean.user.getDisplayName());
            }
            String content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
            String imageUrl = mShareDetailBean.getImageUrl();
            if(mThirdShareBuilder == null){
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            // Each platform gets its own web URL built from the share id, the author uid and a
            // per-platform constant. All of them use the same image URL.
            mThirdShareBuilder.setDravidorParams(title,content,imageUrl,WebUrlConfig.getShareWebUrl(mShareDetailBean.id,mShareDetailBean.user.uid,WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getShareInfoLink(mShareId));
            mThirdShareBuilder.setWeiboParams(title,WebUrlConfig.getShareWebUrl(mShareDetailBean.id,mShareDetailBean.user.uid,WebUrlConfig.SHARE_FROM_WEIBO),imageUrl);
            mThirdShareBuilder.setQQParams(title,content,imageUrl,WebUrlConfig.getShareWebUrl(mShareDetailBean.id,mShareDetailBean.user.uid,WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ",title,imageUrl,WebUrlConfig.getShareWebUrl(mShareDetailBean.id,mShareDetailBean.user.uid,WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title,content,imageUrl,WebUrlConfig.getShareWebUrl(mShareDetailBean.id,mShareDetailBean.user.uid,WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title," ",imageUrl,WebUrlConfig.getShareWebUrl(mShareDetailBean.id,mShareDetailBean.user.uid,WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(title,WebUrlConfig.getShareWebUrl(mShareDetailBean.id,mShareDetailBean.user.uid,WebUrlConfig.SHARE_FROM_FACEBOOK),imageUrl);
            // Type 1 matches the dynamic type this screen uses for the share in DynamicBean, in
            // like events and in the likes list.
            mThirdShareBuilder.setType(1);
            mThirdShareBuilder.setTargetId(mShareDetailBean.getId());
            // The reused builder is refilled on every call, so changes to the bean since the last
            // share are picked up by the new panel.
            mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (mShareDetailAdapter != null && mShareDetailBean != null) {
            if (mShareId == event.share.id) {
                ShareReviewBean sb = event.review;
                // A new comment is appended locally only when the loader has no more pages. While
                // pages remain, this handler changes nothing, not even reviewNum.
                if(sb != null && !mReviewsPageDataLoader.isLoadMoreEnabled()){
                    mShareDetailAdapter.addShareReview(sb);
                    // The count is raised and the info row refreshed. setupLoadEnd then puts the
                    // footer in its end state, which replaces an empty-list tip.
                    mShareDetailBean.reviewNum++;
                    mShareDetailAdapter.notifyDetailLableModel();
                    mShareDetailAdapter.setupLoadEnd();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (mShareDetailAdapter != null && mShareDetailBean != null) {
            if (event.share.id == mShareId) {
                // Looks the review up by id in the adapter's bean list and removes the matching
                // item model.
                List<ShareReviewBean> users = mShareDetailAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    ShareReviewBean sb = users.get(i);
                    if (sb.id == event.review.id) {
                        mShareDetailAdapter.removeShareReview(sb);
                        // The count never drops below zero: a reviewNum of 0 stays 0. When no item
                        // remains, the no-comments tip is shown. The return stops the loop after
                        // the first match.
                        mShareDetailBean.reviewNum = Math.max(0, mShareDetailBean.reviewNum - 1);
                        mShareDetailAdapter.notifyDetailLableModel();
                        if(!mShareDetailAdapter.hasItemModel()){
                            mShareDetailAdapter.setupLoadEnd(PetStringUtil.getString(R.string.moments_review_no_data_tip));
                        }
                        return;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (mShareDetailAdapter != null && mShareDetailBean != null) {
            // Only events for dynamic type 1 with this share's id apply.
            if (event.dynamicType == 1 && event.targetId == mShareId) {
                if (event.isLike) {
                    // A like sets the flag, increments likeNum and puts the current user at the
                    // front of likes, creating the list first when it is null.
                    mShareDetailBean.setLike(true);
                    mShareDetailBean.likeNum++;
                    if (mShareDetailBean.likes == null) {
                        mShareDetailBean.likes = new LinkedList<>();
                    }
                    mShareDetailBean.likes.addFirst(getLoginAccount().makeUserBean());
                    mShareDetailAdapter.notifyDetailLableModel();
                } else {
                    // An unlike clears the flag and lowers likeNum, never below zero. The likes
                    // list is left as it is.
                    mShareDetailBean.setLike(false);
                    mShareDetailBean.likeNum = Math.max(0, mShareDetailBean.likeNum - 1);
                    mShareDetailAdapter.notifyDetailLableModel();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Applies only when the event's user is the post author. It sets the attention flag, which
        // the title model's attention button reads, and rebinds that model.
        if (mShareDetailAdapter != null && mShareDetailBean != null) {
            UserBean shareUser = mShareDetailBean.user;
            if (shareUser != null && event.user.uid == shareUser.uid) {
                mShareDetailBean.setAttention(true);
                mShareDetailAdapter.notifyDetailTitleModel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        // Sets the special-attention flag for the author. AttentionUnSpecialEvent below clears it
        // again.
        if (mShareDetailAdapter != null && mShareDetailBean != null) {
            UserBean shareUser = mShareDetailBean.user;
            if (shareUser != null && shareUser.uid == event.user.uid) {
                mShareDetailBean.setSpecialAttention(true);
                mShareDetailAdapter.notifyDetailTitleModel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        // Clears special attention only; the plain attention flag keeps its value.
        if (mShareDetailAdapter != null && mShareDetailBean != null) {
            UserBean shareUser = mShareDetailBean.user;
            if (shareUser != null && shareUser.uid == event.user.uid) {
                mShareDetailBean.setSpecialAttention(false);
                mShareDetailAdapter.notifyDetailTitleModel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        // Clears plain attention only; the special-attention flag keeps its value.
        if (mShareDetailAdapter != null && mShareDetailBean != null) {
            UserBean shareUser = mShareDetailBean.user;
            if (shareUser != null && event.user.uid == shareUser.uid) {
                mShareDetailBean.setAttention(false);
                mShareDetailAdapter.notifyDetailTitleModel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mShareDetailAdapter != null && mShareDetailBean != null) {
            // If the event is about the post author, the author's note is updated and the title
            // rebound.
            if (mShareDetailBean.user.uid == event.user.uid) {
                mShareDetailBean.user.updateUserNote(event.user);
                mShareDetailAdapter.notifyDetailTitleModel();
            }
            List<ShareReviewBean> users = mShareDetailAdapter.getData();
            // Only the first review by that user is updated and rebound, because the loop returns
            // on the first match.
            for (int i = 0; i < users.size(); i++) {
                ShareReviewBean sb = users.get(i);
                if (sb.user.uid == event.user.uid) {
                    sb.user.updateUserNote(event.user);
                    mShareDetailAdapter.notifyReviewModel(sb);
                    return;
                }
            }
        }
    }


    /**
     * Detail results drive the whole screen. Cached results render and show the input bar but
     * leave mShareDetailBean null. A failed cache shows the loading item instead.
     */
    private Listener<ShareBean> mShareDetailListener = new Listener<ShareBean>() {

        @Override
        public void onCacheComplete(Controller controller, ShareBean result) {
            mShareDetailAdapter.addOrUpdateDetailBean(result);
            showCommentInputBar();
        }

        @Override
        public void onCacheFail(Controller controller) {
            // Shows the loading item while the network request is still pending.
            mShareDetailAdapter.setupLoading();
        }

        @Override
        public void onNext(Controller controller, ShareBean result) {
            // The network result becomes the shared state that menus, sharing, events and input
            // all read.
            mShareDetailBean = result;
            mShareDetailAdapter.addOrUpdateDetailBean(result);
        }

        @Override
        public void onComplete(Controller controller) {
            // After a successful detail load, this shows the menu, activates the video model and
            // requests the first comments page with cache allowed.
            showCommentInputBar();
            showTitleBarRight();
            mShareDetailAdapter.setActive();
            mReviewsPageDataLoader.loadFirstPageData(true);

        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            // Error code 6103 closes the screen. The input bar and menu are hidden, a toast is
            // shown, and finish is handed to runOnUiThread with 300L instead of being called
            // directly.
            if (exception instanceof HttpException && exception.getCode() == 6103) {
                hideCommentInputBar();
                hideTitleBarRight();
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300L);
            } else {
                // Other errors show the failure item, whose tap reloads the detail, when no
                // network result has arrived yet. When a detail is already shown, they only show a
                // toast.
                if (mShareDetailBean == null) {
                    mShareDetailAdapter.setupLoadFailure(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        }
    };

    private Listener<GetShareReviewsBean> mShareReviewsListener = new Listener<GetShareReviewsBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetShareReviewsBean result) {
            // Checks that the activity, loader and adapter still exist, because results may arrive
            // after teardown has begun.
            if (getActivity() != null && mReviewsPageDataLoader != null && mShareDetailAdapter != null) {
                if (result != null && result.reviews != null) {
                    // A cached page replaces the comment list.
                    mShareDetailAdapter.addShareReviews(result.reviews,true);
                }
            }
        }


        @Override
        public void onNext(Controller controller, GetShareReviewsBean result) {
            if (getActivity() != null && mReviewsPageDataLoader != null && mShareDetailAdapter != null) {
                if (result != null) {
                    // The first page or a refresh replaces the list, and later pages append to it.
                    if (mReviewsPageDataLoader.isLoadFirstData()) {
                        mShareDetailAdapter.addShareReviews(result.reviews, true);
                    } else {
                        mShareDetailAdapter.addShareReviews(result.reviews, false);
                    }
                    // Paging stops when a page is null or empty, or when the item count reaches
                    // the server total. Example: with a total of 45 and pages of 30, page one
                    // gives 30 < 45, so more stays enabled; page two gives 45 >= 45, so paging
                    // stops.
                    if (result.reviews == null || result.reviews.isEmpty() || mShareDetailAdapter.getItemModelsCount() >= result.count) {
                        mReviewsPageDataLoader.setLoadMoreEnabled(false);
                        // An empty list shows the no-comments tip; otherwise the footer shows its
                        // end state.
                        if(!mShareDetailAdapter.hasItemModel()){
                            mShareDetailAdapter.setupLoadEnd(PetStringUtil.getString(R.string.moments_review_no_data_tip));
                        }else {
                            mShareDetailAdapter.setupLoadEnd();
                        }
                    } else {
                        mReviewsPageDataLoader.setLoadMoreEnabled(true);
                        mShareDetailAdapter.setupLoadHasMore();
                        // If the first page produced fewer items than the page size while the
                        // server still reports more, the next page is requested at once. Example:
                        // with a page size of 30, a first page of 20 out of 45 fetches page two
                        // without waiting for a scroll.
                        if (mReviewsPageDataLoader.isLoadFirstData()
                                && mShareDetailAdapter.getItemModelsCount() < mReviewsPageDataLoader.getPageSize()
                                ) {
                            mReviewsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }
        }


        @Override
        public void onComplete(Controller controller) {
            // Runs after each comments request completes and handles at most one launch action,
            // checked in this order: reply to mCommentUser, scroll to comments, open the keyboard.
            // A reply target equal to the current user skips the reply and falls through to the
            // other checks.
            if(mCommentUser != null && mCommentUser.uid != getLoginAccount().getUid()){
                if(!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()){
                    int position = -1;
                    List<ShareReviewBean> users = mShareDetailAdapter.getData();
                    // Finds the target review's index in the bean list. Index 2 becomes scroll
                    // position 3, the same +1 the item click handlers use. An id that is not found
                    // gives -1, which the listener treats as no scroll.
                    for (int i = 0; i < users.size(); i++) {
                        ShareReviewBean sb = users.get(i);
                        if (sb.id == mJumpReviewId) {
                            position = i;
                            break;
                        }
                    }
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(mCommentUser,position >= 0 ? position + 1 : -1), String.format(PetStringUtil.getString(R.string.receive_format), mCommentUser.getDisplayName()));
                    mCommentInputBar.showInputKeyBoard();
                    // Cleared only when both intercept checks pass, so a blocked attempt is tried
                    // again after the next page completes.
                    mCommentUser = null;
                }
            }else if (isJumpToComment) {
                // Posted so the scroll runs after the RecyclerView lays out the new items. The
                // target is a fixed offset past the header models.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.getLayoutManager().scrollToPosition(mShareDetailAdapter.getHeaderModelsCount() + 6);
                    }
                });
                // Cleared right after posting, so later page loads do not scroll again.
                isJumpToComment = false;
            }else if (isOpenCommentInputBar) {
                // Cleared only when the keyboard actually opens, so a blocked attempt is tried
                // again on the next completion.
                if(!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()){
                    mCommentInputBar.showInputKeyBoard();
                    isOpenCommentInputBar = false;
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            if (getActivity() != null && mReviewsPageDataLoader != null && mShareDetailAdapter != null) {
                // With no comments shown, the failure item replaces the list, using the error
                // detail or a generic text when the detail is empty. Otherwise the error is only
                // shown as a toast and the existing comments stay.
                if (!mShareDetailAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(exception.getDetail())) {
                        mShareDetailAdapter.setupLoadFailure(exception.getDetail());
                    } else {
                        mShareDetailAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        }
    };

    /**
     * One instance per input mode: a null user means a plain comment, while a reply carries its
     * target and an adapter position to scroll to. Each reply click, comment click or send
     * re-inits the bar with a fresh instance, so the active mode is whichever was set last.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        private UserBean mAtUserBean;
        private int mSelectPosition;

        public CustomCommentInputBarChangeListener(UserBean userBean, int selectPosition) {
            this.mAtUserBean = userBean;
            this.mSelectPosition = selectPosition;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // Positions above 0 scroll the list first, so the review being answered stays in
                // view.
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }
                // The mask fades in from 0.15 to full alpha and becomes visible at the start of
                // the fade.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                objectAnimator.start();
            } else {
                // On hide, the mask fades from full alpha to 0 and is set GONE only when the fade
                // ends. Until then it stays visible and still catches touches.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0.0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                objectAnimator.start();
            }
        }

        @Override
        public String getSaveKey() {
            // The key has the form "<share id>_<target uid>", with 0 for a plain comment. For
            // share 88 this gives "88_0" for a comment and "88_7" when replying to uid 7. It is
            // null until the network detail has set mShareDetailBean.
            return mShareDetailBean != null ? String.valueOf(mShareDetailBean.id) + "_" + (mAtUserBean != null ? mAtUserBean.uid : 0L) : null;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Blank or whitespace-only input is ignored.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (mShareDetailBean != null && getActivity() != null) {
                    String content = StringUtils.filterSpace(msg.toString());
                    // Resets the bar to plain comment mode before sending, so the next message is
                    // a plain comment unless another reply is started. mAtUserBean still belongs
                    // to this instance, so the reset does not change the message being sent.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
                    if (mAtUserBean == null) {
                        // A plain comment passes 1 and no user, and a reply passes 2 and
                        // mAtUserBean. Success and failure only show a toast; the list is not
                        // changed here.
                        registController(ShareController.getInstance().reviewShare(getLoginAccount(), mShareDetailBean, 1, null, content, new Listener<IdBean>() {
                            @Override
                            public void onStart(Controller controller) {
                                UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 5L);
                            }

                            @Override
                            public void onNext(Controller controller, IdBean result) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
                    } else {
                        registController(ShareController.getInstance().reviewShare(getLoginAccount(), mShareDetailBean, 2, mAtUserBean, content, new Listener<IdBean>() {
                            @Override
                            public void onStart(Controller controller) {
                                UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 6L);
                            }

                            @Override
                            public void onNext(Controller controller, IdBean result) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
                    }
                }
            }
        }
    }

    /**
     * The header models are added in this order: title, then video or images, then the info row,
     * then the label row. Review models follow them as item models. The LoadingModel retry reloads
     * the detail without cache, and LoadMoreModel is the footer.
     */
    private class ShareDetailAdapter extends YCEpoxyAdapter {

        private ShareDetailTitleModel shareDetailTitleModel;
        private DynamicMultiImageModel dynamicMultiImageModel;
        private DynamicSampleVideoModel dynamicSampleVideoModel;
        private DynamicInfoModel dynamicInfoModel;
        private List<ShareReviewBean> shareReviewBeanList;
        private ShareDetailLabelModel shareDetailLabelModel;

        private ShareDetailAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadFailItem() {
                    loadShareData(false);
                }
            }, new LoadMoreModel());
            // Holds the beans added by addShareReviews and addShareReview, in the same order as
            // their item models, so handlers can search reviews by index and id.
            shareReviewBeanList = new ArrayList<>();
        }

        /**
         * Returns the live list, not a copy; callers iterate it directly.
         */
        private List<ShareReviewBean> getData() {
            return shareReviewBeanList;
        }

        /**
         * Called for both cached and network results, so each model is created on the first call
         * and updated on later calls. The video model is created once and not updated afterwards.
         * Image models appear only when the share has images.
         */
        private void addOrUpdateDetailBean(final ShareBean shareBean) {
            if (shareDetailTitleModel == null) {
                shareDetailTitleModel = new ShareDetailTitleModel(shareBean) {

                    @Override
                    public void onClickShareTitle(ShareBean shareBean) {
                        // Tapping the title opens the author's space and records a statistic.
                        UserSpaceActivity.launch(getActivity(), shareBean.user.uid,shareBean.user);
                        UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 11L);
                    }

                    @Override
                    public void onClickAttention(ShareBean shareBean) {
                        if(shareBean != null && shareBean.user != null){
                            // If the author is already followed, with either flag, the relation is
                            // cancelled. Otherwise a follow request is sent unless
                            // interceptAvatar() blocks it, in which case no statistic is recorded.
                            if (shareBean.isSpecialAttention() || shareBean.isAttention()) {
                                DynamicUtils.cancelFriendRelationRequest(ShareDetailActivity.this,getLoginAccount(),shareBean.user,getActivity().getApplicationContext());
                            } else {
                                if(!InterceptUtils.interceptAvatar()){
                                    DynamicUtils.addAttentionRequest(ShareDetailActivity.this,getLoginAccount(),shareBean.user,getActivity().getApplicationContext());
                                }else {
                                    return;
                                }
                            }
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 3L);
                        }
                    }
                };
                // Added on the first call, so the title is the first header.
                addHeaderModel(shareDetailTitleModel);
            } else {
                shareDetailTitleModel.setup(shareBean);
                notifyModel(shareDetailTitleModel);
            }

            if (shareBean.isVideo()) {
                if (dynamicSampleVideoModel == null) {
                    dynamicSampleVideoModel = new DynamicSampleVideoModel(getActivity(),shareBean,true, DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Margin)) {
                        @Override
                        public void onClickContent(MediaBean mediaBean) {

                        }

                        @Override
                        public boolean onClickLike(MediaBean mediaBean) {
                            // Tapping like on the media acts only when the post is not yet liked.
                            // When it is already liked, it returns true without unliking.
                            if (!mediaBean.isLiked()) {
                                return clickLike(mediaBean);
                            }
                            return true;
                        }

                    };
                    addHeaderModel(dynamicSampleVideoModel);
                    notifyModel(dynamicSampleVideoModel,"");
                }
            } else if (shareBean.isImage()) {
                if (shareBean.hasImage()) {
                    if (dynamicMultiImageModel == null) {
                        // The layout is chosen from the image count of the first result that has
                        // images.
                        dynamicMultiImageModel = new DynamicMultiImageModel(shareBean,DynamicMultiImageModel.getDynamicDetailLayoutId(shareBean.getImageCount())) {

                            @Override
                            public void onClickContent(MediaBean mediaBean) {

                            }

                            @Override
                            public boolean onClickLike(MediaBean mediaBean) {
                                if (!mediaBean.isLiked()) {
                                    return clickLike(mediaBean);
                                }
                                return true;
                            }

                            @Override
                            public void onClickImage(MediaBean mediaBean, int position) {
                                // A redirect URL takes precedence over opening the image. openType
                                // 2 runs it as an in-app command, 1 opens it in the web view, and
                                // 3 opens it with ACTION_VIEW if an app can handle it.
                                ShareBean shareBean = (ShareBean) mediaBean;
                                if (!StringUtils.isEmptyOrBlank(shareBean.redirectUrl)) {
                                    if (shareBean.openType == 2) {
                                        new DraviDorCommandHandlers(getActivity()).executeCommand(shareBean.redirectUrl);
                                        return;
                                    } else if (shareBean.openType == 1){
                                        PublicWebViewActivity.launch(getActivity(),shareBean.redirectUrl,"");
                                        return;
                                    }else if(shareBean.openType == 3){
                                        Uri uri = Uri.parse(shareBean.redirectUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        if(IntentUtils.isIntentAvailable(getContext(),intent)){
                                            startActivity(intent);
                                            return;
                                        }
                                    }
                                }
                                // Reached for a blank URL, any other openType, or a type 3 intent
                                // that nothing can handle. It opens the full-screen viewer at the
                                // tapped position, watermarked with the author's nickname.
                                if (shareBean.isImage() && shareBean.hasImage()) {
                                    ShowImagesActivity.launchToPositionWithWatermark(getActivity(), shareBean.getImageUrls(), position, shareBean.getUser().nickName);
                                    UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 7L);
                                }
                            }
                        };
                        addHeaderModel(dynamicMultiImageModel);
                    } else {
                        dynamicMultiImageModel.setup(shareBean);
                        notifyModel(dynamicMultiImageModel);
                    }
                }
            }

            // The info row wraps the share in a DynamicBean with dynamic type 1. A new wrapper is
            // built on every call and set into the existing model on updates.
            if(dynamicInfoModel == null){
                DynamicBean dynamicBean = new DynamicBean();
                dynamicBean.setDynamicType(1);
                dynamicBean.setTargetId(shareBean.id);
                dynamicBean.setObject(shareBean);
                dynamicInfoModel = new DynamicInfoModel(dynamicBean) {
                    @Override
                    public void onClickContent(MediaBean mediaBean) {

                    }

                    @Override
                    public void onClickSource(MediaBean mediaBean) {

                    }

                    @Override
                    public void onClickLike(MediaBean mediaBean) {
                        // Unlike the media models, this passes every tap through, so it can both
                        // like and unlike.
                        clickLike(mediaBean);
                    }

                    @Override
                    public void onClickComment(MediaBean mediaBean) {
                        // Opens the bar in plain comment mode unless interceptAvatar() blocks it.
                        if(!InterceptUtils.interceptAvatar()){
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
                            mCommentInputBar.showInputKeyBoard();
                            UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 5L);
                        }
                    }

                    @Override
                    public void onClickDelete(MediaBean mediaBean) {

                    }
                };
                addHeaderModel(dynamicInfoModel);
            }else {
                DynamicBean dynamicBean = new DynamicBean();
                dynamicBean.setDynamicType(1);
                dynamicBean.setTargetId(shareBean.id);
                dynamicBean.setObject(shareBean);
                dynamicInfoModel.setup(dynamicBean);
                notifyModel(dynamicInfoModel);
            }

            // Created once. Its like-list click uses the shareBean from the first call and opens
            // the likers of this share with dynamic type 1.
            if(shareDetailLabelModel == null){
                shareDetailLabelModel = new ShareDetailLabelModel() {
                    @Override
                    public void onLikeClick() {
                        UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 16L);
                        DynamicLikesActivity.launch(getActivity(), shareBean.user.uid, 1, mShareId);
                    }
                };
                addHeaderModel(shareDetailLabelModel);
            }

            // At the end of each call, the image model is rebound with an empty payload, after the
            // other header models have been set.
            if (dynamicMultiImageModel != null) {
                notifyModel(dynamicMultiImageModel,"");
            }
        }

        /**
         * Returns false when the bean is null or either intercept check blocks, and true once a
         * request is sent. The previous like request is cancelled first, and the current isLiked
         * state chooses between unlike and like. No listener is passed, so counts are not changed
         * here.
         */
        private boolean clickLike(MediaBean mediaBean) {
            if (mediaBean != null && !InterceptUtils.interceptVistor()) {
                if (!InterceptUtils.interceptAvatar()) {
                    cancelController(mLastLikeController);
                    if (mediaBean.isLiked()) {
                        registController(mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(), mediaBean.getId(), mediaBean.getDynamicType(), null));
                    } else {
                        registController(mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(), mediaBean.getId(), mediaBean.getDynamicType(), null));
                    }
                    UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_DETAIL, 4L);
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds one review model per bean, each with its click handlers. A null or empty
         * collection returns without change in both modes, so a replace with no reviews keeps the
         * current list. With replace, the bean list and the item models are both swapped;
         * otherwise both are appended.
         */
        private void addShareReviews(Collection<ShareReviewBean> shareReviewBeen, boolean replace) {
            if (shareReviewBeen != null && !shareReviewBeen.isEmpty()) {
                final List<ShareDetailReviewModel> models = new ArrayList<>();
                for (final ShareReviewBean shareReviewBean : shareReviewBeen) {
                    ShareDetailReviewModel shareDetailReviewModel = new ShareDetailReviewModel(shareReviewBean) {
                        @Override
                        public void onClickItem(ShareReviewBean shareReviewBean) {
                            // Tapping a review starts a reply to its author, unless the author is
                            // the current user, has no user, or an intercept check blocks.
                            // getModelPosition(this) + 1 is the scroll position handed to the
                            // listener.
                            if (!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar() && shareReviewBean.user != null && shareReviewBean.user.uid != getLoginAccount().getUid()) {
                                mCommentInputBar.init(new CustomCommentInputBarChangeListener(shareReviewBean.user, getModelPosition(this) + 1), String.format(PetStringUtil.getString(R.string.receive_format), shareReviewBean.user.getDisplayName()));
                                mCommentInputBar.showInputKeyBoard();
                            }
                        }

                        @Override
                        public void onLongClickItem(final ShareReviewBean shareReviewBean) {
                            // The share owner and the review's author get copy and delete;
                            // everyone else gets copy only.
                            if ((mShareDetailBean != null && mShareDetailBean.user != null && mShareDetailBean.user.uid == getLoginAccount().getUid())
                                    || (shareReviewBean.user != null && shareReviewBean.user.uid == getLoginAccount().getUid())) {
                                new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)).
                                        itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                if (which == 0) {
                                                    Helper.setPrimaryClip(getContext(), shareReviewBean.content);
                                                } else if (which == 1) {
                                                    // Delete passes no listener, so nothing is removed
                                                    // from the list here.
                                                    registController(ShareController.getInstance().deleteShareReview(getLoginAccount(), mShareDetailBean, shareReviewBean, null));
                                                }
                                            }
                                        }).show();
                            } else {
                                new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).
                                        itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                if (which == 0) {
                                                    Helper.setPrimaryClip(getContext(), shareReviewBean.content);
                                                }
                                            }
                                        }).show();
                            }
                        }

                        @Override
                        public void onClickReview(ShareReviewBean shareReviewBean, UserBean userBean) {
                            // Replying to a user named inside a review is blocked for visitors
                            // only; interceptAvatar() is not checked here.
                            if (!InterceptUtils.interceptVistor()) {
                                mCommentInputBar.init(new CustomCommentInputBarChangeListener(userBean, getModelPosition(this) + 1), String.format(PetStringUtil.getString(R.string.receive_format), userBean.getDisplayName()));
                                mCommentInputBar.showInputKeyBoard();
                            }
                        }

                        @Override
                        public void onClickUser(ShareReviewBean shareReviewBean, UserBean atUserBean) {
                            UserSpaceActivity.launch(getActivity(), atUserBean.uid, atUserBean);
                        }

                        @Override
                        public void onClickAtUser(ShareReviewBean shareReviewBean, UserBean atUserBean) {
                            UserSpaceActivity.launch(getActivity(), atUserBean.uid, atUserBean);
                        }
                    };
                    models.add(shareDetailReviewModel);
                }
                // Replace first clears the bean list so it matches the replaced item models.
                if (replace) {
                    shareReviewBeanList.clear();
                    shareReviewBeanList.addAll(shareReviewBeen);
                    replaceItemModels(models);
                } else {
                    shareReviewBeanList.addAll(shareReviewBeen);
                    addItemModels(models);
                }
            }
        }

        /**
         * Appends one review with the same handlers as addShareReviews. Its only caller is the
         * ShareReviewEvent handler, once all pages are loaded.
         */
        private void addShareReview(final ShareReviewBean shareReviewBean) {
            ShareDetailReviewModel shareDetailReviewModel = new ShareDetailReviewModel(shareReviewBean) {

                @Override
                public void onClickItem(ShareReviewBean shareReviewBean) {
                    if (!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar() && shareReviewBean.user != null && shareReviewBean.user.uid != getLoginAccount().getUid()) {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(shareReviewBean.user, getModelPosition(this) + 1), String.format(PetStringUtil.getString(R.string.receive_format), shareReviewBean.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickItem(final ShareReviewBean shareReviewBean) {
                    if ((mShareDetailBean != null && mShareDetailBean.user != null && mShareDetailBean.user.uid == getLoginAccount().getUid())
                            || (shareReviewBean.user != null && shareReviewBean.user.uid == getLoginAccount().getUid())) {
                        new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)).
                                itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(), shareReviewBean.content);
                                        } else if (which == 1) {
                                            registController(ShareController.getInstance().deleteShareReview(getLoginAccount(), mShareDetailBean, shareReviewBean, null));
                                        }
                                    }
                                }).show();
                    } else {
                        new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).
                                itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(), shareReviewBean.content);
                                        }
                                    }
                                }).show();
                    }
                }

                @Override
                public void onClickReview(ShareReviewBean shareReviewBean, UserBean userBean) {
                    if (!InterceptUtils.interceptVistor()) {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(userBean, getModelPosition(this) + 1), String.format(PetStringUtil.getString(R.string.receive_format), userBean.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onClickUser(ShareReviewBean shareReviewBean, UserBean atUserBean) {
                    UserSpaceActivity.launch(getActivity(), atUserBean.uid, atUserBean);
                }

                @Override
                public void onClickAtUser(ShareReviewBean shareReviewBean, UserBean atUserBean) {
                    UserSpaceActivity.launch(getActivity(), atUserBean.uid, atUserBean);
                }
            };
            // The bean goes into the list before the model is added, keeping the two in the same
            // order.
            shareReviewBeanList.add(shareReviewBean);
            addItemModel(shareDetailReviewModel);
        }

        /**
         * Posted so the video model becomes active after the RecyclerView has processed its
         * pending layout. Image shares have no video model, so nothing happens for them.
         */
        private void setActive() {
            if (dynamicSampleVideoModel != null) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        dynamicSampleVideoModel.setActive();
                    }
                });
            }
        }

        /**
         * Checks every item model and removes each ShareDetailReviewModel whose review id matches.
         */
        private void removeShareReview(ShareReviewBean shareReviewBean) {
            List<EpoxyModel<?>> models = getItemModels();
            for (int i = 0; i < models.size(); i++) {
                EpoxyModel<?> model = models.get(i);
                if (model != null && model instanceof ShareDetailReviewModel) {
                    ShareDetailReviewModel shareDetailReviewModel = (ShareDetailReviewModel) model;
                    if (shareDetailReviewModel.getData().id == shareReviewBean.id) {
                        removeModel(model);
                    }
                }
            }
        }

        /**
         * Rebinds the title after the follow flags or the author note change.
         */
        private void notifyDetailTitleModel() {
            if (shareDetailTitleModel != null) {
                notifyModel(shareDetailTitleModel);
            }
        }

        /**
         * Refreshes the info row after likeNum, reviewNum or the liked flag change on the shared
         * bean.
         */
        private void notifyDetailLableModel() {
            if (dynamicInfoModel != null) {
                notifyModel(dynamicInfoModel);
            }
        }

        /**
         * Only view holders currently attached to mRecyclerView are checked. An off-screen review
         * is rebound from its updated bean when it is bound again.
         */
        private void notifyReviewModel(ShareReviewBean shareReviewBean) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                if (viewHolder != null && viewHolder instanceof EpoxyViewHolder) {
                    EpoxyModel<?> model = ((EpoxyViewHolder) viewHolder).getModel();
                    if (model != null && model instanceof ShareDetailReviewModel) {
                        ShareDetailReviewModel shareDetailReviewModel = (ShareDetailReviewModel) model;
                        if (shareDetailReviewModel.getData().id == shareReviewBean.id) {
                            notifyModel(model);
                        }
                    }
                }
            }
        }

    }
}
