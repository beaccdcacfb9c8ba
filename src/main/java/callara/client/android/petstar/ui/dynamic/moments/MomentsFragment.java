/*
 * Drives the moments feed page: a header of banner ads and the user's circles sits above a list of
 * recommended posts built as Epoxy models, with position ads placed between posts. Loading is a
 * three-stage chain: loadAdvertsData stores ads in mAdBeans, loadCircleData builds the header from
 * those ads, and getRecommendPostsList replaces the post models. Each stage starts the next on
 * both completion and error, so one failing request never stops the rest. The inner MomentAdapter
 * owns every model, and EventBus subscribers patch single models when likes, reviews, edits,
 * deletions or profiles change.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.AdsBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentMineBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PositionAdsBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicInfoChangeEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.OtherUserInfoChangeEvent;
import callara.client.android.library.http.bean.GetMomentListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentAdModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentHeadModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostInfoModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostTitleModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.RefreshModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.main.MainActivity;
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
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.DynamicRefreshAnimView;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page shown inside DynamicMainFragment through ITitleFragment, which takes its tab text from
 * getTitle. Lifecycle work runs in the onSafe callbacks that PetstarFragment provides.
 */
public class MomentsFragment extends PetstarFragment implements DynamicMainFragment.ITitleFragment {
    private MomentAdapter mMomentAdapter;
    private PullToRefreshView mPullToRefreshView;
    private FixedRecyclerView mRecyclerView;
    /**
     * Set only by the pull-to-refresh listener and read by the post request's onNext to decide
     * whether to count new posts and show the refresh tip. Both outcomes of the post request set
     * it back to false.
     */
    private boolean isPullRefresh = false;
    //刷新的动画
    private DynamicRefreshAnimView mDynamicRefreshAnimView;

    /**
     * Only one like or unlike request runs at a time: clickLike cancels this controller before it
     * stores the next one.
     */
    private Controller mLastLikeController;
    /**
     * Built in initView right after the adapter is attached. The scroll listener and the post-load
     * runnable call it only when EpoxyAutoPlayCalculator.canAutoPlay() allows it.
     */
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;

    /**
     * Stays null until the first circles result reaches setupHeadModel, which creates it once and
     * then reuses it. This is why the visibility and event handlers check it before use.
     */
    private MomentHeadModel mHeadModel;

    /**
     * Raised by CheckDataEvent and cleared in onSafeCheckData whenever the page is visible,
     * whether or not a load actually started.
     */
    private boolean isNeedForceRefreshData;
    /**
     * True from the start of the post request until its onComplete or onError. While it is true,
     * onSafeCheckData will not start a second load for an empty list.
     */
    private boolean isLoadingData;

    /**
     * Holds the ads from the latest ads result, whether from cache or network. It is handed to the
     * header when circles arrive. It keeps its old value, which may be null, when the ads request
     * fails.
     */
    private List<AdBean> mAdBeans;

    /**
     * Holds one controller per stage of the load chain. Each loader cancels its own stage before
     * starting it again, and onSafeRelease cancels all three.
     */
    private Controller mGetAdsDataController;
    private Controller mGetCircleListController;
    private Controller mGetPostsListController;

    public static MomentsFragment newInstance() {
        return new MomentsFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The skin module's record flag is raised before inflation here and lowered in
        // onSafeViewCreated only after createSkinView has received the view. Reordering these
        // calls would move the inflated views outside that window.
        if(((MainActivity)getActivity()).getSkinModule() != null) {
            ((MainActivity)getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        return inflater.inflate(R.layout.fragment_moments, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if(((MainActivity)getActivity()).getSkinModule() != null) {
            ((MainActivity)getActivity()).getSkinModule().createSkinView(view);
            ((MainActivity)getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        initView(view);
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        // On becoming visible, the page asks the base class for a data check. The load decision
        // itself is made in onSafeCheckData.
        if (isVisibleToUser) {
            checkData();
            if (mHeadModel != null) {
                LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "common");
                // The guide tip shows while the stored flag is false. onClickMore stores true, so
                // the tip is hidden on the next visible pass after the user opens the circle list
                // once.
                boolean isShowGudeTip = localPreferencesHelper.getBoolean("isShowMonentFragmentGuideTip");
                mHeadModel.setGuideTipView(!isShowGudeTip);
            }
        } else {
            // When the page is hidden, every auto-played video is deactivated.
            stopPlayVideo();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here pairs with the unregister call in onSafeRelease. The subscriber
        // methods at the end of the class only receive events between these two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (isVisibleToUser()) {
            // A load starts when a refresh is forced, or when the list is empty and no post load
            // is running. isNeedCache is true only for an empty list. Example: on the first visit
            // hasModels() is false, so loadAdvertsData(true) shows the loading view and accepts
            // cached results. A CheckDataEvent that arrives while posts are shown leads to
            // loadAdvertsData(false).
            if (mMomentAdapter != null && (isNeedForceRefreshData || (isVisibleToUser() && !isLoadingData && !mMomentAdapter.hasModels()))) {
                loadAdvertsData(!mMomentAdapter.hasModels());
            }
            // The force flag is cleared even when the adapter is still null and no load ran.
            isNeedForceRefreshData = false;
        }
    }

    /**
     * Scrolls to the top, then puts the pull view into its refreshing state. The refresh tip
     * model's click calls this method.
     */
    public void refreshData() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
        if (mPullToRefreshView != null) {
            mPullToRefreshView.setRefreshing();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels every outstanding request before unregistering, so no listener callbacks touch
        // released views.
        cancelController(mLastLikeController);
        cancelController(mGetAdsDataController);
        cancelController(mGetCircleListController);
        cancelController(mGetPostsListController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initView(View view) {
        mRecyclerView = (FixedRecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        // When scrolling stops, models that need a payload are rebound and the auto-play
        // calculator picks a video. While scrolling, the calculator is only told that movement is
        // happening.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mMomentAdapter != null) {
                        mMomentAdapter.payLoadDisplayModel();
                    }
                    if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                        mAutoPlayCalculator.idle();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.scrolling();
                }
            }
        });
        // The adapter must be attached before the auto-play calculator is built over the same
        // RecyclerView.
        mMomentAdapter = new MomentAdapter();
        mRecyclerView.setAdapter(mMomentAdapter);
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh loads without cache and without the loading placeholder, keeping
                // the current posts on screen. The flag set here makes the post result compute the
                // new-post tip.
                isPullRefresh = true;
                loadAdvertsData(false);
                UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_PULL_TO_REFRESH);
            }
        });
        mDynamicRefreshAnimView = (DynamicRefreshAnimView) view.findViewById(R.id.refresh_anim_View);
    }

    /**
     * 加载广告数据
     */
    private void loadAdvertsData(final boolean isNeedCache) {
        // Cancelling the previous ads request means a new call restarts the whole chain from its
        // first stage, and an older chain cannot continue.
        cancelController(mGetAdsDataController);
        registController(mGetAdsDataController = BusinessControllers.getInstance().getAdverts(
                getLoginAccount(), isNeedCache, false, 12, new Listener<AdListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // The loading placeholder appears only on cache-enabled loads, which
                        // happen when the list is empty. Pull refreshes and retries leave the
                        // existing content in place.
                        if (isNeedCache) {
                            mMomentAdapter.setupLoading();
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, AdListBean result) {
                        if (getActivity() != null) {
                            // A cached result may be followed by a network result, which
                            // overwrites mAdBeans. The getActivity() checks here and below skip
                            // any callback that arrives after the fragment has detached.
                            mAdBeans = result.ads;
                        }
                    }

                    @Override
                    public void onNext(Controller controller, AdListBean result) {
                        if (getActivity() != null) {
                            mAdBeans = result.ads;
                        }
                    }
                    @Override
                    public void onComplete(Controller controller) {
                        if (getActivity() != null) {
                            // The circles stage starts on success and also on error (below), so
                            // ads failing only leaves mAdBeans at its previous value.
                            loadCircleData(isNeedCache);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        if (getActivity() != null) {
                            loadCircleData(isNeedCache);
                        }
                    }
                }));
    }

    /**
     * 加载圈子数据
     */
    private void loadCircleData(final boolean isNeedCache) {
        cancelController(mGetCircleListController);
        registController(mGetCircleListController = MomentsController.getInstance().getMomentsHomePageList(getLoginAccount(),
                isNeedCache, new Listener<MomentsMainCirclesBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, MomentsMainCirclesBean result) {
                        if (getActivity() != null) {
                            // Cached circles build the header right away. The loading placeholder
                            // is then shown again so the empty area under the header keeps its
                            // spinner until posts arrive.
                            mMomentAdapter.setupHeadModel(mAdBeans, result);
                            mMomentAdapter.setupLoading();
                        }
                    }

                    @Override
                    public void onNext(Controller controller, MomentsMainCirclesBean result) {
                        if (getActivity() != null) {
                            // A network result refreshes the header with the same ads list,
                            // reusing the existing header model.
                            mMomentAdapter.setupHeadModel(mAdBeans, result);
                        }
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        if (getActivity() != null) {
                            // The post stage starts whether or not the circles request succeeded.
                            getRecommendPostsList(isNeedCache);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        if (getActivity() != null) {
                            getRecommendPostsList(isNeedCache);
                        }
                    }
                }));
    }

    /**
     * 加载帖子数据
     */
    private void getRecommendPostsList(final boolean isNeedCache) {
        cancelController(mGetPostsListController);
        registController(mGetPostsListController = MomentsController.getInstance().getChoiceMomentsPostsList(getLoginAccount(), isNeedCache,
                new Listener<GetMomentListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        if (getActivity() != null) {
                            // From here until onComplete or onError, onSafeCheckData will not
                            // start another load for an empty list.
                            isLoadingData = true;
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, GetMomentListBean result) {
                        super.onCacheComplete(controller, result);
                        // Null or empty post lists are ignored, so the posts already shown remain.
                        // Cached results never add the refresh tip.
                        if (getActivity() != null && result != null && result.posts != null && !result.posts.isEmpty()) {
                            mMomentAdapter.setPostModel(result, false);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetMomentListBean result) {
                        super.onNext(controller, result);
                        if (getActivity() != null && result != null && result.posts != null && !result.posts.isEmpty()) {
                            // The refresh tip and count animation are computed only when this
                            // network result follows a pull refresh.
                            mMomentAdapter.setPostModel(result, isPullRefresh);
                        }
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        super.onComplete(controller);
                        if (getActivity() != null) {
                            isPullRefresh = false;
                            isLoadingData = false;
                            mPullToRefreshView.setRefreshComplete();
                            // The footer shows the already-read text because this feed loads a
                            // single page.
                            mMomentAdapter.setupLoadEnd(PetStringUtil.getString(R.string.moment_data_already_read_tip));
                            // The payload pass and the auto-play pick are delayed by 300 ms so
                            // they run after the adapter changes made above have been posted to
                            // the list.
                            mRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mMomentAdapter.payLoadDisplayModel();
                                    if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                                        mAutoPlayCalculator.idle();
                                    }
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        if (getActivity() != null) {
                            isPullRefresh = false;
                            isLoadingData = false;
                            mPullToRefreshView.setRefreshFail();
                            // With no post models on screen, the failure placeholder fills the
                            // list, using the server detail or the two generic strings, and its
                            // retry click reloads. If posts are already shown, they stay and the
                            // detail appears only as a toast.
                            if (!mMomentAdapter.hasItemModel()) {
                                if (!StringUtils.isEmpty(error.getDetail())) {
                                    mMomentAdapter.setupLoadFailure(error.getDetail());
                                } else {
                                    mMomentAdapter.setupLoadFailure(PetStringUtil.getString(R.string.load_fail),
                                            PetStringUtil.getString(R.string.pet_text_548));
                                }
                            } else {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }
                    }
                }));
    }

    private void showUpdateCountView(int addCount) {
        // The animation runs only for a positive count, so a refresh that brings no new posts
        // shows nothing.
        if (addCount > 0) {
            mDynamicRefreshAnimView.start(addCount);
        }
    }

    /**
     * Chooses the statistics event id: the article id when the bean carries an article, the post
     * id otherwise, and 0 for a null bean.
     */
    private int getStasticEventId(MediaBean mediaBean) {
        if(mediaBean != null) {
            return mediaBean.getArticleBean() == null ?
                    UmengStatistics.MOMENT_HOMEPAGE_POST :
                    UmengStatistics.MOMENT_HOMEPAGE_ARTICLE;
        }
        return 0;
    }

    /**
     * Returns true once a request is sent, and false for a null bean or when the visitor or avatar
     * check intercepts the click. The request toggles the current state: liked beans are unliked,
     * and others are liked. This method changes no bean or model. Displayed counts change only in
     * updateInfoModelLikeState when a DynamicLikeChangeEvent arrives.
     */
    private boolean clickLike(final MediaBean mediaBean) {
        if (mediaBean != null && !InterceptUtils.interceptVistor() && !InterceptUtils.interceptAvatar()) {
            cancelController(mLastLikeController);
            if (mediaBean.isLiked()) {
                registController(mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(),
                        mediaBean.getId(), mediaBean.getDynamicType(), null));
            } else {
                registController(mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(),
                        mediaBean.getId(), mediaBean.getDynamicType(), null));
            }
            UmengStatistics.addStatisticEvent(getStasticEventId(mediaBean), 4L);
            return true;
        }
        return false;
    }

    /**
     * Epoxy adapter holding the header model, the item models for posts, ads and the refresh tip,
     * and the loading and footer models passed to its parent. postBeans mirrors the post list last
     * given to setPostModel.
     */
    private class MomentAdapter extends YCEpoxyAdapter {
        private List<MomentPostBean> postBeans;
        private RefreshModel mRefreshModel;

        private MomentAdapter() {
            super(new LoadingModel() {
                        @Override
                        public void onClickLoadFailItem() {
                            // Retrying from the failure placeholder restarts the chain without
                            // cache.
                            loadAdvertsData(false);
                        }
                    },
                    new LoadMoreModel());
            postBeans = new ArrayList<>();
        }

        private void setupHeadModel(List<AdBean> adListBean, MomentsMainCirclesBean momentsMainCirclesBean) {
            // After the first call the header model is updated in place and rebound. On the first
            // call it is created with its click handlers, added as the header, and then filled.
            if (hasHeaderModel() && mHeadModel != null) {
                mHeadModel.setup(adListBean, momentsMainCirclesBean);
                notifyModel(mHeadModel);
            } else {
                mHeadModel = new MomentHeadModel() {
                    @Override
                    public void onClickAdView(AdBean adBean) {
                        // Visitors are stopped by interceptVistor. For other users, two statistics
                        // events are recorded, then the banner opens by openType: 1 opens the
                        // in-app web view with the banner content, 2 runs the redirect as a
                        // command, and 3 opens it externally. Any other openType is only recorded.
                        if (adBean != null && !InterceptUtils.interceptVistor()) {
                            Map<String, Object> params = new ArrayMap<>();
                            params.put("place", adBean.placeType);
                            params.put("bannerId", adBean.id);
                            StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params));

                            Map<String, Object> umengParams = new ArrayMap<>();
                            umengParams.put("bannerId", String.valueOf(adBean.id));
                            umengParams.put("openType", String.valueOf(adBean.openType));
                            StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(UmengStatistics.MOMENTS_BANNER, umengParams));
                            if(adBean.openType == 1){
                                PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                            }else if(adBean.openType == 2){
                                new DraviDorCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                            }else if(adBean.openType == 3){
                                PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(MomentMineBean bean) {
                        // The circle opens by circleType: 1 opens the circle detail, 2 adopt, 3
                        // mate, and 4 the magazine list. Other types do nothing.
                        if(bean != null && bean.circle != null) {
                            if (bean.circle.circleType == 1){
                                MomentsDetailActivity.launch(getActivity(), bean.circle.id);
                            }else if (bean.circle.circleType == 2){
                                AdoptPetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ADOPT_DETAIL);
                            }else if (bean.circle.circleType == 3){
                                MatePetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_MATE_DETAIL);
                            }else if (bean.circle.circleType == 4){
                                MagazineListActivity.launch(getActivity());
                            }
                        }
                    }

                    @Override
                    public void onClickMore() {
                        MomentsListActivity.launch(getActivity());
                        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_MY_MORE);
                        // Opening the full circle list stores the guide flag, so
                        // onSafeVisibilityChanged hides the tip afterwards.
                        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "common");
                        boolean isShowGudeTip = localPreferencesHelper.getBoolean("isShowMonentFragmentGuideTip");
                        if (!isShowGudeTip) {
                            localPreferencesHelper.saveOrUpdate("isShowMonentFragmentGuideTip", true);
                        }
                    }
                };
                addHeaderModel(mHeadModel);
                mHeadModel.setup(adListBean, momentsMainCirclesBean);
            }
        }

        private void setPostModel(GetMomentListBean result, boolean isAddRefreshTip) {
            // oldModels is read before clearAllItemModel so new posts can be compared against what
            // was shown. The item models are then fully replaced, and postBeans is rebuilt from
            // the result because clearAllItemModel empties it.
            List<EpoxyModel<?>> oldModels = getItemModels();
            List<EpoxyModel<?>> newModels = getPostModels(result.posts);

            clearAllItemModel();
            addItemModels(newModels);

            postBeans = new ArrayList<>(result.posts);

            // New posts are counted by walking the new title models in order, skipping top and
            // inserted posts. The walk stops at the first post that already existed, and the tip
            // goes before that post. Example: old A, B, C and new X (top), D, E, A, B give a count
            // of 2 for D and E, and the tip sits before A's title.
            if (isAddRefreshTip) {
                EpoxyModel<?> refreshModelBeforeModel = null;
                int newMomentsPostCount = 0;
                for (int i = 0; i < newModels.size(); i++) {
                    EpoxyModel<?> newModel = newModels.get(i);
                    if (newModel instanceof MomentPostTitleModel) {
                        MomentPostTitleModel newMomentPostTitleModel = (MomentPostTitleModel) newModel;
                        // 置顶或插入的帖子不参与新帖计数
                        if (newMomentPostTitleModel.getData().getInsertPosition() <= 0 &&
                                !newMomentPostTitleModel.getData().isTop()) {
                            boolean isFound = false;
                            for (EpoxyModel<?> oldModel : oldModels) {
                                if (oldModel instanceof MomentPostTitleModel) {
                                    MomentPostTitleModel oldMomentPostTitleModel = (MomentPostTitleModel) oldModel;
                                    // Posts are matched by id only, so an edited post that was
                                    // already shown still counts as old.
                                    if (oldMomentPostTitleModel.getData().getId() == newMomentPostTitleModel.getData().getId()) {
                                        isFound = true;
                                        refreshModelBeforeModel = newModel;
                                        break;
                                    }
                                }
                            }

                            if (!isFound) {
                                newMomentsPostCount++;
                            }
                        }
                    }

                    // Stops at the first known post, so newer posts further down the list are not
                    // counted.
                    if (refreshModelBeforeModel != null) {
                        break;
                    }
                }

                // A single RefreshModel is created and reused. On later refreshes it is removed
                // first and reinserted only when there are new posts before a known one. If every
                // post is new, no known post exists, so no tip is inserted, but the count
                // animation still runs.
                if (mRefreshModel == null) {
                    mRefreshModel = new RefreshModel() {
                        @Override
                        public void onClickItem() {
                            refreshData();
                        }
                    };

                    if (refreshModelBeforeModel != null && newMomentsPostCount > 0) {
                        insertItemModelBefore(mRefreshModel, refreshModelBeforeModel);
                    }
                } else {
                    removeModel(mRefreshModel);
                    if (refreshModelBeforeModel != null && newMomentsPostCount > 0) {
                        insertItemModelBefore(mRefreshModel, refreshModelBeforeModel);
                    }
                }
                showUpdateCountView(newMomentsPostCount);
            }
            // Ads are placed after the tip, and labels are recalculated last so they reflect the
            // final order.
            addAdsModel(result);
            showFirstItemLabel();
        }

        private void showFirstItemLabel() {
            // Only the first title model in list order gets its label turned on. Every other title
            // model is turned off and rebound, which clears labels left over from earlier lists.
            boolean isShowLabel = false;
            List<EpoxyModel<?>> itemModels = getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model instanceof MomentPostTitleModel) {
                    if (!isShowLabel) {
                        isShowLabel = true;
                        ((MomentPostTitleModel) model).setupShowLabel(true);
                        notifyModel(model);
                    } else {
                        ((MomentPostTitleModel) model).setupShowLabel(false);
                        notifyModel(model);
                    }
                }
            }
        }

        private void addAdsModel(GetMomentListBean result) {
            if (result != null && result.positionAds != null && !result.positionAds.isEmpty()) {
                for (PositionAdsBean positionAdBean : result.positionAds) {
                    // The server position counts from 1, so position 1 becomes index 0, meaning
                    // after the first post. styleType 2 uses only the first ad item, and 3 passes
                    // the whole list. Other styles are skipped. position == 0 tells the model it
                    // sits after the first post.
                    int position = positionAdBean.position - 1;
                    if (positionAdBean.styleType == 2) {
                        MomentAdModel adsModel = new MomentAdModel(positionAdBean.adItems.get(0), position == 0) {
                            @Override
                            public void onClickItem(AdsBean adsBean) {
                                // openType 1 opens the in-app web view with an empty title, 2 runs
                                // a command, and 3 opens the link externally. The click is
                                // recorded for every type.
                                if (adsBean.openType == 1) {
                                    PublicWebViewActivity.launch(getActivity(), adsBean.redirectUrl, "");
                                } else if (adsBean.openType == 2) {
                                    new DraviDorCommandHandlers(getActivity()).executeCommand(adsBean.redirectUrl);
                                } else if (adsBean.openType == 3) {
                                    PublicWebViewActivity.launchExternal(getActivity(), adsBean.redirectUrl);
                                }
                                UmengStatistics.addStatisticEvent(UmengStatistics.TEXT_BANNER, 2L, adsBean.id);
                            }
                        };
                        addAdModelToPosition(adsModel, position);
                    } else if (positionAdBean.styleType == 3) {
                        MomentAdModel adsModel = new MomentAdModel(positionAdBean.adItems, position == 0) {
                            @Override
                            public void onClickItem(AdsBean adsBean) {
                                if (adsBean.openType == 1) {
                                    PublicWebViewActivity.launch(getActivity(), adsBean.redirectUrl, "");
                                } else if (adsBean.openType == 2) {
                                    new DraviDorCommandHandlers(getActivity()).executeCommand(adsBean.redirectUrl);
                                } else if (adsBean.openType == 3) {
                                    PublicWebViewActivity.launchExternal(getActivity(), adsBean.redirectUrl);
                                }
                                UmengStatistics.addStatisticEvent(UmengStatistics.TEXT_BANNER, 2L, adsBean.id);
                            }
                        };
                        addAdModelToPosition(adsModel, position);
                    }
                }
            }
        }

        private void addAdModelToPosition(EpoxyModel<?> model, int position) {
            // Counts MomentPostInfoModel rows, the last row of each post, and inserts after the
            // one at the given zero-based index. Example: index 2 lands after the third post's
            // info row. A negative index, or an index at or beyond the post count, inserts
            // nothing. Ad models are not info rows, so earlier ads never shift the count.
            int j = 0;
            List<EpoxyModel<?>> itemModels = getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                if (itemModels.get(i) instanceof MomentPostInfoModel) {
                    if (position == j) {
                        insertItemModelAfter(model, itemModels.get(i));
                        return;
                    }
                    ++j;
                }
            }
        }

        private List<EpoxyModel<?>> getPostModels(List<MomentPostBean> posts) {
            // Each post becomes a title model, then an article, video or multi-image model (or
            // none if it matches none of them), then an optional vote model, and finally an info
            // model. Example: an image post with a vote gives four models.
            List<EpoxyModel<?>> models = new ArrayList<>();
            for (int i = 0; i < posts.size(); i++) {
                final MomentPostBean momentPostBean = posts.get(i);
                models.add(new MomentPostTitleModel(momentPostBean) {

                    @Override
                    public void onClickUser() {
                        if (momentPostBean.user != null) {
                            UserSpaceActivity.launch(getActivity(), momentPostBean.user.uid, momentPostBean.user);
                            // Both user and topic clicks record an event under the article or post
                            // id chosen by getStasticEventId.
                            UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 1L);
                        }
                    }

                    @Override
                    public void onClickTopicLink(TopicBean topicLinkBean) {
                        if (topicLinkBean != null) {
                            TopicDetailActivity.launch(getActivity(), topicLinkBean.id);
                            UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 9L);
                        }
                    }


                    @Override
                    public void onClickContent(MomentPostBean momentPostBean) {
                        if (momentPostBean != null) {
                            // Posts that carry an openType of 1, 2 or 3 open their redirect in the
                            // web view, as a command, or externally. All other posts open the post
                            // detail.
                            if(momentPostBean.getOpenType() == 1) {
                                PublicWebViewActivity.launch(getActivity(), momentPostBean.getRedirectUrl(), momentPostBean.getContent());
                            } else if(momentPostBean.getOpenType() == 2) {
                                new DraviDorCommandHandlers(getActivity()).executeCommand(momentPostBean.getRedirectUrl());
                            } else if(momentPostBean.getOpenType() == 3){
                                PublicWebViewActivity.launchExternal(getActivity(), momentPostBean.getRedirectUrl());
                            }else {
                                MomentsPostDetailActivity.launch(getActivity(), momentPostBean.getId());
                            }
                            UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 8L);
                        }
                    }

                    @Override
                    public boolean isSortReplyTime() {
                        return true;
                    }

                    @Override
                    public boolean isShowContent() {
                        // Article posts hide the title's content text, since the ArticleModel
                        // below shows them.
                        return momentPostBean.getArticleBean() == null;
                    }

                    @Override
                    public boolean isShowTime() {
                        return false;
                    }
                });
                if (momentPostBean.getArticleBean() != null) {
                    ArticleModel articleModel = new ArticleModel(momentPostBean, ArticleModel.getLayoutId(false)) {
                        @Override
                        public void onClickContent(DynamicBean dynamicBean) {
                            MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                        }

                        @Override
                        public boolean onClickLike(DynamicBean dynamicBean) {
                            // A post that is already liked returns true without any request, so
                            // article, video and image models can only like and never unlike. Only
                            // the info row's like button toggles.
                            return dynamicBean.isLiked() ? true : clickLike(dynamicBean);
                        }
                    };
                    models.add(articleModel);
                } else if (momentPostBean.isVideo()) {
                    models.add(new DynamicSampleVideoModel(getActivity(), momentPostBean, false, DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {
                        @Override
                        public void onClickContent(MediaBean mediaBean) {
                            // Opens the share detail for plain dynamics and the post detail for
                            // moment posts.
                            if (mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                ShareDetailActivity.launch(getActivity(), mediaBean.getId());
                            } else if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                            }
                            UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 8L);
                        }

                        @Override
                        public boolean onClickLike(MediaBean mediaBean) {
                            return mediaBean.isLiked() ? true: clickLike(mediaBean);
                        }
                    });
                } else if (momentPostBean.isImage() && momentPostBean.hasImage()) {
                    DynamicMultiImageModel multiImageModel =
                            new DynamicMultiImageModel(momentPostBean, DynamicMultiImageModel.getDynamicListLayoutId(momentPostBean.getImageCount())) {
                                @Override
                                public void onClickImage(MediaBean mediaBean, int index) {
                                    // Opens the image viewer at the tapped index, watermarked with
                                    // the author's nickname.
                                    if (mediaBean.isImage() && mediaBean.hasImage()) {
                                        ShowImagesActivity.launchToPositionWithWatermark(getActivity(), mediaBean.getImageUrls(), index, mediaBean.getUser().nickName);
                                        UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 12L);
                                    }
                                }

                                @Override
                                public void onClickContent(MediaBean mediaBean) {
                                    // Only moment-type content responds, using the same openType
                                    // routing as the title.
                                    if(mediaBean != null && mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                        if(mediaBean.getOpenType() == 1) {
                                            PublicWebViewActivity.launch(getActivity(), mediaBean.getRedirectUrl(), mediaBean.getContent());
                                        } else if(mediaBean.getOpenType() == 2) {
                                            new DraviDorCommandHandlers(getActivity()).executeCommand(mediaBean.getRedirectUrl());
                                        } else if(mediaBean.getOpenType() == 3) {
                                            PublicWebViewActivity.launchExternal(getActivity(), mediaBean.getRedirectUrl());
                                        } else {
                                            MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                                        }
                                        UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 8L);
                                    }
                                }

                                @Override
                                public boolean onClickLike(MediaBean mediaBean) {
                                    return mediaBean.isLiked() ? true : clickLike(mediaBean);
                                }
                            };
                    models.add(multiImageModel);
                }
                // The vote model is added only when the post has a selected tool. Only
                // toolRelateType 1 reacts to clicks by opening the topic.
                if (momentPostBean.getSelectedToolBean() != null) {
                    models.add(new PostVoteModel(momentPostBean) {
                        @Override
                        public void onClickContent(int toolRelateType, long targetId) {
                            if(toolRelateType == 1) {
                                TopicDetailActivity.launch(getActivity(), targetId);//跳转到话题详情
                                UmengStatistics.addStatisticEvent(UmengStatistics.TOPIC_TOOL_VOTE_CLICK_DETAIL_MOMENT, targetId);
                            }
                        }
                    });
                }
                models.add(new MomentPostInfoModel(momentPostBean, true, false) {
                    @Override
                    public void onClickContent() {
                        // Posts with openType 1, 2 or 3 do not open the detail from the info row.
                        // Their content click in the title handles navigation instead.
                        if(momentPostBean.getOpenType() != 1 && momentPostBean.getOpenType() != 2 && momentPostBean.getOpenType() != 3) {
                            MomentsPostDetailActivity.launch(getActivity(), momentPostBean.id);
                            UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 8L);
                        }
                    }

                    @Override
                    public void onClickCircle() {
                        UmengStatistics.addStatisticEvent(UmengStatistics.HOT_POST_CLICK_MOMENTS);
                        if(momentPostBean.circle != null) {
                            // Same circleType routing as the header. Here the detail screen also
                            // receives the circle bean.
                            if (momentPostBean.circle.circleType == 1) {
                                MomentsDetailActivity.launch(getActivity(), momentPostBean.circle.id, momentPostBean.circle);
                            } else if (momentPostBean.circle.circleType == 2) {
                                AdoptPetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ADOPT_DETAIL);
                            } else if (momentPostBean.circle.circleType == 3) {
                                MatePetActivity.launch(getActivity());
                                UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_MATE_DETAIL);
                            }else if (momentPostBean.circle.circleType == 4) {
                                MagazineListActivity.launch(getActivity());
                            }
                        }
                    }

                    @Override
                    public void onClickLike() {
                        // Unlike the media models, this button goes straight to clickLike, so it
                        // can both like and unlike.
                        clickLike(momentPostBean);
                    }

                    @Override
                    public void onClickReview() {
                        UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 6L);
                        // The review click is always recorded, but only posts without an openType
                        // of 1, 2 or 3 open the detail at its comments.
                        if(momentPostBean.getOpenType() != 1 && momentPostBean.getOpenType() != 2 && momentPostBean.getOpenType() != 3) {
                            MomentsPostDetailActivity.launchToCommentPosition(getActivity(), momentPostBean.id);
                        }
                    }

                    @Override
                    public void onClickDelete() {
                        UmengStatistics.addStatisticEvent(getStasticEventId(momentPostBean), 10L);
                        showDeletePostDialog(momentPostBean);
                    }

                    @Override
                    public boolean isShowDeleteBtn() {
                        // Always asks for the delete button. The dialog and request follow in
                        // showDeletePostDialog.
                        return true;
                    }

                });
            }
            return models;
        }

        private int getPostsCount() {
            return postBeans.size();
        }

        private List<MomentPostBean> getPosts() {
            // Returns a new list, so callers cannot change postBeans through it.
            return new ArrayList<>(postBeans);
        }

        @Override
        public void clearAllItemModel() {
            // Keeps postBeans in step with the item models. setPostModel relies on this before it
            // assigns the new list.
            super.clearAllItemModel();
            postBeans.clear();
        }

        //局部更新需要 payload 的 model
        private void payLoadDisplayModel() {
            // Rebinds, with an empty payload, every IYCModel that reports needPayload(). It runs
            // when scrolling stops and 300 ms after the post load completes.
            List<EpoxyModel<?>> models = getItemModels();
            for (int i = 0; i < models.size(); i++) {
                EpoxyModel<?> model = models.get(i);
                if (model != null && model instanceof IYCModel && ((IYCModel) model).needPayload()) {
                    this.notifyModel(model, "");
                }
            }
        }

        private void removePost(long deletePostId) {
            List<EpoxyModel<?>> models = getItemModels();
            for (int i = 0; i < models.size(); i++) {
                EpoxyModel<?> model = models.get(i);
                if (model != null && model instanceof IYCModel) {
                    IYCModel<MediaBean> momentModel = (IYCModel<MediaBean>) model;
                    // Every IYCModel whose data id matches is removed, which covers the post's
                    // title, media and info rows. The cast assumes each such model carries a
                    // MediaBean.
                    if (momentModel.getData().getId() == deletePostId) {
                        removeModel(model);
                    }
                }
            }
        }

        //更改帖子的喜欢数据
        private void updateInfoModelLikeState(long postId, boolean like) {
            // Edits the bean of the first matching info row and stops there. A like adds one, and
            // an unlike subtracts one but never goes below zero, so a count of 0 stays 0. The
            // edited bean is also written back through the controller so stored data matches the
            // screen.
            List<EpoxyModel<?>> itemModels = getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model != null && model instanceof MomentPostInfoModel) {
                    MomentPostInfoModel iycModel = (MomentPostInfoModel) model;
                    MomentPostBean momentPostBean = iycModel.getData();
                    if (momentPostBean != null && momentPostBean.id == postId) {
                        if (like) {
                            momentPostBean.isLike = 1;
                            momentPostBean.likeNum++;
                        } else {
                            momentPostBean.isLike = 0;
                            momentPostBean.likeNum = Math.max(0, momentPostBean.likeNum - 1);
                        }
                        notifyModel(model);
                        MomentsController.getInstance().updateChoiceMomentsPost(getLoginAccount(), momentPostBean, null);
                        return;
                    }
                }
            }
        }

        //当帖子信息更新的时候，更新视图
        private void updateInfoModel(MomentPostBean newMomentPostBean) {
            // Replaces only the info row's bean. Title and media rows of the same post keep their
            // old bean.
            List<EpoxyModel<?>> itemModels = getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model != null && model instanceof MomentPostInfoModel) {
                    MomentPostInfoModel iycModel = (MomentPostInfoModel) model;
                    MomentPostBean momentPostBean = iycModel.getData();
                    if (momentPostBean != null && momentPostBean.id == newMomentPostBean.id) {
                        ((MomentPostInfoModel) model).setup(newMomentPostBean);
                        notifyModel(model);
                        return;
                    }
                }
            }
        }

        //当用户的信息更新的时候，更新title视图
        private void updateTitleModel(UserBean newUserBean) {
            // Updates every title row by that user, not just the first, because one author can
            // have several posts in the list.
            List<EpoxyModel<?>> itemModels = getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model != null && model instanceof MomentPostTitleModel) {
                    MomentPostTitleModel iycModel = (MomentPostTitleModel) model;
                    MomentPostBean momentPostBean = iycModel.getData();
                    if (momentPostBean != null && momentPostBean.user != null && momentPostBean.user.uid == newUserBean.uid) {
                        momentPostBean.user = newUserBean;
                        notifyModel(model);
                    }
                }
            }
        }

        //更新帖子的评论数量的改变
        private void updateInfoModelReviewCountState(long postId, boolean isDelete, int count) {
            // Additions always add one and ignore count. Deletions subtract count but never go
            // below zero. Example: reviewCount 3 minus count 5 gives 0. The result is written back
            // through the controller, like likes.
            List<EpoxyModel<?>> itemModels = getItemModels();
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model != null && model instanceof MomentPostInfoModel) {
                    MomentPostInfoModel iycModel = (MomentPostInfoModel) model;
                    MomentPostBean momentPostBean = iycModel.getData();
                    if (momentPostBean != null && momentPostBean.getId() == postId) {
                        if (isDelete) {
                            momentPostBean.reviewCount = Math.max(0, momentPostBean.reviewCount - count);
                        } else {
                            momentPostBean.reviewCount++;
                        }
                        notifyModel(model);
                        MomentsController.getInstance().updateChoiceMomentsPost(getLoginAccount(), momentPostBean, null);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public String getTitle() {
        // Supplies the tab text that ITitleFragment requires.
        return PetStringUtil.getString(R.string.channel);
    }

    public void jumpToListHead() {
        // Scrolls to the top without refreshing, unlike refreshData.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public void stopPlayVideo() {
        if (mAutoPlayCalculator != null) {
            // Safe to call before initView, because the calculator is checked for null.
            mAutoPlayCalculator.deactivateAll();
        }
    }

    public void onSkinChange() {
        // A skin change rebinds every model so the views take the new skin.
        if (mRecyclerView != null && mMomentAdapter != null ){
            mMomentAdapter.notifyDataSetChanged();
        }
    }

    private void showDeletePostDialog(final MomentPostBean model) {
        // The positive button sends the delete request and records it. The list is not changed
        // here; rows are removed only in the DynamicDeleteEvent handler.
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.moment_delete_post_dialog_title), PetStringUtil.getString(R.string.pet_text_48),
                PetStringUtil.getString(R.string.pet_text_802) , new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if(model != null) {
                            registController(DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), model.id, model.topics, null));
                            UmengStatistics.addStatisticEvent(getStasticEventId(model), 11L);
                        }
                    }
                }, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckDataEvent event) {
        // The flag is set even while the page is hidden, so the next visible check reloads even
        // when posts are already shown.
        isNeedForceRefreshData = true;
        if (getActivity() != null && isVisibleToUser()) {
            checkData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (getActivity() != null && mMomentAdapter != null && mHeadModel != null) {
            // Adds one to the post count of the first of the user's circles whose id matches and
            // refreshes the header. No request is made. Nothing happens before the header exists.
            MomentsMainCirclesBean bean = mHeadModel.getCirclesBean();
            if(bean != null && bean.myCircles != null && !bean.myCircles.isEmpty()) {
                for(int i = 0; i < bean.myCircles.size(); i++) {
                    MomentMineBean moments = bean.myCircles.get(i);
                    if(moments.circle.id == event.momentsId) {
                        moments.postCount++;
                        mHeadModel.setup(bean);
                        return;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        // Only dynamicType 2 removes rows, and only after the header exists.
        if (getActivity() != null && mMomentAdapter != null && mHeadModel != null && event.dynamicType == 2) {
            mMomentAdapter.removePost(event.targetId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() != null && mMomentAdapter != null) {
            // Applies the like state carried by the event to the post's info row.
            mMomentAdapter.updateInfoModelLikeState(event.targetId, event.isLike);
        }
    }

    //当帖子内容改变时，改变model信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicInfoChangeEvent event) {
        if (getActivity() != null && mMomentAdapter != null) {
            // Only moment-type dynamics are applied, and only their info row is refreshed.
            if (event.dynamic.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                mMomentAdapter.updateInfoModel(event.dynamic.getMomentPostBean());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OtherUserInfoChangeEvent event) {
        if (getActivity() != null && mMomentAdapter != null) {
            // Refreshes the author shown on every title row for that user.
            mMomentAdapter.updateTitleModel(event.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (getActivity() != null && mMomentAdapter != null) {
            // A new reply adds one to the post's review count.
            mMomentAdapter.updateInfoModelReviewCountState(event.momentsPostId, false, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (getActivity() != null && mMomentAdapter != null) {
            // A new review also adds one.
            mMomentAdapter.updateInfoModelReviewCountState(event.momentsPostId, false, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (getActivity() != null && mMomentAdapter != null) {
            // Deleting a review subtracts the event's count, never going below zero.
            mMomentAdapter.updateInfoModelReviewCountState(event.momentsPostId, true, event.count);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (getActivity() != null && mMomentAdapter != null) {
            // Deleting a reply subtracts one.
            mMomentAdapter.updateInfoModelReviewCountState(event.momentsPostId, true, 1);
        }
    }
}
