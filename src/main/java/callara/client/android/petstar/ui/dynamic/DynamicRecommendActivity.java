/*
 * Shows a paged, pull-to-refresh feed of dynamics for one category, chosen by the "tag" intent
 * extra that each isXxx() check compares with a string resource. PageDataLoader calls back into
 * onLoadFirstPageData and onLoadNextPageData, which pick the DynamicController list request for
 * the current tag. The results go to mDynamicListener, which feeds DynamicAdapter; the adapter
 * expands each DynamicBean into a group of Epoxy models and keeps the load-more footer state.
 * EventBus handlers, registered in onSafePostCreate and unregistered in onSafeRelease, patch the
 * shown beans in place when likes, reviews, follows, notes or deletions change. Scroll-idle and
 * load-complete callbacks drive video auto-play through EpoxyAutoPlayCalculator.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdsBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.DynamicGetBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.RecommendStarBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicAdModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicRecommendHeadModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicRecommendStarModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicTitleModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareRankActivity;
import callara.client.android.petstar.ui.gift.GiftRankActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicRecommendActivity extends PetstarActivity {

    /**
     * The "tag" extra, also used as the title text. Every category test compares it with a string
     * resource, so a tag matching none of them makes both page loaders issue no list request.
     */
    private String mTag;

    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    /**
     * Built in initView with the loading and load-more models, so initLoadingModel must run first.
     */
    private DynamicAdapter mDynamicAdapter;
    private PageDataLoader<DynamicGetBean> mDynamicPageDataLoader;
    /**
     * Each of these three holds the latest request of its kind; it is passed to cancelController
     * before a new request of that kind replaces it, so at most one list, like or star request is
     * kept per field.
     */
    private Controller mLastController;
    private Controller mLastLikeController;
    private Controller mLastStarController;

    /**
     * Created on the first star result and then reused; later results only swap its data.
     */
    private DynamicRecommendStarModel mStarModel;
    /**
     * Created once in initHeadModel and reused on every later call.
     */
    private DynamicRecommendHeadModel mHeadModel;

    /**
     * Takes any tag string; content loads only if the tag equals one of the resources tested by
     * the isXxx methods. The recommend check uses a resource that no launcher here supplies, so
     * that category is reached only through this method.
     */
    public static void launch(Activity activity, String tagName) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class).putExtra("tag", tagName));
    }

    /**
     * Each launcher below puts a fixed resource string in "tag": this one matches isNewest, then
     * isArticle, isStar, isNewPet, isNearby and isFashion in order.
     */
    public static void launchToLatest(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class).putExtra("tag", activity.getString(R.string.moments_post_list_category_new)));
    }

    public static void launchToArticle(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class).putExtra("tag", activity.getString(R.string.moments_article)));
    }

    public static void launchToStarList(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class).putExtra("tag", activity.getString(R.string.star)));
    }

    public static void launchToNewList(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class).putExtra("tag", activity.getString(R.string.new_pet)));
    }

    public static void launchToNears(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class).putExtra("tag", activity.getString(R.string.near)));
    }

    public static void launchToBoysAndGirls(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class).putExtra("tag", activity.getString(R.string.fashion)));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.fragment_recommend_dynamic);
        // The tag is read before initView, because initView's paging flag and the loader callbacks
        // depend on the category checks that read mTag.
        mTag = getIntent().getStringExtra("tag");
        initView();
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                onBackPressed();
            }
        });

        titleBar.setTitleView(mTag);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // Draws a divider after every item of the moment_post_info_view layout type.
        mRecyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Must run before the adapter is constructed, since the adapter's constructor takes
        // mLoadingModel and mLoadMoreModel.
        initLoadingModel();
        // Built before the loader and scroll listener can fire, because both call idle() or
        // scrolling() on it without a null check.
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);
        mDynamicAdapter = new DynamicAdapter(mLoadingModel, mLoadMoreModel);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mDynamicAdapter);

        // The newest-pet, newest and article categories pass false and all others pass true. The
        // callbacks below forward only pageNextNo and pageSize to the controller, never pageNum.
        boolean usePageNumber = true;
        if (isNewPet() || isNewest() || isArticle()) {
            usePageNumber = false;
        }
        // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise, and is fixed once when
        // the view is built.
        mDynamicPageDataLoader = new PageDataLoader<DynamicGetBean>(mRecyclerView, mOnScrollListener, usePageNumber, 20, (NetworkUtils.isWifiConnected(getContext()) ? 5 : 2)) {
            @Override
            protected void onLoadFirstPageData(Listener<DynamicGetBean> listener, boolean needCache, final long pageNextNo, final int pageNum, final int pageSize) {
                // Drops any list request still pending, so a refresh cannot race an older page
                // request.
                cancelController(mLastController);

                // The same tag chain appears in onLoadNextPageData; a new category must be added
                // to both, and to the stat and info-model mappings, to load and log consistently.
                if (isRecommend()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendList(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                } else if (isNearby()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendNears(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                } else if (isFashion()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendBoysAndGirls(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                } else if (isNewPet()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendNewPets(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                } else if (isStar()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendStarDynamics(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                } else if (isNewest()) {
                    mLastController = DynamicController.getInstance().dynamicLatest(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                } else if (isArticle()) {
                    mLastController = DynamicController.getInstance().circleArticleList(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                }

                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<DynamicGetBean> listener, final long pageNextNo, final int pageNum, final int pageSize) {

                // Next pages always pass needCache as false, so only the first page can be served
                // from the cache.
                cancelController(mLastController);
                if (isRecommend()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendList(getLoginAccount(), false, pageNextNo, pageSize, listener);
                } else if (isNearby()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendNears(getLoginAccount(), false, pageNextNo, pageSize, listener);
                } else if (isFashion()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendBoysAndGirls(getLoginAccount(), false, pageNextNo, pageSize, listener);
                } else if (isNewPet()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendNewPets(getLoginAccount(), false, pageNextNo, pageSize, listener);
                } else if (isStar()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendStarDynamics(getLoginAccount(), false, pageNextNo, pageSize, listener);
                } else if (isNewest()) {
                    mLastController = DynamicController.getInstance().dynamicLatest(getLoginAccount(), false, pageNextNo, pageSize, listener);
                } else if (isArticle()) {
                    mLastController = DynamicController.getInstance().circleArticleList(getLoginAccount(), false, pageNextNo, pageSize, listener);
                }
                registController(mLastController);
            }
        };
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads the first page with needCache false, skipping the cached
                // copy.
                mDynamicPageDataLoader.loadFirstPageData(false);
            }
        });
        mDynamicPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // mDynamicListener receives the cache and network results of every page request made
        // through the loader.
        mDynamicPageDataLoader.setDelegateLoadListener(mDynamicListener);
    }

    private EpoxyAutoPlayCalculator mAutoPlayCalculator;

    /**
     * Deactivates every auto-playing video; the null check covers calls made before initView has
     * run.
     */
    public void stopPlayVideo() {
        if (mAutoPlayCalculator != null) {
            mAutoPlayCalculator.deactivateAll();
        }
    }

    /**
     * Passed to the loader in initView. When scrolling stops it re-sends payload updates to models
     * that ask for them and tells the auto-play calculator the list is idle; while scrolling it
     * reports movement instead.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mDynamicAdapter != null) {
                    notifyAllNeedPlayLoadModes();
                }

                // 控制播放
                if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.idle();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 控制播放
            if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                mAutoPlayCalculator.scrolling();
            }
        }
    };

    private Listener<DynamicGetBean> mDynamicListener = new Listener<DynamicGetBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
        }

        @Override
        public void onCacheComplete(Controller controller, DynamicGetBean dynamicGetBean) {
            super.onCacheComplete(controller, dynamicGetBean);
            if (dynamicGetBean != null && dynamicGetBean.getDynamicListBean() != null
                    && dynamicGetBean.getDynamicListBean().size() > 0) {
                if (isRecommend()) {
                    initHeadModel();
                }
                mDynamicAdapter.addDynamicList(dynamicGetBean, true);
            } else {
                mDynamicAdapter.setupLoading();
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            // The loading state is shown only when nothing is on screen, so rows already shown
            // stay visible after a cache miss.
            if (!mDynamicAdapter.hasItemModel()) {
                mDynamicAdapter.setupLoading();
            }
        }

        @Override
        public void onNext(Controller controller, DynamicGetBean dynamicGetBean) {
            super.onNext(controller, dynamicGetBean);
            if (dynamicGetBean != null) {
                if (dynamicGetBean.getDynamicListBean() != null && dynamicGetBean.getDynamicListBean().size() > 0) {
                    if (mDynamicPageDataLoader.isLoadFirstData()) {
                        if (isStar()) {
                            loadRecommendStar();
                        } else if (isRecommend()) {
                            if (!mDynamicAdapter.hasHeaderModel()) {
                                initHeadModel();
                            }
                        }
                    }
                }
                // Runs whether or not the page has items; on a first load it replaces the shown
                // rows with whatever this page built, otherwise it appends.
                mDynamicAdapter.addDynamicList(dynamicGetBean, mDynamicPageDataLoader.isLoadFirstData());

                // Paging stops on an empty page or once the dynamics held reach the server's
                // total. With count 45 and pages of 20, the list holds 20 and then 40, so
                // load-more stays on; the third page brings 5, giving 45 >= 45, so the end footer
                // is shown. If nothing was ever shown, the empty message appears instead.
                if (dynamicGetBean.getDynamicListBean() == null || dynamicGetBean.getDynamicListBean().isEmpty()
                        || mDynamicAdapter.getDynamicListCount() >= dynamicGetBean.count) {
                    mDynamicPageDataLoader.setLoadMoreEnabled(false);
                    if (mDynamicAdapter.hasItemModel()) {
                        mDynamicAdapter.setupLoadEnd();
                    } else {
                        mDynamicAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    mDynamicAdapter.setupLoadHasMore();
                    mDynamicPageDataLoader.setLoadMoreEnabled(true);

                    if (mDynamicPageDataLoader.isLoadFirstData()) {
                        // The count is in models, not dynamics, and each dynamic makes at least a
                        // title and an info model. A first page of 6 dynamics yielding, say, 18
                        // models is under 20, so the next page is fetched at once to fill the
                        // screen.
                        if (mDynamicAdapter.getItemModelsCount() < mDynamicPageDataLoader.getPageSize()) {
                            mDynamicPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

        }

        @Override
        public void onError(Controller controller, ClientException clientException) {
            super.onError(controller, clientException);
            // With nothing on screen the error is shown as a toast; otherwise the load-more footer
            // turns into a failure row.
            if (!mDynamicAdapter.hasItemModel()) {
                ToastUtils.show(getContext(), clientException.getDetail());
            } else {
                mDynamicAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
            }
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);

            // Posted 300 ms later so it runs after the new rows have been handed to the
            // RecyclerView; the payload refresh is repeated only after a first-page load.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDynamicPageDataLoader.isLoadFirstData()) {
                        notifyAllNeedPlayLoadModes();
                    }

                    // 控制播放
                    if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                        mAutoPlayCalculator.idle();
                    }
                }
            }, 300L);
        }
    };

    private void notifyAllNeedPlayLoadModes() {
        if (mDynamicAdapter != null) {
            // Sends an empty-string payload to every IYCModel whose needPayload() is true; models
            // of other types are skipped.
            List<EpoxyModel<?>> modelList = mDynamicAdapter.getItemModels();
            for (EpoxyModel<?> model : modelList) {
                if (model instanceof IYCModel<?>) {
                    IYCModel yCModel = (IYCModel) model;
                    boolean needPayload = yCModel.needPayload();
                    if (needPayload) {
                        mDynamicAdapter.notifyModel(model, "");
                    }
                }
            }
        }
    }

    private boolean isRecommend() {
        // Each category check is a plain string equality against a resource, so the tag must match
        // the resource text exactly.
        return getString(R.string.pet_text_834).equals(mTag);
    }

    private boolean isNearby() {
        return getString(R.string.near).equals(mTag);
    }

    private boolean isFashion() {
        return getString(R.string.fashion).equals(mTag);
    }

    private boolean isNewPet() {
        return getString(R.string.new_pet).equals(mTag);
    }

    private boolean isStar() {
        return getString(R.string.star).equals(mTag);
    }

    private boolean isNewest() {
        return getString(R.string.moments_post_list_category_new).equals(mTag);
    }

    private boolean isArticle() {
        return getString(R.string.moments_article).equals(mTag);
    }

    /**
     * Keeps mDynamicList alongside the shown models because one dynamic becomes several models;
     * the list gives the dynamic count compared with the server total in onNext.
     */
    private class DynamicAdapter extends YCEpoxyAdapter {
        List<DynamicBean> mDynamicList = new ArrayList<>();

        public DynamicAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
            super(loadingModel, loadMoreModel);
        }

        public int getDynamicListCount() {
            return mDynamicList.size();
        }

        private void addDynamicList(DynamicGetBean dynamicGetBean, boolean isReplace) {
            // Models are built before anything is cleared, so the replace path swaps old rows for
            // new ones in one call.
            List<EpoxyModel<?>> dynamicModels = getDynamicModels(dynamicGetBean);
            if (isReplace) {
                mDynamicList.clear();
                replaceItemModels(dynamicModels);
            } else {
                addItemModels(dynamicModels);
            }

            // The list keeps its own copy of the page's beans, so getDynamicListCount counts
            // dynamics, not models.
            if (dynamicGetBean.dynamics != null) {
                mDynamicList.addAll(new ArrayList<DynamicBean>(dynamicGetBean.dynamics));
            }
        }

        /**
         * Each dynamic yields, in order: an ad if one matches its index, a title, then either an
         * article model or a video or image model plus an optional vote model, and finally an info
         * model. A null dynamics list gives no models.
         */
        private List<EpoxyModel<?>> getDynamicModels(DynamicGetBean dynamicGetBean) {
            List<EpoxyModel<?>> models = new ArrayList<>();
            if (dynamicGetBean.dynamics == null) {
                return models;
            }

            for (int i = 0; i < dynamicGetBean.dynamics.size(); i++) {
                DynamicBean dynamicBean = dynamicGetBean.dynamics.get(i);
                // The ad position is compared with the index inside this page only. With ads at
                // positions 0 and 3 on a page of 5 dynamics, an ad goes before dynamic 0 and
                // before dynamic 3; the break keeps it to one ad per dynamic.
                for (AdsBean adsBean : dynamicGetBean.ads) {
                    if (i == adsBean.position) {
                        // The second argument is true only for the position-0 ad on a first-page
                        // load; on later pages it is false even at position 0.
                        DynamicAdModel dynamicAdModel = new DynamicAdModel(adsBean, mDynamicPageDataLoader.isLoadFirstData() && (adsBean.position == 0), 2) {
                            @Override
                            public void onClickItem(AdsBean adsBean) {
                                // An openType other than the three listed leaves the click with no
                                // effect.
                                if (adsBean.openType == 1) {// 1：app内置
                                    PublicWebViewActivity.launch(getActivity(), adsBean.redirectUrl, "");
                                } else if (adsBean.openType == 2) {// 2：跳转原生页面
                                    new DraviDorCommandHandlers(getActivity()).executeCommand(adsBean.redirectUrl);
                                } else if (adsBean.openType == 3) {// 3：外浏览器
                                    PublicWebViewActivity.launchExternal(getActivity(), adsBean.redirectUrl);
                                }
                            }
                        };
                        models.add(dynamicAdModel);
                        break;
                    }
                }

                DynamicTitleModel titleModel = new DynamicTitleModel(dynamicBean) {
                    @Override
                    public boolean isShowContent(DynamicBean dynamicBean) {
                        // Shows the content only when there is no article bean, since article
                        // dynamics get their body from ArticleModel below.
                        return dynamicBean.getArticleBean() == null;
                    }

                    @Override
                    public void onClickContent(MediaBean dynamicBean) {
                        if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                            ShareDetailActivity.launch(getActivity(), dynamicBean.getId());
                        } else if (dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                        }

                        // Each click kind logs its own second value under the category's stat id:
                        // 8 for content, 3 for follow, 9 for topic, 1 for user, 12 for image, 6
                        // for comment, 13 for source and 4 for like.
                        UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 8L);
                    }

                    @Override
                    public void onClickAttention(MediaBean dynamicBean) {
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }

                        // Either kind of follow counts as followed, so the click unfollows. The
                        // bean flags are not changed here; they change when the attention events
                        // below arrive.
                        if (dynamicBean.isSpecialAttention() || dynamicBean.isAttention()) {
                            registController(UserController.getInstance().delFriend(getLoginAccount(), dynamicBean.getUser(), new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException clientException) {
                                    ToastUtils.show(getContext(), clientException.getDetail());
                                }
                            }));
                        } else {
                            // Following passes an extra avatar check that unfollowing does not,
                            // and only following is logged.
                            if (InterceptUtils.interceptAvatar()) {
                                return;
                            }
                            registController(UserController.getInstance().addFriend(getLoginAccount(), dynamicBean.getUser(), dynamicBean.getPet(), new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException clientException) {
                                    ToastUtils.show(getContext(), clientException.getDetail());
                                }
                            }));
                            UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 3L);
                        }
                    }

                    @Override
                    public void onClickTopic(MediaBean dynamicBean, TopicBean topicBean) {
                        // A null topic makes the click do nothing and log nothing.
                        if (topicBean != null) {
                            TopicDetailActivity.launch(getActivity(), topicBean.id);
                            UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 9L);
                        }

                    }

                    @Override
                    public void onClickUserInfo(MediaBean dynamicBean, long uid) {
                        UserSpaceActivity.launch(getActivity(), uid);
                        UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 1L);
                    }
                };
                models.add(titleModel);

                // Articles get only an ArticleModel and skip the vote check; other dynamics get a
                // video or image model, or no media model if they are neither, followed by the
                // vote check.
                if (dynamicBean.getArticleBean() != null) {
                    ArticleModel articleModel = new ArticleModel(dynamicBean, ArticleModel.getLayoutId(false)) {
                        @Override
                        public void onClickContent(DynamicBean dynamicBean) {
                            MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                        }

                        @Override
                        public boolean onClickLike(DynamicBean dynamicBean) {
                            // Returns true without a request when already liked, so clicks on this
                            // media never unlike; only the info model's like toggles.
                            if (!dynamicBean.isLiked()) {
                                return clickLike(dynamicBean);
                            }
                            return true;
                        }
                    };
                    models.add(articleModel);
                } else {
                    if (dynamicBean.isVideo()) {// 视频
                        DynamicSampleVideoModel dynamicVideoModel = new DynamicSampleVideoModel(getActivity(),
                                dynamicBean,
                                false,
                                DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {

                            @Override
                            public void onClickContent(MediaBean dynamicBean) {
                                if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                    ShareDetailActivity.launch(getActivity(), dynamicBean.getId());
                                } else if (dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                    MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                                }
                                UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 8L);
                            }

                            @Override
                            public boolean onClickLike(MediaBean dynamicBean) {
                                if (!dynamicBean.isLiked()) {
                                    return clickLike(dynamicBean);
                                }
                                return true;
                            }
                        };
                        models.add(dynamicVideoModel);
                    } else if (dynamicBean.isImage()) {
                        // The layout is chosen from the image count through
                        // getDynamicListLayoutId.
                        DynamicMultiImageModel dynamicMultiImageModel = new DynamicMultiImageModel(dynamicBean, DynamicMultiImageModel.getDynamicListLayoutId(dynamicBean.getImageCount())) {
                            @Override
                            public void onClickContent(MediaBean dynamicBean) {
                                if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                    ShareDetailActivity.launch(getActivity(), dynamicBean.getId());
                                } else if (dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                    MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                                }
                                UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 8L);
                            }

                            @Override
                            public void onClickImage(MediaBean dynamicBean, int currentIndex) {
                                // Opens the viewer only for an image dynamic that has images; the
                                // author's nickname is passed for the watermark.
                                if (dynamicBean.isImage() && dynamicBean.hasImage()) {
                                    ShowImagesActivity.launchToPositionWithWatermark(getActivity(), dynamicBean.getImageUrls(), currentIndex,
                                            dynamicBean.getUser().nickName);
                                    UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 12L);
                                }
                            }

                            @Override
                            public boolean onClickLike(MediaBean mediaBean) {
                                // Tests and likes the enclosing loop's dynamicBean rather than the
                                // mediaBean argument; an already-liked dynamic returns true with
                                // no request.
                                if (!dynamicBean.isLiked()) {
                                    return clickLike(dynamicBean);
                                }
                                return true;
                            }
                        };
                        models.add(dynamicMultiImageModel);
                    }

                    // A vote model is added only when the moment post has a selected tool bean.
                    if (dynamicBean.getMomentPostBean().getSelectedToolBean() != null) {
                        PostVoteModel postVoteModel = new PostVoteModel(dynamicBean.getMomentPostBean()) {
                            @Override
                            public void onClickContent(int relatedType, long id) {
                                // Only relatedType 1 does anything: it logs the topic id and opens
                                // that topic.
                                if (relatedType == 1) {
                                    UmengStatistics.addStatisticEvent(UmengStatistics.TOPIC_TOOL_VOTE_CLICK_DETAIL_DYNAMIC, id);
                                    TopicDetailActivity.launch(getActivity(), id);
                                }
                            }
                        };
                        models.add(postVoteModel);
                    }
                }

                // The second argument is chosen from the tag: nearby gives 3, recommend 2, star or
                // newest 1, article 4, and any other category (fashion, new pet) 5.
                DynamicInfoModel infoModel = new DynamicInfoModel(dynamicBean, isNearby() ? 3 : (isRecommend() ? 2 : (isStar() || isNewest() ? 1 : (isArticle() ? 4 : 5))), true) {
                    @Override
                    public void onClickLike(MediaBean dynamicBean) {
                        // Unlike the media models, this click toggles: clickLike unlikes an
                        // already-liked dynamic; its return value is ignored.
                        clickLike(dynamicBean);
                    }

                    @Override
                    public void onClickComment(MediaBean dynamicBean) {
                        // Commenting is blocked for visitors and by the avatar check before either
                        // detail screen opens at its comment position.
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }

                        if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                            ShareDetailActivity.launchToCommentPosition(getActivity(), dynamicBean.getId());
                        } else if (dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsPostDetailActivity.launchToCommentPosition(getActivity(), dynamicBean.getId());
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 6L);
                    }

                    @Override
                    public void onClickContent(MediaBean dynamicBean) {
                        if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                            ShareDetailActivity.launch(getActivity(), dynamicBean.getId());
                        } else if (dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 8L);
                    }

                    @Override
                    public void onClickDelete(MediaBean dynamicBean) {
                        // Only opens the confirmation dialog; nothing is removed from the list
                        // here.
                        showDeleteDialog((DynamicBean) dynamicBean);
                    }

                    @Override
                    public void onClickSource(MediaBean dynamicBean) {
                        DynamicBean dynamic = (DynamicBean) dynamicBean;

                        // Only moment dynamics react, opening the moments screen of the post's
                        // source id and logging it.
                        if (dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsDetailActivity.launch(getActivity(), dynamic.getMomentPostBean().getSourceId());
                            UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 13L);
                        }
                    }
                };
                models.add(infoModel);
            }

            return models;
        }
    }

    /**
     * Returns false when either interception check blocks the user, and true once a request is
     * sent. The request has a null listener, so its result is not handled here; the like state
     * shown changes only through the DynamicLikeChangeEvent handler.
     */
    private boolean clickLike(MediaBean dynamicBean) {
        if (InterceptUtils.interceptVistor()) {
            return false;
        }
        if (InterceptUtils.interceptAvatar()) {
            return false;
        }

        cancelController(mLastLikeController);
        // Sends unlike if the bean already shows as liked and like otherwise, so this works as a
        // toggle.
        if (dynamicBean.isLiked()) {
            mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(),
                    dynamicBean.getId(), dynamicBean.getDynamicType(), null);
        } else {
            mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(),
                    dynamicBean.getId(), dynamicBean.getDynamicType(), null);
        }
        registController(mLastLikeController);

        UmengStatistics.addStatisticEvent(getStasticEventId(dynamicBean), 4L);
        return true;
    }

    /**
     * Builds the head model once, then calls addHeaderModel on every call. onCacheComplete calls
     * it for each non-empty cached recommend page, while onNext first checks hasHeaderModel.
     */
    private void initHeadModel() {
        if (mHeadModel == null) {
            mHeadModel = new DynamicRecommendHeadModel() {
                @Override
                protected void onClickRankCharm() {
                    GiftRankActivity.launch(getActivity());
                    // Both rank clicks log under the same id and are told apart by the second
                    // value, 1 or 2.
                    UmengStatistics.addStatisticEvent(38002013, 1L);
                }

                @Override
                protected void onClickRankLike() {
                    ShareRankActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(38002013, 2L);
                }

                @Override
                protected void onClickNewPet() {// 最新萌宠
                    // These open new instances of this screen with the new-pet or nearby tag.
                    DynamicRecommendActivity.launchToNewList(getActivity());
                }

                @Override
                protected void onClickPetNearby() {// 附近萌宠
                    DynamicRecommendActivity.launchToNears(getActivity());
                }
            };
        }
        mDynamicAdapter.addHeaderModel(mHeadModel);
    }

    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {

            @Override
            public void onClickLoadFailItem() {
                // Retrying after a failure reloads the first page with the cache allowed.
                mDynamicPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onClickLoadEmptyItem() {
                // Tapping the empty-state item opens the publish screen rather than reloading.
                SharePublishActivity.launch(getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    /**
     * 明星数据加载
     */
    private void loadRecommendStar() {
        // Asks for page 1 with 4 stars and no cache. It is called from onNext on a first
        // star-category page and from onSafeCheckData while the star model is missing.
        cancelController(mLastStarController);
        mLastStarController = DynamicController.getInstance().recommendStars(getLoginAccount(), false, 1L, 4, new Listener<RecommendStarBean>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);}

            @Override
            public void onError(Controller controller, ClientException ex) {
                super.onError(controller, ex);
                ToastUtils.show(getContext(), ex.getDetail());
            }

            @Override
            public void onNext(Controller controller, RecommendStarBean result) {
                super.onNext(controller, result);
                // An empty or null user list leaves any existing star header unchanged.
                if (result.users != null && result.users.size() > 0) {
                    if (mStarModel == null) {
                        // The first result adds the header and refreshes the whole adapter; later
                        // results only replace the data and refresh this one model.
                        mStarModel = new DynamicRecommendStarModel(result.users) {
                            @Override
                            public void onClickAttention(UserBean user) {
                                // Sends follow or unfollow with a null listener; the star entries'
                                // flags change only when the attention events arrive.
                                if (user.isAttentionOrFriend()) {
                                    UserController.getInstance().delFriend(getLoginAccount(), user, null);
                                } else {
                                    UserController.getInstance().addFriend(getLoginAccount(), user, null);
                                }
                            }

                            @Override
                            public void onClickUser(UserBean user) {
                                UserSpaceActivity.launch(getActivity(), user.uid);
                            }

                            @Override
                            public void onClickMoreStar() {
                                DynamicRecommendStarActivity.launch(getActivity());
                            }
                        };
                        mDynamicAdapter.addHeaderModel(mStarModel);
                        mDynamicAdapter.notifyDataSetChanged();
                    } else {
                        mStarModel.setData(result.users);
                        mDynamicAdapter.notifyModel(mStarModel);
                    }
                }
            }
        });

        registController(mLastStarController);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The first page, cache allowed, is loaded only when nothing is shown, so returning to a
        // filled screen does not reload it.
        if (!mDynamicAdapter.hasItemModel()) {
            mDynamicPageDataLoader.loadFirstPageData(true);
        }

        // Requests the star strip if the star category still lacks it, even when rows are already
        // shown.
        if (mStarModel == null && isStar()) {
            loadRecommendStar();
        }
    }

    /**
     * 评论更新
     *
     * @param event
     */
    // 分享回帖事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }

        // Matches on id alone, with no type check, and keeps scanning, so every info model holding
        // that id gets one more review.
        List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : itemModels) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> model_DynamicBean = (IYCModel<DynamicBean>) model;
                DynamicBean dynamicBean = model_DynamicBean.getData();
                if (dynamicBean != null && dynamicBean.getId() == event.share.id) {
                    dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }

        List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : itemModels) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> model_DynamicBean = (IYCModel<DynamicBean>) model;
                DynamicBean dynamicBean = model_DynamicBean.getData();
                // Only share-type dynamics match. The count is floored at 0 (0 stays 0), the
                // review is removed only when the bean has reviews and the event carries one, and
                // the scan stops at the first match.
                if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC && dynamicBean.getId() == event.share.id) {
                    dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - 1));
                    if (dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty()) {
                        if (event.review != null) {
                            dynamicBean.removeReview(event.review.id);
                        }
                    }
                    mDynamicAdapter.notifyModel(model);
                    break;
                }
            }
        }
    }

    // 话题回帖事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }

        List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : itemModels) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> model_DynamicBean = (IYCModel<DynamicBean>) model;
                DynamicBean dynamicBean = model_DynamicBean.getData();
                if (dynamicBean != null && dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT && dynamicBean.getId() == event.momentsPostId) {
                    // Subtracts the event's count, floored at 0: 3 reviews minus an event count of
                    // 5 leaves 0. The scan stops at the first matching moment.
                    dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - event.count));
                    if (dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty()) {
                        dynamicBean.removeReview(event.momentsPostReviewId);
                    }
                    mDynamicAdapter.notifyModel(model);
                    break;
                }
            }
        }

    }

    /**
     * 点赞更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        // Read once before the loop; its user bean is added on like and its uid is matched on
        // unlike.
        Account account = getLoginAccount();

        List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : itemModels) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> model_DynamicBean = (IYCModel<DynamicBean>) model;
                DynamicBean dynamicBean = model_DynamicBean.getData();
                // Liking adds the current user's bean at the front of the likes list, while
                // unliking removes every entry with the user's uid. The count stays at zero or
                // above.
                if (dynamicBean.getDynamicType() == event.dynamicType && dynamicBean.getId() == event.targetId) {
                    if (event.isLike) {
                        dynamicBean.setLike(true);
                        dynamicBean.setLikeCount(dynamicBean.getLikeCount() + 1);
                        UserBean user = account.makeUserBean();

                        if (dynamicBean.getLikes() != null) {
                            dynamicBean.getLikes().addFirst(user);
                        }
                    } else {
                        dynamicBean.setLike(false);
                        dynamicBean.setLikeCount(Math.max(0, dynamicBean.getLikeCount() - 1));
                        if (dynamicBean.getLikes() != null) {
                            // Removal goes through the iterator so the likes list can be changed
                            // while it is being walked.
                            Iterator<UserBean> iterator = dynamicBean.getLikes().iterator();
                            while (iterator.hasNext()) {
                                UserBean user = iterator.next();
                                if (user.uid == account.getUid()) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    mDynamicAdapter.notifyModel(model);
                    break;
                }
            }
        }
    }

    /**
     * 关注状态更新
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        // Every title model by that author is updated with no break, since one author can have
        // several dynamics in the list.
        List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : itemModels) {
            if (model instanceof DynamicTitleModel) {
                IYCModel<DynamicBean> model_DynamicBean = (IYCModel<DynamicBean>) model;
                DynamicBean dynamicBean = model_DynamicBean.getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setAttention(true);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }

        // Star entries are patched only in the star category, stopping at the first user with that
        // uid.
        if (isStar() && mStarModel != null) {
            List<UserBean> datas = mStarModel.getData();
            if (datas != null) {
                for (UserBean userBean : datas) {
                    if (userBean.uid == event.user.uid) {
                        userBean.setAttention(true);
                        mDynamicAdapter.notifyModel(mStarModel);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        // Mirrors the follow handler, clearing the follow flag on the author's title models and
        // star entry.
        List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : itemModels) {
            if (model instanceof DynamicTitleModel) {
                IYCModel<DynamicBean> model_DynamicBean = (IYCModel<DynamicBean>) model;
                DynamicBean dynamicBean = model_DynamicBean.getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setAttention(false);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }

        if (isStar() && mStarModel != null) {
            List<UserBean> datas = mStarModel.getData();
            if (datas != null) {
                for (UserBean userBean : datas) {
                    if (userBean.uid == event.user.uid) {
                        userBean.setAttention(false);
                        mDynamicAdapter.notifyModel(mStarModel);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        // Same walk as the follow handlers, setting the special-follow flag.
        List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : itemModels) {
            if (model instanceof DynamicTitleModel) {
                IYCModel<DynamicBean> model_DynamicBean = (IYCModel<DynamicBean>) model;
                DynamicBean dynamicBean = model_DynamicBean.getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setSpecialAttention(true);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }

        if (isStar() && mStarModel != null) {
            List<UserBean> datas = mStarModel.getData();
            if (datas != null) {
                for (UserBean userBean : datas) {
                    if (userBean.uid == event.user.uid) {
                        userBean.setSpecialAttention(true);
                        mDynamicAdapter.notifyModel(mStarModel);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        // Same walk again, clearing the special-follow flag.
        List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : itemModels) {
            if (model instanceof DynamicTitleModel) {
                IYCModel<DynamicBean> model_DynamicBean = (IYCModel<DynamicBean>) model;
                DynamicBean dynamicBean = model_DynamicBean.getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setSpecialAttention(false);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }

        if (isStar() && mStarModel != null) {
            List<UserBean> datas = mStarModel.getData();
            if (datas != null) {
                for (UserBean userBean : datas) {
                    if (userBean.uid == event.user.uid) {
                        userBean.setSpecialAttention(false);
                        mDynamicAdapter.notifyModel(mStarModel);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        // Every title model is notified, whether or not its author matched, because the uid test
        // happens inside checkTitleUserNote.
        List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : itemModels) {
            if (model instanceof DynamicTitleModel) {
                IYCModel<DynamicBean> model_DynamicBean = (IYCModel<DynamicBean>) model;
                DynamicBean dynamicBean = model_DynamicBean.getData();
                checkTitleUserNote(dynamicBean, dynamicBean.getUser(), event);
                mDynamicAdapter.notifyModel(model);
            }
        }

        if (isStar() && mStarModel != null) {
            List<UserBean> datas = mStarModel.getData();
            if (datas != null) {
                for (UserBean userBean : datas) {
                    if (userBean.uid == event.user.uid) {
                        // Star entries copy only the note field, while title users go through
                        // updateUserNote.
                        userBean.note= event.user.note;
                        mDynamicAdapter.notifyModel(mStarModel);
                        break;
                    }
                }
            }
        }
    }

    private void checkTitleUserNote(DynamicBean dynamic, UserBean user, UserNoteEvent event) {
        // Updates the note only when the uid matches the event's user; other users are left alone.
        if (user.uid == event.user.uid) {
            user.updateUserNote(event.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        List<EpoxyModel<?>> itemModels = mDynamicAdapter.getItemModels();
        // Matches are collected first and removed after the walk, so the adapter's model list is
        // not changed while it is being iterated.
        List<EpoxyModel<?>> removeModels = new ArrayList<>();
        DynamicBean removedBean = null;
        for (EpoxyModel<?> model : itemModels) {
            // This casts any IYCModel to a DynamicBean holder and reads its type without a null
            // check. The first model found for the dynamic and every model after it up to its
            // info model are removed, and the dynamic is dropped from the dynamic list.
            if (removedBean != null) {
                removeModels.add(model);
                if (model instanceof DynamicInfoModel) {
                    break;
                }
            } else if (model instanceof IYCModel<?>) {
                IYCModel<DynamicBean> model_DynamicBean = (IYCModel<DynamicBean>) model;
                DynamicBean dynamicBean = model_DynamicBean.getData();
                if (dynamicBean.getDynamicType() == event.dynamicType && dynamicBean.getId() == event.targetId) {
                    removedBean = dynamicBean;
                    removeModels.add(model);
                }
            }
        }
        // For a group of title, image, vote and info models, all four are removed and the
        // following dynamic's models stay.
        for (EpoxyModel<?> model : removeModels) {
            mDynamicAdapter.removeModel(model);
        }
        if (removedBean != null) {
            // Keeps getDynamicListCount in step with the rows shown, so the end-of-list test in
            // onNext still compares the right count.
            mDynamicAdapter.mDynamicList.remove(removedBean);
        }

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The event handlers above receive events only after this registration.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops video before unregistering and cancels the list and star requests, then releases
        // the page loader.
        stopPlayVideo();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        cancelController(mLastStarController);
        if (mDynamicPageDataLoader != null) {
            mDynamicPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mDynamicAdapter != null) {
            // The adapter is released last, in the destroy step rather than in release.
            mDynamicAdapter.release();
        }
    }

    public void showDeleteDialog(final DynamicBean dynamic) {
        // A null dynamic, or a missing activity, shows no dialog.
        if (dynamic == null) {
            return;
        }

        if (getActivity() != null) {
            getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1225), PetStringUtil.getString(R.string.pet_text_48),
                    PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // A type other than TYPE_MOMMENT goes to the share delete, and a
                            // moment goes to the moments delete with its topics. Only failures are
                            // handled here; rows leave the list when a DynamicDeleteEvent arrives.
                            if (dynamic.getDynamicType() != DynamicBean.TYPE_MOMMENT) {// 分享
                                DynamicController.getInstance().deleteShareDynamic(getLoginAccount(), dynamic.getId(), new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException ex) {
                                        super.onError(controller, ex);
                                        ToastUtils.show(getContext(), ex.getDetail());
                                    }
                                });
                            } else if (dynamic.getDynamicType() != DynamicBean.TYPE_DYNAMIC) {// 动态
                                DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), dynamic.getId(), dynamic.getMomentPostBean().topics, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException ex) {
                                        super.onError(controller, ex);
                                        ToastUtils.show(getContext(), ex.getDetail());
                                    }
                                });
                            }
                        }
                    }, null);
        }
    }

    /**
     * Chooses the stat id from the dynamic's type and then the tag. A share-type dynamic in the
     * nearby category gives 38002036; a moment in the article category gives 40101006. Share types
     * have no article branch, so article and recommend shares both fall to 38002035.
     */
    private int getStasticEventId(MediaBean mediaBean) {
        if (mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
            return isNearby() ? 38002036 :
                    (isFashion() ? 38002037 :
                            (isNewPet() ? 38002038 :
                                    (isStar() ? 38002039 :
                                            (isNewest() ? 38002040 : 38002035))));
        }
        return isNearby() ? 38002008 :
                (isFashion() ? 38002009 :
                        (isNewPet() ? 38002010 :
                                (isStar() ? 38002011 :
                                        (isNewest() ? 38002012 :
                                                (isArticle() ? 40101006 : 38002007)))));
    }
}
