/*
 * Shows one topic's screen: a header built from the topic detail (topic card, sort tabs, optional
 * banner ad and vote tool) followed by a paged list of the topic's posts. When the adapter is
 * empty, onSafeCheckData calls loadTopicData. The topic detail result fills the header and then
 * starts the first post page through mPostsPageDataLoader. The loader's requests send mShowType,
 * and their results reach getTopicPostListListener, which turns each post into a group of Epoxy
 * rows. mTopicDetailBean holds the last detail result and is read by publishing, sharing, joining
 * and the EventBus handlers, which keep join state, like counts, deletions and new posts in step
 * with other screens.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.SampleDecoration;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsTopicPublishCompleteEvent;
import callara.client.android.library.events.TopicLikeEvent;
import callara.client.android.library.events.TopicUnlikeEvent;
import callara.client.android.library.http.bean.GetTopicPostListBean;
import callara.client.android.library.statistics.UmengStatistics;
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
import callara.client.android.petstar.ui.dynamic.adaptermodel.SampleAdModel;
import callara.client.android.petstar.ui.dynamic.moments.MagazineListActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentSearchActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostInfoModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostTitleModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel.TopicDetailModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel.TopicTabModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel.TopicVoteToolsModel;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicDetailActivity extends PetstarActivity {
    private long mTopicId;
    private int mShowType = 1;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private Controller mLastController;
    private Controller mLastLikeController;
    private PageDataLoader<GetTopicPostListBean> mPostsPageDataLoader;
    private PostAdapter mPostAdapter;
    private TopicDetailBean mTopicDetailBean;
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    private LinearLayout mPublicLayout;

    /**
     * Does nothing for a null activity. Matching uses getActivityKey, which is the topic id as a
     * string, so a second request for the same topic returns to the open screen instead of
     * stacking a copy.
     */
    public static void launch(Activity activity, long topicId) {
        if (activity != null) {
            // Return to an already open screen of the same topic instead of opening a new one
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(TopicDetailActivity.class);
            if (activities != null) {
                for (Activity targetActivity : activities) {
                    TopicDetailActivity mActivity = (TopicDetailActivity) targetActivity;
                    if (String.valueOf(topicId).equals(mActivity.getActivityKey())) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, TopicDetailActivity.class)
                    .putExtra("topicId", topicId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra reads as 0, so both a missing and a non-positive id close the screen
        // before any view or loader is built.
        mTopicId = getIntent().getLongExtra("topicId", 0);
        if (mTopicId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_topic_detail);
            // Order matters: initPageLoader hands mRecyclerView and mPullToRefreshView to the
            // loader, so both must already be set by initView.
            initTitleBar();
            initView();
            initPageLoader();
        }
    }

    private void initView() {
        mPublicLayout = (LinearLayout) findViewById(R.id.publish_layout);
        mPublicLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Publishing is skipped if either InterceptUtils check intercepts the tap. It is
                // also skipped until a topic detail has loaded, or when the topic's isOver is 1.
                if (!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
                    if (mTopicDetailBean != null && mTopicDetailBean.topic != null && mTopicDetailBean.topic.isOver != 1) {
                        MomentPostPublishActivity.launchFromTopic(getActivity(), String.valueOf(mTopicId), mTopicDetailBean.topic.title);
                    }
                }
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        // A divider goes after each post's info row, which is the last row of every post group.
        mRecyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        // Adds 12 dp of skin_bg spacing after the topic card, vote tool and banner ad rows, which
        // separates the header blocks from each other and from the posts.
        mRecyclerView.addItemDecoration(new SampleDecoration(ScreenUtils.dp2px(getContext(), 12),
                ScreenUtils.dp2px(getContext(), 12), R.color.skin_bg)
                .afterViewType(R.layout.topic_detail_item, R.layout.topic_vote_tools_model, R.layout.sample_ads_model), 1);
        mPostAdapter = new PostAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mPostAdapter);
        // The auto-play calculator watches this RecyclerView. The scroll callbacks and onComplete
        // drive it only while EpoxyAutoPlayCalculator.canAutoPlay() allows.
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads the topic detail without cache. Its onNext then reloads
                // the first post page, so the header and the list refresh together.
                loadTopicData(false);
            }
        });
    }

    private void initPageLoader() {
        // The last constructor argument is 5 on Wi-Fi and 2 otherwise. The loader reports scroll
        // state through the ScrollerUtils listener built here.
        mPostsPageDataLoader = new PageDataLoader<GetTopicPostListBean>(
                mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                // Slides the publish button 300 px down while the list scrolls and back up at
                // rest, so it does not cover posts during a fling.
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
                if (mPostAdapter != null) {
                    // Once scrolling stops, visible rows that ask for a payload are re-bound.
                    mPostAdapter.payLoadDisplayModel();
                }
            }
        }, null), true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetTopicPostListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels the previous page request so a stale page cannot land after a newer one.
                // Each request sends mShowType, so the list follows the tab chosen in
                // TopicTabModel.
                cancelController(mLastController);
                registController(mLastController = MomentsController.getInstance().getTopicPostList(getLoginAccount(), needCache, mTopicId, mShowType, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetTopicPostListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                // Next pages never use cache; only the first page may be served from cache.
                cancelController(mLastController);
                registController(mLastController = MomentsController.getInstance().getTopicPostList(getLoginAccount(), false, mTopicId, mShowType, pageNum, pageSize, listener));
            }
        };

        // The loader ends the pull-to-refresh animation itself, and all page results go to the
        // delegate listener below.
        mPostsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostsPageDataLoader.setDelegateLoadListener(getTopicPostListListener());
    }

    @Override
    public String getActivityKey() {
        // Compared against the requested id in launch to find an already open screen for the same
        // topic.
        return String.valueOf(mTopicId);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the @Subscribe handlers below run
        // only between those two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_TOPIC_DETAIL, mTopicId);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no page load is running, so returning to the screen
        // does not reload content already on display. The true flag lets the first load start from
        // cache.
        if (!mPostAdapter.hasModels() && !mPostsPageDataLoader.isLoadingData()) {
            loadTopicData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops the pending post-page and like requests before the loader and share panel are
        // released, so their listeners no longer touch the views.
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
            // Detaching the adapter lets the RecyclerView unbind its rows before the screen goes
            // away.
            mRecyclerView.setAdapter(null);
        }
    }

    /**
     * Loads the topic detail; isNeedCache is true only for the initial load from onSafeCheckData.
     * Cache results only fill the header. The network result fills the header and then starts the
     * first post page with the same cache flag.
     */
    private void loadTopicData(final boolean isNeedCache) {
        // This cancels any running post-page request. The detail request itself is registered but
        // not stored in mLastController.
        cancelController(mLastController);
        registController(MomentsController.getInstance().getTopicDetail(getLoginAccount(),
                isNeedCache, mTopicId, new Listener<TopicDetailBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // The full-screen loading state appears only for the cached initial load.
                        // A pull refresh keeps the current content visible.
                        if (getActivity() != null && mPostsPageDataLoader != null
                                && mPostAdapter != null && isNeedCache) {
                            mPostAdapter.setupLoading();
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, TopicDetailBean result) {
                        // In the cached result, the publish button shows only for a non-null topic
                        // whose isOver is not 1. A null result or null topic hides it.
                        if (result != null && result.topic != null && result.topic.isOver != 1) {
                            mPublicLayout.setVisibility(View.VISIBLE);
                        } else {
                            mPublicLayout.setVisibility(View.GONE);
                        }
                        mTopicDetailBean = result;
                        mPostAdapter.addTopicDetailModel(result);
                    }

                    @Override
                    public void onNext(Controller controller, TopicDetailBean result) {
                        // In the network result, the button is hidden only when the topic is
                        // present with isOver equal to 1. A null result or null topic leaves it
                        // visible.
                        if (result != null && result.topic != null && result.topic.isOver == 1) {
                            mPublicLayout.setVisibility(View.GONE);
                        } else {
                            mPublicLayout.setVisibility(View.VISIBLE);
                        }
                        mTopicDetailBean = result;
                        // A null result leaves the header untouched, because addTopicDetailModel
                        // ignores null.
                        mPostAdapter.addTopicDetailModel(result);
                        // Posts load only after the detail arrives, so the header rows are in
                        // place before post rows are added below them.
                        mPostsPageDataLoader.loadFirstPageData(isNeedCache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mPullToRefreshView.setRefreshFail();
                        // With no detail loaded yet, the whole list becomes a failure state
                        // showing the error detail, or the no-data text when the detail is empty.
                        // Its retry item calls loadTopicData(false) through the LoadingModel set
                        // up in PostAdapter.
                        if (mTopicDetailBean == null) {
                            if (!StringUtils.isEmpty(error.getDetail())) {
                                mPostAdapter.setupLoadFailure(error.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                            } else {
                                mPostAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data),
                                        PetStringUtil.getString(R.string.pet_text_548));
                            }
                        } else {
                            // With a detail already shown, the error is only toasted, and the post
                            // list still reloads from cache so the screen keeps content.
                            ToastUtils.show(getContext(), error.getDetail());
                            mPostsPageDataLoader.loadFirstPageData(true);
                        }
                    }
                }));
    }

    /**
     * Handles every page result from mPostsPageDataLoader, for both first and next pages, and
     * decides on load-more, empty and end states.
     */
    private Listener<GetTopicPostListBean> getTopicPostListListener() {
        return new Listener<GetTopicPostListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetTopicPostListBean result) {
                if (getActivity() != null && mPostsPageDataLoader != null &&
                        mPostAdapter != null && result != null) {
                    // A non-empty cached page replaces the list. An empty cached page changes
                    // nothing and waits for the network result.
                    if (result.posts != null && !result.posts.isEmpty()) {
                        mPostAdapter.addPostModel(result.posts, true);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetTopicPostListBean result) {
                if (getActivity() != null && mPostsPageDataLoader != null &&
                        mPostAdapter != null && result != null) {
                    if (result.posts != null && !result.posts.isEmpty()) {
                        // A first-page result replaces all post rows; a next-page result is
                        // appended.
                        mPostAdapter.addPostModel(result.posts, mPostsPageDataLoader.isLoadFirstData());
                    } else if (mPostsPageDataLoader.isLoadFirstData()) {
                        // An empty first page clears old rows, for example after switching to a
                        // tab that has no posts.
                        mPostAdapter.clearAllItemModel();
                    }
                    // result.count is compared with the posts held so far. Example: with count 45
                    // and 20 posts on the first page, 20 < 45 keeps load-more on. With count 45
                    // and all 45 posts held, the else branch turns it off.
                    if (result.posts != null && !result.posts.isEmpty() && mPostAdapter.getPostsCount() < result.count) {
                        mPostsPageDataLoader.setLoadMoreEnabled(true);
                        mPostAdapter.setupLoadHasMore();
                        // A short first page triggers an immediate next-page fetch. Example: 12
                        // posts with a page size of 20 and a count of 45 loads page two at once,
                        // because a list that cannot scroll may never reach the load-more trigger.
                        if (mPostsPageDataLoader.isLoadFirstData() && mPostAdapter.getPostsCount() < mPostsPageDataLoader.getPageSize()) {
                            mPostsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        mPostsPageDataLoader.setLoadMoreEnabled(false);
                        // The empty state appears only when no post rows exist; otherwise the
                        // end-of-list footer is shown.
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
                if (getActivity() != null && mPostsPageDataLoader != null &&
                        mPostAdapter != null) {
                    // Runs 300 ms later through the RecyclerView's message queue. After a first
                    // page it re-binds payload rows and lets auto-play pick a visible video.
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
                if (getActivity() != null && mPostsPageDataLoader != null &&
                        mPostAdapter != null) {
                    // A full failure state replaces the list only when no post rows exist;
                    // otherwise existing posts stay and the error is toasted.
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
     * Sets up the title bar: back finishes the screen, the right icon opens the share panel, and
     * the right image opens the search screen and records a search statistic with the topic id.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.topic_detail));
        mTitleBar.setLeftViewIsBack();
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
        mTitleBar.setRightImageViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MomentSearchActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_TOPIC_SEARCH, mTopicId);
            }
        });
    }

    /**
     * Toggles membership: it joins when the loaded detail is not joined and quits otherwise.
     * Nothing happens before the detail has loaded. Only errors are handled here; in the shown
     * code the header's count and join state change in the TopicLikeEvent and TopicUnlikeEvent
     * handlers.
     */
    private void joinTopic() {
        if (mTopicDetailBean != null) {
            if (!mTopicDetailBean.isJoin()) {
                registController(MomentsController.getInstance().joinTopic(getLoginAccount(), mTopicDetailBean.topic, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
            } else {
                registController(MomentsController.getInstance().quitTopic(getLoginAccount(), mTopicDetailBean.topic, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
            }
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when a like or unlike request was sent, and false for a null post or when an
     * InterceptUtils check intercepts. The previous like request is cancelled first, so only the
     * latest tap's request stays in flight. No listener is passed, so this method changes no row;
     * visible like counts are updated by the DynamicLikeChangeEvent handler.
     */
    private boolean clickLike(MediaBean momentPostBean) {
        if (momentPostBean != null && !InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
            cancelController(mLastLikeController);
            if (momentPostBean.isLiked()) {
                registController(mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(),
                        momentPostBean.getId(), momentPostBean.getDynamicType(), null));
            } else {
                registController(mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(),
                        momentPostBean.getId(), momentPostBean.getDynamicType(), null));
            }
            return true;
        }
        return false;
    }

    /**
     * Holds the header rows (topic card, sort tabs, optional ad, optional vote tool) above the
     * post rows. postBeans mirrors the posts shown so counts are in posts, not rows.
     */
    private class PostAdapter extends YCEpoxyAdapter {
        private TopicDetailModel mHeadModel;
        private TopicTabModel mTopicTabModel;
        private SampleAdModel mAdModel;
        private TopicVoteToolsModel mVoteToolsModel;
        /**
         * Kept in step with the item models by addPostModel and clearAllItemModel; getPostsCount
         * reads its size for the load-more decision.
         */
        private List<MomentPostBean> postBeans = new ArrayList<MomentPostBean>();

        public PostAdapter() {
            // The loading model's failure item retries the topic detail without cache, which also
            // reloads posts on success.
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadTopicData(false);
                }
            }, new LoadMoreModel());
        }

        /**
         * Ignores a null result. The topic card and tab rows are created once and then updated in
         * place; the ad and vote-tool rows are added, updated or removed on each call to match the
         * result.
         */
        private void addTopicDetailModel(TopicDetailBean result) {
            if (result != null) {
                if (mHeadModel != null) {
                    mHeadModel.setup(result);
                    notifyModel(mHeadModel);
                } else {
                    mHeadModel = new TopicDetailModel(result) {
                        @Override
                        public void onClickTopicLink(TopicDetailBean momentBean) {
                            if (momentBean != null && momentBean.topic != null) {
                                // openType selects the target for redirectUrl: 1 opens
                                // PublicWebViewActivity.launch, 2 runs it through
                                // DraviDorCommandHandlers, and 3 uses
                                // PublicWebViewActivity.launchExternal. Any other value does
                                // nothing.
                                if (momentBean.topic.openType == 1) {
                                    PublicWebViewActivity.launch(getActivity(), momentBean.topic.redirectUrl, "");
                                } else if (momentBean.topic.openType == 2) {
                                    new DraviDorCommandHandlers(getActivity()).executeCommand(momentBean.topic.redirectUrl);
                                } else if (momentBean.topic.openType == 3) {
                                    PublicWebViewActivity.launchExternal(getActivity(), momentBean.topic.redirectUrl);
                                }
                            }
                        }

                        @Override
                        public void onClickJoinButton() {
                            joinTopic();
                        }
                    };
                    addHeaderModel(mHeadModel);
                }

                if (mTopicTabModel == null) {
                    mTopicTabModel = new TopicTabModel() {
                        @Override
                        public void onTopicTabClick(int type) {
                            // Only a switch to a different tab reloads. mShowType is set before
                            // loadFirstPageData because onLoadFirstPageData reads it for the
                            // request; tapping the current tab does nothing.
                            if (type == TopicTabModel.Type.NEW && TopicDetailActivity.this.mShowType != TopicTabModel.Type.NEW) {
                                TopicDetailActivity.this.mShowType = type;
                                switchToNew();
                                mPostsPageDataLoader.loadFirstPageData(false);
                            } else if (type == TopicTabModel.Type.HOT && TopicDetailActivity.this.mShowType != TopicTabModel.Type.HOT) {
                                TopicDetailActivity.this.mShowType = type;
                                switchToHot();
                                mPostsPageDataLoader.loadFirstPageData(false);
                            }
                        }
                    };
                    addHeaderModel(mTopicTabModel);
                }

                if (result.banners != null && !result.banners.isEmpty()) {
                    // An ad row already in the adapter just gets the new banners. Otherwise one is
                    // built if needed and inserted after the topic card.
                    if (mAdModel != null && hasModel(mAdModel)) {
                        mAdModel.setup(result.banners);
                        notifyModel(mAdModel);
                    } else {
                        if (mAdModel == null) {
                            mAdModel = new SampleAdModel(result.banners) {
                                @Override
                                public void onClickItem(AdBean adBean) {
                                    if (adBean != null) {
                                        // The banner click is counted with the ad id before
                                        // navigation. openType dispatches the same way as the
                                        // topic link, and adBean.content serves as the web view
                                        // title.
                                        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_TOPIC_AD_BANNER_CLICK,
                                                adBean.id);
                                        if (adBean.openType == 1) {
                                            PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                                        } else if (adBean.openType == 2) {
                                            new DraviDorCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                                        } else if (adBean.openType == 3) {
                                            PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);
                                        }
                                    }
                                }
                            };
                        }

                        if (!hasModel(mAdModel)) {
                            insertHeadModelAfter(mAdModel, mHeadModel);
                        }
                    }
                } else {
                    // With no banners the ad row is removed and the field cleared, so a later
                    // result with banners builds a fresh model.
                    if (mAdModel != null && hasModel(mAdModel)) {
                        removeModel(mAdModel);
                        mAdModel = null;
                    }
                }

                if (result.tool != null) {
                    if (mVoteToolsModel != null && hasModel(mVoteToolsModel)) {
                        mVoteToolsModel.setup(result.tool);
                        notifyModel(mVoteToolsModel);
                    } else {
                        if (mVoteToolsModel == null) {
                            mVoteToolsModel = new TopicVoteToolsModel(result.tool) {
                                @Override
                                public void onClickVote(long id, List<Long> ids) {
                                    // Reads mTopicDetailBean.topic.id, which is set whenever this
                                    // row exists because the row is built from a detail result.
                                    UmengStatistics.addStatisticEvent(UmengStatistics.TOPIC_TOOL_VOTE_CLICK_VOTE, mTopicDetailBean.topic.id);
                                    MomentsController.getInstance().supportTopicVoteTool(AccountManager.getInstance().getLoginAccount(),
                                            id, ids, new Listener<TopicToolResultBean>() {
                                                @Override
                                                public void onNext(Controller controller, TopicToolResultBean result) {
                                                    // On a successful vote, the result goes to
                                                    // refreshVoteData and a dialog offers to post in the
                                                    // topic. Its callback repeats the publish button's
                                                    // checks before opening the publish screen.
                                                    refreshVoteData(result);
                                                    getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.topic_vote_tools_dialog_content),
                                                            PetStringUtil.getString(R.string.topic_vote_tools_dialog_ok), PetStringUtil.getString(R.string.topic_vote_tools_dialog_cancel), new MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                    if (!InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
                                                                        if (mTopicDetailBean != null && mTopicDetailBean.topic != null &&
                                                                                mTopicDetailBean.topic.isOver != 1) {
                                                                            MomentPostPublishActivity.launchFromTopic(getActivity(), String.valueOf(mTopicId), mTopicDetailBean.topic.title);
                                                                        }
                                                                    }
                                                                }
                                                            }, null);
                                                }

                                                @Override
                                                public void onError(Controller controller, ClientException error) {
                                                    // Uses the application context for the toast, so it
                                                    // does not depend on this activity.
                                                    ToastUtils.show(BaseApplication.app, error.getDetail());
                                                }
                                            });
                                }
                            };
                        }

                        if (!hasModel(mVoteToolsModel)) {
                            // The vote tool goes after the ad when one is shown, otherwise after
                            // the topic card, so the header order stays card, ad, vote tool.
                            insertHeadModelAfter(mVoteToolsModel, (mAdModel != null && hasModel(mAdModel)) ? mAdModel : mHeadModel);
                        }
                    }
                } else {
                    // As with the ad, the vote-tool row is removed and its field cleared when the
                    // result has no tool.
                    if (mVoteToolsModel != null && hasModel(mVoteToolsModel)) {
                        removeModel(mVoteToolsModel);
                        mVoteToolsModel = null;
                    }
                }
            }
        }

        /**
         * Builds each post's rows in display order: title, then zero or one media row, then a vote
         * row when the post has a selected tool, then the info row. Example: a video post with a
         * tool gives 4 rows and a text post gives 2, so the pair adds 6 rows. A null or empty list
         * changes nothing, which is why callers clear the list separately.
         */
        private void addPostModel(List<MomentPostBean> posts, boolean isReplace) {
            if (posts != null && !posts.isEmpty()) {
                List<EpoxyModel<?>> models = new ArrayList<EpoxyModel<?>>();
                for (int i = 0; i < posts.size(); i++) {
                    final MomentPostBean momentPostBean = posts.get(i);
                    models.add(getTitleModel(momentPostBean));
                    models.addAll(getMediaModel(momentPostBean));
                    if (momentPostBean.getSelectedToolBean() != null) {
                        models.add(getVoteModel(momentPostBean));
                    }
                    models.add(getInfoModel(momentPostBean));
                }
                // Replace mode resets both postBeans and the rows, so getPostsCount always matches
                // the posts on screen.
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

        private MomentPostTitleModel getTitleModel(final MomentPostBean momentPostBean) {
            return new MomentPostTitleModel(momentPostBean) {
                @Override
                public void onClickUser() {
                    if (momentPostBean.user != null) {
                        UserSpaceActivity.launch(getActivity(),
                                momentPostBean.user.uid, momentPostBean.user);
                    }
                }

                @Override
                public void onClickTopicLink(TopicBean topicBean) {
                    if (topicBean != null) {
                        // Goes through launch, so a link to a topic that is already open returns
                        // to that screen.
                        TopicDetailActivity.launch(getActivity(), topicBean.id);
                    }
                }

                @Override
                public void onClickContent(MomentPostBean postBean) {
                    if (postBean != null) {
                        // openType 1, 2 or 3 sends the click to the redirect URL in the same way
                        // as the topic link. Any other value opens the post's detail screen.
                        if (postBean.getOpenType() == 1) {
                            PublicWebViewActivity.launch(getActivity(), postBean.getRedirectUrl(), postBean.getContent());
                        } else if (postBean.getOpenType() == 2) {
                            new DraviDorCommandHandlers(getActivity()).executeCommand(postBean.getRedirectUrl());
                        } else if (postBean.getOpenType() == 3) {
                            PublicWebViewActivity.launchExternal(getActivity(), postBean.getRedirectUrl());
                        } else {
                            MomentsPostDetailActivity.launch(getActivity(), postBean.getId());
                        }
                    }
                }

                @Override
                public boolean isSortReplyTime() {
                    return true;
                }

                @Override
                public boolean isShowContent() {
                    // Content text is hidden for posts that carry an article bean.
                    return momentPostBean.getArticleBean() == null;
                }

                @Override
                public boolean isShowTime() {
                    return true;
                }
            };
        }

        /**
         * Returns one small video row for a video post, or one multi-image row for an image post
         * that has images. Any other post gets an empty list, so its title is followed directly by
         * its vote or info row.
         */
        private List<EpoxyModel<?>> getMediaModel(final MomentPostBean momentPostBean) {
            final List<EpoxyModel<?>> models = new ArrayList<EpoxyModel<?>>();
            if (momentPostBean.isVideo()) {
                models.add(new DynamicSampleVideoModel(getActivity(), momentPostBean, false,
                        DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {
                    @Override
                    public void onClickContent(MediaBean mediaBean) {
                        // Only moment-type media react to a content tap; other dynamic types
                        // ignore it.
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
                        // Only an unliked post sends a like from the media row, so tapping an
                        // already liked one returns true without unliking. For an unliked post the
                        // result of clickLike is returned.
                        return !mediaBean.isLiked() ? clickLike(mediaBean) : true;
                    }
                });
            } else if (momentPostBean.isImage() && momentPostBean.hasImage()) {
                DynamicMultiImageModel multiImageModel = new DynamicMultiImageModel(momentPostBean,
                        DynamicMultiImageModel.getDynamicListLayoutId(momentPostBean.getImageCount())) {
                    @Override
                    public void onClickImage(MediaBean pictureInfoBean, int position) {
                        if (pictureInfoBean.isImage() && pictureInfoBean.hasImage()) {
                            // Opens the viewer at the tapped position with the author's nickname
                            // as the watermark. This reads getUser() without a null check.
                            ShowImagesActivity.launchToPositionWithWatermark(getActivity(), pictureInfoBean.getImageUrls(), position,
                                    pictureInfoBean.getUser().nickName);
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
                        return !mediaBean.isLiked() ? clickLike(mediaBean) : true;
                    }
                };
                models.add(multiImageModel);
            }
            return models;
        }

        private PostVoteModel getVoteModel(final MomentPostBean momentPostBean) {
            return new PostVoteModel(momentPostBean) {
                @Override
                public void onClickContent(int toolType, long toolId) {
                }
            };
        }

        private MomentPostInfoModel getInfoModel(final MomentPostBean momentPostBean) {
            return new MomentPostInfoModel(momentPostBean, true, false) {
                @Override
                public void onClickContent() {
                    // Posts with openType 1, 2 or 3 do not open the detail screen from the info
                    // row; only posts of any other type do.
                    if (momentPostBean.getOpenType() != 1 &&
                            momentPostBean.getOpenType() != 2 &&
                            momentPostBean.getOpenType() != 3) {
                        MomentsPostDetailActivity.launch(getActivity(), momentPostBean.id);
                    }
                }

                @Override
                public void onClickCircle() {
                    // The statistic is recorded before the null check, so it counts taps even when
                    // the post has no circle. circleType 1 to 4 each open a different screen, and
                    // other values open nothing.
                    UmengStatistics.addStatisticEvent(UmengStatistics.HOT_POST_CLICK_MOMENTS);
                    if (momentPostBean.circle != null) {
                        if (momentPostBean.circle.circleType == 1) {
                            MomentsDetailActivity.launch(getActivity(), momentPostBean.id, momentPostBean.circle);
                        } else if (momentPostBean.circle.circleType == 2) {
                            AdoptPetActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ADOPT_DETAIL);
                        } else if (momentPostBean.circle.circleType == 3) {
                            MatePetActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_MATE_DETAIL);
                        } else if (momentPostBean.circle.circleType == 4) {
                            MagazineListActivity.launch(getActivity());
                        }
                    }
                }

                @Override
                public void onClickLike() {
                    // Unlike the media rows, the info row toggles, so a liked post gets unliked.
                    clickLike(momentPostBean);
                }

                @Override
                public void onClickReview() {
                    if (momentPostBean.getOpenType() != 1 &&
                            momentPostBean.getOpenType() != 2 &&
                            momentPostBean.getOpenType() != 3) {
                        // Uses the same openType rule as onClickContent but opens the detail
                        // screen at the comments.
                        MomentsPostDetailActivity.launchToCommentPosition(getActivity(), momentPostBean.id);
                    }
                }

                @Override
                public void onClickDelete() {
                    // The delete button is shown on every post; the dialog confirms before any
                    // request is sent.
                    showDeletePostDialog(momentPostBean);
                }

                @Override
                public boolean isShowDeleteBtn() {
                    return true;
                }
            };
        }

        /**
         * Counts posts, not rows, so load-more compares like with like against the server's total.
         */
        private int getPostsCount() {
            return postBeans.size();
        }

        @Override
        public void clearAllItemModel() {
            super.clearAllItemModel();
            // Clears the post list as well so the count restarts from zero.
            postBeans.clear();
        }

        /**
         * Looks only at rows attached to the RecyclerView. Each IYCModel that reports needPayload
         * is notified with an empty-string payload, so only the visible rows are re-bound.
         */
        private void payLoadDisplayModel() {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View view = mRecyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
                if (viewHolder != null && viewHolder instanceof EpoxyViewHolder) {
                    EpoxyModel<?> model = ((EpoxyViewHolder) viewHolder).getModel();
                    if (model != null) {
                        if (model instanceof IYCModel && ((IYCModel<?>) model).needPayload()) {
                            notifyModel(model, "");
                        }
                    }
                }
            }
        }

        /**
         * Removes every row whose IYCModel data id equals the deleted post's id, which takes out
         * the post's title, media, vote and info rows together when they are IYCModels. The cast
         * assumes those models hold MomentPostBean data.
         */
        private void removePost(long deletePostId) {
            List<EpoxyModel<?>> models = getItemModels();
            // Walk backwards so removing a model does not skip the one after it
            for (int i = models.size() - 1; i >= 0; i--) {
                EpoxyModel<?> model = models.get(i);
                if (model != null) {
                    if (model instanceof IYCModel) {
                        IYCModel<MomentPostBean> momentModel = (IYCModel<MomentPostBean>) model;
                        if (momentModel.getData().id == deletePostId) {
                            removeModel(model);
                        }
                    }
                }
            }
        }

        /**
         * Searches only attached rows and stops at the first info row for the post. Liking sets
         * isLike to 1 and adds one; unliking sets 0 and subtracts one, floored at zero, so 0 stays
         * 0. Example: likeNum 7 with like becomes 8.
         */
        private void updateInfoModelLikeState(long id, boolean like) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View view = mRecyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
                if (viewHolder != null && viewHolder instanceof EpoxyViewHolder) {
                    EpoxyModel<?> model = ((EpoxyViewHolder) viewHolder).getModel();
                    if (model != null && model instanceof MomentPostInfoModel) {
                        MomentPostInfoModel momentInfoModel = (MomentPostInfoModel) model;
                        MomentPostBean post = momentInfoModel.getData();
                        if (post != null && post.id == id) {
                            if (like) {
                                post.isLike = 1;
                                post.likeNum++;
                            } else {
                                post.isLike = 0;
                                post.likeNum = Math.max(0, post.likeNum - 1);
                            }
                            notifyModel(model);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing until a topic detail is loaded. The builder is created once and reused, and
     * each call sets every platform's text, image and share URL from the current topic. Weibo and
     * Facebook get title and content joined into one string.
     */
    private void share() {
        if (mTopicDetailBean != null && mTopicDetailBean.topic != null) {
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            String title = mTopicDetailBean.topic.title;
            String content = mTopicDetailBean.topic.content;
            String imageUrl = mTopicDetailBean.topic.icon;
            mThirdShareBuilder.setDravidorParams(title, content, imageUrl,
                    WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id,
                            WebUrlConfig.SHARE_FROM_DRAVIDOR),
                    PetLinkConfig.getTopicInfoLink(mTopicDetailBean.topic.id));
            mThirdShareBuilder.setWeiboParams(title
                            + content, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id,
                            WebUrlConfig.SHARE_FROM_WEIBO)
                    , imageUrl);
            mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id,
                    WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(title, content, imageUrl, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id,
                    WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title,
                    content, imageUrl, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id,
                            WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title,
                    content, imageUrl, WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id,
                            WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(title + content,
                    WebUrlConfig.getTopicShareWebUrl(mTopicDetailBean.topic.id,
                            WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
            // The panel is tagged with type 2 and the topic id before it is built and shown.
            mThirdShareBuilder.setType(2);
            mThirdShareBuilder.setTargetId(mTopicId);
            mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    /**
     * Confirming sends the delete request with the post's id and topics and records the statistic
     * with 1. The other button records it with 2 only. The list is not changed here; rows are
     * removed in the DynamicDeleteEvent handler.
     */
    private void showDeletePostDialog(final MomentPostBean model) {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.moment_delete_post_dialog_title),
                PetStringUtil.getString(R.string.pet_text_48),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (model != null) {
                            registController(DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), model.id, model.topics, null));
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DELETE, model.id, 1L);
                        }
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DELETE, model.id, 2L);
                    }
                });
    }

    /**
     * Applies a join of this topic: the activity count goes up by one, the header is marked joined
     * and re-bound. Events for other topics, or arriving before the detail loads, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicLikeEvent event) {
        if (!isDestroyedActivity() && mPostAdapter != null && mTopicDetailBean != null &&
                mTopicDetailBean.topic != null && mTopicDetailBean.topic.id == event.topic.id) {
            mTopicDetailBean.activityCount++;
            mTopicDetailBean.setJoin(true);
            mPostAdapter.addTopicDetailModel(mTopicDetailBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TopicUnlikeEvent event) {
        if (!isDestroyedActivity() && mPostAdapter != null && mTopicDetailBean != null &&
                mTopicDetailBean.topic != null && mTopicDetailBean.topic.id == event.topicId) {
            // The count never goes below zero: 0 minus one becomes -1 and is reset to 0.
            mTopicDetailBean.activityCount--;
            if (mTopicDetailBean.activityCount < 0) {
                mTopicDetailBean.activityCount = 0;
            }
            mTopicDetailBean.setJoin(false);
            mPostAdapter.addTopicDetailModel(mTopicDetailBean);
        }
    }

    /**
     * Reloads the first post page without cache when a post is published to this topic.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsTopicPublishCompleteEvent event) {
        if (!isDestroyedActivity() && mPostAdapter != null && mTopicDetailBean != null &&
                mTopicDetailBean.topic != null && event != null && !StringUtils.isEmpty(event.topicId) &&
                event.momentPostBean != null && mPostsPageDataLoader != null) {
            // event.topicId is a comma-separated list of ids. Example: "12,34" on topic 34 reloads
            // once and stops. A non-numeric entry makes Long.parseLong throw
            // NumberFormatException.
            String[] topicIds = event.topicId.split(",");
            for (String id : topicIds) {
                if (Long.parseLong(id) == mTopicDetailBean.topic.id) {
                    mPostsPageDataLoader.loadFirstPageData(false);
                    break;
                }
            }
        }
    }

    /**
     * Handles only dynamicType 2 deletions that list this topic among the deleted post's topics.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (!isDestroyedActivity()) {
            if (event.dynamicType == 2 && mPostAdapter != null && mTopicDetailBean != null) {
                if (event.topicIds != null && !event.topicIds.isEmpty()) {
                    for (TopicBean topicLinkBean : event.topicIds) {
                        if (topicLinkBean.id == mTopicId) {
                            // The post count is floored at zero. Returning after the first match
                            // stops a topic that is listed twice from being counted down twice.
                            mTopicDetailBean.postCount = Math.max(0, mTopicDetailBean.postCount - 1);
                            mPostAdapter.removePost(event.targetId);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The event is not filtered by topic. updateInfoModelLikeState changes a row only if a post
     * with that id is currently visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() != null && mPostAdapter != null && mTopicDetailBean != null) {
            mPostAdapter.updateInfoModelLikeState(event.targetId, event.isLike);
        }
    }
}
