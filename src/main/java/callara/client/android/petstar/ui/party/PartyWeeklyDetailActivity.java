/*
 * Shows one weekly party article as a web-view header row above a paged list of reviews, and lets
 * the user post reviews, reply, like and share. onSafeCreate reads the weekly id and builds the
 * title bar, input bar and list. onSafeCheckData calls getWeeklyDetail, whose result binds the
 * header and starts the first review page through mReviewsPageDataLoader. The review listener puts
 * hot reviews before the regular ones and records where each group starts. The adapter rows and
 * the comment listener read those positions to draw separator lines and to place newly posted
 * reviews.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.party.adapteritem.PartyReviewItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyWeekDetailWebViewItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements WebDetailLoadingListener so that the header row can refresh its views through
 * onDataLoadComplete once its web content has loaded.
 */
public class PartyWeeklyDetailActivity extends PetstarActivity implements WebDetailLoadingListener {

    private PullToRefreshView mPullToRefreshView;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;
    private WeeklyDetailAdapter mRecyclerAdapter;
    private PartyWeekDetailWebViewItem mContentWebViewItem;
    /**
     * Each request kind keeps its last Controller so that starting a new request cancels the
     * previous one, and only the newest listener updates the screen.
     */
    private Controller mLastGetDetailController;
    private Controller mLastReviewListController;
    private Controller mLastLikeController;
    /**
     * Drives paging for the review list and shows loading, no-data and failure states in the
     * header row and the pull-to-refresh view.
     */
    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;

    /**
     * Read from the "weeklyId" intent extra; a value of 0 or below closes the activity during
     * onSafeCreate.
     */
    private long mWeeklyId;
    /**
     * Stays null until the first detail result arrives. getWeeklyDetail uses it to choose between
     * a full failure view and a toast, and the share button does nothing while it is null.
     */
    private PartyWeekDetailBean mPartyWeekDetailBean;

    /**
     * The builder is created on first share and then reused; a new panel is built from it each
     * time share runs.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    //评论区头尾和新旧评论分割线
    private int mHotReviewCount = 0;
    /**
     * Data index (head row not counted) where regular reviews start, and where newly posted
     * reviews are inserted. It equals the hot review count, or 0 when there are none, and is -1
     * before any review page arrives. With 3 hot reviews it is 3, and a new review lands at
     * adapter position 4.
     */
    private int mShowSeparationNewLinePosition = -1;
    /**
     * Set to 0 when hot reviews exist, so the first row draws the hot separator. Set to -1 when
     * there are none, so no row matches.
     */
    private int mShowSeparationHotLinePosition = -1;

    /**
     * A null activity is ignored. The extra key must match the one read in onSafeCreate.
     */
    public static void launch(Activity activity, long weeklyId) {
        if (activity != null) {
            Intent intent = new Intent(activity, PartyWeeklyDetailActivity.class);
            intent.putExtra("weeklyId", weeklyId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra gives -1. Returning right after finish() skips layout inflation and all
        // other setup for an invalid id.
        mWeeklyId = getIntent().getLongExtra("weeklyId", -1);
        if (mWeeklyId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_party_week_detail);
        initTitleBar();

        // initInputViews runs before initView and hides the input bar; it stays hidden until a
        // detail result calls showCommentInputBar.
        initInputViews();

        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers for PartyReviewLikeChangeEvent; onSafeRelease unregisters.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // Tags the detail-page statistic with this weekly id and a fixed banner type of 1.
        Map<String, Object> params = new ArrayMap<>();
        params.put("bannerId", String.valueOf(mWeeklyId));
        params.put("bannerType", String.valueOf(1));
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(UmengStatistics.PARTY_DETAIL, params));
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads the detail only when no reviews are shown and the loader is idle, so coming back
        // to a filled screen does not reload it. The first load allows cached data.
        if (mRecyclerAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            getWeeklyDetail(true);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightView(getString(R.string.pet_text_981));
        // Share clicks before the detail has loaded are dropped because there is nothing to share
        // yet.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (mPartyWeekDetailBean != null) {
                    share(mPartyWeekDetailBean);
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The getter reads mRecyclerView only when the title is double-tapped, so it can be set up
        // here even though initView assigns the field later.
        mTitleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh asks for the detail without cache; the review list then reloads from the
        // detail callbacks.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWeeklyDetail(false);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, insertData and updateItem redraw rows at once, without change
        // animations.
        mRecyclerView.setItemAnimator(null);

        // The header row shows the article and forwards clicks inside it back into this activity.
        mContentWebViewItem = new PartyWeekDetailWebViewItem(getActivity(), mRecyclerView) {

            @Override
            public void onClickWeekUser(UserBean model) {
                if (model != null) {
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                    UmengStatistics.addStatisticEvent(UmengStatistics.PARTY_WEEKLY_DETAIL, 6L);
                }
            }

            @Override
            public void onClickRelativeParty(PartyWeekDetailOtherBean relativeActivity) {
                if (relativeActivity != null) {
                    // openType 1 opens an in-app web page, 2 runs redirectUrl as an app command,
                    // and 3 opens it externally. Any other value only records the statistic.
                    if (relativeActivity.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), relativeActivity.redirectUrl, relativeActivity.title);
                    } else if (relativeActivity.openType == 2) {
                        new DraviDorCommandHandlers(getActivity()).executeCommand(relativeActivity.redirectUrl);
                    } else if (relativeActivity.openType == 3) {
                        PublicWebViewActivity.launchExternal(getActivity(), relativeActivity.redirectUrl);
                    }
                    UmengStatistics.addStatisticEvent(UmengStatistics.PARTY_WEEKLY_DETAIL, 7L);
                }
            }

            @Override
            public Activity getActivity() {
                return PartyWeeklyDetailActivity.this;
            }

            @Override
            protected void onClickImage(String imgId, String uri) {
                super.onClickImage(imgId, uri);
                ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(uri));
            }

            @Override
            public void onClickPastWeekly() {
                // If a past-weekly screen is already on the stack, the app closes back to it
                // instead of stacking another copy. It launches a new one when none is found or
                // the lookup returns null.
                if (ActivitiesHelper.getInstance().hasActivity(PartyPastWeeklyActivity.class)) {
                    Activity pastActivity = ActivitiesHelper.getInstance().getTopTargetActivity(PartyPastWeeklyActivity.class);
                    if (pastActivity != null) {
                        ActivitiesHelper.getInstance().closeToTarget(pastActivity);
                    } else {
                        PartyPastWeeklyActivity.launch(getActivity());
                    }
                } else {
                    PartyPastWeeklyActivity.launch(getActivity());
                }
                UmengStatistics.addStatisticEvent(UmengStatistics.PARTY_WEEKLY_DETAIL, 4L);
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the header's failure view allows cached data again, just like the
                // first load.
                getWeeklyDetail(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
        mContentWebViewItem.setLoadListener(this);
        // The wifi check runs once, when the loader is built, and passes 5 on Wi-Fi and 2
        // otherwise.
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mRecyclerView,
                null, false, 20, NetworkUtils.isWifiConnected(getContext())
                ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels any review request still running, so a slow earlier page cannot
                // overwrite a newer one. Only the first page passes needCache through; later pages
                // always go to the network.
                cancelController(mLastReviewListController);
                registController(mLastReviewListController = PartyController.getInstance().getReviewList(getLoginAccount(),
                        needCache, mWeeklyId, 1, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                registController(mLastReviewListController = PartyController.getInstance().getReviewList(getLoginAccount(),
                        false, mWeeklyId, 1, pageNextNo, pageSize, listener));
            }
        };
        // Hands the header row, the delegate listener and the pull-to-refresh view to the loader.
        // Its status UI therefore appears inside the header and the refresh view is told when
        // loading ends.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mContentWebViewItem);
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // Starts with no data. Rows come only from the review listener's replaceDatas and addDatas
        // calls and from inserts after posting.
        mRecyclerAdapter = new WeeklyDetailAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the screen while the input bar is open. Consuming every touch closes the
        // bar and keeps taps from reaching the list below.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // The bar's limit matches the 500-character check in onInputMessage.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default listener, with a null review and position -1, posts a top-level review and
        // does not scroll when the bar opens.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));

        hideCommentInputBar();
    }

    /**
     * Null checks guard calls made before initInputViews has run.
     */
    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    private void getWeeklyDetail(boolean isNeedCache) {
        cancelController(mLastGetDetailController);
        // Both cache and network results bind the title, header and input bar, but only onNext and
        // onError start the first review page. A cached detail alone leaves the review list
        // unloaded.
        registController(mLastGetDetailController = PartyController.getInstance().getWeeklyDetail(getLoginAccount(), isNeedCache, mWeeklyId, new Listener<PartyWeekDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                // Shows the loading state only when nothing is on screen yet, so a refresh over
                // existing content does not blank it.
                if (mPartyWeekDetailBean == null) {
                    mReviewsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PartyWeekDetailBean result) {
                mPartyWeekDetailBean = result;
                mTitleBar.setTitleView(mPartyWeekDetailBean.title);
                mContentWebViewItem.bindData(mPartyWeekDetailBean);
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, PartyWeekDetailBean result) {
                mPartyWeekDetailBean = result;
                mTitleBar.setTitleView(mPartyWeekDetailBean.title);
                mContentWebViewItem.bindData(mPartyWeekDetailBean);
                showCommentInputBar();
                mReviewsPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown, the failure goes to the header's retry view. Over existing
                // content it becomes a toast, and the reviews are still reloaded.
                mPullToRefreshView.setRefreshFail();
                if (mPartyWeekDetailBean == null) {
                    mContentWebViewItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                    mReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        }));
    }

    /**
     * Turns each review page into adapter rows and keeps the hot-count and separator fields in
     * step with the list.
     */
    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
                // A cached page always replaces the whole list and resets the separator positions,
                // as a first page would.
                List<PartyReviewBean> partyReviewBeanList = new ArrayList<>();
                if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                    mHotReviewCount = result.hotReviews.size();
                    mShowSeparationHotLinePosition = 0;
                    mShowSeparationNewLinePosition = mHotReviewCount;
                    for (PartyReviewBean partyReview : result.hotReviews) {
                        partyReviewBeanList.add(partyReview);
                    }
                } else {
                    mHotReviewCount = 0;
                    mShowSeparationHotLinePosition = -1;
                    mShowSeparationNewLinePosition = 0;
                }
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    partyReviewBeanList.addAll(result.reviewList);
                }
                mRecyclerAdapter.replaceDatas(partyReviewBeanList);
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean result) {
                List<PartyReviewBean> partyReviewBeanList = new ArrayList<>();
                // Hot reviews are read only on the first page; later pages append only reviewList,
                // so the separator positions stay set from page one.
                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                        mHotReviewCount = result.hotReviews.size();
                        mShowSeparationHotLinePosition = 0;
                        mShowSeparationNewLinePosition = mHotReviewCount;
                        for (PartyReviewBean partyReview : result.hotReviews) {
                            partyReviewBeanList.add(partyReview);
                        }
                    } else {
                        mHotReviewCount = 0;
                        mShowSeparationHotLinePosition = -1;
                        mShowSeparationNewLinePosition = 0;
                    }
                }
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    partyReviewBeanList.addAll(result.reviewList);
                }

                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    mRecyclerAdapter.replaceDatas(partyReviewBeanList);
                } else {
                    mRecyclerAdapter.addDatas(partyReviewBeanList);
                }

                // Subtracts the hot rows and compares the regular rows loaded with the server's
                // total. For example, with 3 hot reviews, 20 regular ones and count 45, 23 - 3 =
                // 20 < 45, so load-more stays on. An empty reviewList or reaching the total turns
                // it off, and updateFooter is called only when the setting actually changes.
                if (result.reviewList != null && !result.reviewList.isEmpty() && mRecyclerAdapter.getDataCount() - mHotReviewCount < result.count) {
                    if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mReviewsPageDataLoader.setLoadMoreEnabled(true);
                        mRecyclerAdapter.updateFooter();
                    }
                    // A first page that comes back short fetches the next page at once. If
                    // getPageSize() were 20 and 15 regular reviews arrived with count 45,
                    // loadNextPageData runs without a scroll.
                    if (mReviewsPageDataLoader.isLoadFirstData()
                            && mRecyclerAdapter.getDataCount() - mHotReviewCount < mReviewsPageDataLoader.getPageSize()) {
                        mReviewsPageDataLoader.loadNextPageData();
                    }
                } else if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                    mReviewsPageDataLoader.setLoadMoreEnabled(false);
                    mRecyclerAdapter.updateFooter();
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Shows the no-data tip only when neither hot nor regular reviews were found.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the failure goes to the loader's fail view; otherwise a toast
                // leaves the loaded rows in place.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastGetDetailController);
        cancelController(mLastReviewListController);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mContentWebViewItem != null) {
            mContentWebViewItem.release();
        }
        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
    }

    @Override
    public void onDataLoadComplete() {
        if (mContentWebViewItem != null) {
            mContentWebViewItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        for (int i = 0; i < mRecyclerAdapter.getData().size(); i++) {
            PartyReviewBean bean = mRecyclerAdapter.getData().get(i);
            if (bean.id == event.reviewId) {
                bean.setLike(event.isLike);
                bean.likeCount = event.isLike ? bean.likeCount + 1 : bean.likeCount - 1;
                bean.likeCount = bean.likeCount < 0 ? 0 : bean.likeCount;
                updateLikeView(bean, mRecyclerAdapter.hasHeadView() ? i + 1 : i);
            }
        }
    }

    private void updateLikeView(PartyReviewBean bean, int notifyItem) {
        // Changes only a row that is on screen. Other rows show the new state when rebound because
        // the bean was changed in place.
        View view = mRecyclerView.getLayoutManager().findViewByPosition(notifyItem);
        if (view != null) {
            TextView likeView = (TextView) view.findViewById(R.id.like);
            if (likeView != null) {
                likeView.setSelected(bean.isLike());
                likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), bean.likeCount));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first, for example to close its keyboard or panels; the
        // activity closes only when the bar does not consume it.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeDestroy() {
        // Releases the header row before the base destroy and the adapter after it.
        if (mContentWebViewItem != null) {
            mContentWebViewItem.release();
        }
        super.onSafeDestroy();
        releaseCommonAdapter(mRecyclerAdapter);
    }

    /**
     * Builds the share panel from the current detail. Each platform gets the article's htmlUrl
     * tagged with its own source constant, and the app-internal target also gets a party link for
     * this id.
     */
    private void share(PartyWeekDetailBean partyBean) {
        String title = partyBean.title;
        String content = partyBean.content;
        String imageUrl = partyBean.icon;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setDravidorParams(title, content, imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                PetLinkConfig.getPartyInfoLink(partyBean.id, 1));
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT),
                4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(partyBean.id);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {

            @Override
            public void onShareComplete(int position) {
                addShareStatisticsEvent(position);
            }

            @Override
            public void onShareError(int position) {
                addShareStatisticsEvent(position);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    // Maps the share panel position to the statistics share type
    private void addShareStatisticsEvent(int position) {
        // Any position not listed leaves shareType at 0, and no statistic is recorded.
        int shareType = 0;
        if (position == 1) {
            shareType = 3;
        } else if (position == 2) {
            shareType = 1;
        } else if (position == 3) {
            shareType = 2;
        } else if (position == 4) {
            shareType = 4;
        } else if (position == 5) {
            shareType = 5;
        } else if (position == 0) {
            shareType = 8;
        }
        if (shareType > 0) {
            UmengStatistics.addStatisticEvent(UmengStatistics.WEEYLY_PARTY_SHARE_THIRD, shareType);
        }
    }

    /**
     * Row 0 is always the article header, followed by the reviews. The footer exists only while
     * load-more is on, rows exist and a page is loading.
     */
    private class WeeklyDetailAdapter extends CommonRcvAdapter<PartyReviewBean> {

        protected WeeklyDetailAdapter(List<PartyReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mContentWebViewItem;
        }

        @Override
        public boolean hasFootView() {
            // Evaluated by the adapter each time, which is why the listener calls updateFooter
            // after changing the load-more setting.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int itemViewType) {
            // Each row compares its data-index position with the separator fields, so only the
            // first hot row and the first regular row draw a separator line.
            return new PartyReviewItem() {

                @Override
                public boolean isShowSeparationHotLine() {
                    return position == mShowSeparationHotLinePosition;
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    return position == mShowSeparationNewLinePosition;
                }

                @Override
                public void onClickContent(PartyReviewBean model) {
                    if (model.user != null) {
                        // Passes position + 1 (the adapter position after the head row) so that
                        // the list scrolls to the review being answered when the bar opens.
                        // Reviews without a user cannot be answered.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1),
                                String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLongClickContent(final PartyReviewBean model) {
                    // A one-item dialog whose only choice, index 0, copies the review text to the
                    // clipboard.
                    new DraviDorDialogBuilder(getActivity())
                            .items(new String[]{
                                    PetStringUtil.getString(R.string.pet_text_475),
                            })
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    if (which == 0) {
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }
                            })
                            .show();
                }

                @Override
                public void onClickReply(PartyReviewBean model) {
                    // Replying, liking and opening a user space are skipped whenever
                    // InterceptUtils.interceptAvatar() returns true.
                    if (!InterceptUtils.interceptAvatar()) {
                        if (model.user != null) {
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1),
                                    String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                            mCommentInputBar.showInputKeyBoard();
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onClickIcon(PartyReviewBean model) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickLike(final PartyReviewBean model) {
                    if (!InterceptUtils.interceptAvatar()) {
                        // Only one like request is kept: a new tap cancels the last one. The
                        // model's current like state decides between unlike and like, and the
                        // statistic records 2 for unlike and 1 for like.
                        cancelController(mLastLikeController);
                        if (model.isLike()) {
                            registController(mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mWeeklyId, 3, model.id, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                            UmengStatistics.addStatisticEvent(UmengStatistics.PARTY_WEEKLY_DETAIL, 2L, 2L);
                        } else {
                            registController(mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mWeeklyId, 3, model.id, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                            UmengStatistics.addStatisticEvent(UmengStatistics.PARTY_WEEKLY_DETAIL, 2L, 1L);
                        }
                    }
                }

                @Override
                public void onClickUser(PartyReviewBean model, UserBean user) {
                    if (!InterceptUtils.interceptAvatar()) {
                        onClickToSpace(user);
                    }
                }
            };
        }

        /**
         * Special users open SpecialSpaceActivity and all others open UserSpaceActivity; a null
         * user does nothing.
         */
        private void onClickToSpace(UserBean user) {
            if (user != null) {
                if (UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), user.uid, user);
                } else {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            }
        }
    }

    /**
     * One instance per input target. reviewId 0 means a top-level review; a positive id means a
     * reply to that review's author.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        long reviewId;
        long atUserId;
        UserBean atUser;
        int mSelectPosition;

        /**
         * A null review leaves reviewId and atUserId at 0, and a review without a user gives
         * atUserId 0.
         */
        public CustomCommentInputBarChangeListener(PartyReviewBean reviewBean, int position) {
            mSelectPosition = position;
            if (reviewBean != null) {
                reviewId = reviewBean.id;
                atUser = reviewBean.user;
                atUserId = atUser != null ? atUser.uid : 0;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // Only positive positions scroll, so the default listener's -1 leaves the list
                // where it is.
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }
                // The mask is made visible when the fade-in starts and animates from 0.15 to full
                // alpha.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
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
                // Closing the bar resets it to a top-level review, so a reply target does not
                // carry over to the next opening. The mask fades out and becomes GONE only when
                // the animation ends.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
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
            // Gives each weekly, review and user combination its own key; weekly 12 with no reply
            // target gives "12_0_0_".
            return String.valueOf(mWeeklyId) + "_" + reviewId + "_" + atUserId + "_";
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Blank or whitespace-only input is ignored without resetting the bar. Input over 500
            // characters shows a toast and returns, leaving the bar as it is.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                    return;
                }
                if (reviewId > 0) {
                    if (atUser != null) {
                        // Statistic 5 marks a reply to a review with a known author; statistic 1
                        // marks any other review.
                        UmengStatistics.addStatisticEvent(UmengStatistics.PARTY_WEEKLY_DETAIL, 5L);
                    } else {
                        UmengStatistics.addStatisticEvent(UmengStatistics.PARTY_WEEKLY_DETAIL, 1L);
                    }
                    // The reply sends the raw text, while the top-level branch first passes it
                    // through StringUtils.filterSpace. Both store the unfiltered text in the local
                    // row.
                    registController(PartyController.getInstance().review(getLoginAccount(), mWeeklyId, 1, reviewId, atUserId, msg.toString(), new Listener<ReviewPartyBean>() {
                        @Override
                        public void onNext(Controller controller, ReviewPartyBean result) {
                            // Builds the local row from the server id and cell plus the logged-in
                            // user's bean, so the reply appears without reloading. Type is 2 here
                            // and 1 for top-level reviews.
                            PartyReviewBean bean = new PartyReviewBean();
                            bean.id = result.id;
                            bean.user = getLoginAccount().makeUserBean();
                            bean.atUser = atUser;
                            bean.content = msg.toString();
                            bean.reviewTime = System.currentTimeMillis();
                            bean.type = 2;
                            bean.cell = result.cell;
                            bean.replyList = new ArrayList<>();

                            // Inserts at the start of the regular reviews, just after any hot
                            // ones. The +1 converts the data index to an adapter position past the
                            // head row. The scroll is delayed 500 ms by the runOnUiThread
                            // overload.
                            mRecyclerAdapter.insertData(mShowSeparationNewLinePosition, bean);
                            mRecyclerAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                            mReviewsPageDataLoader.setUILoading(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                                }
                            }, 500);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }));
                } else {
                    registController(PartyController.getInstance().review(getLoginAccount(), mWeeklyId, 1, StringUtils.filterSpace(msg.toString()), new Listener<ReviewPartyBean>() {
                        @Override
                        public void onNext(Controller controller, ReviewPartyBean result) {
                            PartyReviewBean bean = new PartyReviewBean();
                            bean.id = result.id;
                            bean.user = getLoginAccount().makeUserBean();
                            bean.content = msg.toString();
                            bean.reviewTime = System.currentTimeMillis();
                            bean.type = 1;
                            bean.cell = result.cell;
                            bean.replyList = new ArrayList<>();

                            // Same insertion as the reply branch: with 3 hot reviews the new row
                            // takes data index 3, and the list scrolls to adapter position 4.
                            mRecyclerAdapter.insertData(mShowSeparationNewLinePosition, bean);
                            mRecyclerAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                            mReviewsPageDataLoader.setUILoading(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                                }
                            }, 500);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }));
                }
                // Resets the bar to a top-level target right after sending, without waiting for
                // the response. The request callbacks keep their own atUser and msg.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
            }
        }
    }
}
