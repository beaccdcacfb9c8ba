/*
 * Shows one adoption post with its paged review list underneath. It lets the viewer comment,
 * reply, collect, share and report, and lets the poster edit the post, change its status or delete
 * it. The launch helpers put the post id, and optionally a reply target, into the Intent;
 * onSafeCreate builds the views and the PageDataLoader, and onSafeCheckData calls initData. The
 * detail listener in initData then starts the first review page. Review results fill
 * AdoptCommentsListAdapter, whose head row is the shared AdoptDetailHeadItem that reads
 * mGetAdoptDetailBean and mReviewNum. Each request is kept in a mLast*Controller field so a newer
 * request of the same kind cancels the older one.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptReviewDeleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptDetailHeadItem;
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptReviewItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdoptDetailActivity extends PetstarActivity {

    /**
     * Intent extra key for the post id. Both launch helpers and onSafeCreate use this constant, so
     * the key always matches on both sides.
     */
    private final static String ADAOT_ID = "adopt_id";
    /**
     * Id of the post shown here, read from the Intent; a value of zero or below makes onSafeCreate
     * finish the activity at once.
     */
    private long mAdoptId;
    /**
     * Review to answer when the screen is opened through launchToCommentUser. It is -1 when the
     * extra is absent, which keeps the automatic reply off because that path requires a value
     * above zero.
     */
    private long mJumpReviewId;
    /**
     * Author of the review to answer. It is cleared after the review-list onComplete opens the
     * reply bar, so the automatic reply fires at most once per screen.
     */
    private UserBean mCommentUserBean;

    private LinearLayout mBottomLayout;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private AdoptCommentsListAdapter mRecyclerAdapter;
    private PageDataLoader<AdoptMateReviewListBean> mPageDataLoader;
    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;
    private AdoptDetailHeadItem mAdoptDetailHeadItem;

    /**
     * Total review count reported by the server. It is copied from every list result, raised by
     * one after a review is posted, and lowered by one (never below zero) on a delete event; the
     * head item reads it through getReviewCount.
     */
    private int mReviewNum;
    /**
     * Latest detail response. It is null until the first cache or network result, and several
     * handlers return early or skip work while it is null; onSafeCheckData also uses null to
     * decide whether to load.
     */
    private GetAdoptDetailBean mGetAdoptDetailBean;

    /**
     * Each controller field holds the most recent request of its kind, so callers cancel it before
     * starting a replacement and onSafeRelease cancels five of them.
     */
    private Controller mLastAdoptDetailController;
    private Controller mLastReviewListController;
    private Controller mLastReviewController;
    private Controller mLastCollectContreller;
    private Controller mLastDeleteController;
    private Controller mLastUpdateStatusController;

    private ThirdSharePannel mThirdSharePannel;
    /**
     * Share builder, created on the first share() call and reused afterwards; share() overwrites
     * its parameters every time.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * 48dp converted to pixels in initView. It becomes the list's bottom padding while the bottom
     * bar is visible, so the bar does not cover the last rows.
     */
    private int mDp_48;

    /**
     * Opens the screen for a post with no reply target; does nothing when activity is null.
     */
    public static void launch(Activity activity, long adoptId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptDetailActivity.class)
                    .putExtra(ADAOT_ID, adoptId));
        }
    }

    /**
     * Like launch, but also passes a review author and review id. After the first review page
     * completes, the screen looks the review up and opens the reply bar addressed to that author.
     * commentUser is read back with getSerializableExtra, so it travels as a Serializable.
     */
    public static void launchToCommentUser(Activity activity, long mateId, UserBean commentUser, long reviewId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptDetailActivity.class)
                    .putExtra(ADAOT_ID, mateId)
                    .putExtra("commentUser", commentUser)
                    .putExtra("reviewId", reviewId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The default of 0 makes a missing extra take the finish branch below.
        mAdoptId = getIntent().getLongExtra(ADAOT_ID, 0);
        if (mAdoptId <= 0) {
            finish();
            return;
        }
        mJumpReviewId = getIntent().getLongExtra("reviewId", -1);
        mCommentUserBean = (UserBean) getIntent().getSerializableExtra("commentUser");

        setContentView(R.layout.activity_adopt_detail);
        // The title bar and initView must run before initPageLoader, because the loader and
        // adapter use mRecyclerView and mPullToRefreshView, which initView assigns.
        initTitleBar();
        initView();
        initPageLoader();

        // Runs only when both reply extras are present. It opens the keyboard early, while the
        // input bar still holds the plain-comment listener from initView; the real reply target is
        // set later in the review-list onComplete, once the review is found.
        if (mCommentUserBean != null && mJumpReviewId > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing happens when InterceptUtils.interceptAvatar() returns true, or when
                    // the input bar is missing.
                    if (!InterceptUtils.interceptAvatar() && mCommentInputBar != null) {
                        mCommentInputBar.showInputKeyBoard();
                        hideBottonLayout();
                    }
                }
            }, 300);
        }
    }

    /**
     * Builds the review pager over mRecyclerView. It is constructed with a scroll listener that
     * slides the bottom bar, false, 20, and 5 on Wi-Fi or 2 otherwise; the loader calls back into
     * the two methods below for each page.
     */
    private void initPageLoader() {
        mPageDataLoader = new PageDataLoader<AdoptMateReviewListBean>(mRecyclerView,
                ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
                    @Override
                    public void onScrolling() {
                        // Every callback starts a new animator from a fixed start value. Scrolling
                        // therefore moves the bar from 0 to 300 pixels down, and the end of a
                        // scroll brings it back from 300 to 0.
                        ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, 300).start();
                    }

                    @Override
                    public void onScrollEnd() {
                        ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300, 0).start();
                    }
                }, null), false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // First page: cancels any list request still running so that a late response for an
            // older page cannot arrive after this one. needCache is passed through from
            // loadFirstPageData.
            @Override
            protected void onLoadFirstPageData(Listener<AdoptMateReviewListBean> listener,
                    boolean needCache, long pageNextNo, int pageNum, int pageSize) {

                cancelController(mLastReviewListController);
                mLastReviewListController = registController(AdoptMateController.getInstance()
                        .getAdoptReviewList(getLoginAccount(), needCache, mAdoptId, pageNextNo, pageSize, listener));
            }

            // Later pages always skip the cache and continue from pageNextNo.
            @Override
            protected void onLoadNextPageData(Listener<AdoptMateReviewListBean> listener,
                    long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                mLastReviewListController = registController(AdoptMateController.getInstance()
                        .getAdoptReviewList(getLoginAccount(), false, mAdoptId, pageNextNo, pageSize, listener));
            }
        };
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        // The loader drives the pull-to-refresh and loading views itself, and forwards each result
        // to the delegate listener built by getListener.
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(getListener());
        // The adapter starts with null data and is filled only by the listener callbacks.
        mRecyclerAdapter = new AdoptCommentsListAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Receives every review page. It replaces or appends rows, keeps mReviewNum and the head item
     * in step, turns load-more on or off, and after the first page it may open the pending reply.
     */
    private Listener<AdoptMateReviewListBean> getListener() {
        return new Listener<AdoptMateReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, AdoptMateReviewListBean result) {
                super.onCacheComplete(controller, result);
                // An empty cached page leaves the current rows untouched, but the count is still
                // copied.
                if (result.reviews != null && !result.reviews.isEmpty()) {
                    mRecyclerAdapter.setData(result.reviews);
                }
                mReviewNum = result.count;
                mAdoptDetailHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, AdoptMateReviewListBean result) {
                super.onNext(controller, result);
                if (result.reviews != null && !result.reviews.isEmpty()) {
                    // The first page replaces all rows and later pages append to them.
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRecyclerAdapter.setData(result.reviews);
                    } else {
                        mRecyclerAdapter.addDatas(result.reviews);
                    }
                }
                mReviewNum = result.count;
                mAdoptDetailHeadItem.onUpdateViews();
                // Re-evaluated here because the detail may have arrived since the bottom bar was
                // last set.
                setButtonLayoutVisible();
                // Load-more stays on only while the page returned rows and fewer rows are loaded
                // than the server count. Example: count 45 with pages of 20 keeps it on at 20 and
                // 40 rows and turns it off after the third page brings the list to 45.
                if (result.reviews != null && !result.reviews.isEmpty()
                        && mRecyclerAdapter.getDataCount() < result.count) {
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        // updateFooter is needed because hasFootView depends on isLoadMoreEnabled.
                        mRecyclerAdapter.updateFooter();
                    }
                    // If the first page returned fewer rows than the page size but the count says
                    // more exist, the next page is fetched at once. Example: page size 20, 12 rows
                    // loaded, count 30, so loadNextPageData runs.
                    if (mPageDataLoader.isLoadFirstData()
                            && mRecyclerAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mRecyclerAdapter.updateFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Runs only after a first-page load, with a pending reply target who is not the
                // logged-in user.
                if (getContext() != null && mPageDataLoader.isLoadFirstData()
                        && mCommentUserBean != null && mCommentUserBean.uid != getLoginAccount().getUid()) {
                    if (!InterceptUtils.interceptAvatar()) {
                        int position = -1;
                        AdoptMateReviewBean commentReviewBean = null;
                        // Linear search of the loaded rows for mJumpReviewId. If the review is not
                        // among them, no reply opens and mCommentUserBean stays set.
                        for (int i = 0; i < mRecyclerAdapter.getData().size(); i ++) {
                            AdoptMateReviewBean detailBean = mRecyclerAdapter.getData().get(i);
                            if (detailBean.reviewId == mJumpReviewId) {
                                position = i;
                                commentReviewBean = detailBean;
                                break;
                            }
                        }
                        if (commentReviewBean != null) {
                            // One is added to the row index because adapter position 0 is the head
                            // item; the listener later scrolls to that position when the input
                            // shows.
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(commentReviewBean, position >= 0 ? position + 1 : position),
                                    String.format(PetStringUtil.getString(R.string.receive_format), mCommentUserBean.getDisplayName()));
                            mCommentInputBar.showInputKeyBoard();
                            // Cleared so that later refreshes do not open the reply bar again.
                            mCommentUserBean = null;
                            hideBottonLayout();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // The toast is skipped when no context is available.
                if (getContext() != null) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Starts video playback in the head item's post view; the detail request's onComplete calls
     * it.
     */
    public void setActive() {
        if (mAdoptDetailHeadItem != null && mAdoptDetailHeadItem.mAdoptPostView != null) {
            mAdoptDetailHeadItem.mAdoptPostView.playVideo();
        }
    }

    /**
     * Stops that playback; onSafeStop calls it.
     */
    public void stopPlayVideo() {
        if (mAdoptDetailHeadItem != null && mAdoptDetailHeadItem.mAdoptPostView != null) {
            mAdoptDetailHeadItem.mAdoptPostView.stopPlayVideo();
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, row inserts, changes and removals appear at once instead of
        // animating.
        mRecyclerView.setItemAnimator(null);
        mDp_48 = ScreenUtils.dp2px(getContext(), 48);

        // The head item is subclassed here to connect it to activity state. It reads the review
        // count and detail bean from the fields above and routes collect, comment, share and click
        // actions back into this activity.
        mAdoptDetailHeadItem = new AdoptDetailHeadItem(getActivity(), mRecyclerView) {
            @Override
            public int getReviewCount() {
                return mReviewNum;
            }

            @Override
            public void onCollect() {
                // Collecting is gated by InterceptUtils.interceptVistor(); setCollected expects
                // mGetAdoptDetailBean to be loaded.
                if (!InterceptUtils.interceptVistor()) {
                    setCollected();
                }
            }

            @Override
            public void onComment() {
                if (!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
                    // A plain comment uses a listener with no review and position -1, which gives
                    // review type 1 and no scrolling when the input shows.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                            PetStringUtil.getString(R.string.pet_text_805));
                    mCommentInputBar.showInputKeyBoard();
                    hideBottonLayout();
                }
            }

            @Override
            public void onShare() {
                share();
            }

            @Override
            public void onClickPet() {
                // Nothing opens unless the detail, its adoptInfo and its pet are all present.
                if (mGetAdoptDetailBean != null) {
                    AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
                    if (adoptDetailBean != null) {
                        if (adoptDetailBean.pet != null) {
                            PetSpaceActivity.launch(getActivity(), adoptDetailBean.pet.id,
                                    adoptDetailBean.user.uid, adoptDetailBean.user);
                        }
                    }
                }
            }

            @Override
            public void onClickPublishUser() {
                if (mGetAdoptDetailBean != null) {
                    AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
                    UserSpaceActivity.launch(getActivity(), adoptDetailBean.user.uid, adoptDetailBean.user);
                }
            }

            @Override
            public GetAdoptDetailBean getAdoptDetailBean() {
                return mGetAdoptDetailBean;
            }

            @Override
            public Activity getActivity() {
                return AdoptDetailActivity.this;
            }
        };

        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The input bar starts hidden. hideBottonLayout shows it, and the listener hides it again
        // when input closes.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        // The bar is limited to 200 characters; onInputMessage separately rejects messages longer
        // than 500.
        mCommentInputBar.setMaxLength(200);
        mCommentInputBar.requestInputFocus();
        // Installs a plain-comment listener so the bar has a target before any comment or reply
        // tap.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                PetStringUtil.getString(R.string.pet_text_805));
        // Asks the bar's ancestors not to intercept its touch events.
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

        mInputMaskView = findViewById(R.id.input_mask);
        // The mask consumes every touch by returning true and closes the input, so taps outside
        // the bar do not reach the list beneath.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        // Bottom bar click: opens a message screen with the poster, or shows a toast when the
        // detail has not loaded yet; visitors are stopped by interceptVistor.
        mBottomLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!InterceptUtils.interceptVistor()) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_DETAIL_WANT_ADOPT);
                    if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
                        UserMessageActivity.launch(getActivity(), mGetAdoptDetailBean.adoptInfo.user);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                    }
                }
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh reloads the detail without the cache. Because needCecle is false, the
        // detail onNext then always reloads the first review page.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(false);
            }
        });
    }

    /**
     * The bottom bar is shown, with 48dp of list padding, only when the viewer is not the poster
     * and the input bar is GONE; otherwise it is hidden with no padding. Nothing changes before
     * the detail has loaded.
     */
    private void setButtonLayoutVisible() {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            if (mGetAdoptDetailBean.adoptInfo.user.uid != getLoginAccount().getUid() && mCommentInputBar.getVisibility() == View.GONE) {
                mBottomLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setPadding(0, 0, 0, mDp_48);
            } else {
                mBottomLayout.setVisibility(View.GONE);
                mRecyclerView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Swaps the bottom bar for the input bar and removes the list padding; callers invoke it right
     * after showInputKeyBoard.
     */
    private void hideBottonLayout() {
        mBottomLayout.setVisibility(View.GONE);
        mCommentInputBar.setVisibility(View.VISIBLE);
        mRecyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration for the @Subscribe handlers below, all of which run on the main thread;
        // onSafeRelease unregisters.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_MAIN_ENTER_DETAIL);
    }

    /**
     * Loads the post detail and then starts the first review page once. With needCecle true, a
     * cache hit starts the list from cache and the network onNext skips it; on a cache miss,
     * onNext starts it. With needCecle false, onNext always starts it.
     */
    private void initData(final boolean needCecle) {
        cancelController(mLastAdoptDetailController);
        mLastAdoptDetailController = registController(AdoptMateController.getInstance().getAdoptDetail(getLoginAccount(),
                needCecle, mAdoptId, new Listener<GetAdoptDetailBean>() {
                    // One flag per initData call, because every call creates a new listener, so
                    // each load can start the review list from the cache at most once.
                    private boolean mIsGetAdoptReviewList;

                    @Override
                    public void onCacheComplete(Controller controller, GetAdoptDetailBean result) {
                        super.onCacheComplete(controller, result);
                        mGetAdoptDetailBean = result;
                        setButtonLayoutVisible();
                        mAdoptDetailHeadItem.onUpdateViews();
                        if (!mIsGetAdoptReviewList) {
                            mPageDataLoader.loadFirstPageData(needCecle);
                            mIsGetAdoptReviewList = true;
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        // With no cached detail, the loader shows its loading state until the
                        // network answers.
                        mPageDataLoader.setUILoading();
                    }

                    @Override
                    public void onNext(Controller controller, GetAdoptDetailBean result) {
                        super.onNext(controller, result);
                        mGetAdoptDetailBean = result;
                        mAdoptDetailHeadItem.onUpdateViews();
                        if (!mIsGetAdoptReviewList || !needCecle) {
                            mPageDataLoader.loadFirstPageData(needCecle);
                        }
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        // Starts video in the head item once the detail request has finished.
                        setActive();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        mPullToRefreshView.setRefreshFail();
                        // For error code 6431 the screen shows the error detail and closes instead
                        // of offering a retry.
                        if (error.getCode() == 6431) {
                            ToastUtils.show(getContext(), error.getDetail());
                            finish();
                            return;
                        }
                        // Without any detail, a failure view is shown whose click retries with the
                        // same cache flag. When a detail is already on screen, it stays and only a
                        // toast appears.
                        if (mGetAdoptDetailBean == null) {
                            mPageDataLoader.setUILoadFail(error.getDetail(),
                                    new LoadingView.OnLoadingViewClickFailListener() {
                                        @Override
                                        public void onClickFailView() {
                                            initData(needCecle);
                                        }
                                    });
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                        }

                    }
                }));
    }

    /**
     * Toggles collection optimistically. The flag flips and the head redraws before the request,
     * and onError flips it back and redraws. mGetAdoptDetailBean must not be null here.
     */
    private void setCollected() {
        cancelController(mLastCollectContreller);
        if (mGetAdoptDetailBean.isCollect()) {
            mGetAdoptDetailBean.setCollect(false);
            mAdoptDetailHeadItem.onUpdateViews();
            registController(mLastCollectContreller = UserController.getInstance().cancelCollect(
                    getLoginAccount(), 2, mAdoptId, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                            mGetAdoptDetailBean.setCollect(true);
                            mAdoptDetailHeadItem.onUpdateViews();
                        }
                    }));
        } else {
            mGetAdoptDetailBean.setCollect(true);
            mAdoptDetailHeadItem.onUpdateViews();
            registController(mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(),
                    2, mAdoptId, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller,
                                Boolean result) {
                            super.onNext(controller, result);
                            ToastUtils.show(
                                    BaseApplication.app,
                                    PetStringUtil.getString(R.string.pet_text_1422));
                        }

                        @Override
                        public void onError(
                                Controller controller,
                                ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(
                                    BaseApplication.app,
                                    PetStringUtil.getString(R.string.pet_text_1317));
                            mGetAdoptDetailBean.setCollect(false);
                            mAdoptDetailHeadItem.onUpdateViews();
                        }
                    }));
        }
    }

    /**
     * Back finishes the activity. The more button opens showActionMenu for anyone who passes
     * interceptVistor.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!InterceptUtils.interceptVistor()) {
                    showActionMenu();
                }
            }
        });
    }

    /**
     * Returns without a menu until the detail has loaded. The poster gets status-dependent
     * options; anyone else gets a single report option.
     */
    private void showActionMenu() {
        if (mGetAdoptDetailBean == null || mGetAdoptDetailBean.adoptInfo == null) {
            return;
        }
        final AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
        if (getLoginAccount().getUid() == mGetAdoptDetailBean.adoptInfo.user.uid) {
            ActionSheet.Builder actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager());

            // Button order depends on status. Statuses 1 and 3 list edit and delete. Statuses 2
            // and 4 put a status-change entry first, then edit and delete. Any other status sets
            // no extra buttons.
            if (adoptDetailBean.status == 1
                    || adoptDetailBean.status == 3) {
                actionSheet.setOtherButtonTitles(
                        PetStringUtil.getString(R.string.pet_text_531),
                        PetStringUtil.getString(R.string.pet_text_48));
            } else if (adoptDetailBean.status == 2) {
                actionSheet.setOtherButtonTitles(
                        PetStringUtil.getString(R.string.pet_text_1011),
                        PetStringUtil.getString(R.string.pet_text_531),
                        PetStringUtil.getString(R.string.pet_text_48));
            } else if (adoptDetailBean.status == 4) {
                actionSheet.setOtherButtonTitles(
                        PetStringUtil.getString(R.string.pet_text_1181),
                        PetStringUtil.getString(R.string.pet_text_531),
                        PetStringUtil.getString(R.string.pet_text_48));
            }
                    actionSheet.setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                            .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // The click handler reads status again and maps indexes in the same
                            // order as the titles above, so the two blocks must be edited
                            // together. Status 2 sends update type 2 and status 4 sends type 1.
                            if (adoptDetailBean.status == 1
                                    || adoptDetailBean.status == 3) {
                                if (index == 0) {
                                    AdoptPetPerfectInfoActivity.launchToUpdate(getActivity(), adoptDetailBean);
                                } else if (index == 1) {
                                    deleteAdopt(adoptDetailBean);
                                }
                            } else {
                                if (index == 0) {
                                    if (adoptDetailBean.status == 2) {
                                        adoptUpdateStatus(adoptDetailBean, 2);
                                    } else if (adoptDetailBean.status == 4) {
                                        adoptUpdateStatus(adoptDetailBean, 1);
                                    }
                                } else if (index == 1) {
                                    AdoptPetPerfectInfoActivity.launchToUpdate(getActivity(), adoptDetailBean);
                                } else if (index == 2) {
                                    deleteAdopt(adoptDetailBean);
                                }
                            }
                        }
                    }).show();
        } else {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_742))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // The only extra button at index 0 reports this post with
                            // REPORT_ADOPT.
                            if (index == 0) {
                                ReportActivity.launch(getActivity(), adoptDetailBean.id, ReportActivity.REPORT_ADOPT);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Sends a status change for the post and shows a toast on success or error. The local status
     * is not changed here; this screen changes it only in the AdoptUpdateStatusEvent handler.
     */
    private void adoptUpdateStatus(AdoptDetailBean adoptDetailBean, final int type) {
        cancelController(mLastUpdateStatusController);
        mLastUpdateStatusController = registController(AdoptMateController.getInstance().adoptUpdateStatus(getLoginAccount(),
                adoptDetailBean.id, type, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_87));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    /**
     * Deletes by sending adoptUpdateStatus with type 3, then closes the screen on success. Its own
     * controller field means a pending status change is not cancelled by a delete.
     */
    private void deleteAdopt(AdoptDetailBean adoptDetailBean) {
        cancelController(mLastDeleteController);
        mLastDeleteController = registController(AdoptMateController.getInstance().adoptUpdateStatus(getLoginAccount(),
                adoptDetailBean.id, 3, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
        }));
    }

    /**
     * Builds the share panel from the loaded detail. The title combines age and name, the intro is
     * quoted, the image is the first one if any, and every channel gets its own web URL tagged
     * with a different SHARE_FROM constant.
     */
    private void share() {
        if (mGetAdoptDetailBean == null || mGetAdoptDetailBean.adoptInfo == null) {
            return;
        }

        String petNameStr;
        String age;
        if (mGetAdoptDetailBean.adoptInfo.pet != null) {
            // When a pet is attached, the name reads like "Lucky(Corgi)" and the age comes from
            // the birthday; otherwise the post's breed name and age field are used.
            petNameStr = mGetAdoptDetailBean.adoptInfo.pet.name + "(" + mGetAdoptDetailBean.adoptInfo.pet.breed.name + ")";
            age = PetTimeUtils.getPetAge(mGetAdoptDetailBean.adoptInfo.pet.birthday);
        } else {
            petNameStr = mGetAdoptDetailBean.adoptInfo.breed.name;
            age = PetTimeUtils.getPetAge(mGetAdoptDetailBean.adoptInfo.age);
        }

        String title = String.format(PetStringUtil.getString(R.string.third_share_adopt_content), age, petNameStr);
        String introText;
        // An empty intro falls back to a fixed string; otherwise the intro is wrapped in curly
        // quotes.
        if (TextUtils.isEmpty(mGetAdoptDetailBean.adoptInfo.introduce)) {
            introText = PetStringUtil.getString(R.string.pet_text_687);
        } else {
            introText = "“" + mGetAdoptDetailBean.adoptInfo.introduce + "”";
        }

        // Stays an empty string when the post has no images.
        String imageUrl = "";
        if (mGetAdoptDetailBean.adoptInfo != null
                && mGetAdoptDetailBean.adoptInfo.imageUrls != null
                && !mGetAdoptDetailBean.adoptInfo.imageUrls.isEmpty()) {
            imageUrl = mGetAdoptDetailBean.adoptInfo.imageUrls.get(0);
        }
        // The builder is reused across calls, but each call overwrites every parameter and builds
        // a new panel.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setDravidorParams(title, introText,
                imageUrl, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid,
                        mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                PetLinkConfig.getAdoptInfoLink(mGetAdoptDetailBean.adoptInfo.id));
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid,
                        mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WEIBO),
                imageUrl);
        mThirdShareBuilder.setQQParams(title, introText, imageUrl,
                WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid,
                        mGetAdoptDetailBean.adoptInfo.id,  WebUrlConfig.SHARE_FROM_QQ));
        // Some channels receive a single space in place of one text field, exactly as written
        // here.
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,
                WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid,
                        mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title,
                introText, imageUrl,
                WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid,
                        mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ",
                imageUrl, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid,
                        mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid,
                        mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_FACEBOOK),
                imageUrl);
        // Type 4 and the post id identify the shared item to the panel.
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mGetAdoptDetailBean.adoptInfo.id);

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while no detail is held, allowing a cached result first.
        if (mGetAdoptDetailBean == null) {
            initData(true);
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The head item's pager scrolling starts on resume and stops on pause.
        if (mAdoptDetailHeadItem != null) {
            mAdoptDetailHeadItem.startViewpagerScroll();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mAdoptDetailHeadItem != null) {
            mAdoptDetailHeadItem.stopViewpagerScroll();
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        // Video stops when the screen is no longer visible; setActive restarts it after the next
        // detail load.
        stopPlayVideo();
    }

    @Override
    protected void onSafeRelease() {
        // Cancels the tracked requests, unregisters from the event bus, and releases the share
        // panel and page loader when they exist.
        super.onSafeRelease();
        cancelController(mLastAdoptDetailController);
        cancelController(mLastReviewListController);
        cancelController(mLastCollectContreller);
        cancelController(mLastDeleteController);
        cancelController(mLastUpdateStatusController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }

        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final AdoptReviewDeleteEvent event) {
        List<AdoptMateReviewBean> data = mRecyclerAdapter.getData();
        int count = data.size();
        for (int i = 0; i < count; i ++) {
            AdoptMateReviewBean bean = data.get(i);
            if (bean.reviewId == event.reviewId) {
                mRecyclerAdapter.removeData(i);
                if (mReviewNum > 0) {
                    mReviewNum -= 1;
                }
                mAdoptDetailHeadItem.onUpdateViews();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final AdoptUpdateStatusEvent event) {
        // Applies only to this post. Event type 1 sets status 2 and type 2 sets status 4; other
        // types leave status alone but still redraw the head.
        if (mAdoptId == event.adoptId) {
            if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
                if (event.type == 1) {
                    mGetAdoptDetailBean.adoptInfo.status = 2;
                } else if (event.type == 2) {
                    mGetAdoptDetailBean.adoptInfo.status = 4;
                }
                mAdoptDetailHeadItem.onUpdateViews();
            }
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(UserAttentionEvent event) {
        // Marks the poster as followed when the followed user is the poster; no view is redrawn
        // here.
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null
                && event.user.uid == mGetAdoptDetailBean.adoptInfo.user.uid) {
            mGetAdoptDetailBean.adoptInfo.user.setAttention(true);
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(UnAttentionEvent event) {
        // Clears the poster's followed mark in the same way as the handler above.
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null
                && event.user.uid == mGetAdoptDetailBean.adoptInfo.user.uid) {
            mGetAdoptDetailBean.adoptInfo.user.setAttention(false);
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(UserNoteEvent event) {
        // Applies a changed user note to the poster and to the author and @-user of every loaded
        // review, then redraws the whole list.
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            if (mGetAdoptDetailBean.adoptInfo.user.uid == event.user.uid) {
                mGetAdoptDetailBean.adoptInfo.user.updateUserNote(event.user);
            }
            if (mRecyclerAdapter.getData().size() > 0) {
                for (AdoptMateReviewBean reviewBean : mRecyclerAdapter.getData()) {
                    if (reviewBean.user != null && reviewBean.user.uid == event.user.uid) {
                        reviewBean.user.updateUserNote(event.user);
                    }
                    if (reviewBean.atUser != null && reviewBean.atUser.uid == event.user.uid) {
                        reviewBean.atUser.updateUserNote(event.user);
                    }
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(AdoptDetailUpdateEvent event) {
        // Any detail update reloads the detail and the first review page, bypassing the cache.
        initData(false);
    }

    /**
     * Holds one comment target. A null review gives type 1 with no @-user and no target review. A
     * review gives type 2, addressed to its author, with its reviewId as the target.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        private int mReviewType = 1;
        /**
         * Zero means no target review.
         */
        long mToReviewId = 0;
        private UserBean mAtUser;
        private long mAtUserUid;
        /**
         * Adapter position to scroll to when the input opens; zero or below disables the scroll.
         */
        private int mSelectPosition;

        public CustomCommentInputBarChangeListener(AdoptMateReviewBean adoptMateReviewBean, int position) {
            mSelectPosition = position;
            if (adoptMateReviewBean != null) {
                mReviewType = 2;
                mAtUser = adoptMateReviewBean.user;
                mToReviewId = adoptMateReviewBean.reviewId;
                if (mAtUser != null) {
                    mAtUserUid = mAtUser.uid;
                }
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // On show, the bar scrolls to the replied row and fades the mask from 0.15 to full,
            // making it visible at the start. On hide, it hides the bar, restores the bottom bar
            // and fades the mask out, setting it GONE at the end.
            if (isShow) {
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                objectAnimator.start();
            } else {
                // The bar is set GONE first because setButtonLayoutVisible shows the bottom bar
                // only when the input bar is GONE.
                mCommentInputBar.setVisibility(View.GONE);
                setButtonLayoutVisible();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0.0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                objectAnimator.start();
            }
        }

        @Override
        public String getSaveKey() {
            // Joins type, post, @-user and target review. Example: a reply to review 77 by user 9
            // on post 1234 gives "2_1234_9_77", and a plain comment gives "1_1234_0_0".
            return String.valueOf(mReviewType) + "_" + mAdoptId + "_" + mAtUserUid + "_" + mToReviewId;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Whitespace-only input is ignored, and input longer than 500 characters only shows a
            // toast.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                    return;
                }
                final String content = StringUtils.filterSpace(msg.toString());
                // Resets the bar to a plain comment before sending; this instance keeps its own
                // target fields for the request below.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                        PetStringUtil.getString(R.string.pet_text_805));
                cancelController(mLastReviewController);
                mLastReviewController = registController(AdoptMateController.getInstance().adoptReview(getLoginAccount(), mReviewType, mAdoptId, content, mAtUserUid,
                        mToReviewId, new Listener<AdoptMateReviewResultBean>() {
                            @Override
                            public void onNext(Controller controller, AdoptMateReviewResultBean result) {
                                super.onNext(controller, result);
                                mReviewNum ++;
                                mAdoptDetailHeadItem.onUpdateViews();
                                // When load-more is off, every review is already loaded, so a
                                // locally built row is appended and the list scrolls to it.
                                // Otherwise only a toast appears, because the new row belongs to a
                                // page not yet fetched.
                                if (!mPageDataLoader.isLoadMoreEnabled()) {
                                    AdoptMateReviewBean bean = new AdoptMateReviewBean();
                                    bean.reviewId = result.reviewId;
                                    bean.toReviewId = result.toReviewId;
                                    bean.user = getLoginAccount().makeUserBean();
                                    bean.atUser = mAtUser;
                                    bean.content = content;
                                    bean.reviewTime = System.currentTimeMillis();
                                    mRecyclerAdapter.addData(bean);
                                    mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.getDataCount() - 1);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Position getDataCount() is the last adapter row
                                            // because the head occupies row 0. Example: with 5
                                            // reviews the rows are 0 to 5, so it scrolls to 5.
                                            mRecyclerView.scrollToPosition(mRecyclerAdapter.getDataCount());
                                        }
                                    }, 100);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            }
        }
    }

    /**
     * Puts the shared head item above the review rows and adds a load-more footer only while
     * loading more, with at least one row present.
     */
    private class AdoptCommentsListAdapter extends CommonRcvAdapter<AdoptMateReviewBean> {

        protected AdoptCommentsListAdapter(List<AdoptMateReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mAdoptDetailHeadItem;
        }

        @Override
        public AdapterItem<AdoptMateReviewBean> onCreateItem(int itemViewType) {
            return new AdoptReviewItem() {

                @Override
                public void onUpdateViews(AdoptMateReviewBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Hides the divider under the last review row and shows it on the others.
                    if (position == getDataCount() - 1) {
                        commentLine.setVisibility(View.INVISIBLE);
                    } else {
                        commentLine.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickAtUser(AdoptMateReviewBean model, int position, UserBean userBean) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onClickUser(AdoptMateReviewBean model, int position, UserBean userBean) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }

                // Replying is allowed only to reviews whose author is known and is not the
                // logged-in user; anything else returns without change. The row position plus one
                // accounts for the head row.
                @Override
                public void onClickReview(final AdoptMateReviewBean model, int position, UserBean userBean) {
                    if (!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
                        AdoptMateReviewBean shareReviewBean = null;
                        if (model.user != null && model.user.uid != getLoginAccount().getUid()) {
                            shareReviewBean = model;
                        }
                        if (shareReviewBean == null) {
                            return;
                        }
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1),
                                String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        hideBottonLayout();
                    }
                }

                @Override
                public void onClickItem(AdoptMateReviewBean shareReviewBean, int position) {
                    // Uses the same gating and reply setup as onClickReview.
                    if (!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
                        if (model.user == null || model.user.uid == getLoginAccount().getUid()) {
                            return;
                        }

                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1),
                                String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        hideBottonLayout();
                    }
                }

                @Override
                public void onLongClickItem(final AdoptMateReviewBean reviewBean, int position) {
                    // The review's author or the post's owner gets copy and delete; everyone else
                    // gets copy only. Reading adoptInfo here needs mGetAdoptDetailBean to be
                    // loaded.
                    if ((reviewBean.user != null && reviewBean.user.uid == getLoginAccount().getUid())
                            || (mGetAdoptDetailBean.adoptInfo != null && mGetAdoptDetailBean.adoptInfo.user != null
                            && mGetAdoptDetailBean.adoptInfo.user.uid == getLoginAccount().getUid())) {
                        new DraviDorDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475),
                                        PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(), reviewBean.content);
                                        } else if (which == 1) {
                                            // This delete request is not kept in a controller
                                            // field, and the row is not removed here; the list
                                            // drops rows only in the AdoptReviewDeleteEvent
                                            // handler.
                                            registController(AdoptMateController.getInstance().adoptDelReview(getLoginAccount(), reviewBean.reviewId,
                                                    new Listener<Boolean>() {
                                                        @Override
                                                        public void onNext(Controller controller, Boolean result) {
                                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                                                        }

                                                        @Override
                                                        public void onError(Controller controller, ClientException error) {
                                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1256));
                                                        }
                                                    }));
                                        }
                                    }
                                }).show();
                    } else {
                        new DraviDorDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(), reviewBean.content);
                                        }
                                    }
                                }).show();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is on, rows exist and a page is loading;
            // updateFooter re-evaluates this.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
