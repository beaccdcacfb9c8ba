/*
 * Shows a paged feed of dynamics in a RecyclerView, built from Epoxy models by the inner
 * DynamicAdapter, together with a header, ads, a recommended-users card, a fallback list of
 * recommended dynamics and video autoplay. PageDataLoader drives paging: the first-page request
 * sends a saved newest-item timestamp, the next-page request sends the createTime of the lowest
 * dynamic in the list, and mDynamicListener turns each result into adapter changes. Events posted
 * on the common EventBus (likes, reviews, follows, notes, deletes, publishes) arrive on the main
 * thread and are patched into the DynamicBean objects the models already hold, and those models
 * are then re-notified. For feed, recommended-dynamics, like and recommended-user requests, the
 * previous request of the same kind is cancelled before a new one is registered. The bus is
 * registered in onSafePostCreate and unregistered in onSafeRelease.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdsBean;
import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.DynamicGetBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.DynamicUnReadCountEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.DynamicPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicAdModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicHeadModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicLabelModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicTitleModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceRecommendUserModel;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.DynamicRefreshAnimView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicFragment extends PetstarFragment implements DynamicMainFragment.ITitleFragment {
    private static final String TAG = "DynamicFragment";
    /**
     * Threshold on the number of feed dynamics already held. When a page comes back empty, the
     * "already read" end tip is shown only if more than this many dynamics are in the list; with 3
     * or fewer, recommended dynamics are loaded below instead.
     */
    public static final int MIN_DYNAMIC_NUM = 3;

    private RecyclerView mRecyclerView;
    private DynamicAdapter mDynamicAdapter;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Paging helper; the anonymous subclass built in onSafeViewCreated supplies the first-page and
     * next-page requests, and mDynamicListener receives every result.
     */
    private PageDataLoader<DynamicGetBean> mDynamicPageDataLoader;

    /**
     * Latest feed-page, like and recommended-dynamics requests. Each is cancelled before it is
     * replaced, so at most one request of each kind is outstanding.
     */
    private Controller mLastController, mLastLikeController, mLastRecommendController;
    /**
     * Activates and deactivates autoplaying video models as the list scrolls and settles; it
     * exists only after onSafeViewCreated, which is why stopPlayVideo checks it for null.
     */
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;
    /**
     * Footer models given to the adapter; the loading model's overridden click hooks retry the
     * first page or open the publish screen.
     */
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    /**
     * Header model, kept so that it is created and added to the adapter only once.
     */
    private DynamicHeadModel mRecommendHeadModel;
    /**
     * Last non-empty recommended-users result. While it is null, each feed page triggers a new
     * request; once set, later pages reuse it to insert the card without a request.
     */
    private AttentionsBean mAttentionsBean;
    /**
     * Outstanding recommended-users request, cancelled before a new one is registered.
     */
    private Controller mGetRecommendListController;
    private DynamicRefreshAnimView mDynamicRefreshAnimView;

    /**
     * Cleared by clickLike and by the user, content and comment clicks inside list rows, and never
     * set back to true in this class. Once false, feeds of followed users (isAttention true) no
     * longer get the recommended-users card inserted on later pages.
     */
    private boolean isShowRecommendUserModel = true;

    public static DynamicFragment newInstance() {
        return new DynamicFragment();
    }

    @Override
    @Nullable
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment machinery, not by inflate.
        return inflater.inflate(R.layout.fragment_dynamic, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // Must run before the adapter is built, since the DynamicAdapter constructor receives
        // mLoadingModel and mLoadMoreModel.
        initLoadingModel();
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);
        mDynamicAdapter = new DynamicAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws a divider only after rows using the moment_post_info_view and
        // share_recomment_user_model layouts, so each dynamic's group of rows and the
        // recommended-users card are separated while rows inside a group are not.
        mRecyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view, R.layout.share_recomment_user_model));
        mRecyclerView.setAdapter(mDynamicAdapter);
        // The loader receives the list and mOnScrollListener; its last argument is 5 when Wi-Fi is
        // connected at creation time and 2 otherwise, and is not re-evaluated if the connection
        // changes later.
        mDynamicPageDataLoader = new PageDataLoader<DynamicGetBean>(mRecyclerView, mOnScrollListener, true,
                20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<DynamicGetBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first stops an older page request before its replacement is
                // registered into mLastController.
                cancelController(mLastController);
                // Type 1 makes getLoadTime return the saved newest-dynamic timestamp, and the same
                // type value is sent to dynamicIndex.
                int loadType = 1;
                long loadTime = getLoadTime(loadType);
                LogUtils.d("demo", "请求loadTime=" + loadTime + "，loadType=" + loadType);
                // needCache is passed through from loadFirstPageData: true from onSafeCheckData
                // and the failure retry, false from pull-to-refresh and the publish events.
                registController(mLastController = DynamicController.getInstance().dynamicIndex(getLoginAccount(), needCache, loadTime, loadType, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<DynamicGetBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Type 2 makes getLoadTime return the createTime of the lowest dynamic in the
                // list, so the next page continues below it; cache is never requested for later
                // pages.
                int loadType = 2;
                long loadTime = getLoadTime(loadType);
                LogUtils.d("demo", "请求loadTime=" + loadTime + "，loadType=" + loadType);
                registController(mLastController = DynamicController.getInstance().dynamicIndex(getLoginAccount(), false, loadTime, loadType, pageSize, listener));
            }
        };

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads without cache, zeroes the stored unread count for this
                // account and posts DynamicUnReadCountEvent so subscribers that display the count
                // can update.
                mDynamicPageDataLoader.loadFirstPageData(false);
                DynamicPreferencesStore.saveDynamicUnReadCount(getLoginAccount(),0);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicUnReadCountEvent());
                //统计页面
                UmengStatistics.addStatisticEvent(UmengStatistics.DYNAMIC_PULL_TO_REFRESH);
            }
        });
        // The loader is told about the pull view, and every page result is routed through
        // mDynamicListener.
        mDynamicPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mDynamicPageDataLoader.setDelegateLoadListener(mDynamicListener);

        mDynamicRefreshAnimView = (DynamicRefreshAnimView) view.findViewById(R.id.refresh_anim_View);
    }

    /**
     * Deactivates all autoplaying models; called when the fragment becomes hidden and also public
     * for callers outside.
     */
    public void stopPlayVideo() {
        if (mAutoPlayCalculator != null){
            mAutoPlayCalculator.deactivateAll();
        }
    }

    /**
     * 显示未读动态的数量
     * @param unreadCount
     */
    private void showUpdateCountView(int unreadCount) {
        // Zero or negative counts leave the view alone; for example unreadNum 4 starts the refresh
        // animation with 4.
        if (unreadCount > 0) {
            mDynamicRefreshAnimView.start(unreadCount);
        }
    }

    private void initLoadingModel() {
        // Failure footer click retries the first page allowing cache; empty footer click opens the
        // publish screen instead of reloading.
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                mDynamicPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onClickLoadEmptyItem() {
                SharePublishActivity.launch(getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads the first page only when the adapter holds no item models, so repeated checks
        // while a list is shown do not reload it.
        if (!mDynamicAdapter.hasItemModel()) {
            mDynamicPageDataLoader.loadFirstPageData(true);
        }
    }

    /**
     * 请求推荐用户列表数据
     *
     * @param isAttentioned
     * @param isLoadFirstPage
     * @param isRefresh
     */
    private void getRecommendUserListRequest(boolean isAttentioned, boolean isLoadFirstPage, boolean isRefresh) {
        // Requests recommended users and stores a non-empty result in mAttentionsBean. With
        // isRefresh true the card already in the list is updated in place; otherwise
        // insertRecommendUserModel decides where, if anywhere, the card is inserted. Visitor
        // accounts return before any request.
        final Account account = getLoginAccount();
        //未登陆不显示
        if (account.isVistor()) {
            return;
        }

        // Both coordinates default to 0 when no last location is stored; when one is, they are
        // read from its long-valued getters.
        long lat = 0, lng = 0;
        final ClientLatLng lastClientLocation = ClientLocationStore.getInstance().getLastClientLatLng();
        if (lastClientLocation != null) {
            lat = lastClientLocation.getLongLat();
            lng = lastClientLocation.getLongLng();
        }
        // Only the newest recommended-users request may be outstanding.
        cancelController(mGetRecommendListController);
        registController(mGetRecommendListController = ShareController.getInstance().getRecommendAttentions(account, false, lat, lng,
                new Listener<AttentionsBean>() {
                    @Override
                    public void onNext(Controller controller, AttentionsBean result) {
                        // Null results or empty attention lists are ignored, leaving any earlier
                        // mAttentionsBean and card unchanged.
                        if (result != null && result.attentions != null && !result.attentions.isEmpty()) {
                            mAttentionsBean = result;
                            if (isRefresh) {
                                refreshRecommendUserModel();
                            } else {
                                insertRecommendUserModel(isAttentioned, isLoadFirstPage);
                            }
                        }
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        // Both completion and error stop the card's rotating view, so it stops
                        // whichever way the request ends.
                        super.onComplete(controller);
                        if (mDynamicAdapter != null) {
                            mDynamicAdapter.stopRotateView();
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        if (mDynamicAdapter != null) {
                            mDynamicAdapter.stopRotateView();
                        }
                    }
                }));
    }

    /**
     * Placement rule: for a feed of followed users (isAttentioned) the card is added only on later
     * pages and only while isShowRecommendUserModel holds, after the DynamicInfoModel at
     * zero-based index 19; otherwise it is added only on first pages, after index 4.
     * addRecommendUsers skips the insert when the card is already in the list.
     */
    private void insertRecommendUserModel(boolean isAttentioned, boolean isLoadFirstPage) {
        if (isAttentioned) {
            if (!isLoadFirstPage && isShowRecommendUserModel) {
                mDynamicAdapter.addRecommendUsers(mAttentionsBean, 19);
            }
        } else {
            if (isLoadFirstPage) {
                mDynamicAdapter.addRecommendUsers(mAttentionsBean, 4);
            }
        }
    }

    /**
     * Updates the existing card with the new mAttentionsBean; does nothing when the card is not in
     * the list.
     */
    private void refreshRecommendUserModel() {
        mDynamicAdapter.refreshRecommendUsers(mAttentionsBean);
    }

    /**
     * 添加推荐头部（只添加一次）
     */
    private void initHeadModels(DynamicGetBean result) {
        // The null check on the field means the header is added only the first time, although this
        // runs for every cached page and every first network page.
        if (mRecommendHeadModel == null) {
            mRecommendHeadModel = new DynamicHeadModel() {
                @Override
                protected void onClickRecommendItem(String tagName) {
                    DynamicRecommendActivity.launch(getActivity(), tagName);
                }
            };
            mDynamicAdapter.addHeaderModel(mRecommendHeadModel);
        }
    }


    /**
     * Receives every feed page from the loader. Each callback returns early when getActivity() is
     * null, so a detached fragment does not touch its adapter or views.
     */
    private Listener<DynamicGetBean> mDynamicListener = new Listener<DynamicGetBean>() {

        @Override
        public void onCacheComplete(Controller controller, DynamicGetBean result) {
            super.onCacheComplete(controller, result);
            if (getActivity() == null) {
                return;
            }

            // Cached data is applied as a first page (true), so the later network first page
            // replaces it rather than appending to it.
            initHeadModels(result);
            if (result != null) {
                if (result.dynamics != null
                        && !result.dynamics.isEmpty()) {
                    mDynamicAdapter.addDynamicList(result, true);
                }
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            if (getActivity() == null) {
                return;
            }

            // With no usable cache the adapter shows its loading state until the network result or
            // error arrives.
            mDynamicAdapter.setupLoading();
        }

        @Override
        public void onNext(Controller controller, DynamicGetBean result) {
            super.onNext(controller, result);
            if (getActivity() == null) {
                return;
            }

            if (result != null) {
                //第一页才需要至最近查看的动态时间
                if (mDynamicPageDataLoader.isLoadFirstData()) {
                    if (result.dynamics != null && !result.dynamics.isEmpty()) {
                        // The first dynamic's createTime is saved as the anchor that
                        // getLoadTime(1) sends with the next first-page request.
                        DynamicBean dynamicBean = result.dynamics.get(0);
                        DynamicPreferencesStore.saveLastDynamicChoiceTime(getLoginAccount(), dynamicBean.createTime);
                    }
                    initHeadModels(result);
                    showUpdateCountView(result.unreadNum);
                    // The card is taken out on every first page so insertRecommendUserModel can
                    // place it again relative to the new rows.
                    mDynamicAdapter.removeRecommendModel();
                }

                if (result.dynamics != null && !result.dynamics.isEmpty()) {
                    // isLoadFirstData chooses replace versus append inside addDynamicList; paging
                    // is enabled again after any non-empty page.
                    mDynamicAdapter.addDynamicList(result, mDynamicPageDataLoader.isLoadFirstData());
                    mDynamicAdapter.setupLoadHasMore();
                    mDynamicPageDataLoader.setLoadMoreEnabled(true);
                } else {
                    //如果之前已经显示过列表项目，而且是第一页数据已经读完
                    if (mDynamicAdapter.hasItemModel() && mDynamicAdapter.getDynamicListCount() > MIN_DYNAMIC_NUM) {
                        // For example, with 10 dynamics held and an empty page returned, the end
                        // tip is shown and further paging is switched off.
                        mDynamicAdapter.setupLoadEnd(PetStringUtil.getString(R.string.choice_data_already_read_tip));
                        mDynamicPageDataLoader.setLoadMoreEnabled(false);
                    } else {
                        // With 3 or fewer dynamics held, the footer stays in the has-more state
                        // and loadRecommendData appends recommended dynamics below, whose success
                        // then marks the list end.
                        mDynamicAdapter.setupLoadHasMore();
                        loadRecommendData();
                    }
                }

                //请求推荐用户关注列表
                if (mAttentionsBean == null) {
                    // Callers pass whether this is the first page as isLoadFirstPage; insertion
                    // after the fifth dynamic happens when this value is true.
                    getRecommendUserListRequest(result.isAttention(), mDynamicPageDataLoader.isLoadFirstData(), false);
                } else {
                    // With a stored result the card is placed without a request; for instance a
                    // first page with isAttention false inserts after index 4, while a first page
                    // with isAttention true inserts nothing.
                    insertRecommendUserModel(result.isAttention(), mDynamicPageDataLoader.isLoadFirstData());
                }

            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);
            if (getActivity() == null) {
                return;
            }

            // With nothing shown, the failure view replaces the list, using the server detail when
            // non-empty or two default strings; with rows already shown only a toast appears and
            // the list is kept.
            if (!mDynamicAdapter.hasItemModel()) {
                if (!StringUtils.isEmpty(error.getDetail())) {
                    mDynamicAdapter.setupLoadFailure(error.getDetail());
                } else {
                    mDynamicAdapter.setupLoadFailure(PetStringUtil.getString(R.string.load_fail), PetStringUtil.getString(R.string.pet_text_548));
                }
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            if (getActivity() == null) {
                return;
            }

            // 300 ms later, models that need a payload rebind are notified and, if autoplay is
            // allowed, the calculator is told the list is idle, giving the list time to lay out
            // rows just added.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyAllNeedPlayLoadModels();
                    if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                        mAutoPlayCalculator.idle();
                    }
                }
            },300);
        }
    };

    /**
     * Returns the timestamp sent with a feed request: the saved newest-dynamic time for type 1,
     * otherwise the createTime of the lowest dynamic currently in the list.
     */
    private long getLoadTime(int pullType) {
        long loadTime = 0;
        if (pullType == 1) {
            //下拉，使用保存的最新动态时间
            loadTime = DynamicPreferencesStore.getLastDynamicChoiceTime(getLoginAccount());
        } else {
            //上拉，最下面的动态
            List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
            // Scans from the bottom because later pages are appended at the end; the first
            // DynamicInfoModel with non-null data supplies the time, so ads, labels, cards and
            // footers are skipped. With no such model the result stays 0.
            for (int i = models.size() - 1; i >= 0; i--) {
                if (models.get(i) instanceof DynamicInfoModel) {
                    IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) models.get(i);
                    final DynamicBean dynamicBean = dynamicModel.getData();
                    if (dynamicBean != null) {
                        loadTime = dynamicBean.createTime;
                        break;
                    }
                }
            }
        }
        // Negative stored or item times are sent as 0.
        return Math.max(0, loadTime);
    }

    /**
     * Given to the loader with the list. When scrolling settles it rebinds payload models and lets
     * autoplay choose a video; while the list moves it tells the calculator scrolling is in
     * progress. Both autoplay calls are skipped when canAutoPlay is false.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int scrollState) {
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mDynamicAdapter != null) {
                    notifyAllNeedPlayLoadModels();
                }
                if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.idle();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                mAutoPlayCalculator.scrolling();
            }
        }
    };

    /**
     * Sends an empty-string payload to each IYCModel whose needPayload is true, a payload
     * notification rather than a plain change notification; does nothing before the adapter
     * exists.
     */
    private void notifyAllNeedPlayLoadModels() {
        if (mDynamicAdapter != null) {
            for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
                if (model instanceof IYCModel) {
                    IYCModel iycModel = (IYCModel) model;
                    if (iycModel.needPayload()) {
                        mDynamicAdapter.notifyModel(model, "");
                    }
                }
            }
        }
    }

    /**
     * Previous visibility, compared with the new value to detect a visible-to-hidden transition.
     */
    private boolean mLastIsVisibleToUser = false;

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        if (isVisibleToUser) {
            // The adapter is rebuilt only when it is null, and the loader is reset so paging
            // starts over for the new adapter.
            if (mDynamicAdapter == null) {
                initLoadingModel();
                mDynamicAdapter = new DynamicAdapter(mLoadingModel, mLoadMoreModel);
                mRecyclerView.setAdapter(mDynamicAdapter);
                mDynamicPageDataLoader.reset();
            }
            checkData();
            //有未读数  的时候自动刷新
            if (isHappenedInSetUserVisibleHintMethod && DynamicPreferencesStore.getDynamicUnReadCount(getLoginAccount()) > 0) {
                // Scrolls to the top and posts autoRefresh so the refresh starts after the scroll
                // request is handled; this happens only when the change came through
                // setUserVisibleHint and the stored unread count is positive.
                mRecyclerView.scrollToPosition(0);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.autoRefresh();
                    }
                });
            }

        } else {
            stopPlayVideo();
        }

        // On a visible-to-hidden change, a background task 500 ms later records a statistics event
        // only when a top activity exists and it is not MainActivity.
        if (mLastIsVisibleToUser && !isVisibleToUser) {
            runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                    if (!(topActivity == null || topActivity instanceof MainActivity)) {
                        //统计页面
                        UmengStatistics.addStatisticEvent(UmengStatistics.CHOICE_ALL);
                    }
                }
            }, 500);
        }

        // Stored last so the transition check above compares against the previous call's value.
        mLastIsVisibleToUser = isVisibleToUser;
    }

    /**
     * Fallback for a nearly empty feed. On success it appends a label and the recommended dynamics
     * below the feed and marks the list end; on failure it toasts when rows exist and otherwise
     * shows the failure view. Only one such request is outstanding at a time.
     */
    private void loadRecommendData() {
        cancelController(mLastRecommendController);
        registController(mLastRecommendController = DynamicController.getInstance().dynamicRecommendList(getLoginAccount(),
                false, 1, 50, new Listener<DynamicGetBean>() {
                    @Override
                    public void onNext(Controller controller, DynamicGetBean result) {
                        super.onNext(controller, result);
                        mDynamicAdapter.addRecommendDynamicList(result);
                        mDynamicAdapter.setupLoadEnd();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        if (mDynamicAdapter.hasItemModel()) {
                            ToastUtils.show(getContext(), error.getDetail());
                        } else {
                            mDynamicAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
                        }
                    }
                }));
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the unregister in onSafeRelease; the subscriber methods below only fire
        // between these two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Release also cancels the feed and recommended-dynamics requests, releases the loader and
        // stops the card's rotating view.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        cancelController(mLastRecommendController);
        if (mDynamicPageDataLoader != null) {
            mDynamicPageDataLoader.release();
        }
        if (mDynamicAdapter != null) {
            mDynamicAdapter.stopRotateView();
        }
    }

    /*-----------------------EventBus事件接收---------------------*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckDataEvent event) {
        // Re-runs checkData whenever CheckDataEvent is posted while the fragment is attached.
        if (getActivity() == null) {
            return;
        }
        checkData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (getActivity() == null) {
            return;
        }

        // The adapter is null before onSafeViewCreated, so events arriving earlier are ignored.
        if (mDynamicAdapter == null) {
            return;
        }
        // Every DynamicInfoModel whose bean id equals the reviewed share's id gets its review
        // count raised by 1 and is re-notified; there is no type check and no break, so all
        // matching rows update.
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                if (dynamicBean != null && dynamicBean.getId() == event.share.id) {
                    dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        // New reviews and new replies on a moment post are handled identically, each adding one
        // review.
        handleReviewReply(event.momentsPostId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        handleReviewReply(event.momentsPostId);
    }

    /**
     * Adds 1 to the review count of each info row whose bean id matches, e.g. 5 becomes 6, and
     * re-notifies it; all matching rows are updated.
     */
    private void handleReviewReply(long momentsPostId) {
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                if (dynamicBean != null && dynamicBean.getId() == momentsPostId) {
                    dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                // Only share-type dynamics match here; the count drops by 1 but never below 0, the
                // deleted review is dropped from the bean's preview list when both list and event
                // review exist, and the loop stops at the first match.
                if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                    if (dynamicBean.getId() == event.share.id) {
                        dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - 1));
                        //删除评论
                        if (dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty() && event.review != null) {
                            dynamicBean.removeReview(event.review.id);
                        }
                        mDynamicAdapter.notifyModel(model);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                if (dynamicBean != null && dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                        if (dynamicBean.getId() == event.momentsPostId) {
                            // Removes event.count reviews at once, clamped at 0: 2 reviews and a
                            // count of 3 give 0. Only moment-post rows match, and the loop stops
                            // at the first.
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
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                if (dynamicBean != null && dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                    if (dynamicBean.getId() == event.momentsPostId) {
                        // A reply deletion lowers the count by exactly 1, also clamped at 0, then
                        // removes the id from the preview list if it is non-empty.
                        dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - 1));
                        if (dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty()) {
                            dynamicBean.removeReview(event.momentsPostReviewId);
                        }
                        mDynamicAdapter.notifyModel(model);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        Account account = getLoginAccount();
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                // Both the dynamic type and the id must match; only the first matching row is
                // changed before the loop breaks.
                if (dynamicBean.getDynamicType() == event.dynamicType) {
                    if (dynamicBean.getId() == event.targetId) {
                        // Like: flag on, count up by 1 and the current user's bean placed first in
                        // the likes list. Unlike: flag off, count down by 1 but not below 0, and
                        // every entry with the current uid removed through the iterator, which
                        // allows removal during the walk.
                        if (event.isLike) {
                            dynamicBean.setLike(true);
                            dynamicBean.setLikeCount(dynamicBean.getLikeCount() + 1);
                            if (dynamicBean.getLikes() != null) {
                                dynamicBean.getLikes().addFirst(account.makeUserBean());
                            }
                        } else {
                            dynamicBean.setLike(false);
                            dynamicBean.setLikeCount(Math.max(0, dynamicBean.getLikeCount() - 1));
                            if (dynamicBean.getLikes() != null) {
                                Iterator<UserBean> likes = dynamicBean.getLikes().iterator();
                                while (likes.hasNext()) {
                                    UserBean like = likes.next();
                                    if (like.uid == account.getUid()) {
                                        likes.remove();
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
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        // Title rows of the followed user get attention true; the helper then marks the card's
        // entry as followed, and the loop below sets special attention false on that entry and
        // notifies the card again.
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicTitleModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setAttention(true);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
        mDynamicAdapter.updateRecommendModelAttentionStatus(event.user.uid, true);

        ChoiceRecommendUserModel choiceRecommendUserModel = mDynamicAdapter.getChoiceRecommendUserModel();
        if (choiceRecommendUserModel != null) {
            AttentionsBean attentionsBean = choiceRecommendUserModel.getData();
            if (attentionsBean != null && attentionsBean.attentions != null) {
                for (AttentionBean attentionBean : attentionsBean.attentions) {
                    if (attentionBean.user.uid == event.user.uid) {
                        attentionBean.user.setSpecialAttention(false);
                    }
                }
            }
            mDynamicAdapter.updateRecommendUserModel();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        // Unfollow: title rows get attention false, the helper marks the card entry unfollowed,
        // and the loop below clears its attention flag again before the card is re-notified.
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicTitleModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setAttention(false);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
        mDynamicAdapter.updateRecommendModelAttentionStatus(event.user.uid, false);

        ChoiceRecommendUserModel choiceRecommendUserModel = mDynamicAdapter.getChoiceRecommendUserModel();
        if (choiceRecommendUserModel != null) {
            AttentionsBean attentionsBean = choiceRecommendUserModel.getData();
            if (attentionsBean != null && attentionsBean.attentions != null) {
                for (AttentionBean attentionBean : attentionsBean.attentions) {
                    if (attentionBean.user.uid == event.user.uid) {
                        attentionBean.user.setAttention(false);
                    }
                }
            }
            mDynamicAdapter.updateRecommendUserModel();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        // Title rows get special attention true. The helper call first sets the card entry's
        // special flag to false and notifies; the loop below then sets it to true, so the entry
        // ends with special attention true.
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicTitleModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setSpecialAttention(true);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }

        mDynamicAdapter.updateRecommendModelSpecialAttentionStatus(event.user.uid, false);

        ChoiceRecommendUserModel choiceRecommendUserModel = mDynamicAdapter.getChoiceRecommendUserModel();
        if (choiceRecommendUserModel != null) {
            AttentionsBean attentionsBean = choiceRecommendUserModel.getData();
            if (attentionsBean != null && attentionsBean.attentions != null) {
                for (AttentionBean attentionBean : attentionsBean.attentions) {
                    if (attentionBean.user.uid == event.user.uid) {
                        attentionBean.user.setSpecialAttention(true);
                    }
                }
            }
            mDynamicAdapter.updateRecommendUserModel();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        // Removing special attention sets the flag false on title rows and, through both the
        // helper and the loop, on the card entry.
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicTitleModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setSpecialAttention(false);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }


        mDynamicAdapter.updateRecommendModelSpecialAttentionStatus(event.user.uid, false);

        ChoiceRecommendUserModel choiceRecommendUserModel = mDynamicAdapter.getChoiceRecommendUserModel();
        if (choiceRecommendUserModel != null) {
            AttentionsBean attentionsBean = choiceRecommendUserModel.getData();
            if (attentionsBean != null && attentionsBean.attentions != null) {
                for (AttentionBean attentionBean : attentionsBean.attentions) {
                    if (attentionBean.user.uid == event.user.uid) {
                        attentionBean.user.setSpecialAttention(false);
                    }
                }
            }
            mDynamicAdapter.updateRecommendUserModel();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }
        // Every title row is re-notified whether or not its user matched; only a matching user's
        // note is changed, by checkTitleUserNote.
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicTitleModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                checkTitleUserNote(dynamicBean, dynamicBean.getUser(), event);
                mDynamicAdapter.notifyModel(model);
            }
        }
    }

    /**
     * Copies the note from the event's user into the row's user in place when the uids match.
     */
    private void checkTitleUserNote(DynamicBean dynamic, UserBean user, UserNoteEvent event) {
        if (user.uid == event.user.uid) {
            user.updateUserNote(event.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (mDynamicAdapter == null) {
            return;
        }

        // Each IYCModel whose DynamicBean matches both type and id is removed, so every row of the
        // deleted dynamic that carries its bean leaves the list.
        List<EpoxyModel<?>> models = mDynamicAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof IYCModel) {
                IYCModel<DynamicBean> dynamicModel = (IYCModel<DynamicBean>) model;
                final DynamicBean dynamicBean = dynamicModel.getData();
                if (dynamicBean.getDynamicType() == event.dynamicType) {
                    if (dynamicBean.getId() == event.targetId) {
                        mDynamicAdapter.removeModel(model);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        if (getActivity() == null) {
            return;
        }

        // A new share reloads the first page without cache so it appears at the top.
        if (mDynamicPageDataLoader != null)
            mDynamicPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Only moment posts published with syncToShare equal to 1 reload the feed.
        if (mDynamicPageDataLoader != null && event.syncToShare == 1) {
            mDynamicPageDataLoader.loadFirstPageData(false);
        }
    }

    /**
     * Does nothing with no child views. A first visible position above 3 jumps instantly, nearer
     * ones scroll smoothly: position 10 jumps, position 2 scrolls.
     */
    public void jumpToListHead() {
        if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
            View firstChild = mRecyclerView.getChildAt(0);
            if (mRecyclerView.getLayoutManager().getPosition(firstChild) > 3) {
                mRecyclerView.scrollToPosition(0);
            } else {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    public void onSkinChange() {
        // A skin change rebinds every row and invalidates the list so existing views redraw; the
        // adapter is assumed present whenever the list is.
        if (mRecyclerView != null) {
            mDynamicAdapter.notifyDataSetChanged();
            mRecyclerView.invalidate();
        }
    }

    /**
     * Epoxy adapter holding the feed rows: a label, one group of rows per dynamic, optional ads,
     * the recommended-users card and the fallback recommended rows. It keeps plain lists of the
     * beans alongside the models.
     */
    private class DynamicAdapter extends YCEpoxyAdapter {
        private ChoiceRecommendUserModel choiceRecommendUserModel;
        /**
         * Beans of the main feed, cleared on a first page and extended on later ones; its size
         * drives the MIN_DYNAMIC_NUM check in onNext.
         */
        private List<DynamicBean> mDynamicList = new ArrayList<>();
        /**
         * Beans of the last recommended-dynamics result, replaced on each success.
         */
        private List<DynamicBean> mRecommendList = new ArrayList<>();
        private DynamicLabelModel mDynamicLabelModel;
        private DynamicLabelModel mRecommendLabelModel;

        private DynamicAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
            super(loadingModel, loadMoreModel);
        }

        /**
         * The feed label is created once and reused at the top of every first page.
         */
        private EpoxyModel initLabelModel() {
            if (mDynamicLabelModel == null) {
                mDynamicLabelModel = new DynamicLabelModel(R.string.pet_friends_dynamic, R.drawable.icon_feed);
            }
            return mDynamicLabelModel;
        }

        /**
         * Counts feed beans, not rows; one dynamic spans several models.
         */
        private int getDynamicListCount() {
            return mDynamicList.size();
        }

        private ChoiceRecommendUserModel getChoiceRecommendUserModel() {
            // Returns the card only while it is in the adapter, so event handlers never update a
            // card that was removed.
            return choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel) ? choiceRecommendUserModel : null;
        }

        private void updateRecommendUserModel() {
            if (choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel)) {
                notifyModel(choiceRecommendUserModel);
            }
        }

        /**
         * First pages replace all item models with the label plus the new groups; later pages
         * append their groups. The bean list is kept in step either way.
         */
        private void addDynamicList(DynamicGetBean dynamicGetBean, boolean isLoadFirstPage) {
            if (isLoadFirstPage) {
                LogUtils.d("demo", "替换" + dynamicGetBean.dynamics.size() + "条数据到列表中");
                LinkedList<EpoxyModel<?>> modelList = getDynamicModels(dynamicGetBean, true, false);
                mDynamicList.clear();
                // A new ArrayList copy is stored, so later changes to the result's list object do
                // not alter mDynamicList.
                mDynamicList.addAll(new ArrayList<>(dynamicGetBean.dynamics));
                // The label is added only when the page produced models, so an empty first page
                // replaces the list with no rows at all.
                if (!modelList.isEmpty()) {
                    EpoxyModel model = initLabelModel();
                    modelList.addFirst(model);
                }
                replaceItemModels(modelList);
            } else {
                LogUtils.d("demo", "添加" + dynamicGetBean.dynamics.size() + "条数据到列表中");
                LinkedList<EpoxyModel<?>> modelList = getDynamicModels(dynamicGetBean, false, false);
                mDynamicList.addAll(new ArrayList<>(dynamicGetBean.dynamics));
                addItemModels(modelList);
            }
        }

        private void addRecommendDynamicList(DynamicGetBean dynamicGetBean) {
            // Each success replaces the stored recommended beans; the label model is created once
            // and reused.
            mRecommendList.clear();
            mRecommendList.addAll(new ArrayList<>(dynamicGetBean.dynamics));
            if (mRecommendLabelModel == null) {
                mRecommendLabelModel = new DynamicLabelModel(R.string.dynamics_maybe_interesting, R.drawable.icon_face);
            }
            // Uses the outer mDynamicAdapter field, which refers to this adapter for calls made
            // from loadRecommendData.
            mDynamicAdapter.addItemModel(mRecommendLabelModel);
            mDynamicAdapter.addItemModels(getDynamicModels(dynamicGetBean, false, true));
        }

        /**
         * Builds one group per dynamic: an optional ad, a title row, then either an article row or
         * a video or image row plus an optional vote row, and finally an info row. isLoadFirstPage
         * only affects the ad flag; isRecommend only changes the info row's second argument.
         */
        private LinkedList<EpoxyModel<?>> getDynamicModels(DynamicGetBean dynamicGetBean, boolean isLoadFirstPage, boolean isRecommend) {
            LinkedList<EpoxyModel<?>> models = new LinkedList<>();
            // A null or empty dynamics list yields no models, and the ads are not read in that
            // case.
            if (dynamicGetBean.dynamics == null || dynamicGetBean.dynamics.isEmpty()) return models;
            for (int i = 0; i < dynamicGetBean.dynamics.size(); i++) {
                final DynamicBean dynamicBean = dynamicGetBean.dynamics.get(i);
                // Only the first ad whose position equals i is inserted, before that dynamic's
                // title; ads at positions 0 and 2 with three dynamics give ad, group 0, group 1,
                // ad, group 2.
                for (AdsBean adsBean : dynamicGetBean.ads) {
                    if (i == adsBean.position) {
                        // The boolean is true only for the ad at position 0 of a first page.
                        DynamicAdModel adsModel = new DynamicAdModel(adsBean, isLoadFirstPage && adsBean.position == 0, 2) {
                            @Override
                            public void onClickItem(AdsBean adsBean) {
                                // openType 1 opens the in-app web view, 2 runs the redirect URL as
                                // a command through DraviDorCommandHandlers, 3 launches it
                                // externally; other values do nothing.
                                if (adsBean.openType == 1) {
                                    PublicWebViewActivity.launch(getActivity(), adsBean.redirectUrl, "");
                                } else if (adsBean.openType == 2) {
                                    new DraviDorCommandHandlers(getActivity()).executeCommand(adsBean.redirectUrl);
                                } else if (adsBean.openType == 3) {
                                    PublicWebViewActivity.launchExternal(getActivity(), adsBean.redirectUrl);
                                }
                            }
                        };
                        models.add(adsModel);
                        break;
                    }
                }
                DynamicTitleModel titleModel = new DynamicTitleModel(dynamicBean, true) {

                    //如果是文章类型，不显示内容，让ArticleModel显示
                    @Override
                    public boolean isShowContent(DynamicBean dynamicBean) {
                        // Articles return false here, so their text is shown by the ArticleModel
                        // added below rather than by the title row.
                        return dynamicBean.getArticleBean() == null;
                    }

                    @Override
                    public void onClickTopic(MediaBean mediaBean, TopicBean topicBean) {
                        if (topicBean != null) {
                            TopicDetailActivity.launch(getActivity(), topicBean.id);
                            UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 9L);
                        }
                    }

                    @Override
                    public void onClickUserInfo(MediaBean mediaBean, long userId) {
                        setDontShowRecommendUserModel();
                        UserSpaceActivity.launch(getActivity(), userId);
                        UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 1L);
                    }

                    @Override
                    public void onClickContent(MediaBean mediaBean) {
                        setDontShowRecommendUserModel();
                        if (mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                            ShareDetailActivity.launch(getActivity(), mediaBean.getId());
                        } else if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 8L);
                    }

                    @Override
                    public void onClickAttention(MediaBean mediaBean) {
                        // Visitors are stopped before either call; the avatar check applies only
                        // to follow. The listeners only show errors, so the list itself is not
                        // changed here.
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        if (mediaBean.isSpecialAttention() || mediaBean.isAttention()) {
                            registController(UserController.getInstance().delFriend(getLoginAccount(), mediaBean.getUser(), new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                        } else {
                            if (InterceptUtils.interceptAvatar()) {
                                return;
                            }
                            registController(UserController.getInstance().addFriend(getLoginAccount(), mediaBean.getUser(), mediaBean.getPet(), new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                            UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 3L);
                        }
                    }
                };
                models.add(titleModel);

                // Article dynamics get a single ArticleModel and no media or vote rows; all other
                // dynamics get a video or image row if they have one, then an optional vote row.
                if (dynamicBean.getArticleBean() != null) {
                    ArticleModel articleModel = new ArticleModel(dynamicBean, ArticleModel.getLayoutId(false)) {
                        @Override
                        public void onClickContent(DynamicBean dynamicBean) {
                            MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                        }

                        @Override
                        public boolean onClickLike(DynamicBean dynamicBean) {
                            // An already liked article returns true without unliking; otherwise
                            // the result of clickLike is returned, which is false when the visitor
                            // or avatar check stops it.
                            if (!dynamicBean.isLiked()) {
                                return clickLike(dynamicBean);
                            }
                            return true;
                        }

                    };
                    models.add(articleModel);
                } else {
                    if (dynamicBean.isVideo()) {
                        DynamicSampleVideoModel videoModel = new DynamicSampleVideoModel(getActivity(), dynamicBean,
                                false, DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {

                            @Override
                            public void onClickContent(MediaBean mediaBean) {
                                setDontShowRecommendUserModel();
                                if (mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                    ShareDetailActivity.launch(getActivity(), mediaBean.getId());
                                } else if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                    MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                                }
                                UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 8L);
                            }

                            @Override
                            public boolean onClickLike(MediaBean mediaBean) {
                                if (!mediaBean.isLiked()) {
                                    return clickLike(mediaBean);
                                }
                                return true;
                            }
                        };
                        models.add(videoModel);
                    } else if (dynamicBean.isImage()) {
                        DynamicMultiImageModel multiImageModel = new DynamicMultiImageModel(dynamicBean,
                                DynamicMultiImageModel.getDynamicListLayoutId(dynamicBean.getImageCount())) {
                            @Override
                            public void onClickImage(MediaBean mediaBean, int index) {
                                if (mediaBean.isImage() && mediaBean.hasImage()) {
                                    ShowImagesActivity.launchToPositionWithWatermark(getActivity(), mediaBean.getImageUrls(), index, mediaBean.getUser().nickName);
                                    UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 12L);
                                }
                            }

                            @Override
                            public void onClickContent(MediaBean mediaBean) {
                                setDontShowRecommendUserModel();
                                if (mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                    ShareDetailActivity.launch(getActivity(), mediaBean.getId());
                                } else if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                    MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                                }
                                UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 8L);
                            }

                            @Override
                            public boolean onClickLike(MediaBean mediaBean) {
                                // Reads and likes the captured dynamicBean of this group rather
                                // than the callback argument; already liked returns true without a
                                // request.
                                if (!dynamicBean.isLiked()) {
                                    return clickLike(dynamicBean);
                                }
                                return true;
                            }
                        };
                        models.add(multiImageModel);
                    }
                    // 添加投票Model
                    if (dynamicBean.getMomentPostBean().getSelectedToolBean() != null) {
                        PostVoteModel postVoteModel = new PostVoteModel(dynamicBean.getMomentPostBean()) {
                            @Override
                            public void onClickContent(int toolRelateType, long targetId) {
                                // Only tool relation type 1 is handled: it records a statistic and
                                // opens the topic with that target id.
                                if (toolRelateType == 1) {
                                    UmengStatistics.addStatisticEvent(UmengStatistics.TOPIC_TOOL_VOTE_CLICK_DETAIL_DYNAMIC, targetId);
                                    TopicDetailActivity.launch(getActivity(), targetId);
                                }
                            }
                        };
                        models.add(postVoteModel);
                    }
                }

                // The info row closes every group; its second argument is 2 for recommended
                // dynamics and 1 for the feed.
                DynamicInfoModel infoModel = new DynamicInfoModel(dynamicBean, isRecommend ? 2 : 1, true) {
                    @Override
                    public void onClickSource(MediaBean mediaBean) {
                        DynamicBean dynamicBean = (DynamicBean) mediaBean;
                        // Source clicks act only for moment posts, opening the source id of the
                        // moment post.
                        if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsDetailActivity.launch(getActivity(), dynamicBean.getMomentPostBean().getSourceId());
                            UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 13L);
                        }
                    }

                    @Override
                    public void onClickLike(MediaBean mediaBean) {
                        // Unlike the article and media rows, the info row's like toggles both
                        // ways, since clickLike unlikes a liked bean.
                        clickLike(mediaBean);
                    }

                    @Override
                    public void onClickComment(MediaBean mediaBean) {
                        // Visitors and accounts stopped by the avatar check cannot open the
                        // comment position.
                        if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        if (mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                            ShareDetailActivity.launchToCommentPosition(getActivity(), mediaBean.getId());
                        } else if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsPostDetailActivity.launchToCommentPosition(getActivity(), mediaBean.getId());
                        }
                        setDontShowRecommendUserModel();
                        UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 6L);
                    }

                    @Override
                    public void onClickContent(MediaBean mediaBean) {
                        setDontShowRecommendUserModel();
                        if (mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                            ShareDetailActivity.launch(getActivity(), mediaBean.getId());
                        } else if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 8L);
                    }

                    @Override
                    public void onClickDelete(MediaBean mediaBean) {
                        showDeleteDialog((DynamicBean) mediaBean);
                    }
                };
                models.add(infoModel);
            }
            return models;
        }

        /**
         * Applies fresh recommended users to the card only while it is in the list; otherwise the
         * data is not applied.
         */
        private void refreshRecommendUsers(AttentionsBean attentionsBean) {
            if (choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel)) {
                choiceRecommendUserModel.setup(attentionsBean);
                notifyModel(choiceRecommendUserModel);
            }
        }

        /**
         * Creates the card once, then inserts it after the DynamicInfoModel at zero-based index
         * insertPosition when it is not already present; a null bean does nothing.
         */
        private void addRecommendUsers(AttentionsBean attentionsBean, int insertPosition) {
            if (attentionsBean != null) {
                if (choiceRecommendUserModel == null) {
                    choiceRecommendUserModel = new ChoiceRecommendUserModel(attentionsBean) {
                        @Override
                        public void onClickChange() {
                            // Change clicks are ignored while a feed page is loading; otherwise a
                            // refresh request updates the card in place.
                            if (mDynamicPageDataLoader != null && !mDynamicPageDataLoader.isLoadingData()) {
                                getRecommendUserListRequest(false, false, true);
                            }
                        }

                        @Override
                        public void onClickUser(AttentionBean attentionBean) {
                            UserSpaceActivity.launch(getActivity(), attentionBean.user.uid, attentionBean.user);
                        }

                        @Override
                        public void onClickAttention(AttentionBean attentionBean) {
                            if (InterceptUtils.interceptVistor()) {
                                return;
                            }

                            // Same rule as the title row: followed or specially followed users are
                            // unfollowed, others are followed after the avatar check, and only
                            // errors are reported.
                            if (attentionBean.user.isSpecialAttention() || attentionBean.user.isAttentionOrFriend()) {
                                registController(UserController.getInstance().delFriend(getLoginAccount(), attentionBean.user, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                }));
                            } else {
                                if (InterceptUtils.interceptAvatar()) {
                                    return;
                                }
                                registController(UserController.getInstance().addFriend(getLoginAccount(), attentionBean.user, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                }));
                            }
                        }
                    };
                }

                // Every DynamicInfoModel becomes the candidate until its index matches. With 3
                // info rows and insertPosition 4 the counter never reaches 4, so the card goes
                // after the third row.
                if (!hasModel(choiceRecommendUserModel)) {
                    EpoxyModel<?> beforeModel = null;
                    int infoCount = 0;
                    List<EpoxyModel<?>> itemModels = getItemModels();
                    for (int i = 0; i < itemModels.size(); i++) {
                        if (itemModels.get(i) instanceof DynamicInfoModel) {
                            beforeModel = itemModels.get(i);
                            if (insertPosition == infoCount++) {
                                break;
                            }
                        }
                    }
                    // With no info rows at all, nothing is inserted.
                    if (beforeModel != null) {
                        mDynamicAdapter.insertItemModelAfter(choiceRecommendUserModel, beforeModel);
                    }
                }
            }
        }

        /**
         * Keeps the card object so it can be re-inserted later without being rebuilt.
         */
        private void removeRecommendModel() {
            if (choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel)) {
                removeModel(choiceRecommendUserModel);
            }
        }

        private void stopRotateView() {
            if (choiceRecommendUserModel != null) {
                choiceRecommendUserModel.stopRotateView();
            }
        }

        /**
         * Updates and notifies only the first entry with the uid; the card is notified even when
         * it is not in the list.
         */
        private void updateRecommendModelAttentionStatus(long uid, boolean isAttention) {
            if (choiceRecommendUserModel != null) {
                AttentionsBean attentionsBean = choiceRecommendUserModel.getData();
                if (attentionsBean != null && attentionsBean.attentions != null) {
                    for (AttentionBean attentionBean : attentionsBean.attentions) {
                        if (attentionBean.user != null && attentionBean.user.uid == uid) {
                            attentionBean.user.setAttention(isAttention);
                            mDynamicAdapter.notifyModel(choiceRecommendUserModel);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Same as the attention update but for the special-attention flag, again stopping at the
         * first matching uid.
         */
        private void updateRecommendModelSpecialAttentionStatus(long uid, boolean isSpecialAttention) {
            if (choiceRecommendUserModel != null) {
                AttentionsBean attentionsBean = choiceRecommendUserModel.getData();
                if (attentionsBean != null && attentionsBean.attentions != null) {
                    for (AttentionBean attentionBean : attentionsBean.attentions) {
                        if (attentionBean.user != null && attentionBean.user.uid == uid) {
                            attentionBean.user.setSpecialAttention(isSpecialAttention);
                            mDynamicAdapter.notifyModel(choiceRecommendUserModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getTitle() {
        // Title used by the enclosing tabbed screen through ITitleFragment.
        return PetStringUtil.getString(R.string.dynamics);
    }

    /**
     * Shows a two-button confirmation and, from its callback, sends the delete request for the
     * dynamic's type. Nothing is shown for a null bean or a detached fragment.
     */
    public void showDeleteDialog(final DynamicBean dynamicBean) {
        if (dynamicBean != null && getActivity() != null) {
            getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1225),
                    PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Non-moment dynamics go to the share delete; moment posts go to the
                            // moment delete with their topics. Both listeners only toast errors.
                            if (dynamicBean.getDynamicType() != DynamicBean.TYPE_MOMMENT) {
                                DynamicController.getInstance().deleteShareDynamic(getLoginAccount(), dynamicBean.getId(), new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        super.onError(controller, error);
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                });
                            } else {
                                if (dynamicBean.getDynamicType() != DynamicBean.TYPE_DYNAMIC) {
                                    DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), dynamicBean.getId(), dynamicBean.getMomentPostBean().topics, new Listener<Boolean>() {
                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            super.onError(controller, error);
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    });
                                }
                            }
                        }
                    }, null);
        }
    }

    /**
     * Maps a bean to a statistics event id: shares get one id, moment posts get an article or
     * non-article id depending on getArticleBean, and any other type gives 0.
     */
    private int getStasticEventId(MediaBean mediaBean) {
        return mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC
                ? UmengStatistics.DYNAMIC_LIST_SHARE_RECOMMEND : mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT
                ? mediaBean.getArticleBean() == null ? UmengStatistics.DYNAMIC_LIST_MOMENTS_POST_RECOMMEND : UmengStatistics.DYNAMIC_LIST_MOMENTS_ARTICLE_RECOMMEND : 0;
    }

    /**
     * Sends like or unlike based on the bean's current liked flag and returns true; returns false
     * when the visitor or avatar check stops it. The request has no listener, so the bean's flag
     * and counts are not changed here.
     */
    private boolean clickLike(MediaBean mediaBean) {
        if (InterceptUtils.interceptVistor()) {
            return false;
        }
        if (InterceptUtils.interceptAvatar()) {
            return false;
        }
        setDontShowRecommendUserModel();
        // A second tap cancels the previous like request, so only the latest toggle is
        // outstanding.
        cancelController(mLastLikeController);
        if (mediaBean.isLiked()) {
            registController(mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(), mediaBean.getId(), mediaBean.getDynamicType(), null));
        } else {
            registController(mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(), mediaBean.getId(), mediaBean.getDynamicType(), null));
        }
        //fav stastic
        UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 4L);
        return true;
    }

    /**
     * One-way switch; nothing in this class sets isShowRecommendUserModel back to true.
     */
    private void setDontShowRecommendUserModel() {
        isShowRecommendUserModel = false;
    }

}
