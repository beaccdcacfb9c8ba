/*
 * Shows one video news item: a player at the top, a header row with the news details and
 * recommendations, then hot and latest reviews with paging, replies, likes, collecting and
 * sharing. Loading runs as a chain: initData fetches the video info, its network success calls
 * getRecommendNewsList, and that request's success or failure calls loadLatestReview, whose pages
 * reach the adapter through mReviewListener. Switching to another item stops the player, clears
 * the hot list and the adapter, and reruns the chain for the new mNewsId, which the loader
 * callbacks read on every request. Each request kind keeps one Controller field that is cancelled
 * before a new request of that kind is registered. One CommentInputBar is re-initialised with a
 * new listener per target, so the same bar posts either a top-level review or a reply.
 */
package callara.client.android.petstar.ui.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsTagItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoDetailHeadItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.video.player.IJKMediaPlayerImpl;
import callara.client.android.video.player.IYCPlayer;
import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.view.PlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the series fragment's listener so the fragment can ask to be closed and can hand back
 * another item to load on this same screen.
 */
public class NewsVideoDetailActivity extends NewsBaseActivity implements NewsSeriesVideoListFragment.NewsSeriesVideoFragmentListener {

    private LoadingView mLoadingView;
    private FixedRecyclerView mRecyclerView;
    /**
     * Built once in initView and returned by the adapter's onCreateHeadItem. Every video info or
     * recommendation update is pushed into it and then followed by updateHeaderAndFooter so the
     * header row redraws.
     */
    private NewsVideoDetailHeadItem mNewsDetailHeadItem;
    private NewsDetailAdapter mRecyclerAdapter;

    private ImageView mCollectedView;
    private TextView mCommentView;
    /**
     * Mirrors the collect icon. setCollectedView writes the flag and the icon together, and
     * setCollected flips both before the server answers.
     */
    private boolean mCollected;
    /**
     * Review count shown on the comment button. It is seeded from the server's reviewNum on each
     * detail result and then raised locally after each successful review or reply.
     */
    private int mReviewNum;

    private View mInputView;
    private View mBottomLayout;
    private FrameLayout mNewsSerialFragment;
    /**
     * Overlay shown while the input bar is open. It swallows touches and hides the bar, and its
     * alpha is animated in onInputShowStatusChange.
     */
    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;

    /**
     * Created on the first setVideoView call and reused after that. stopPlayVideo releases it but
     * keeps the instance, so later setups only reset it.
     */
    private IYCPlayer mYCPlayer;
    private PlayerView mVideoView;

    /**
     * Last video info received, from cache or network. It stays null until the first result, and
     * initData's onError uses that null to choose between the retry view and carrying on with
     * recommendations.
     */
    private NewsVideoInfoBean mNewsVideoInfoBean;
    private PageDataLoader<NewsReviewListBean> mLatestReviewDataLoader;
    /**
     * The hot-review block at the start of the adapter data, made of a tag-11 header row plus the
     * hot reviews. Its size is the offset at which the latest-review block begins.
     */
    private final List<NewsReviewBean> mHotReviewBeanList = new ArrayList<>();

    /**
     * One handle per request kind. Each is cancelled before it is replaced, so a newer request of
     * the same kind drops the older one's callbacks.
     */
    private Controller mGetNewsDetailController;
    private Controller mLastCollectController;
    private Controller mRecommendNewsListController;
    private Controller mLastLikeController;
    private Controller mLastReviewController;
    private Controller mLastReviewListController;
    private Controller mLastReplyController;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Created on the first toggle with the mNewsId current at that moment, then only shown or
     * hidden.
     */
    private NewsSeriesVideoListFragment mNewsSeriesVideoListFragment;

    /**
     * Current news id. It is read by the review loader, collect, recommendations and the input
     * listener, and it is reassigned when a recommendation or series item is opened in place.
     */
    private long mNewsId;
    /**
     * Guards setVideoView so the player is set up only once until stopPlayVideo clears the flag.
     */
    private boolean isSetPlayer;

    /**
     * Decides where the next comment-button tap scrolls. It alternates between the review list and
     * the top.
     */
    private boolean isJumpToReview = true;

    /**
     * Passes the id and flag as extras. A null activity is ignored.
     */
    public static void launch(Activity activity, long newsId, boolean isLaunchFromRecommend) {
        if(activity != null) {
            Intent intent = new Intent(activity, NewsVideoDetailActivity.class);
            intent.putExtra("newsId", newsId);
            intent.putExtra("isLaunchFromRecommend", isLaunchFromRecommend);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mNewsId = getIntent().getLongExtra("newsId", -1);
        if(mNewsId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_news_detail_videos);

        initView();
    }

    /**
     * Order matters: the recycler must exist before the head item and the review loader are built,
     * because both take mRecyclerView. The adapter's hasFootView checks the loader for null
     * because the loader is created after the adapter.
     */
    private void initView() {
        initTitleBar();
        getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.fixed_recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Item animations are off, so like, insert and full refreshes redraw rows in place.
        mRecyclerView.setItemAnimator(null);
        mNewsDetailHeadItem = new NewsVideoDetailHeadItem(getActivity(), mRecyclerView) {

            @Override
            public void onUpdateViews() {
                // Copies the activity's current mNewsId into mPlayNewsId before the base update,
                // so each redraw sees the id after any in-place switch.
                mPlayNewsId = mNewsId;
                super.onUpdateViews();
            }

            @Override
            public void onClickRecommendNews(NewsBean mNewsBean) {
                if (mNewsBean != null) {
                    NewsController.addReadNews(mNewsBean.newsId);

                    stopPlayVideo();

                    if (mNewsBean.showType == 1) {
                        NewsDetailActivity.launch(getActivity(), mNewsBean.newsId, true);
                    } else if (mNewsBean.showType == 2) {
                        NewsImageTextActivity.launch(getActivity(), mNewsBean.newsId, true);
                    } else if (mNewsBean.showType == 4 || mNewsBean.showType == 3) {
                        // The id is set first because initData's follow-up requests and the loader
                        // read mNewsId. The hot list is cleared together with the adapter so its
                        // size no longer offsets rows that are gone.
                        mNewsId = mNewsBean.newsId;
                        mHotReviewBeanList.clear();
                        mRecyclerAdapter.clearDatas();
                        initData(mNewsBean.newsId);
                    }

                    UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_CLICK_RECOMMEND);
                }
            }

            @Override
            public void onClickMore() {
                setNewsSeriesFragmentHideShow();
            }

            @Override
            public void onClickShare(int position) {
                share(position);
            }
        };

        // Starts with null data. Rows arrive only through the review loader callbacks and local
        // inserts.
        mRecyclerAdapter = new NewsDetailAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mBottomLayout = findViewById(R.id.bottom_layout);
        mCollectedView = (ImageView) findViewById(R.id.news_collected);
        mCommentView = (TextView) findViewById(R.id.news_comment);
        mInputView = findViewById(R.id.input_view);
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The bar starts hidden and the bottom layout is shown instead. Initialising with a null
        // review and null reply targets a top-level review with the default hint. The 500 limit
        // matches the length check in onInputMessage.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));

        mInputMaskView = findViewById(R.id.input_mask);
        // Returning true consumes every touch on the mask, so rows underneath get no clicks while
        // the bar is open, and any touch closes the bar.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        setListener();

        initNewsLatestReviewDataLoad();

        // Looked up last because it is used only by setNewsSeriesFragmentHideShow.
        mNewsSerialFragment = (FrameLayout) findViewById(R.id.fragment_series_video);
    }

    private void initNewsLatestReviewDataLoad() {
        // Page size is 20. The last argument is 5 when Wi-Fi is connected at creation and 2
        // otherwise, and it stays fixed for the screen's lifetime.
        mLatestReviewDataLoader = new PageDataLoader<NewsReviewListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Only the first page may read from cache, through needCache. Later pages always
                // pass false. Each request cancels the previous list request, so a reload for a
                // new id drops a late page for the old one.
                cancelController(mLastReviewListController);
                registController(mLastReviewListController = NewsController.getInstance().getNewsReviewList(
                        getLoginAccount(), needCache, mNewsId, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                registController(mLastReviewListController = NewsController.getInstance().getNewsReviewList(
                        getLoginAccount(), false, mNewsId, pageNextNo, pageSize, listener));
            }
        };

        // Results are delegated to mReviewListener. Paging starts enabled, and
        // updateLoadMoreEnable turns it off once every latest review is shown.
        mLatestReviewDataLoader.setDelegateLoadListener(mReviewListener);
        mLatestReviewDataLoader.setLoadMoreEnabled(true);
    }

    private Listener<NewsReviewListBean> mReviewListener = new Listener<NewsReviewListBean>() {

        @Override
        public void onCacheComplete(Controller controller, NewsReviewListBean result) {
            super.onCacheComplete(controller, result);
            // A cached page replaces the rows only during a first-page load and only when it has
            // latest reviews. Hot reviews in the cache come along through getReviewList. An empty
            // cache leaves the current rows as they are.
            if (mLatestReviewDataLoader.isLoadFirstData() && result.reviewList != null && !result.reviewList.isEmpty()) {
                mRecyclerAdapter.clearDatas();
                mRecyclerAdapter.addDatas(getReviewList(result, true));
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);

            // On a cache miss, the loading view stays up until the network answers.
            if (!mLoadingView.isLoading()) {
                mLoadingView.setLoading(true);
            }
        }

        // Flattens a page into adapter rows. On a first page it rebuilds mHotReviewBeanList as a
        // tag-11 row plus the hot reviews, then appends a tag-10 row plus the latest reviews when
        // there are any. Example: 2 hot and 3 latest give [11, h1, h2, 10, l1, l2, l3], 7 rows,
        // and a hot list of size 3. A null or empty result gives an empty list.
        private List<NewsReviewBean> getReviewList(NewsReviewListBean result, boolean isLoadFirstData) {
            List<NewsReviewBean> reviewBeanList = new ArrayList<>();
            if (result != null) {
                if (isLoadFirstData) {
                    mHotReviewBeanList.clear();
                    if (result.hotReviewList != null && !result.hotReviewList.isEmpty()) {
                        NewsReviewBean newsReviewBean = new NewsReviewBean();
                        newsReviewBean.tag = 11;
                        mHotReviewBeanList.add(newsReviewBean);
                        mHotReviewBeanList.addAll(result.hotReviewList);
                        reviewBeanList.addAll(mHotReviewBeanList);
                    }
                }

                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 10;
                    reviewBeanList.add(newsReviewBean);
                    reviewBeanList.addAll(result.reviewList);
                }
            }
            return reviewBeanList;
        }

        @Override
        public void onNext(Controller controller, NewsReviewListBean result) {
            super.onNext(controller, result);

            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }

            // A first page replaces all data through setData. Later pages append only the raw
            // reviews, because their header rows already exist.
            if (mLatestReviewDataLoader.isLoadFirstData()) {
                mRecyclerAdapter.setData(getReviewList(result, true));
            } else {
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    mRecyclerAdapter.addDatas(result.reviewList);
                }
            }

            updateLoadMoreEnable(result.count);

            mRecyclerAdapter.updateFooter();

            // The header shows its no-data tip exactly when the adapter holds no rows.
            if (mNewsDetailHeadItem != null) {
                mNewsDetailHeadItem.isShowNoDataTip(mRecyclerAdapter.isDataEmpty());
            }
        }

        // Counts the latest reviews shown as all rows minus the hot block minus the one tag-10
        // row. Example: 7 rows and a hot list of 3 give 7 - 3 - 1 = 3. If the server count is 3,
        // paging stops. A count of 0 stops it at once. This method only disables paging, and after
        // setup onError is the place in this class that turns it back on.
        private void updateLoadMoreEnable(int count) {
            int latestReviewCount = mRecyclerAdapter.getDataCount() - mHotReviewBeanList.size() - 1;
            if (count == 0 || latestReviewCount >= count) {
                mLatestReviewDataLoader.setLoadMoreEnabled(false);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);

            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }

            ToastUtils.show(getContext(), error.getDetail());

            // Paging is enabled again so the user can retry by scrolling.
            mLatestReviewDataLoader.setLoadMoreEnabled(true);
        }
    };

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        initData(mNewsId);
    }

    /**
     * All review-count changes go through here so the counter and the label stay equal.
     */
    private void setCommentView(int num) {
        mReviewNum = num;
        mCommentView.setText(String.valueOf(num));
    }

    /**
     * Keeps mCollected and the icon in step. The error handlers in setCollected call it to restore
     * the earlier state.
     */
    private void setCollectedView(boolean isCollected) {
        mCollected = isCollected;
        mCollectedView.setBackgroundResource(isCollected ? R.drawable.news_detail_collected : R.drawable.news_detail_nucollected);
    }

    private void setListener() {
        // Visitors, and users stopped by interceptAvatar, get no input. Otherwise the bar opens in
        // place of the bottom layout, aimed at whatever target it was last initialised with, which
        // after any close is a top-level review.
        mInputView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                    return;
                }
                mCommentInputBar.showInputKeyBoard();

                mBottomLayout.setVisibility(View.GONE);
                mCommentInputBar.setVisibility(View.VISIBLE);
            }
        });
        mCollectedView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                setCollected();
            }
        });
        // Every tap records a statistic and then alternates between scrolling to position 1 with
        // offset 1, the first row after the header, and back to position 0. The toggle flips
        // whatever the current scroll position is.
        mCommentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_REVIEW_COUNT);
                if(isJumpToReview){
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 1);
                }else {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }
                isJumpToReview = !isJumpToReview;
            }
        });
    }

    /**
     * Shows the status bar spacer only in full-screen mode. The left title button finishes the
     * screen.
     */
    private void initTitleBar() {
        View statusBarFlag = findViewById(R.id.statusbar_flag);
        if (Helper.isFullScreen()) {
            statusBarFlag.setVisibility(View.VISIBLE);
        } else {
            statusBarFlag.setVisibility(View.GONE);
        }
        findViewById(R.id.titleBar_left).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * A toggle. The first call creates the fragment with the current mNewsId and adds it. Later
     * calls show it when hidden and hide it otherwise. The container is brought to the front
     * before showing so it draws above the list. commitAllowingStateLoss avoids an exception after
     * state is saved, at the cost that the change may not survive a restore.
     */
    private void setNewsSeriesFragmentHideShow() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fx = fragmentManager.beginTransaction();
        fx.setCustomAnimations(R.anim.j_anim_enter_bottom, R.anim.j_anim_exit_bottom);
        if(mNewsSeriesVideoListFragment == null) {
            mNewsSerialFragment.bringToFront();
            mNewsSeriesVideoListFragment = NewsSeriesVideoListFragment.getInstance(mNewsId);
            fx.add(R.id.fragment_series_video, mNewsSeriesVideoListFragment, "fragmentSeriesVideoList");
            fx.commitAllowingStateLoss();
        }else {
            if(mNewsSeriesVideoListFragment.isHidden()) {
                mNewsSerialFragment.bringToFront();
                fx.show(mNewsSeriesVideoListFragment);
            }else {
                fx.hide(mNewsSeriesVideoListFragment);
            }
            fx.commitAllowingStateLoss();
        }
    }

    private void setCollected() {
        // Cancels any pending collect request first. The branch reads mCollected before the flip
        // below, so an item shown as collected sends cancelCollect.
        cancelController(mLastCollectController);
        if (mCollected) {
            registController(mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    // Success only shows a toast, because the icon was already flipped before the
                    // request.
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    setCollectedView(!mCollected);
                }
            }));
        } else {
            registController(mLastCollectController = UserController.getInstance().collect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    setCollectedView(!mCollected);
                }
            }));
        }
        // The state is flipped and shown before the request answers. Each error handler then calls
        // setCollectedView(!mCollected), which restores the state from before the flip.
        mCollected = !mCollected;
        setCollectedView(mCollected);
        // Read after the flip, so type is 1 after collecting and 2 after cancelling.
        Map<String, Object> statisticsParamsMap = new ArrayMap<>();
        statisticsParamsMap.put("type", mCollected ? 1 : 2);
        statisticsParamsMap.put("mode", 3);
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(UmengStatistics.NEWS_COLLECDED, statisticsParamsMap));
    }

    private void share(int position) {
        // Does nothing until video info has loaded. title falls back to a single space, while
        // title2 and desc fall back to a shared slogan string. Each channel gets the web URL built
        // from htmlUrl with its own source constant, and the panel is rebuilt on every call from
        // the reused builder.
        if(mNewsVideoInfoBean != null) {
            String title;
            if(TextUtils.isEmpty(mNewsVideoInfoBean.title)) {
                title = " ";
            }else {
                title = mNewsVideoInfoBean.title;
            }
            String title2 = TextUtils.isEmpty(mNewsVideoInfoBean.title) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : mNewsVideoInfoBean.title;
            String desc = StringUtils.isEmpty(mNewsVideoInfoBean.summary) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : mNewsVideoInfoBean.summary;
            String icon = mNewsVideoInfoBean.icon;
            if(mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            mThirdShareBuilder.setDravidorParams(title, desc, icon, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getNewsInfoLink(mNewsVideoInfoBean.newsId, 3));
            mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), icon);
            mThirdShareBuilder.setQQParams(title, desc, icon, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", title2, icon, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, desc, icon, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title2, " ", icon, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getNewsWebUrl(mNewsVideoInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_FACEBOOK), icon);
            mThirdShareBuilder.setType(4);
            mThirdShareBuilder.setTargetId(mNewsVideoInfoBean.newsId);
            mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show(position);
            addShareStatisticsEvent(position);
        }
    }

    /**
     * Maps the tapped share position to a statistics share type: 0→8, 1→3, 2→1, 3→2, 4→4, 5→5. Any
     * other position leaves 0, and no event is sent. Example: position 2 records share type 1.
     */
    private void addShareStatisticsEvent(int position) {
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
            UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_SHARD_VIDEO, shareType);
        }
    }

    /**
     * Cancels any earlier detail request. The cache result sets up the player without autoplay,
     * and the network result sets it up again with autoplay and moves the chain on to
     * recommendations. The retry handler passes mNewsId, which equals newsId for every caller in
     * this class.
     */
    private void initData(final long newsId) {
        cancelController(mGetNewsDetailController);
        registController(mGetNewsDetailController = NewsController.getInstance().getNewsVideoInfo(
                        getLoginAccount(), true, newsId, new Listener<NewsVideoInfoBean>() {

                            @Override
                            public void onStart(Controller controller) {
                                super.onStart(controller);
                                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                            }

                            @Override
                            public void onCacheComplete(Controller controller, NewsVideoInfoBean result) {
                                mNewsVideoInfoBean = result;

                                // stopPlayVideo has to run before setVideoView, because
                                // setVideoView acts only while isSetPlayer is false and
                                // stopPlayVideo resets that flag.
                                stopPlayVideo();
                                setVideoView(false);

                                setCommentView(result.reviewNum);
                                setCollectedView(result.isCollected());

                                if (mNewsDetailHeadItem != null) {
                                    mNewsDetailHeadItem.setNewsVideoBean(result);
                                    mRecyclerAdapter.updateHeaderAndFooter();
                                }
                            }

                            @Override
                            public void onNext(Controller controller, NewsVideoInfoBean result) {
                                mNewsVideoInfoBean = result;

                                setCommentView(result.reviewNum);
                                setCollectedView(result.isCollected());

                                if (mNewsDetailHeadItem != null) {
                                    mNewsDetailHeadItem.setNewsVideoBean(result);

                                    mRecyclerAdapter.updateHeaderAndFooter();
                                }

                                // Recommendations load first, and their callbacks start the review
                                // load. The player is then rebuilt with nowPlay true, even when
                                // the cache result already set it up.
                                getRecommendNewsList();
                                stopPlayVideo();
                                setVideoView(true);
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());

                                // With nothing loaded yet, the loading view switches to its fail
                                // state and its tap reruns initData. When a cached bean exists,
                                // the chain carries on with recommendations, so reviews still
                                // load.
                                if(mNewsVideoInfoBean == null) {
                                    mLoadingView.setLoading(false);
                                    mLoadingView.setLoadFailVisible(true);
                                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                                        @Override
                                        public void onClickFailView() {
                                            initData(mNewsId);
                                        }
                                    });
                                }else {
                                    getRecommendNewsList();
                                }
                            }
                        }
                )
        );
    }

    /**
     * The continue button sets the static mobile-data flag that canPlay checks, then calls
     * setVideoView(true). A null second callback leaves the stop button just closing the dialog.
     */
    private void showPlayTipDialog() {
        getDialogModule().showTwoButtonDialog(getString(R.string.using_mobil_net_are_u_sure), getString(R.string.continue_play), getString(R.string.stop_play), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                NewsMainFragment.isPlayVideoInMobileNet = true;
                setVideoView(true);
            }
        }, null);
    }

    /**
     * Requires mNewsVideoInfoBean to be non-null, because it is dereferenced first. It returns
     * without work when the news has no video or the player is already set. The first call creates
     * the player, and later calls stop and clear the existing one before loading the new
     * VideoModel with its title and cache proxy.
     */
    private void setVideoView(boolean nowPlay) {
        if(mNewsVideoInfoBean.video != null && !isSetPlayer) {
            isSetPlayer = true;
            if (mYCPlayer == null) {
                mYCPlayer = new IJKMediaPlayerImpl(getActivity());
            } else {
                mYCPlayer.stopAndRelease();
                mYCPlayer.clearYCPlayCallback();
            }
            VideoModel videoModel = new VideoModel(mNewsVideoInfoBean.video.videoUrl, mNewsVideoInfoBean.video.videoThumb);
            videoModel.title(mNewsVideoInfoBean.title).cache(BaseApplication.appLike.getVideoCacheProxy());
            mYCPlayer.setVideoModel(videoModel);
            mVideoView = (PlayerView) findViewById(R.id.video_player);
            mVideoView.setup(getActivity(), nowPlay, mYCPlayer, new PlayerView.YCPlayerViewCallback() {
                @Override
                public boolean canPlay(String url) {
                    boolean result = true;
                    // The mobile-data prompt applies only to URLs starting with "http" while
                    // on a mobile connection, and only until the user agrees once. That choice is
                    // stored in a static flag shared with NewsMainFragment.
                    if (url.startsWith("http") && NetworkUtils.isMobileConnected(getActivity()) && !NewsMainFragment.isPlayVideoInMobileNet) {
                        showPlayTipDialog();
                        result = false;
                    }
                    return result;
                }

                @Override
                public View getThumbView() {
                    // Builds a new thumbnail view on each call, with aspect ratio 1.8 and the
                    // thumb URL passed through getWebPPicUrl.
                    FrescoImageView thumbView = new FrescoImageView(getActivity());
                    thumbView.setAspectRatio(1.8f);
                    thumbView.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(mNewsVideoInfoBean.video.videoThumb)));
                    return thumbView;
                }
            });

        }
    }

    /**
     * Works even before any player exists. The instance is kept for reuse, and clearing
     * isSetPlayer lets the next setVideoView rebuild the setup.
     */
    private void stopPlayVideo() {
        if (mYCPlayer != null) {
            mYCPlayer.stopAndRelease();
            mYCPlayer.clearYCPlayCallback();
        }
        isSetPlayer = false;
    }

    /**
     * Cache and network results both update the header, with the "more" view shown only when
     * result.count exceeds 3. An empty or null result leaves the header's list unchanged. Only the
     * network success or error calls loadLatestReview, so reviews load once per chain after
     * recommendations settle.
     */
    private void getRecommendNewsList() {
        cancelController(mRecommendNewsListController);
        registController(mRecommendNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, 1, 3, true, new Listener<NewsCateNewsBean>() {

            @Override
            public void onCacheComplete(Controller controller, NewsCateNewsBean result) {
                super.onCacheComplete(controller, result);
                if (result != null && result.newsList != null && !result.newsList.isEmpty() && mNewsDetailHeadItem != null) {
                    mNewsDetailHeadItem.setIsShowMoreView(result.count > 3);
                    mNewsDetailHeadItem.setRecommendNewsList(result.newsList);
                    mRecyclerAdapter.updateHeaderAndFooter();
                }
            }

            @Override
            public void onNext(Controller controller, NewsCateNewsBean result) {
                super.onNext(controller, result);
                if (result != null && result.newsList != null && !result.newsList.isEmpty() && mNewsDetailHeadItem != null) {
                    mNewsDetailHeadItem.setIsShowMoreView(result.count > 3);
                    mNewsDetailHeadItem.setRecommendNewsList(result.newsList);
                    mRecyclerAdapter.updateHeaderAndFooter();

                }

                loadLatestReview();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
            loadLatestReview();
            }
        }));
    }

    /**
     * Starts a first-page load that may use cache. It is also called after posting a review when
     * the loading view is in its fail state.
     */
    private void loadLatestReview(){
        mLatestReviewDataLoader.loadFirstPageData(true);
    }

    @Override
    public void onCloseFragmentClick() {
        setNewsSeriesFragmentHideShow();
    }

    @Override
    public void onSeriesVideoItemClick(NewsBean bean) {
        if(bean != null) {
            stopPlayVideo();
            mNewsId = bean.newsId;
            mHotReviewBeanList.clear();
            mRecyclerAdapter.clearDatas();
            initData(bean.newsId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsLikeChangeEvent event) {
        if(!isDestroyedActivity()) {
            for (int i = 0; i < mRecyclerAdapter.getDataCount(); i++) {
                NewsReviewBean bean = mRecyclerAdapter.getData().get(i);
                if (bean.reviewId == event.reviewId) {
                    bean.setLike(event.isLike);
                    bean.likeNum = event.isLike ? bean.likeNum + 1 : bean.likeNum - 1;
                    bean.likeNum = bean.likeNum < 0 ? 0 : bean.likeNum;
                    mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.hasHeadView() ? (i + 1) : i);
                }
            }
        }
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastReviewListController);
        cancelController(mLastLikeController);
        cancelController(mLastCollectController);

        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }

        if(mYCPlayer != null) {
            mYCPlayer.stopAndRelease();
            mYCPlayer.clearYCPlayCallback();
        }

        if (mLatestReviewDataLoader != null) {
            mLatestReviewDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the adapter after the base destroy steps run.
        releaseCommonAdapter(mRecyclerAdapter);
    }

    /**
     * Aims the bar at a reply to the given review, with the author's display name formatted into
     * the hint, then opens it in place of the bottom layout. A null review or author is ignored.
     */
    public void onClickReply(NewsReviewBean newsReviewBean) {
        if (newsReviewBean != null && newsReviewBean.user != null) {
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(newsReviewBean, null), String.format(PetStringUtil.getString(R.string.receive_format), newsReviewBean.user.getDisplayName()));
            mCommentInputBar.showInputKeyBoard();

            mBottomLayout.setVisibility(View.GONE);
            mCommentInputBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if(mYCPlayer != null && mYCPlayer.isPlaying()) {
            mYCPlayer.stopAndRelease();
        }else if(mNewsSeriesVideoListFragment != null && !mNewsSeriesVideoListFragment.isHidden()){
            setNewsSeriesFragmentHideShow();
        } else if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The review detail screen answers this request. Its returned reply list and count
        // overwrite the matching rows by review id.
        if(requestCode == NewsReviewDetailActivity.REQUEST_CODE_REVIEW_DETAIL && resultCode == RESULT_OK) {
            NewsReviewBean reviewBean = (NewsReviewBean) data.getSerializableExtra("reviewData");
            if(reviewBean != null) {
                // Every row with the returned id is updated, so hot and latest copies both get the
                // new replies. The whole list is refreshed because matching positions are not
                // tracked.
                for (NewsReviewBean newsReviewBean: mRecyclerAdapter.getData()) {
                    if(newsReviewBean.reviewId == reviewBean.reviewId) {
                        newsReviewBean.replyList = reviewBean.replyList;
                        newsReviewBean.replyCount = reviewBean.replyCount;
                    }
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    //点赞和评论
    private class NewsDetailAdapter extends CommonRcvAdapter<NewsReviewBean> {

        /**
         * Rows tagged 10 or 11 use LAYOUT_TAG, and every other review uses LAYOUT_REVIEW.
         */
        public static final int LAYOUT_TAG = 1;
        public static final int LAYOUT_REVIEW = 2;

        protected NewsDetailAdapter(List<NewsReviewBean> data) {
            super(data);
        }

        /**
         * Always true, so the adapter position of a data row is its index plus one, as
         * onEventMainThread relies on.
         */
        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            return mLatestReviewDataLoader != null && mLatestReviewDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mLatestReviewDataLoader.isLoadingData();
        }

        @Override
        public int getItemType(int position, NewsReviewBean newsReviewBean) {
            if (newsReviewBean == null) {
                return super.getItemType(position, newsReviewBean);
            }
            return (newsReviewBean.tag == 11 || newsReviewBean.tag == 10) ? LAYOUT_TAG : LAYOUT_REVIEW;
        }

        @Override
        public AdapterItem<NewsReviewBean> onCreateItem(int itemViewType) {
            if (itemViewType == LAYOUT_TAG) {
                return new NewsTagItem() {
                    @Override
                    public void onUpdateViews(NewsReviewBean model, int position) {
                        super.onUpdateViews(model, position);
                        if (model != null && model.tag == 10 && mHotReviewBeanList.isEmpty()) {
                            headLine.setVisibility(View.GONE);
                        }
                    }
                };
            } else {
                return new NewsReviewItem() {

                    @Override
                    public void onClickReply(NewsReviewBean newsReviewBean, NewsReviewReplyBean newsReviewReplyBean) {
                        if (newsReviewBean != null) {
                            String replyName = "";
                            if (newsReviewReplyBean != null && newsReviewReplyBean.user != null) {
                                replyName = newsReviewReplyBean.user.getDisplayName();
                            } else if (newsReviewBean.user != null) {
                                replyName = newsReviewBean.user.getDisplayName();
                            }

                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(newsReviewBean, newsReviewReplyBean), PetStringUtil.getString(R.string.pet_text_186) + replyName + ":");
                            mCommentInputBar.showInputKeyBoard();

                            mBottomLayout.setVisibility(View.GONE);
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onClickUser(long uid, UserBean atUser) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        UserSpaceActivity.launch(getActivity(), uid, atUser);
                    }

                    @Override
                    public void onLongClickContent(String content) {
                        new DraviDorDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which == 0) {
                                    Helper.setPrimaryClip(BaseApplication.app, model.content);
                                }
                            }
                        }).show();
                    }

                    @Override
                    public void onClickReplyBtn(NewsReviewBean reviewBean, int position) {
                        if (reviewBean != null && reviewBean.user != null) {
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(reviewBean, null), PetStringUtil.getString(R.string.pet_text_186) + reviewBean.user.getDisplayName() + ":");
                            mCommentInputBar.showInputKeyBoard();

                            mBottomLayout.setVisibility(View.GONE);
                            mCommentInputBar.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void onClickLike(NewsReviewBean reviewBean) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        NewsDetailAdapter.this.setLike(reviewBean);
                    }

                    @Override
                    public void onClickMore(NewsReviewBean reviewBean) {
                        NewsReviewDetailActivity.launch(getActivity(), mNewsId, reviewBean, NewsReviewDetailActivity.REQUEST_CODE_REVIEW_DETAIL);
                    }
                };
            }
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mNewsDetailHeadItem;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * Cancels any pending like request, then sends unlike when the row is liked and like
         * otherwise, recording statistic value 2 or 1. Only errors are handled here. The row's
         * like state in this class is changed only by onEventMainThread.
         */
        private void setLike(NewsReviewBean mNewsReviewBean) {
            if (mNewsReviewBean != null) {
                cancelController(mLastLikeController);
                boolean isLiked = mNewsReviewBean.isLiked();
                if (isLiked) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_REVIEW_LIKE, 2L);
                    registController(mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(), mNewsReviewBean.reviewId, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }));
                } else {
                    UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_REVIEW_LIKE, 1L);
                    registController(mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(), mNewsReviewBean.reviewId, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }));
                }
            }
        }

    }

    /**
     * Holds one input target. Both beans null means a top-level review with mReviewId 0. A review
     * alone means a type-1 reply addressed to its author. A review plus a reply means a type-2
     * reply addressed to the reply's author, with mToReviewId set to the reply's id.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        private int mReviewType = 1;
        private UserBean mAtUser;
        private long mAtUserId = 0;
        private long mToReviewId = 0;
        private long mReviewId;
        private NewsReviewReplyBean mReviewReplyBean;

        /**
         * mReviewId comes from the review in both branches. Example: replying to reply 55 under
         * review 9 gives mReviewId 9, type 2 and mToReviewId 55. A missing user leaves mAtUserId
         * at 0.
         */
        public CustomCommentInputBarChangeListener(NewsReviewBean newsReviewBean, NewsReviewReplyBean reviewReplyBean) {
            if (newsReviewBean != null) {
                mReviewId = newsReviewBean.reviewId;
                if (reviewReplyBean != null) {
                    mReviewType = 2;
                    mAtUser = reviewReplyBean.user;
                    mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                    mToReviewId = reviewReplyBean.reviewId;
                } else {
                    mAtUser = newsReviewBean.user;
                    mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                    mReviewId = newsReviewBean.reviewId;
                }
                mReviewReplyBean = reviewReplyBean;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                ObjectAnimator oa = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[]{0.15f, 1f});
                oa.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                oa.start();
            } else {
                // Because of this reset, a reply target lasts for only one opening of the bar.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);

                ObjectAnimator oa = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[]{1f, 0});
                oa.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                oa.start();
            }

            getSwipeBackLayout().setEnabled(!isShow);
        }

        @Override
        public String getSaveKey() {
            return String.valueOf(mNewsId) + "_" + mReviewId + "_" + mReviewType + "_" + mAtUserId;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    if (mReviewId > 0) {
                        addReply(msg);
                    } else {
                        addReview(msg);
                    }

                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil.getString(R.string.pet_text_805));
                }
            }
        }

        /**
         * Cancels any pending reply request. On success it builds a local reply carrying the
         * server id, the current user and the at-user, and adds it to every row with mReviewId,
         * creating replyList when it is null. The counter rises inside the loop, once for each
         * matching row.
         */
        private void addReply(final CharSequence msg) {
            cancelController(mLastReplyController);
            registController(mLastReplyController = NewsController.getInstance().replyNews(
                            getLoginAccount(), mNewsId, mReviewId, mReviewType, mAtUserId, mToReviewId, msg.toString(),
                            new Listener<ReviewNewsBean>() {

                                @Override
                                public void onNext(Controller controller, ReviewNewsBean result) {
                                    NewsReviewReplyBean mNewsReviewReplyBean = new NewsReviewReplyBean();
                                    mNewsReviewReplyBean.user = getLoginAccount().makeUserBean();
                                    mNewsReviewReplyBean.atUser = mAtUser;
                                    mNewsReviewReplyBean.content = msg.toString();
                                    mNewsReviewReplyBean.reviewTime = System.currentTimeMillis();
                                    mNewsReviewReplyBean.reviewId = result.id;
                                    insertReply(mNewsReviewReplyBean, mReviewId);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }

                                private void insertReply(NewsReviewReplyBean bean, long reviewId) {
                                    if (mRecyclerAdapter != null && bean != null) {
                                        for (NewsReviewBean newsReviewBean : mRecyclerAdapter.getData()) {
                                            if (newsReviewBean != null && reviewId == newsReviewBean.reviewId) {
                                                LogUtils.e("insertReply reviewId : " + reviewId + " add bean ");
                                                if (newsReviewBean.replyList == null) {
                                                    List<NewsReviewReplyBean> list = new ArrayList<>();
                                                    list.add(bean);
                                                    newsReviewBean.replyList = list;
                                                } else {
                                                    newsReviewBean.replyList.add(bean);
                                                }
                                                newsReviewBean.replyCount++;

                                                //更新评论数
                                                mReviewNum++;
                                                setCommentView(mReviewNum);
                                            }
                                        }
                                        LogUtils.e("insertReply notifyDataSetChanged  ");

                                        mRecyclerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
            ));
        }

        /**
         * For a top-level target this sends mToReviewId 0, type 1 and at-user 0. On success the
         * local row carries the server's ids and floor. If the loading view is in its fail state,
         * the first page is reloaded, and a no-data state is simply hidden.
         */
        private void addReview(final CharSequence msg) {
            cancelController(mLastReviewController);
            registController(mLastReviewController = NewsController.getInstance().reviewNews(
                            getLoginAccount(), mNewsId, mToReviewId, mReviewType, mAtUserId, msg.toString(),
                            new Listener<ReviewNewsBean>() {

                                @Override
                                public void onNext(Controller controller, ReviewNewsBean result) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_830));

                                    NewsReviewBean mNewsReviewBean = new NewsReviewBean();
                                    mNewsReviewBean.reviewId = result.reviewId;
                                    mNewsReviewBean.toReviewId = result.toReviewId;
                                    mNewsReviewBean.user = getLoginAccount().makeUserBean();
                                    mNewsReviewBean.atUser = mAtUser;
                                    mNewsReviewBean.content = msg.toString();
                                    mNewsReviewBean.reviewTime = System.currentTimeMillis();
                                    mNewsReviewBean.floor = result.floor;
                                    CustomCommentInputBarChangeListener.this.insertLatestReview(mNewsReviewBean);
                                    mReviewNum++;
                                    setCommentView(mReviewNum);
                                    if (mLoadingView.isLoadFail()) {
                                        loadLatestReview();
                                    } else if (mLoadingView.isNoData()) {
                                        mLoadingView.setNoDataVisible(false);
                                    }
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);

                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }
            ));
        }

        /**
         * The no-data tip is cleared first when there are no rows. When no latest block exists
         * yet, meaning no rows or only the hot block, a tag-10 header and the review are appended
         * together. Either way the list then scrolls to position 1 with offset 1.
         */
        private void insertLatestReview(NewsReviewBean bean) {
            if (mRecyclerAdapter != null && bean != null) {

                if (mNewsDetailHeadItem != null && mRecyclerAdapter.isDataEmpty()) {
                    mNewsDetailHeadItem.isShowNoDataTip(false);
                    mRecyclerAdapter.updateHeaderAndFooter();
                }

                if (mRecyclerAdapter.isDataEmpty() || mRecyclerAdapter.getDataCount() == mHotReviewBeanList.size()) {
                    List<NewsReviewBean> reviewBeanList = new ArrayList<>();
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 10;
                    reviewBeanList.add(newsReviewBean);
                    reviewBeanList.add(bean);
                    mRecyclerAdapter.addDatas(reviewBeanList);
                } else {
                    // Index just after the tag-10 header. Example: a hot list of 3 rows puts the
                    // header at index 3 and the new review at index 4, above older latest reviews.
                    int firstLatestReviewPosition = mHotReviewBeanList.size() + 1;
                    mRecyclerAdapter.insertData(firstLatestReviewPosition, bean);
                }
                ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 1);

            }

        }

    }

}
