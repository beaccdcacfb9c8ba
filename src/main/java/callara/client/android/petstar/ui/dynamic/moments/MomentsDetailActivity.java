/*
 * Shows one circle's screen: a header with the circle's details, tags, pinned posts and ads,
 * followed by a paged list of its posts that can be sorted and filtered by tag. Loading runs in
 * two steps: loadMomentsData fetches the circle detail, and its success (or an error while a
 * detail is already held) starts the page loader, which fetches posts into the inner PostAdapter.
 * mMomentDetailBean, mTagId, mCurrentType and isShowStickLayout are shared by the header model,
 * the request callbacks and the event-bus handlers. Joins, quits, deletions, likes and review
 * changes arrive as bus events and patch the header or the visible rows in place, between
 * registration in onSafePostCreate and unregistration in onSafeRelease.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.article.publish.ArticlePublishActivity;
import callara.client.android.petstar.ui.dynamic.article.publish.MomentsPublishPanel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentDetailHeadModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostInfoModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostTitleModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * At most one live screen per circle id is reused: launch looks for an instance whose
 * getActivityKey matches the requested id before starting a new one.
 */
public class MomentsDetailActivity extends PetstarActivity {

    /**
     * Id of the circle shown. A value of 0 or less makes onSafeCreate finish at once. Its decimal
     * string is the activity key that launch matches against.
     */
    private long mMomentsId;
    /**
     * Tag filter sent with every post-list request; it is 0 when no positive tag was given. Both
     * switchTag and the header's tag click change it and then reload the first page.
     */
    private int mTagId;

    /**
     * Pages the post list; its two overridden hooks build the requests from the current
     * mCurrentType and mTagId, and results go to the delegate listener from
     * getMomentsPostListListener.
     */
    private PageDataLoader<GetMomentsPostListBean> mPostsPageDataLoader;
    private MomentsPublishPanel mMomentsPublishPanel;

    private TitleBar mTitleBar;
    private ImageView mTitleRightImageView;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;

    private LinearLayout mPublicLayout;
    private View mTopStickLayout;
    private CornersTextView mTopStickJoinBtn;
    private FrescoImageView mTopStickIcon;
    private TextView mTopStickName;

    /**
     * Drives video auto-play for visible rows; it is told scrolling or idle only when
     * EpoxyAutoPlayCalculator.canAutoPlay() is true.
     */
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;

    private DroppyMenuPopup mDroppyMenuPopup;

    private PostAdapter mPostAdapter;

    /**
     * Detail of the circle; null until the intent seeds it or the first detail result arrives.
     * Many handlers return early while it is null, so bus events before that point are dropped.
     */
    private MomentDetailBean mMomentDetailBean;

    /**
     * Kept across share taps so the same builder is refilled instead of recreated.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Last post-list request. loadMomentsData cancels it as well, so a detail reload drops a
     * pending page request. The detail request itself is never stored here.
     */
    private Controller mLastController;
    /**
     * Latest like or unlike request; clickLike cancels the previous one before sending another.
     */
    private Controller mLastLikeController;
    /**
     * True while the user has not joined. It gates the sticky top bar in the scroll listener, and
     * the header reads it through isShowJoinBtn.
     */
    private boolean isShowStickLayout;

    /**
     * Assigned by reference from mMomentDetailBean.topPosts, so removing an entry in the delete
     * handler also changes the bean's own list.
     */
    private List<MomentPostBean> mTopPostList;

    /**
     * Sort choice sent to the server: 0 all, 1 recommend, 2 new, matching the order of the popup
     * items. Value 2 also makes each title model's isSortReplyTime return false.
     */
    private int mCurrentType = 0;

    /**
     * Overloads fill in a null bean and tag 0; a null activity does nothing.
     */
    public static void launch(Activity activity, long momentsId) {
        if (activity != null) {
            launch(activity, momentsId, null, 0);
        }
    }

    public static void launch(Activity activity, long momentsId, MomentBean momentsBean) {
        if (activity != null) {
            launch(activity, momentsId, momentsBean, 0);
        }
    }

    public static void launch(Activity activity, long momentsId, int tagId) {
        if (activity != null) {
            launch(activity, momentsId, null, tagId);
        }
    }

    /**
     * Before starting a new screen, searches live instances of this class for one whose key equals
     * the id as a string; for momentsId 42 it matches the instance whose getActivityKey returns
     * "42". That instance goes to closeToTarget and is switched to tagId, and no intent is sent.
     * Otherwise the id, the bean (which may be null) and the tag go into the extras read by
     * onSafeCreate.
     */
    public static void launch(Activity activity, long momentsId, MomentBean momentsBean, int tagId) {
        if (activity != null) {
            List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(MomentsDetailActivity.class);
            if (targetActivities != null && targetActivities.size() > 0) {
                for (Activity targetActivity : targetActivities) {
                    // The cast holds because getTargetActivity was asked for this class.
                    MomentsDetailActivity mActivity = (MomentsDetailActivity) targetActivity;
                    if (mActivity.getActivityKey().equals(String.valueOf(momentsId))) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        // switchTag ignores 0 and an unchanged tag, so relaunching with no tag
                        // keeps the current filter.
                        mActivity.switchTag(tagId);
                        return;
                    }
                }
            }
            Intent intent = new Intent(activity, MomentsDetailActivity.class);
            intent.putExtra("momentsId", momentsId);
            intent.putExtra("momentsBean", momentsBean);
            intent.putExtra("tagId", tagId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing id extra yields 0, which the check below rejects before any view is set up.
        mMomentsId = getIntent().getLongExtra("momentsId", 0);
        mTagId = getIntent().getIntExtra("tagId", 0);
        if (mMomentsId <= 0) {
            finish();
            return;
        }
        // Negative tag ids are folded into 0, the value used when no tag is chosen.
        if (mTagId <= 0) {
            mTagId = 0;
        }
        // A bean from the caller seeds mMomentDetailBean. The publish button then works before the
        // detail request returns, and a later detail error shows a toast and loads posts instead
        // of the failure page.
        MomentBean momentBean = (MomentBean) getIntent().getSerializableExtra("momentsBean");
        if (momentBean != null) {
            mMomentDetailBean = new MomentDetailBean();
            mMomentDetailBean.circle = momentBean;
        }

        // Views and the adapter must exist before initPageLoader, which attaches mPostAdapter to
        // mRecyclerView. No data is requested here; onSafeCheckData starts the first load.
        setContentView(R.layout.activity_moments_detail);
        initTitleBar();
        initView();
        initPageLoader();

        UmengStatistics.addStatisticEvent(UmengStatistics.OPEN_MOMENTS_DETAIL_ACTIVITY, mMomentsId);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
        mTitleBar.setTitleRightImageView(R.drawable.arrow_down_icon);
        mTitleRightImageView = mTitleBar.getTitleRightImageView();
        // Tapping the title opens or closes the sort popup anchored on the arrow image.
        mTitleBar.setTitleViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                showPopWindow();
            }
        });

        mTitleBar.setLeftViewIsBack();
        // The back arrow finishes directly and does not go through onBackPressed, so an open panel
        // or popup is not dismissed first.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightView(R.drawable.moment_share_icon);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });

        mTitleBar.setRightImageView(R.drawable.moment_search_icon);
        // The search icon opens the search screen and records the circle id with the statistics
        // event.
        mTitleBar.setRightImageViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                MomentSearchActivity.launch(getActivity());

                UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_SRARCH, mMomentsId);
            }
        });
    }

    private void initView() {
        mMomentsPublishPanel = (MomentsPublishPanel) findViewById(R.id.moments_publish_pannel);
        // Each panel choice launches the matching publish screen for this circle and logs code 1
        // for a post or 2 for an article; cancelling logs 3.
        mMomentsPublishPanel.setOnAddRecordListener(new MomentsPublishPanel.OnClickPublishListener() {
            @Override
            public void onPublish(int type) {
                if (type == MomentsPublishPanel.PublishType.PUBLISH_POST) {
                    MomentPostPublishActivity.launchFromMoment(getActivity(), mMomentsId);
                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DETAIL_PUBLISH, 1L);
                } else if (type == MomentsPublishPanel.PublishType.PUBLISH_ARTICLE) {
                    ArticlePublishActivity.launchFromMoment(getActivity(), mMomentsId);
                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DETAIL_PUBLISH, 2L);
                }
            }

            @Override
            public void onCancel() {
                UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DETAIL_PUBLISH, 3L);
            }
        });

        mTopStickLayout = findViewById(R.id.top_stick_layout);
        mTopStickIcon = (FrescoImageView) findViewById(R.id.top_stick_icon);
        mTopStickName = (TextView) findViewById(R.id.top_stick_name);
        mTopStickJoinBtn = (CornersTextView) findViewById(R.id.top_stick_join_btn);
        // Join button of the sticky bar. Visitors are intercepted, and then joinMoments joins or
        // quits depending on the current state.
        mTopStickJoinBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                joinMoments();
            }
        });

        mPublicLayout = (LinearLayout) findViewById(R.id.publish_layout);
        mPublicLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Publishing needs a seeded or loaded detail, a non-visitor who passes the avatar
                // check, and a panel that is not already showing.
                if (mMomentDetailBean == null || InterceptUtils.interceptVistor()
                        || InterceptUtils.interceptAvatar() || mMomentsPublishPanel.isShowing()) {
                    return;
                }
                mMomentsPublishPanel.show();
            }
        });

        mPostAdapter = new PostAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        // The divider is drawn after views of the post info layout, the last row of every post, so
        // each post is separated as a block.
        mRecyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The header holder is needed for the top layout height; while it is null the
                // bar's visibility is left as it is.
                if (mPostAdapter != null && mPostAdapter.mHeadModel != null && mPostAdapter.mHeadModel.getHolder() != null) {
                    int topLayoutHeight = mPostAdapter.mHeadModel.getHolder().topLayout.getHeight();
                    // The bar shows only once the header's top layout has scrolled past and the
                    // user has not joined. For a 400 px top layout, an offset of 401 px shows it,
                    // while 400 px, or any offset after joining, hides it.
                    if (mMomentDetailBean != null && isShowStickLayout && mRecyclerView.computeVerticalScrollOffset() > topLayoutHeight) {
                        mTopStickLayout.setVisibility(View.VISIBLE);
                    } else {
                        mTopStickLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Bound to the same RecyclerView so it can pick which visible row should play.
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the detail without cache; the posts then reload from the
                // detail's onNext.
                loadMomentsData(false);
            }
        });
    }

    private void initPageLoader() {
        // The scroll listener slides the publish bar 300 px down while the list scrolls and back
        // to 0 when scrolling ends, and forwards the scroll state to auto-play.
        mPostsPageDataLoader = new PageDataLoader<GetMomentsPostListBean>(mRecyclerView,
                ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {

                    @Override
                    public void onScrolling() {
                        ObjectAnimator.ofFloat(mPublicLayout, "translationY", 0, 300).start();
                        if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                            mAutoPlayCalculator.scrolling();
                        }
                    }

                    @Override
                    public void onScrollEnd() {
                        ObjectAnimator.ofFloat(mPublicLayout, "translationY", 300, 0).start();
                        if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                            mAutoPlayCalculator.idle();
                        }
                        // When scrolling stops, visible rows that ask for a payload refresh get
                        // one.
                        if (mPostAdapter != null) {
                            mPostAdapter.payLoadDisplayModel();
                        }
                    }
                }, null),
                false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = MomentsController.getInstance().getMomentsPostList(getLoginAccount(), needCache,
                        mMomentsId, mCurrentType, mTagId, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = MomentsController.getInstance().getMomentsPostList(getLoginAccount(),
                        false, mMomentsId, mCurrentType, mTagId, pageNextNo, pageSize, listener));
            }
        };
        // Ties the loader to the pull-to-refresh view so both reflect the same loading state.
        mPostsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // Page results are delivered to this listener, which fills PostAdapter and decides on
        // load-more, empty or end rows.
        mPostsPageDataLoader.setDelegateLoadListener(getMomentsPostListListener());

        // Attached only after the loader exists, since loader callbacks assume the adapter is in
        // place.
        mRecyclerView.setAdapter(mPostAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // From here on the @Subscribe handlers below receive events on the main thread.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // A load starts only when the adapter holds no models and no page is loading; returning to
        // a screen that already shows posts requests nothing. The first call uses the cache.
        if (!mPostAdapter.hasModels() && !mPostsPageDataLoader.isLoadingData()) {
            loadMomentsData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Both tracked requests are cancelled before unregistering, so their callbacks don't reach
        // a released screen.
        cancelController(mLastController);
        cancelController(mLastLikeController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        if (mPostsPageDataLoader != null) {
            mPostsPageDataLoader.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        if (mRecyclerView != null) {
            // Detaching the adapter lets the RecyclerView drop its hold on the adapter's models
            // and views.
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public String getActivityKey() {
        // Compared by launch against the requested id to reuse this screen.
        return String.valueOf(mMomentsId);
    }

    /**
     * Requests the circle detail. With isNeedCache true it may show cached content and a loading
     * row first; false is used by refresh and retry. A successful result always triggers a
     * first-page load of posts with the same cache flag.
     */
    private void loadMomentsData(final boolean isNeedCache) {
        // Cancels the post-list request, not a previous detail request, because only list requests
        // are stored in mLastController.
        cancelController(mLastController);
        registController(MomentsController.getInstance().getMomentsDetail(getLoginAccount(), isNeedCache, mMomentsId, new Listener<MomentDetailBean>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // The loading placeholder appears only for the cached first load, so a refresh
                // keeps the current rows visible.
                if (getActivity() != null && mPostsPageDataLoader != null && mPostAdapter != null && isNeedCache) {
                    mPostAdapter.setupLoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, MomentDetailBean result) {
                if (getActivity() != null && mPostsPageDataLoader != null && mPostAdapter != null) {
                    mMomentDetailBean = result;
                    // The sticky join bar is allowed only for circles the user has not joined.
                    isShowStickLayout = !result.isJoin();
                    mTopPostList = mMomentDetailBean.topPosts;
                    // Builds or updates the header from the cached detail without starting a post
                    // load; that waits for onNext.
                    mPostAdapter.setupHeadModel(result);
                    refreshTopStickView();
                }
            }

            @Override
            public void onNext(Controller controller, MomentDetailBean result) {
                if (getActivity() != null && mPostsPageDataLoader != null && mPostAdapter != null) {
                    // dayNewPostCount is carried over from the previous bean onto the fresh
                    // result, replacing what the response held; with no previous bean it becomes
                    // 0. joinMoments later passes this value on.
                    int dayNewPostCount = 0;
                    if (mMomentDetailBean != null) {
                        dayNewPostCount = mMomentDetailBean.dayNewPostCount;
                    }
                    mMomentDetailBean = result;
                    isShowStickLayout = !result.isJoin();
                    mMomentDetailBean.dayNewPostCount = dayNewPostCount;
                    mTopPostList = mMomentDetailBean.topPosts;
                    mPostAdapter.setupHeadModel(result);
                    refreshTopStickView();

                    // Posts are fetched only after the detail arrives, so the header exists before
                    // any post rows are added.
                    mPostsPageDataLoader.loadFirstPageData(isNeedCache);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mPostsPageDataLoader != null && mPostAdapter != null) {
                    // With no detail at all, a failure row is shown, using the error detail text
                    // or a no-data text when it is empty; its retry calls loadMomentsData(false).
                    // With a detail already held, only a toast is shown and posts still load,
                    // without cache.
                    if (mMomentDetailBean == null) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mPostAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                        } else {
                            mPostAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data), PetStringUtil.getString(R.string.pet_text_548));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                        mPostsPageDataLoader.loadFirstPageData(false);
                    }
                }
            }
        }));
    }

    /**
     * Builds the delegate listener for post pages, replacing rows on a first page and appending on
     * later ones.
     */
    private Listener<GetMomentsPostListBean> getMomentsPostListListener() {
        return new Listener<GetMomentsPostListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostListBean result) {
                // A cached page always replaces the rows, since it can only belong to a first-page
                // load.
                if (getActivity() != null && mPostsPageDataLoader != null && mPostAdapter != null && result != null) {
                    if (result.posts != null) {
                        mPostAdapter.addPostModel(result.posts, true);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostListBean result) {
                if (getActivity() != null && mPostsPageDataLoader != null && mPostAdapter != null && result != null) {
                    if (result.posts != null) {
                        // The first page replaces all rows; later pages are appended.
                        mPostAdapter.addPostModel(result.posts, mPostsPageDataLoader.isLoadFirstData());
                    }
                    // More pages are offered while the page was not empty and fewer posts are held
                    // than the server's count. With count 50 and 20 posts held, load-more stays
                    // on; with 50 held, or an empty page, it turns off.
                    if (result.posts != null && !result.posts.isEmpty() && mPostAdapter.getPostsCount() < result.count) {
                        mPostsPageDataLoader.setLoadMoreEnabled(true);
                        mPostAdapter.setupLoadHasMore();

                        // A first page shorter than the page size is topped up at once. For
                        // example, 8 posts against a page size of 20 with count 50 triggers
                        // loadNextPageData straight away, so the screen is not left half empty.
                        if (mPostsPageDataLoader.isLoadFirstData() && mPostAdapter.getPostsCount() < mPostsPageDataLoader.getPageSize()) {
                            mPostsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        mPostsPageDataLoader.setLoadMoreEnabled(false);

                        // The empty row appears only when no item rows exist at all; otherwise an
                        // end row closes the list.
                        if (!mPostAdapter.hasItemModel()) {
                            mPostAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mPostAdapter.setupLoadEnd();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() != null && mPostsPageDataLoader != null && mPostAdapter != null) {
                    // Deferred by 300 ms. isLoadFirstData is checked when the runnable runs, not
                    // when the request completed.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mPostsPageDataLoader.isLoadFirstData()) {
                                mPostAdapter.payLoadDisplayModel();
                            }
                            if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                                mAutoPlayCalculator.idle();
                            }
                        }
                    }, 300);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mPostsPageDataLoader != null && mPostAdapter != null) {
                    // If no rows exist, a failure row replaces them; otherwise the error is only
                    // toasted so the loaded posts stay visible.
                    if (!mPostAdapter.hasItemModel()) {
                        mPostAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Joins if the user is not a member, otherwise quits, passing the circle and dayNewPostCount.
     * Only errors are handled here; the screen's join state changes in the MomentsJoinEvent and
     * MomentsQuitEvent handlers.
     */
    private void joinMoments() {
        if (mMomentDetailBean != null) {
            if (!mMomentDetailBean.isJoin()) {
                registController(MomentsController.getInstance().joinMoments(getLoginAccount(),
                        mMomentDetailBean.circle, mMomentDetailBean.dayNewPostCount,
                        new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            } else {
                registController(MomentsController.getInstance().quitMoments(getLoginAccount(),
                        mMomentDetailBean.circle, mMomentDetailBean.dayNewPostCount, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            }
        }
    }

    /**
     * Fills the sticky bar from mMomentDetailBean; without a detail nothing changes, and without a
     * circle only the button is updated.
     */
    private void refreshTopStickView() {
        if (mMomentDetailBean != null) {
            if (mMomentDetailBean.circle != null) {
                // Uses the 160 WebP variant of the circle icon URL for the small sticky icon.
                mTopStickIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mMomentDetailBean.circle.icon)));
                mTopStickName.setText(mMomentDetailBean.circle.circleName);
            }
            // A joined user sees the grey pet_text_346 label; otherwise the button shows the add
            // icon with pet_text_300 in R.color.vi. The same two styles are set by the join and
            // quit handlers.
            if (mMomentDetailBean.isJoin()) {
                mTopStickJoinBtn.setTextGrey(PetStringUtil.getString(R.string.pet_text_346), R.drawable.corners_stroke_cccccc_transparent_bg);
            } else {
                mTopStickJoinBtn.setText(R.drawable.share_addfriend_avatar,
                        PetStringUtil.getString(R.string.pet_text_300),
                        R.color.vi, R.drawable.corners_stroke_cccccc_transparent_bg);
            }
        }
    }

    /**
     * Toggles the sort popup: a second tap on the title while it is open only dismisses it.
     */
    private void showPopWindow() {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
        } else {
            String popTextColorChose = "#6da1d7";
            String popTextColor = "#666666";

            // The arrow turns 180 degrees in 150 ms on opening and turns back in the dismiss
            // listener.
            ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 0, 180).setDuration(150).start();
            DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getActivity(), mTitleRightImageView);
            droppyBuilder.triggerOnAnchorClick(false); //popup触发事件不开放
            // Three items (all, recommend, new) with 10 dp separators; the item matching
            // mCurrentType uses the highlight color and the others the plain one, at size 16.
            droppyBuilder.addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.all), mCurrentType == 0 ? popTextColorChose : popTextColor, 16))
                    .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                    .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.moments_post_list_category_recommend), mCurrentType == 1 ? popTextColorChose : popTextColor, 16))
                    .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                    .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.moments_post_list_category_new), mCurrentType == 2 ? popTextColorChose : popTextColor, 16));

            // The handler treats ids 0, 1 and 2 as all, recommend and new.
            droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
                @Override
                public void call(View v, int id) {
                    if (id == 0) {
                        // Choosing the current sort does nothing. A change clears rows and post
                        // counts first so stale posts are not shown, reloads the first page with
                        // cache, scrolls to the top and logs codes 1, 2 or 3.
                        if (mCurrentType != 0) {
                            mCurrentType = 0;
                            mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
                            //重新请求
                            mPostAdapter.clearAllItemModel();
                            mPostsPageDataLoader.loadFirstPageData(true);
                            mRecyclerView.scrollToPosition(0);

                            UmengStatistics.addStatisticEvent(UmengStatistics.MY_MOMENTS_ORDER, 1L);
                        }
                    } else if (id == 1) {
                        if (mCurrentType != 1) {
                            mCurrentType = 1;
                            mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_list_category_recommend));
                            //重新请求
                            mPostAdapter.clearAllItemModel();
                            mPostsPageDataLoader.loadFirstPageData(true);
                            mRecyclerView.scrollToPosition(0);

                            UmengStatistics.addStatisticEvent(UmengStatistics.MY_MOMENTS_ORDER, 2L);
                        }
                    } else if (id == 2) {
                        if (mCurrentType != 2) {
                            mCurrentType = 2;
                            mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_list_category_new));
                            //重新请求
                            mPostAdapter.clearAllItemModel();
                            mPostsPageDataLoader.loadFirstPageData(true);
                            mRecyclerView.scrollToPosition(0);

                            UmengStatistics.addStatisticEvent(UmengStatistics.MY_MOMENTS_ORDER, 3L);
                        }
                    }
                }
            });

            mDroppyMenuPopup = droppyBuilder.build();

            mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener() {
                @Override
                public void onDismiss() {
                    ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 180, 0).setDuration(150).start();
                }
            });
            // The popup is fixed at 123 dp wide with wrapped height, overriding the menu view's
            // layout params.
            int mPopupWidth = ScreenUtils.dp2px(getContext(), 123);
            ViewGroup popupView = (ViewGroup) mDroppyMenuPopup.getMenuView();
            ViewGroup.LayoutParams popupViewLp = new ViewGroup.LayoutParams(mPopupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupView.setLayoutParams(popupViewLp);
            popupView.setBackgroundResource(R.drawable.middle_popup_bg);
            // The horizontal offset centers the popup under the arrow. With an arrow measured at
            // 48 px and the popup at 246 px (123 dp at density 2), the offset is -(48 + 246) / 2 =
            // -147 px.
            mDroppyMenuPopup.show(0, ScreenUtils.dp2px(getContext(), 15), 0, 0
                    , -(mTitleRightImageView.getMeasuredWidth() + mPopupWidth) / 2, 0);
        }
    }

    /**
     * Called when launch reuses this screen. Tag 0 or the current tag is ignored; otherwise the
     * header is updated to the new tag before the rows are cleared and the first page is reloaded
     * with cache.
     */
    private void switchTag(int tagId) {
        if (mTagId != tagId && tagId != 0) {
            mTagId = tagId;
            mPostAdapter.notifyHeadModel();
            mPostAdapter.clearAllItemModel();
            mRecyclerView.scrollToPosition(0);
            mPostsPageDataLoader.loadFirstPageData(true);
        }
    }

    /**
     * Sends an unlike if the item is already liked, otherwise a like, and returns true when a
     * request was sent. It returns false for a null item or when the visitor or avatar check
     * intercepts. No result listener is given; the counts on screen change only through
     * updateInfoModelLikeState.
     */
    private boolean clickLike(MediaBean mediaBean) {
        boolean result = false;
        if (mediaBean != null && !InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
            // Only the latest like or unlike request stays tracked, so quick taps don't leave
            // older requests registered.
            cancelController(mLastLikeController);
            if (mediaBean.isLiked()) {
                registController(mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(), mediaBean.getId(),
                        mediaBean.getDynamicType(), null));
            } else {
                registController(mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(), mediaBean.getId(),
                        mediaBean.getDynamicType(), null));
            }
            result = true;
        }
        return result;
    }

    /**
     * Fills every share target from the circle's name, description and icon, using a share URL
     * built per target from the circle id, then shows the panel. Nothing happens until the detail
     * and its circle are present.
     */
    private void share() {
        if (mMomentDetailBean != null && mMomentDetailBean.circle != null) {

            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            String title = mMomentDetailBean.circle.circleName;
            String contentStr = mMomentDetailBean.circle.content;
            String imageUrl = mMomentDetailBean.circle.icon;

            // Most titles wrap the circle name in lenticular brackets, for example "【Cats】". The
            // Weibo and Facebook entries join title and description into one text, and Qzone uses
            // the bare name.
            mThirdShareBuilder.setDravidorParams("\u3010" + title + "\u3011", contentStr, imageUrl,
                    WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                    PetLinkConfig.getMomentInfoLink(mMomentDetailBean.circle.id));
            mThirdShareBuilder.setWeiboParams("\u3010" + title + "\u3011" + contentStr,
                    WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_WEIBO),
                    imageUrl);
            mThirdShareBuilder.setQQParams("\u3010" + title + "\u3011", contentStr, imageUrl,
                    WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(title, contentStr, imageUrl,
                    WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams("\u3010" + title + "\u3011", contentStr, imageUrl,
                    WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_WECHAT),
                    4);
            mThirdShareBuilder.setWechatMomentsParams("\u3010" + title + "\u3011", contentStr, imageUrl,
                    WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                    4);
            mThirdShareBuilder.setFacebookParams("\u3010" + title + "\u3011" + contentStr,
                    WebUrlConfig.getMomentShareWebUrl(mMomentDetailBean.circle.id, WebUrlConfig.SHARE_FROM_FACEBOOK),
                    imageUrl);

            mThirdShareBuilder.setType(2);
            mThirdShareBuilder.setTargetId(mMomentDetailBean.circle.id);

            // A new panel is built on every tap and replaces mThirdSharePannel; onSafeRelease
            // releases only the latest one.
            mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();

            // Success and error both record the same event with the target position.
            mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
                @Override
                public void onShareComplete(int position) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_SHARE, mMomentsId, position);
                }

                @Override
                public void onShareError(int position) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_SHARE, mMomentsId, position);

                }
            });
        }
    }

    /**
     * Confirming sends the delete request for the post and its topics and logs code 1; cancelling
     * logs code 2. The row disappears only when a DynamicDeleteEvent with type 2 arrives.
     */
    private void showDeletePostDialog(final MomentPostBean model) {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.moment_delete_post_dialog_title),
                PetStringUtil.getString(R.string.pet_text_48),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (model != null) {
                            registController(DynamicController.getInstance().deleteMomentsDynamic(
                                    getLoginAccount(), model.id, model.topics, null));
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DELETE, model.id, 1L);
                        }
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DELETE, model.id, 2L);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes the publish panel first, then the sort popup, and only then leaves the
        // screen.
        if (mMomentsPublishPanel != null && mMomentsPublishPanel.isShowing()) {
            mMomentsPublishPanel.hide();
        } else if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds the header model plus the item models of all posts, and keeps postBeans alongside them
     * because one post spans several rows.
     */
    private class PostAdapter extends YCEpoxyAdapter {

        /**
         * Kept so later detail results, tag changes and events can update the header instead of
         * adding a second one.
         */
        private MomentDetailHeadModel mHeadModel;
        /**
         * One entry per loaded post, used by getPostsCount for the load-more check; it is cleared
         * together with the rows.
         */
        private List<MomentPostBean> postBeans = new ArrayList<>();

        private PostAdapter() {
            // The loading model's retry reloads the detail without cache, which in turn reloads
            // the posts.
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadMomentsData(false);
                }
            }, new LoadMoreModel());
        }

        /**
         * Reuses the existing header by calling setup with the new bean and current tag and
         * notifying it; the first call creates the header model and adds it as header.
         */
        private void setupHeadModel(MomentDetailBean bean) {
            if (hasHeaderModel() && mHeadModel != null) {
                mHeadModel.setup(bean, mTagId);
                notifyModel(mHeadModel);
            } else {
                mHeadModel = new MomentDetailHeadModel(bean, mTagId) {

                    @Override
                    public void onClickSwitchTag(int position, TagBean tagBean) {
                        if (tagBean != null) {
                            mTagId = tagBean.tagId;
                            mPostAdapter.clearAllItemModel();
                            mPostsPageDataLoader.loadFirstPageData(true);
                            mRecyclerView.scrollToPosition(0);

                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENT_DETAIL_SWITCH_TAG, mMomentsId, mTagId);
                        }
                    }

                    @Override
                    public void setRefreshViewPullEnable(boolean isTouch) {
                        mPullToRefreshView.setPullEnable(!isTouch);
                    }

                    @Override
                    public void onClickTopLayout() {
                        if (mMomentDetailBean != null) {
                            MomentsInfoActivity.launch(getActivity(), mMomentDetailBean);
                        }
                    }

                    @Override
                    public void onClickTopPost(MomentPostBean model) {
                        if (model != null) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DETAIL_CLICK_TOP_POST);
                            if (model.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.content);
                            } else if(model.openType == 2){
                                new DraviDorCommandHandlers(getActivity()).executeCommand(model.redirectUrl);
                            } else if(model.openType == 3){
                                PublicWebViewActivity.launchExternal(getActivity(), model.redirectUrl);
                            } else {
                                MomentsPostDetailActivity.launch(getActivity(), model.id);
                            }

                        }
                    }

                    @Override
                    public void onClickJoinButton() {
                        joinMoments();
                    }

                    @Override
                    public void onClickAdView(AdBean adBean) {
                        if (adBean != null) {
                            Map<String, Object> params = new ArrayMap<>();
                            params.put("place", adBean.placeType);
                            params.put("bannerId", adBean.id);
                            StatisticsController.getInstance().onStatisticsEvent(
                                    YcStatistics.newCommonStatistics("banner_click", params));
                            if (adBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                            } else if(adBean.openType == 2){
                                new DraviDorCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                            }  else if(adBean.openType == 3){
                                PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);
                            }
                        }
                    }

                    @Override
                    public List<MomentPostBean> getTopMomentsPost() {
                        return mTopPostList;
                    }

                    @Override
                    public boolean isShowJoinBtn() {
                        return isShowStickLayout;
                    }
                };

                addHeaderModel(mHeadModel);
            }
        }

        /**
         * Expands each post into rows: a title, zero or one media row, a vote row when a tool bean
         * is selected, and an info row. A post with images and a vote gives 4 rows; a text-only
         * post gives 2. Null or empty input changes nothing, even when isReplace is true.
         */
        private void addPostModel(List<MomentPostBean> posts, boolean isReplace) {
            if (posts != null && !posts.isEmpty()) {
                List<EpoxyModel<?>> models = new ArrayList<>();
                for (int i = 0; i < posts.size(); i++) {
                    MomentPostBean momentPostBean = posts.get(i);
                    models.add(getTitleModel(momentPostBean));
                    models.addAll(getMediaModel(momentPostBean));
                    if (momentPostBean.getSelectedToolBean() != null) {
                        models.add(getVoteModel(momentPostBean));
                    }
                    models.add(getInfoModel(momentPostBean));
                }
                // Replacing resets postBeans to this page so getPostsCount matches the rows shown.
                if (isReplace) {
                    postBeans.clear();
                    postBeans.addAll(posts);
                    replaceItemModels(models);
                } else {
                    postBeans.addAll(posts);
                    addItemModels(models);
                }
            }
        }

        /**
         * Builds the header row of a post: the author opens their space, topic links open the
         * topic, and the content routes by openType like the pinned posts.
         */
        private MomentPostTitleModel getTitleModel(final MomentPostBean momentPostBean) {
            return new MomentPostTitleModel(momentPostBean) {

                @Override
                public void onClickUser() {
                    if (momentPostBean.user != null) {
                        UserSpaceActivity.launch(getActivity(), momentPostBean.user.uid, momentPostBean.user);
                    }
                }

                @Override
                public void onClickTopicLink(TopicBean topicLinkBean) {
                    if (topicLinkBean != null) {
                        TopicDetailActivity.launch(getActivity(), topicLinkBean.id);
                    }
                }

                @Override
                public void onClickContent(MomentPostBean model) {
                    if (model != null) {
                        if (model.openType == 1) {
                            PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.content);
                        } else if(model.openType == 2){
                            new DraviDorCommandHandlers(getActivity()).executeCommand(model.redirectUrl);
                        } else if(model.openType == 3){
                            PublicWebViewActivity.launchExternal(getActivity(), model.redirectUrl);
                        } else {
                            MomentsPostDetailActivity.launch(getActivity(), model.id);
                        }
                    }
                }

                @Override
                public boolean isSortReplyTime() {
                    // Sort 2 (new) returns false; all other sorts return true.
                    return mCurrentType != 2;
                }

                @Override
                public boolean isShowContent() {
                    // For articles the text is left to the ArticleModel row, so the title row
                    // shows no content.
                    return momentPostBean.getArticleBean() == null;
                }

                @Override
                public boolean isShowTime() {
                    return true;
                }
            };
        }

        /**
         * Picks at most one media row: an article, a small video, or a multi-image grid whose
         * layout depends on the image count. A post that is none of these, or an image post
         * without images, gives an empty list.
         */
        private List<EpoxyModel<?>> getMediaModel(final MomentPostBean momentPostBean) {
            List<EpoxyModel<?>> models = new ArrayList<>();
            if (momentPostBean.getArticleBean() != null) {
                ArticleModel articleModel = new ArticleModel(momentPostBean, ArticleModel.getLayoutId(false)) {
                    @Override
                    public void onClickContent(DynamicBean dynamicBean) {
                        MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                    }

                    @Override
                    public boolean onClickLike(DynamicBean dynamicBean) {
                        boolean result = true;
                        if (!dynamicBean.isLiked()) {
                            result = clickLike(dynamicBean);
                        }
                        return result;
                    }
                };
                models.add(articleModel);
            } else if (momentPostBean.isVideo()) {
                models.add(new DynamicSampleVideoModel(getActivity(), momentPostBean, false,
                        DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {
                    @Override
                    public void onClickContent(MediaBean mediaBean) {
                        // Only posts of type TYPE_MOMMENT react; others ignore the tap.
                        if (mediaBean != null && mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            if (mediaBean.getOpenType() == 1) {
                                PublicWebViewActivity.launch(getActivity(), mediaBean.getRedirectUrl(), mediaBean.getContent());
                            } else if (mediaBean.getOpenType() == 2) {
                                new DraviDorCommandHandlers(getActivity()).executeCommand(mediaBean.getRedirectUrl());
                            } else if (mediaBean.getOpenType() == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), mediaBean.getRedirectUrl());
                            } else {
                                MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                            }
                        }
                    }

                    @Override
                    public boolean onClickLike(MediaBean mediaBean) {
                        boolean result = true;
                        if (!mediaBean.isLiked()) {
                            result = clickLike(mediaBean);
                        }
                        return result;
                    }
                });
            } else if (momentPostBean.isImage() && momentPostBean.hasImage()) {
                DynamicMultiImageModel imageModel = new DynamicMultiImageModel(momentPostBean,
                        DynamicMultiImageModel.getDynamicListLayoutId(momentPostBean.getImageCount())) {
                    @Override
                    public void onClickImage(MediaBean mediaBean, int index) {
                        // The viewer opens at the tapped index with the author's nickname passed
                        // for the watermark.
                        if (mediaBean.isImage() && mediaBean.hasImage()) {
                            ShowImagesActivity.launchToPositionWithWatermark(getActivity(), mediaBean.getImageUrls(),
                                    index, mediaBean.getUser().nickName);
                        }
                    }

                    @Override
                    public void onClickContent(MediaBean mediaBean) {
                        if (mediaBean != null && mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            if (mediaBean.getOpenType() == 1) {
                                PublicWebViewActivity.launch(getActivity(), mediaBean.getRedirectUrl(), mediaBean.getContent());
                            } else if (mediaBean.getOpenType() == 2) {
                                new DraviDorCommandHandlers(getActivity()).executeCommand(mediaBean.getRedirectUrl());
                            } else if (mediaBean.getOpenType() == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), mediaBean.getRedirectUrl());
                            } else {
                                MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                            }
                        }
                    }

                    @Override
                    public boolean onClickLike(MediaBean mediaBean) {
                        boolean result = true;
                        if (!mediaBean.isLiked()) {
                            result = clickLike(mediaBean);
                        }
                        return result;
                    }
                };
                models.add(imageModel);
            }
            return models;
        }

        private MomentPostInfoModel getInfoModel(final MomentPostBean momentPostBean) {
            // The info row's like button calls clickLike directly, so unlike it the media rows can
            // also remove a like.
            return new MomentPostInfoModel(momentPostBean, false, false) {
                @Override
                public void onClickLike() {
                    clickLike(momentPostBean);
                }

                @Override
                public void onClickReview() {
                    // Link-type posts (openType 1, 2 or 3) do nothing on review or content taps;
                    // other posts open the detail at the comment position or at the top.
                    if (momentPostBean.getOpenType() == 1 || momentPostBean.getOpenType() == 2
                            || momentPostBean.getOpenType() == 3) {
                        return;
                    }
                    MomentsPostDetailActivity.launchToCommentPosition(getActivity(), momentPostBean.id);
                }

                @Override
                public void onClickContent() {
                    if (momentPostBean.getOpenType() == 1 || momentPostBean.getOpenType() == 2
                            || momentPostBean.getOpenType() == 3) {
                        return;
                    }
                    MomentsPostDetailActivity.launch(getActivity(), momentPostBean.id);
                }

                @Override
                public void onClickDelete() {
                    showDeletePostDialog(momentPostBean);
                }

                @Override
                public void onClickCircle() {

                }

                @Override
                public boolean isShowDeleteBtn() {
                    // Every post shows a delete button; the dialog is what confirms the deletion.
                    return true;
                }
            };
        }

        private PostVoteModel getVoteModel(final MomentPostBean momentPostBean) {
            return new PostVoteModel(momentPostBean) {
                @Override
                public void onClickContent(int toolRelateType, long targetId) {
                    if (toolRelateType == 1) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.TOPIC_TOOL_VOTE_CLICK_DETAIL_MOMENT, targetId);
                        TopicDetailActivity.launch(getActivity(), targetId);
                    }
                }
            };
        }

        private int getPostsCount() {
            return postBeans.size();
        }

        @Override
        public void clearAllItemModel() {
            super.clearAllItemModel();
            postBeans.clear();
        }

        /**
         * Walks only the attached child views and notifies, with an empty-string payload, each
         * model that reports needPayload.
         */
        private void payLoadDisplayModel() {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                if (holder != null && holder instanceof EpoxyViewHolder) {
                    EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
                    if (model != null && model instanceof IYCModel) {
                        if (((IYCModel) model).needPayload()) {
                            notifyModel(model, "");
                        }
                    }
                }
            }
        }

        /**
         * Removes every item model whose data id matches, and lowers the detail's postCount once
         * per removed row, never below 0.
         */
        private void removePost(long deletePostId) {
            List<EpoxyModel<?>> models = getItemModels();
            for (int i = 0; i < models.size(); i++) {
                EpoxyModel<?> model = models.get(i);
                if (model != null && model instanceof IYCModel) {
                    // Every IYCModel item row is read as a post model so its data id can be
                    // compared.
                    IYCModel<MomentPostBean> momentModel = (IYCModel<MomentPostBean>) model;
                    if (momentModel.getData().id == deletePostId) {
                        mMomentDetailBean.postCount = Math.max(0, mMomentDetailBean.postCount - 1);
                        removeModel(model);
                    }
                }
            }
        }

        /**
         * Searches only attached children for the post's info row and stops at the first match, so
         * a post out of view is not updated here. A delete subtracts count with a floor of 0, for
         * example 3 reviews minus 5 gives 0; any other change adds exactly 1.
         */
        private void updateInfoModelReviewCount(long postId, boolean isDelete, int count) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                if (holder != null && holder instanceof EpoxyViewHolder) {
                    EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
                    if (model != null && model instanceof MomentPostInfoModel) {
                        MomentPostInfoModel momentInfoModel = (MomentPostInfoModel) model;
                        if (momentInfoModel.getData() != null && momentInfoModel.getData().id == postId) {
                            if (isDelete){
                                momentInfoModel.getData().reviewCount = Math.max(0, momentInfoModel.getData().reviewCount - count);
                            } else {
                                momentInfoModel.getData().reviewCount++;
                            }
                            notifyModel(model);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Updates the visible info row's like flag and count: a like sets isLike to 1 and adds
         * one, an unlike sets 0 and subtracts one with a floor of 0, so 0 likes stay 0.
         */
        private void updateInfoModelLikeState(long postId, boolean like) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                if (holder != null && holder instanceof EpoxyViewHolder) {
                    EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
                    if (model != null && model instanceof MomentPostInfoModel) {
                        MomentPostInfoModel momentInfoModel = (MomentPostInfoModel) model;
                        MomentPostBean momentPostBean = momentInfoModel.getData();
                        if (momentPostBean != null && momentPostBean.id == postId) {
                            if (like) {
                                momentPostBean.isLike = 1;
                                momentPostBean.likeNum++;
                            } else {
                                momentPostBean.isLike = 0;
                                momentPostBean.likeNum = Math.max(0, momentPostBean.likeNum - 1);
                            }
                            notifyModel(model);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Only updates the tag in the existing header. Before setupHeadModel has run it does
         * nothing, and the header is later created with the current tag.
         */
        private void notifyHeadModel() {
            if (mHeadModel == null) {
                return;
            }
            mHeadModel.setup(mTagId);
            notifyModel(mHeadModel);
        }
    }

    /**
     * Applies a join only when the event's circle id matches this one: hides the sticky bar, adds
     * one member, refreshes the header and turns the button grey.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        if (isDestroyedActivity() || mPostAdapter == null || mMomentDetailBean == null
                || mMomentDetailBean.circle == null) {
            return;
        }
        if (mMomentDetailBean.circle.id == event.moments.id) {
            isShowStickLayout = false;
            mMomentDetailBean.setJoin(true);
            mTopStickLayout.setVisibility(View.GONE);
            mMomentDetailBean.memberCount++;
            mPostAdapter.setupHeadModel(mMomentDetailBean);

            mTopStickJoinBtn.setTextGrey(PetStringUtil.getString(R.string.pet_text_346), R.drawable.corners_stroke_cccccc_transparent_bg);
        }
    }

    /**
     * Reverses a join for this circle: allows the sticky bar again, drops one member with a floor
     * of 0 and restores the join button. The bar itself reappears on the next scroll check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        if (isDestroyedActivity() || mPostAdapter == null || mMomentDetailBean == null
                || mMomentDetailBean.circle == null) {
            return;
        }
        if (mMomentDetailBean.circle.id == event.momentsId) {
            isShowStickLayout = true;
            mMomentDetailBean.setJoin(false);
            mMomentDetailBean.memberCount--;
            if (mMomentDetailBean.memberCount < 0) {
                mMomentDetailBean.memberCount = 0;
            }
            mPostAdapter.setupHeadModel(mMomentDetailBean);
            mTopStickJoinBtn.setText(R.drawable.share_addfriend_avatar,
                    PetStringUtil.getString(R.string.pet_text_300),
                    R.color.vi, R.drawable.corners_stroke_cccccc_transparent_bg);
        }
    }

    /**
     * A post published to this circle reloads the first page without cache so it shows up at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (isDestroyedActivity() || mPostAdapter == null || mMomentDetailBean == null
                || mMomentDetailBean.circle == null) {
            return;
        }
        if (mMomentDetailBean.circle.id == event.momentsId) {
            if (mPostsPageDataLoader != null) {
                mPostsPageDataLoader.loadFirstPageData(false);
            }
        }
    }

    /**
     * Only type 2 deletions are handled. A matching pinned post is removed from the shared list
     * and the header is rebuilt; the post's rows are then removed from the list whether or not it
     * was pinned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (isDestroyedActivity() || mPostAdapter == null || mMomentDetailBean == null
                || mMomentDetailBean.circle == null) {
            return;
        }
        if(event.dynamicType == 2){
            if(mTopPostList != null){
                for(Iterator<MomentPostBean> it = mTopPostList.iterator(); it.hasNext(); ) {
                    MomentPostBean bean = it.next();
                    if (bean != null && bean.id == event.targetId) {
                        it.remove();
                        mPostAdapter.setupHeadModel(mMomentDetailBean);
                        break;
                    }
                }
            }
            mPostAdapter.removePost(event.targetId);
        }
    }

    /**
     * Like changes from anywhere are mirrored on the visible info row carrying the target id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() == null || mPostAdapter == null || mMomentDetailBean == null) {
            return;
        }

        mPostAdapter.updateInfoModelLikeState(event.targetId, event.isLike);
    }

    /**
     * A new reply adds one to the post's review count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (getActivity() == null || mPostAdapter == null || mMomentDetailBean == null) {
            return;
        }

        mPostAdapter.updateInfoModelReviewCount(event.momentsPostId, false, 1);
    }

    /**
     * A new review adds one to the post's review count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (getActivity() == null || mPostAdapter == null || mMomentDetailBean == null) {
            return;
        }

        mPostAdapter.updateInfoModelReviewCount(event.momentsPostId, false, 1);
    }

    /**
     * A deleted review subtracts the event's count, which may cover its replies too, with a floor
     * of 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (getActivity() == null || mPostAdapter == null || mMomentDetailBean == null) {
            return;
        }

        mPostAdapter.updateInfoModelReviewCount(event.momentsPostId, true, event.count);
    }

    /**
     * A deleted reply subtracts exactly one from the post's review count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (getActivity() == null || mPostAdapter == null || mMomentDetailBean == null) {
            return;
        }

        mPostAdapter.updateInfoModelReviewCount(event.momentsPostId, true, 1);
    }
}
