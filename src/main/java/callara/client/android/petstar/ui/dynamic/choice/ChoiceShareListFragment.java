/*
 * Shows a feed of shares and moment posts in a pull-to-refresh RecyclerView driven by the inner
 * Epoxy adapter SharesListAdapter. A load starts in getChoiceDynamic, from a visible data check, a
 * pull or a retry click, and its listener hands each result to setDynamics. setDynamics rebuilds
 * one block of models per dynamic, then adds a refresh marker after a pull, position ads and,
 * later, a recommended-users card. Event-bus subscribers, registered in onSafePostCreate and
 * unregistered in onSafeRelease, patch the beans the models are bound to and then rebind the
 * affected models. The flags isLoadingData, isPullRefresh and isNeedForceRefreshData carry state
 * between the request callbacks and the visibility checks.
 */
package callara.client.android.petstar.ui.dynamic.choice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.AdsBean;
import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PositionAdsBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicInfoChangeEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.OtherUserInfoChangeEvent;
import callara.client.android.library.events.ShowPullRefreshAdEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.http.bean.ChoiceDynamicBean;
import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.dynamic.DynamicRecommendActivity;
import callara.client.android.petstar.ui.dynamic.SectionListActivity;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicAdModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceDynamicAdModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceDynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceDynamicTitleModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceHeadModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceRecommendUserModel;
import callara.client.android.petstar.ui.dynamic.choice.adaptermodel.ChoiceSingleImageModel;
import callara.client.android.petstar.ui.dynamic.choice.decoration.ChoiceDynamicStickyHeadDecoration;
import callara.client.android.petstar.ui.dynamic.choice.view.AdsPullToRefreshView;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.RefreshModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicListActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.show.DynamicMainFragment;
import callara.client.android.petstar.ui.event.CheckDataEvent;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.AuthUserListActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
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
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoiceShareListFragment extends PetstarFragment implements DynamicMainFragment.ITitleFragment {

    private RecyclerView mShareListView;
    private SharesListAdapter mSharesListAdapter;
    /**
     * Header model with the recommendation entries; created once in initHeadModels and added to
     * the adapter as a header, so a recreated view reuses the same instance.
     */
    private ChoiceHeadModel mRecommendHeadModel;
    private AdsPullToRefreshView mPullToRefreshView;
    private DynamicRefreshAnimView mDynamicRefreshAnimView;
    /**
     * Draws a pinned copy of a title row over the list and handles taps on it; it has to be
     * invalidated whenever follow state or user data it shows changes.
     */
    private ChoiceDynamicStickyHeadDecoration mStickyHeadDecoration;

    /**
     * The in-flight feed request; getChoiceDynamic cancels it before starting a new one, so
     * callbacks from an older request no longer reach the adapter, and onSafeRelease cancels it
     * too.
     */
    private Controller mLastController;
    /**
     * The latest like or unlike request; a new like click cancels the previous one before sending
     * its own.
     */
    private Controller mLastLikeController;
    /**
     * The in-flight recommended-users request, replaced the same way as the feed request and
     * cancelled in onSafeRelease.
     */
    private Controller mGetRecommendListController;

    /**
     * The builder is created on the first share and then reused, each share overwriting all of its
     * parameters; the panel it builds is kept so onBackKeyDown can dismiss it and onSafeRelease
     * can release it.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Created in initView; it is told about scrolling and idle states only when
     * EpoxyAutoPlayCalculator.canAutoPlay() allows it, and is deactivated when the fragment is
     * hidden.
     */
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;
    /**
     * True from the feed listener's onStart until onComplete or onError. It keeps onSafeCheckData
     * from starting a second load into an empty list, and makes the recommended-users change
     * button do nothing during a load.
     */
    private boolean isLoadingData = false;
    /**
     * Set by CheckDataEvent so the next visible check reloads even when the list already has
     * items; cleared at the end of every check made while visible.
     */
    private boolean isNeedForceRefreshData = false;
    /**
     * Set just before a pull-triggered load and read in onNext, so setDynamics diffs against the
     * old list and recommendations are fetched; reset in onComplete and onError.
     */
    private boolean isPullRefresh = false;

    public static ChoiceShareListFragment newInstance(){
        return new ChoiceShareListFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment machinery adds the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_choice_share, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // initView has to run first because it sets mShareListView, which receives the adapter on
        // the next lines; initHeadModels comes last because it adds its header to that adapter.
        initView(view);

        mSharesListAdapter = new SharesListAdapter();
        mShareListView.setAdapter(mSharesListAdapter);

        initHeadModels();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Subscribes to both buses, so the event handlers below run on the main thread for events
        // from either bus.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        // Fetches the pull-to-refresh advert; its listener only handles the cached result.
        getPullRefreshAdverts();
    }

    @Override
    protected void onSafeVisibilityChanged(boolean visible, boolean calledHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(visible, calledHappenedInSetUserVisibleHintMethod);
        // Visible: ask for a data check and resume the banner auto-scroll. Hidden: pause the
        // banner and deactivate every auto-playing video so nothing keeps playing off screen.
        if (visible) {
            checkData();
            startViewpagerScroll();
        } else {
            stopViewpagerScroll();
            stopPlayVideo();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Nothing loads while hidden, and the force flag then stays set until the fragment is next
        // checked while visible.
        if(isVisibleToUser()) {
            // Loads when the list has no item models and no load is running, or when a forced
            // refresh is pending. The cache is requested only when the list is empty: on a first
            // visit the call is getChoiceDynamic(true), while after a CheckDataEvent with items
            // already shown it is getChoiceDynamic(false), a network-only reload.
            if ((mSharesListAdapter != null && !mSharesListAdapter.hasItemModel() && !isLoadingData)
                    || isNeedForceRefreshData) {
                getChoiceDynamic(!mSharesListAdapter.hasItemModel());
            }
            if (mSharesListAdapter != null) {
                // The banner ad model re-checks its own data on every visible check, whether or
                // not the feed reloads.
                mSharesListAdapter.checkAdsData();
            }
            isNeedForceRefreshData = false;
        }
    }

    /**
     * Public entry used by the refresh marker's click and by callers outside this class. It jumps
     * to the top first so the pull-to-refresh header is on screen, then puts that view into its
     * refreshing state.
     */
    public void refreshData(){
        if(mShareListView != null){
            mShareListView.scrollToPosition(0);
        }
        if (mPullToRefreshView != null){
            mPullToRefreshView.setRefreshing();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        if (mSharesListAdapter != null) {
            // Stops the rotating animation on the recommended-users card's change button before
            // the pending requests are cancelled.
            mSharesListAdapter.stopRotateView();
        }
        cancelController(mLastController);
        cancelController(mGetRecommendListController);
        if(mThirdSharePannel != null){
            mThirdSharePannel.release();
        }
    }

    private void initView(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Prefetching lets the layout manager bind up to three upcoming rows ahead of scrolling.
        linearLayoutManager.setItemPrefetchEnabled(true);
        linearLayoutManager.setInitialPrefetchItemCount(3);
        mShareListView = (RecyclerView) view.findViewById(R.id.choice_shares_list_view);
        mShareListView.setLayoutManager(linearLayoutManager);
        // Draws a 12dp band in the skin background colour after each info row and after the
        // recommended-users card; since every dynamic block ends with an info model, this
        // separates one block from the next.
        mShareListView.addItemDecoration(YCDecoration.withSpaceAndColor( ScreenUtils.dp2px(getContext(),12), R.color.skin_bg).
                afterViewType(R.layout.choice_dynamic_info_model, R.layout.share_recomment_user_model));
        mShareListView.setOnScrollListener(
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling stops, visible models that want a payload update are rebound
                    // and auto-play picks which video to start; this work is kept out of every
                    // scroll frame.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mSharesListAdapter != null) {
                            mSharesListAdapter.payLoadDisplayModel();
                        }
                        if(EpoxyAutoPlayCalculator.canAutoPlay()){
                            mAutoPlayCalculator.idle();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // During scrolling the calculator is told about each scroll callback so it can
                    // react to videos moving out of view.
                    if(EpoxyAutoPlayCalculator.canAutoPlay()){
                        mAutoPlayCalculator.scrolling();
                    }
                }
            }
        );
        // The pinned header repeats the title model's callbacks, so a tap on the pinned copy opens
        // the same pages and logs the same statistics as a tap on the title row in the list.
        mStickyHeadDecoration = new ChoiceDynamicStickyHeadDecoration(mShareListView){
            @Override
            public void onClickShareTitle(DynamicBean dynamic) {
                clickContent(dynamic);
            }

            @Override
            public void onClickUser(DynamicBean dynamic) {
                UserSpaceActivity.launch(getActivity(), dynamic.getUser().uid,dynamic.getUser());
                // The second statistic argument tells which action was taken: 1 for the user, 2
                // for the pet, 3 for follow and 8 for content or topic, matching the values used
                // by the title models and clickContent.
                UmengStatistics.addStatisticEvent(getStatisticEventId(dynamic), 1L);
            }

            @Override
            public void onClickPet(DynamicBean dynamic) {
                PetSpaceActivity.launch(getActivity(), dynamic.getPet().id, dynamic.getUser().uid,
                        dynamic.getUser());
                UmengStatistics.addStatisticEvent(getStatisticEventId(dynamic), 2L);
            }

            @Override
            public void onClickAttention(DynamicBean dynamic) {
                clickFollow(dynamic);
                UmengStatistics.addStatisticEvent(getStatisticEventId(dynamic), 3L);
            }

            @Override
            public void onClickTopicLink(DynamicBean dynamic, TopicBean bean) {
                if (bean != null) {
                    TopicDetailActivity.launch(getActivity(), bean.id);
                    UmengStatistics.addStatisticEvent(getStatisticEventId(dynamic), 8L);
                }
            }
        };
        mShareListView.addItemDecoration(mStickyHeadDecoration);
        // Registered as a touch listener as well, so taps on the pinned header reach it instead of
        // the row drawn underneath.
        mShareListView.addOnItemTouchListener(mStickyHeadDecoration);

        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mShareListView);

        mPullToRefreshView = (AdsPullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before the request starts, so the onNext callback knows to diff
                // against the old list; false skips the cache, because the pull is meant to fetch
                // fresh data.
                isPullRefresh = true;
                getChoiceDynamic(false);
                UmengStatistics.addStatisticEvent(UmengStatistics.CHOICE_DYNAMIC_PULL_TO_REFRESH);
            }
        });
        mDynamicRefreshAnimView = (DynamicRefreshAnimView) view.findViewById(R.id.refresh_anim_View);
    }

    /**
     * Starts the "new items" animation with the count of new dynamics; a count of zero or less
     * shows nothing.
     */
    private void showUpdateCountView(int newDynamicCount) {
        if (newDynamicCount > 0) {
            mDynamicRefreshAnimView.start(newDynamicCount);
        }
    }

    /**
     * Callback order: onStart shows the loading model, onCacheComplete may show cached items first
     * when isNeedCache is true, onNext replaces them with network data, and onComplete or onError
     * closes the load. Each callback checks getActivity() so nothing touches the views once the
     * fragment is detached.
     */
    private void getChoiceDynamic(boolean isNeedCache) {
        cancelController(mLastController);
        mLastController = DynamicController.getInstance().getChoiceDynamic(
                getLoginAccount(),
                isNeedCache,
                new Listener<ChoiceDynamicBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        if (getActivity() != null){
                            isLoadingData = true;
                            mSharesListAdapter.setupLoading();
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, ChoiceDynamicBean result) {
                        super.onCacheComplete(controller, result);
                        // An empty or missing cached list is ignored, so the loading state stays
                        // on screen until the network answers.
                        if (getActivity() != null && result != null && result.dynamics != null && !result.dynamics.isEmpty()) {
                            mSharesListAdapter.setDynamics(result, false);
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        if (getActivity() != null){
                            // On a cache miss the loading model is set up again so the list keeps
                            // showing progress while the network request continues.
                            if(isNeedCache){
                                mSharesListAdapter.setupLoading();
                            }
                        }
                    }

                    @Override
                    public void onNext(Controller controller, ChoiceDynamicBean result) {
                        super.onNext(controller, result);
                        if (getActivity() != null && result != null) {
                            // An empty network list leaves the current models in place, including
                            // any cached items shown earlier.
                            if (result.dynamics != null && !result.dynamics.isEmpty()) {
                                mSharesListAdapter.setDynamics(result, isPullRefresh);
                            }
                            // isPullRefresh is read when the result arrives, not when the request
                            // started. A pull refresh fetches recommended users only when the card
                            // isn't already in the list.
                            if (isPullRefresh) {
                                if (!mSharesListAdapter.hasRecommendUsersModel()) {
                                    getRecommendListRequest();
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        super.onComplete(controller);
                        if (getActivity() != null) {
                            // Both flags are cleared here, so later checks and pulls can start a
                            // new load.
                            isPullRefresh = false;
                            isLoadingData = false;
                            mPullToRefreshView.setRefreshComplete();
                            // The footer becomes an end marker carrying the "already read" message
                            // once the load finishes.
                            mSharesListAdapter.setupLoadEnd(PetStringUtil.getString(R.string.choice_data_already_read_tip));
                            // The visible children are read 300 ms after the load ends, which
                            // gives the RecyclerView time to lay out the newly set models before
                            // payload updates and auto-play look at them.
                            mShareListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSharesListAdapter.payLoadDisplayModel();
                                    if(EpoxyAutoPlayCalculator.canAutoPlay()){
                                        mAutoPlayCalculator.idle();
                                    }
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        if (getActivity() != null){
                            isPullRefresh = false;
                            isLoadingData = false;
                            mPullToRefreshView.setRefreshFail();
                            // With nothing in the list, the failure model is shown, using the
                            // server's detail text or a generic two-line message, and tapping it
                            // retries through the LoadingModel's onClickLoadFailItem. With items
                            // already shown, the list stays as it is and the error only appears as
                            // a toast.
                            if (!mSharesListAdapter.hasItemModel()) {
                                if (!StringUtils.isEmpty(e.getDetail())) {
                                    mSharesListAdapter.setupLoadFailure(e.getDetail());
                                } else {
                                    mSharesListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.load_fail),
                                            PetStringUtil.getString(R.string.pet_text_548));
                                }
                            } else {
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        }
                    }
                }
        );
        registController(mLastController);
    }

    /**
     * Pauses the banner ad model's automatic paging; paired with startViewpagerScroll on
     * visibility changes.
     */
    private void stopViewpagerScroll(){
        if(mSharesListAdapter != null) {
            mSharesListAdapter.stopScrollView();
        }
    }

    private void startViewpagerScroll(){
        if(mSharesListAdapter != null) {
            mSharesListAdapter.startScrollView();
        }
    }

    /**
     * Public so the owner can stop playback, for example when another page becomes active; safe to
     * call before initView because of the null check.
     */
    public void stopPlayVideo() {
        if(mAutoPlayCalculator != null){
            mAutoPlayCalculator.deactivateAll();
        }
    }

    /**
     * Far down the list (first visible position above 3, e.g. 10) it jumps to the top at once,
     * avoiding a long animation; nearer the top (e.g. 2) it scrolls there smoothly.
     */
    public void jumpToListHead() {
        if (mShareListView != null) {
            if (((LinearLayoutManager)(mShareListView.getLayoutManager())).findFirstVisibleItemPosition() > 3) {
                mShareListView.scrollToPosition(0);
            } else {
                mShareListView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public String getTitle() {
        return PetStringUtil.getString(R.string.pet_text_533);
    }

    /**
     * Returns false when visitor or avatar interception blocks the click, and true once a request
     * is sent. A liked item gets an unlike request and any other item a like request. No listener
     * is passed, so this method never changes the bean itself; counts and likers change in the
     * DynamicLikeChangeEvent handler.
     */
    private boolean clickLike(MediaBean media) {
        if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
            return false;
        }
        cancelController(mLastLikeController);
        if (media.isLiked()) {
            mLastLikeController = DynamicController.getInstance().unlikeDynamic(
                    getLoginAccount(),
                    media.getId(),
                    media.getDynamicType(),
                    null
            );
            registController(mLastLikeController);
        } else {
            mLastLikeController = DynamicController.getInstance().likeDynamic(
                    getLoginAccount(),
                    media.getId(),
                    media.getDynamicType(),
                    null
            );
            registController(mLastLikeController);
        }
        UmengStatistics.addStatisticEvent(getStatisticEventId(media), 4L);
        return true;
    }

    /**
     * Callers pass DynamicBean instances, since every model here is built from DynamicBean, so the
     * cast holds for them. The early returns for opened redirects skip the statistic at the end;
     * the detail-page paths log it.
     */
    private void clickContent(MediaBean dynamic){
        DynamicBean dynamicBean = (DynamicBean)dynamic;
        if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
            ShareBean shareBean = ((DynamicBean)dynamic).getShareBean();
            // A share with a non-blank redirect URL opens that target by openType: 2 runs it as a
            // command, 1 opens the in-app web view, and 3 sends an ACTION_VIEW intent. Any other
            // openType, or a type-3 intent no app can handle, falls through.
            if (shareBean != null && !StringUtils.isEmptyOrBlank(shareBean.redirectUrl)) {
                if (2 == shareBean.openType) {
                    DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getActivity());
                    commandHandlers.executeCommand(shareBean.redirectUrl);
                    return;
                }
                if (1 == shareBean.openType) {
                    PublicWebViewActivity.launch(getActivity(), shareBean.redirectUrl, "");
                    return;
                }
                if (3 == shareBean.openType) {
                    Uri webpage = UriUtils.parseUri(shareBean.redirectUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    // The intent is started only if some activity can resolve it; otherwise the
                    // code continues to the share detail page.
                    if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                        startActivity(intent);
                        return;
                    }
                }
            }
            // no usable redirect: open the share detail page
            ShareDetailActivity.launch(getActivity(), shareBean.id);
        } else if (dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
            // Moment posts ignore redirects and always open the post detail page.
            MomentPostBean post = dynamicBean.getMomentPostBean();
            MomentsPostDetailActivity.launch(getActivity(), post.getId());
        }
        UmengStatistics.addStatisticEvent(getStatisticEventId(dynamic), 8L);
    }

    /**
     * Picks a statistics event id from the dynamic's type and author. Shares: special user, then
     * media-type author, then generic. Moments: article or plain post, each split by media-type
     * author. Any other type gives 0. Example: a moment with an article by a media-type author
     * gives CHOICE_LIST_MEDIATYPE_MOMENTS_ARTICLE.
     */
    private int getStatisticEventId(MediaBean media) {
        int statisticEventId = 0;
        if (media.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
            if (media.getUser() != null && UserController.getInstance().isSpecialUser(media.getUser().uid)) {
                statisticEventId = UmengStatistics.CHOICE_LIST_YC_SHARE;
            } else if (media.getUser() != null && media.getUser().isMediaType()) {
                statisticEventId = UmengStatistics.CHOICE_LIST_MEDIATYPE_SHARE;
            } else {
                statisticEventId = UmengStatistics.CHOICE_LIST_SHARE;
            }
        } else if (media.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
            if (media.getArticleBean() == null) {
                if (media.getUser() != null && media.getUser().isMediaType()) {
                    statisticEventId = UmengStatistics.CHOICE_LIST_MEDIATYPE_MOMENTS_POST;
                } else {
                    statisticEventId = UmengStatistics.CHOICE_LIST_MOMENTS_POST;
                }
            } else {
                if (media.getUser() != null && media.getUser().isMediaType()) {
                    statisticEventId = UmengStatistics.CHOICE_LIST_MEDIATYPE_MOMENTS_ARTICLE;
                } else {
                    statisticEventId = UmengStatistics.CHOICE_LIST_MOMENTS_ARTICLE;
                }
            }
        }
        return statisticEventId;
    }

    /**
     * Visitors are stopped first. An author already followed or specially followed is unfollowed;
     * otherwise a follow is sent unless avatar interception blocks it. Only errors are handled
     * here, as toasts; the list's follow flags change in the attention event handlers further
     * down.
     */
    private void clickFollow(MediaBean media) {
        if (InterceptUtils.interceptVistor()) {
            return;
        }
        if (media.isSpecialAttention() || media.isAttention()) {
            registController(UserController.getInstance().delFriend(
                    getLoginAccount(),
                    media.getUser(),
                    new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException e) {
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                    }
            ));
        } else {
            if (!InterceptUtils.interceptAvatar()) {
                registController(UserController.getInstance().addFriend(
                                getLoginAccount(),
                                media.getUser(),
                                media.getPet(),
                                new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException e) {
                                        ToastUtils.show(getContext(), e.getDetail());
                                    }
                                }
                        )
                );
            }
        }
    }

    private void getRecommendListRequest() {
        // Visitors never get recommendations, and no request or rotation is started for them.
        if (getLoginAccount().isVistor()) {
            return;
        }

        // Without a stored location the request is sent with 0 for both coordinates.
        long lat = 0;
        long lng = 0;
        ClientLocation location = ClientLocationStore.getInstance().getLastClientLocation();
        if (location != null) {
            lat = location.getLongLat();
            lng = location.getLongLng();
        }

        // A new request (from a pull refresh or the card's change button) cancels the one still
        // running.
        cancelController(mGetRecommendListController);
        mGetRecommendListController = ShareController.getInstance().getRecommendAttentions(
                getLoginAccount(),
                true,
                lat,
                lng,
                new Listener<AttentionsBean>() {
                    @Override
                    public void onNext(Controller controller, AttentionsBean result) {
                        // An empty or missing list leaves the card as it is; a non-empty one
                        // creates, re-inserts or refreshes it in addRecommendUsers.
                        if (result != null && result.attentions != null && !result.attentions.isEmpty()) {
                            mSharesListAdapter.addRecommendUsers(result);
                        }
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        super.onComplete(controller);
                        if (mSharesListAdapter != null) {
                            // The change button's rotation stops whether the request succeeded or
                            // failed.
                            mSharesListAdapter.stopRotateView();
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        if (mSharesListAdapter != null) {
                            mSharesListAdapter.stopRotateView();
                        }
                    }
                }
        );

        registController(mGetRecommendListController);
    }

    /**
     * After a skin change every model is rebound and the pinned header redraws with the new
     * colours.
     */
    public void onSkinChange() {
        LogUtils.e("choiceShareListFragment : onSkinChange");
        if (mSharesListAdapter != null) {
            mSharesListAdapter.notifyDataSetChanged();
            mShareListView.invalidate();
        }
        if (mStickyHeadDecoration != null) {
            mStickyHeadDecoration.onSkinChange();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckDataEvent event) {
        if (getActivity() != null){
            // The force flag makes the following check reload even though the list already has
            // items.
            isNeedForceRefreshData = true;
            checkData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (getActivity() != null) {
            // getDynamics returns a new list holding the same bean objects the models are bound
            // to, so changing a bean here changes what the rows show once they are rebound.
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // Matches on id alone and stops at the first match; the changed bean is also
                // written back through updateChoiceDynamic.
                if (dynamic.getId() == event.share.id) {
                    dynamic.setReviewCount(dynamic.getReviewCount() + 1);
                    mSharesListAdapter.updateInfoModel();
                    DynamicController.getInstance().updateChoiceDynamic(
                            getLoginAccount(),
                            dynamic,
                            null
                    );
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (getActivity() != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // Same as the share-review handler, but keyed by the moment post id; the bean is
                // written back too.
                if (dynamic.getId() == event.momentsPostId) {
                    dynamic.setReviewCount(dynamic.getReviewCount() + 1);
                    mSharesListAdapter.updateInfoModel();
                    DynamicController.getInstance().updateChoiceDynamic(
                            getLoginAccount(),
                            dynamic,
                            null
                    );
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (getActivity() != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // Updates only the in-memory count and rebinds the info rows; nothing is written
                // back here.
                if (dynamic.getId() == event.momentsPostId) {
                    dynamic.setReviewCount(dynamic.getReviewCount() + 1);
                    mSharesListAdapter.updateInfoModel();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (getActivity() != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // Matches on both type and id. The count goes down by one but never below zero (0
                // stays 0), and the deleted review is also removed from the preview when the bean
                // has reviews and the event carries one.
                if (dynamic.getDynamicType() == DynamicBean.TYPE_DYNAMIC && dynamic.getId() == event.share.id) {
                    dynamic.setReviewCount(Math.max(0, dynamic.getReviewCount() - 1));
                    if (dynamic.hasReview()) {
                        if (event.review != null) {
                            dynamic.removeReview(event.review.id);
                        }
                    }
                    mSharesListAdapter.updateInfoModel();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (getActivity() != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                if (dynamic.getDynamicType() == DynamicBean.TYPE_MOMMENT && dynamic.getId() == event.momentsPostId) {
                    // Subtracts event.count rather than one, clamped at zero: 5 - 3 gives 2, while
                    // 2 - 3 gives 0.
                    dynamic.setReviewCount(Math.max(0, dynamic.getReviewCount() - event.count));
                    if (dynamic.hasReview()) {
                        dynamic.removeReview(event.momentsPostReviewId);
                    }
                    mSharesListAdapter.updateInfoModel();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (getActivity() != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                if (dynamic.getDynamicType() == DynamicBean.TYPE_MOMMENT && dynamic.getId() == event.momentsPostId) {
                    // Decrements by one, clamped at zero, and drops the referenced review from the
                    // preview if the bean has reviews.
                    dynamic.setReviewCount(Math.max(0, dynamic.getReviewCount() - 1));
                    if (dynamic.hasReview()) {
                        dynamic.removeReview(event.momentsPostReviewId);
                    }
                    mSharesListAdapter.updateInfoModel();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() != null && mSharesListAdapter != null) {
            Account account = getLoginAccount();
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // Matches on both dynamic type and target id. The like flag, the count and the
                // likers list are all updated, the info rows are rebound, and the bean is written
                // back, for the first match only.
                if (dynamic.getDynamicType() == event.dynamicType && dynamic.getId() == event.targetId) {
                    if (event.isLike) {
                        dynamic.setLike(true);
                        dynamic.setLikeCount(dynamic.getLikeCount() + 1);
                        // Adds the current user to the front of the likers.
                        if (dynamic.getLikes() != null) {
                            dynamic.getLikes().addFirst(account.makeUserBean());
                        }
                    } else {
                        dynamic.setLike(false);
                        // An unlike never takes the count below zero.
                        dynamic.setLikeCount(Math.max(0, dynamic.getLikeCount() - 1));
                        if (dynamic.getLikes() != null) {
                            // Removal goes through the iterator so entries can be dropped while
                            // walking the list; every liker with the current uid is removed, not
                            // just the first.
                            Iterator<UserBean> ite = dynamic.getLikes().iterator();
                            while (ite.hasNext()) {
                                UserBean likeUser = ite.next();
                                if (likeUser.uid == account.getUid()) {
                                    ite.remove();
                                }
                            }
                        }
                    }
                    mSharesListAdapter.updateInfoModel();
                    DynamicController.getInstance().updateChoiceDynamic(getLoginAccount(), dynamic, null);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() != null && mShareListView != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // Unlike the review handlers there is no break: every dynamic by this user, and
                // every matching recommended user, gets the new follow state.
                if (dynamic.getUser().uid == event.user.uid) {
                    dynamic.setAttention(true);
                }
            }
            AttentionsBean attentionsBean = mSharesListAdapter.getRecommendAttentions();
            if (attentionsBean != null && attentionsBean.attentions != null) {
                for (AttentionBean bean : attentionsBean.attentions) {
                    if (bean.user.uid == event.user.uid) {
                        bean.user.setAttention(true);
                    }
                }
            }
            // Title rows show the follow button and the card shows recommended users, so both are
            // rebound, and the pinned header is redrawn because it can show a stale copy.
            mSharesListAdapter.updateTitleModel();
            mSharesListAdapter.updateRecommendUserModel();

            mStickyHeadDecoration.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() != null && mShareListView != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // Mirror of the follow handler: clears the follow flag on every dynamic by this
                // user and on matching recommended users.
                if (dynamic.getUser().uid == event.user.uid) {
                    dynamic.setAttention(false);
                }
            }
            AttentionsBean attentionsBean = mSharesListAdapter.getRecommendAttentions();
            if (attentionsBean != null && attentionsBean.attentions != null) {
                for (AttentionBean bean : attentionsBean.attentions) {
                    if (bean.user.uid == event.user.uid) {
                        bean.user.setAttention(false);
                    }
                }
            }
            mSharesListAdapter.updateTitleModel();
            mSharesListAdapter.updateRecommendUserModel();

            mStickyHeadDecoration.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicInfoChangeEvent event) {
        if (getActivity() != null && mShareListView != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // Every dynamic with the same type and id gets the event's share or post object;
                // other types are left unchanged. Only info rows are rebound.
                if (dynamic.getDynamicType() == event.dynamic.getDynamicType() && dynamic.getId() == event.dynamic.getId()) {
                    if (dynamic.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                        dynamic.setObject(event.dynamic.getShareBean());
                    } else if (dynamic.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                        dynamic.setObject(event.dynamic.getMomentPostBean());
                    }
                }
            }
            mSharesListAdapter.updateInfoModel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OtherUserInfoChangeEvent event) {
        if (getActivity() != null && mShareListView != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // The new user object replaces the author on the underlying share or post bean for
                // every dynamic by this user; title rows and the pinned header are refreshed
                // because they show the author.
                if (dynamic.getUser().uid == event.user.uid) {
                    if (dynamic.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                        dynamic.getShareBean().user = event.user;
                    } else if (dynamic.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                        dynamic.getMomentPostBean().user = event.user;
                    }
                }
            }
            mSharesListAdapter.updateTitleModel();
            mStickyHeadDecoration.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() != null && mShareListView != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // Marks every dynamic by this user, and every matching recommended user, as
                // specially followed.
                if (dynamic.getUser().uid == event.user.uid) {
                    dynamic.setSpecialAttention(true);
                }
            }

            AttentionsBean attentionsBean = mSharesListAdapter.getRecommendAttentions();
            if (attentionsBean != null && attentionsBean.attentions != null) {
                for (AttentionBean bean : attentionsBean.attentions) {
                    if (bean.user.uid == event.user.uid) {
                        bean.user.setSpecialAttention(true);
                    }
                }
            }

            mSharesListAdapter.updateTitleModel();
            mSharesListAdapter.updateRecommendUserModel();
            mStickyHeadDecoration.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() != null && mShareListView != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (DynamicBean dynamic : list) {
                // Clears the special-follow flag on every dynamic by this user and on matching
                // recommended users.
                if (dynamic.getUser().uid == event.user.uid) {
                    dynamic.setSpecialAttention(false);
                }
            }

            AttentionsBean attentionsBean = mSharesListAdapter.getRecommendAttentions();
            if (attentionsBean != null && attentionsBean.attentions != null) {
                for (AttentionBean bean : attentionsBean.attentions) {
                    if (bean.user.uid == event.user.uid) {
                        bean.user.setSpecialAttention(false);
                    }
                }
            }

            mSharesListAdapter.updateTitleModel();
            mSharesListAdapter.updateRecommendUserModel();
            mStickyHeadDecoration.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event){
        if (getActivity() != null && mShareListView != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            // Both the dynamic authors (title rows) and the authors of each preview review (info
            // rows) get the new note, so both model kinds are rebound.
            for(int i=0;i<mSharesListAdapter.getDynamicsCount();i++){
                DynamicBean dynamic = list.get(i);
                checkTitleUserNote(dynamic.getUser(),event);
                if(dynamic.getReviews() != null){
                    if(dynamic.getReviews().size()>0){
                        for(ChoiceDynamicReviewBean bean : dynamic.getReviews()){
                            checkInfoUserNote(bean.user, event);
                        }
                    }
                }
            }
            mSharesListAdapter.updateTitleModel();
            mSharesListAdapter.updateInfoModel();
            mStickyHeadDecoration.invalidate();
        }
    }

    /**
     * Copies the note from the event's user when the uids match; the same rule is applied to
     * review authors by checkInfoUserNote.
     */
    private void checkTitleUserNote(UserBean user,UserNoteEvent event){
        if (user.uid == event.user.uid) {
            user.updateUserNote(event.user);
        }
    }

    private void checkInfoUserNote(UserBean user,UserNoteEvent event){
        if (user.uid == event.user.uid) {
            user.updateUserNote(event.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (getActivity() != null && mShareListView != null && mSharesListAdapter != null) {
            List<DynamicBean> list = mSharesListAdapter.getDynamics();
            for (int i = 0; i < list.size(); i ++) {
                DynamicBean dynamic = list.get(i);
                // Stops at the first matching bean; removeDynamic then removes every model bound
                // to that dynamic, so its whole block leaves the list.
                if (dynamic.getDynamicType() == event.dynamicType && dynamic.getId() == event.targetId) {
                    mSharesListAdapter.removeDynamic(dynamic.getDynamicType(),dynamic.getId());
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        if (getActivity() != null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.publish_success));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (getActivity() != null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.publish_success));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowPullRefreshAdEvent event) {
        // Replaces the pull-to-refresh advert with the one carried by the event.
        showPullRefreshAd(event.adBean);
    }

    private void getPullRefreshAdverts() {
        // Only the cache callback is overridden, so the advert is shown only when a cached list
        // has entries, and then the first one is used.
        BusinessControllers.getInstance().getAdverts(
                getLoginAccount(),
                true,
                true,
                24,
                new Listener<AdListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, AdListBean result) {
                        if (result != null && result.ads != null && !result.ads.isEmpty()) {
                            showPullRefreshAd(result.ads.get(0));
                        }
                    }
                }
        );
    }

    /**
     * A null bean leaves the current image and listener unchanged. The listener captures this
     * bean, so a later call replaces it. Pulling to the advert opens it by openType (1 in-app web
     * view, 2 command, 3 external browser) and logs one event; other types only log.
     */
    public void showPullRefreshAd(AdBean bean) {
        if (bean != null) {
            mPullToRefreshView.setAdsImageUri(bean.imageUrl);
            mPullToRefreshView.setOnAdsPullListener(new AdsPullToRefreshView.OnAdsPullListener() {
                @Override
                public void onPullToCheckAds() {
                    if (bean.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), bean.redirectUrl, bean.content);
                    } else if (bean.openType == 2) {
                        DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getActivity());
                        commandHandlers.executeCommand(bean.redirectUrl);
                    } else if (bean.openType == 3) {
                        PublicWebViewActivity.launchExternal(getActivity(), bean.redirectUrl);
                    }
                    UmengStatistics.addStatisticEvent(UmengStatistics.PULL_REFRESH_AD);
                }
            });
        }
    }

    private void initHeadModels() {
        // Built once per fragment; later calls reuse the same model and add it to the current
        // adapter.
        if (mRecommendHeadModel == null) {
            mRecommendHeadModel = new ChoiceHeadModel() {
                @Override
                protected void onClickRecommendItem(String tag) {
                    // The tag is compared with localized title strings, so a tag matches a branch
                    // only if it equals that resource text; an unmatched tag does nothing. Each
                    // branch opens its list page and logs a distinct statistic value.
                    if (isMomentsTopics(tag)) {
                        TopicListActivity.launch(getActivity());
                        UmengStatistics.addStatisticEvent(40101002, 1L);
                    } else if (isSnsTopics(tag)) {
                        SectionListActivity.launch(getActivity());
                        UmengStatistics.addStatisticEvent(40101002, 2L);
                    } else if (isMomentsArticles(tag)) {
                        DynamicRecommendActivity.launchToArticle(getActivity());
                        UmengStatistics.addStatisticEvent(40101002, 3L);
                    } else if (isUsersAuth(tag)) {
                        AuthUserListActivity.launch(getActivity());
                        UmengStatistics.addStatisticEvent(40101002, 4L);
                    }
                }
            };
        }
        mSharesListAdapter.addHeaderModel(mRecommendHeadModel);
    }

    private boolean isMomentsTopics(String param) {
        // Plain string equality against the resource; a null param returns false rather than
        // throwing.
        return getString(R.string.choice_list_recommend_head_moments_topic_title).equals(param);
    }

    private boolean isSnsTopics(String param) {
        return getString(R.string.choice_list_recommend_head_sns_topic_title).equals(param);
    }

    private boolean isMomentsArticles(String param) {
        return getString(R.string.choice_list_recommend_head_moments_article_title).equals(param);
    }

    private boolean isUsersAuth(String param) {
        return getString(R.string.choice_list_recommend_head_users_auth_title).equals(param);
    }

    private void share(DynamicBean dynamicBean){
        // The share title is the dynamic's text, or, when that is empty, a formatted sentence with
        // the author's display name, or "" when there is no author.
        String imgUrl = dynamicBean.getImageUrl();
        String title = "";
        if (!TextUtils.isEmpty(dynamicBean.getContent())) {
            title = dynamicBean.getContent();
        } else {
            if (dynamicBean.getUser() != null) {
                title = String.format(PetStringUtil.getString(R.string.third_share_dynamic_share), dynamicBean.getUser().getDisplayName());
            }
        }
        String descrip = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        // In-app link used by the in-app share target, next to the web URL built for each platform
        // below.
        String insidePetLink = PetLinkConfig.getDynamicInfoLink(dynamicBean.dynamicType, dynamicBean.getId());
        if( mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Every platform gets the same title and image but its own web URL, which differs only in
        // the SHARE_FROM constant passed to getDynamicShareWebUrl.
        mThirdShareBuilder.setDravidorParams(title, descrip, imgUrl,
                WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_DRAVIDOR), insidePetLink);
        mThirdShareBuilder.setWeiboParams(title,
                WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_WEIBO), imgUrl);
        mThirdShareBuilder.setQQParams(title, descrip, imgUrl,
                WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, imgUrl,
                WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, descrip, imgUrl,
                WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imgUrl,
                WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title,
                WebUrlConfig.getDynamicShareWebUrl(dynamicBean.dynamicType, dynamicBean.getId(), dynamicBean.getUser().uid, WebUrlConfig.SHARE_FROM_FACEBOOK) , imgUrl);
        // Moment posts are sent as type 2 and every other dynamic as type 1, with the dynamic's id
        // as the target.
        mThirdShareBuilder.setType(dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT ? 2 : 1);
        mThirdShareBuilder.setTargetId(dynamicBean.getId());
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int shareMedia) {
                // A completed share logs statistic value 7 together with the platform that was
                // used; errors are ignored.
                UmengStatistics.addStatisticEvent(getStatisticEventId(dynamicBean), 7L, shareMedia);
            }

            @Override
            public void onShareError(int shareMedia) {
            }
        });
        // A new panel is built for each share and replaces the stored one, which is what
        // onBackKeyDown and onSafeRelease see.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Returns true when the back press closed a showing share view; false lets the caller handle
     * back as usual.
     */
    public boolean onBackKeyDown() {
        boolean handle = false;
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null) {
            if (mThirdSharePannel.getActionShareView().isShowing()) {
                mThirdSharePannel.getActionShareView().dismiss();
                handle = true;
            }
        }
        return handle;
    }

    /**
     * Header models: the banner ad model added in the constructor, then the recommendation head
     * added by initHeadModels. Item models are rebuilt in blocks by setDynamics, and the
     * LoadingModel and LoadMoreModel passed to the superclass provide the loading, failure and end
     * states.
     */
    private class SharesListAdapter extends YCEpoxyAdapter {
        /**
         * Holds the same beans the item models are bound to; replaced in setDynamics and emptied
         * together with the models in clearAllItemModel.
         */
        private List<DynamicBean> dynamicBeanList = new ArrayList<>();
        /**
         * A single marker instance, created on the first pull refresh and moved on later ones, so
         * the list never holds two of them.
         */
        private RefreshModel mRefreshModel;

        /**
         * Logs the banner click to both statistics systems, with placement and banner id as
         * parameters, then opens the target by openType: 1 in-app web view, 2 command, 3 external
         * browser.
         */
        private ChoiceDynamicAdModel choiceDynamicAdModel = new ChoiceDynamicAdModel(){
            @Override
            public void onClickAd(AdBean bean) {
                UmengStatistics.addStatisticEvent(UmengStatistics.CHOICE_BANNER_CLICK, bean.id);
                Map<String, Object> params = new ArrayMap<>();
                params.put("place", bean.placeType);
                params.put("bannerId", bean.id);
                StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params));
                if (bean.openType == 1) {
                    PublicWebViewActivity.launch(getActivity(), bean.redirectUrl, bean.content);
                } else if (bean.openType == 2) {
                    DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getActivity());
                    commandHandlers.executeCommand(bean.redirectUrl);
                } else if (bean.openType == 3) {
                    PublicWebViewActivity.launchExternal(getActivity(), bean.redirectUrl);
                }
            }
        };

        private ChoiceRecommendUserModel choiceRecommendUserModel;

        private int getDynamicsCount(){
            return dynamicBeanList.size();
        }

        public List<DynamicBean> getDynamics() {
            // A new list is returned so callers can iterate it while the adapter swaps
            // dynamicBeanList; the beans inside are shared.
            return new ArrayList<>(dynamicBeanList);
        }

        public AttentionsBean getRecommendAttentions() {
            // Null until the card has been created by addRecommendUsers.
            return choiceRecommendUserModel != null ? choiceRecommendUserModel.getData() : null;
        }

        private SharesListAdapter() {
            // Tapping the failure row retries with a network-only load.
            super(new LoadingModel() {
                @Override
                protected void onClickLoadFailItem() {
                    getChoiceDynamic(false);
                }
            }, new LoadMoreModel());
            addHeaderModel(choiceDynamicAdModel);
        }

        @Override
        public void clearAllItemModel() {
            super.clearAllItemModel();
            // Keeps the bean list in step with the models whenever the items are cleared.
            dynamicBeanList.clear();
        }

        private void checkAdsData() {
            choiceDynamicAdModel.checkData();
        }

        /**
         * Every info model is notified, not just the changed one; the handlers rely on this
         * because they don't track which row shows the bean they edited.
         */
        private void updateInfoModel() {
            List<EpoxyModel<?>> list = mSharesListAdapter.getItemModels();
            for (int i = 0; i < list.size(); i++) {
                EpoxyModel<?> model = list.get(i);
                if (model != null) {
                    if (model instanceof ChoiceDynamicInfoModel) {
                        notifyModel(model);
                    }
                }
            }
        }

        private void updateTitleModel() {
            List<EpoxyModel<?>> list = mSharesListAdapter.getItemModels();
            for (int i = 0; i < list.size(); i++) {
                EpoxyModel<?> model = list.get(i);
                if (model != null) {
                    if (model instanceof ChoiceDynamicTitleModel) {
                        notifyModel(model);
                    }
                }
            }
        }

        private void updateRecommendUserModel() {
            if (choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel)) {
                notifyModel(choiceRecommendUserModel);
            }
        }

        /**
         * Looks only at attached children, so off-screen models are skipped. An IYCModel that
         * reports needPayload() is notified with an empty payload rather than fully rebound.
         */
        private void payLoadDisplayModel() {
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                RecyclerView.ViewHolder v = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                if (v != null && v instanceof EpoxyViewHolder) {
                    EpoxyModel model = ((EpoxyViewHolder) v).getModel();
                    if (model != null) {
                        if (model instanceof IYCModel) {
                            if (((IYCModel) model).needPayload()) {
                                notifyModel(model, "");
                            }
                        }
                    }
                }
            }
        }

        /**
         * Removes each IYCModel whose bound dynamic has this type and id, which covers the title,
         * media, vote and info models of one block.
         */
        private void removeDynamic(int dynamicType, long targetId){
            List<EpoxyModel<?>> modelList = getItemModels();
            for (int i = 0; i < modelList.size(); i ++) {
                EpoxyModel<?> model = modelList.get(i);
                if(model != null && model instanceof IYCModel){
                    IYCModel<DynamicBean> dynamicModel = (IYCModel) model;
                    if(dynamicModel.getData().getDynamicType() == dynamicType && dynamicModel.getData().getId() == targetId ){
                        removeModel(model);
                    }
                }
            }
        }

        /**
         * oldList is read before the items are cleared, and the pull-refresh diff below compares
         * against it; the bean list is replaced only after the new models are in.
         */
        private void setDynamics(ChoiceDynamicBean data, boolean isPullRefresh) {
            List<EpoxyModel<?>> oldList = getItemModels();
            List<EpoxyModel<?>> list = getDynamicModel(data.dynamics);

            clearAllItemModel();
            addItemModels(list);

            dynamicBeanList = new ArrayList<>(data.dynamics);
            if(isPullRefresh){      // 下拉刷新之后如果有新数据则插入刷新布局
                EpoxyModel<?> observeModel = null;
                int newDynamicCount = 0;
                // Walks the new title models in order, counting dynamics whose type and id were
                // absent before, until it reaches the first one already seen. Example: old titles
                // A,B,C and new titles X,Y,A,B give newDynamicCount 2 and observeModel A, so the
                // marker goes before A and the animation shows 2.
                for(int i = 0; i < list.size(); i ++){
                    EpoxyModel<?> model = list.get(i);
                    if (model instanceof ChoiceDynamicTitleModel) {
                        ChoiceDynamicTitleModel titleModel = (ChoiceDynamicTitleModel) model;
                        // Placed items (insert position above 0) and pinned top items are skipped,
                        // so they neither count as new nor anchor the marker.
                        if (titleModel.getData().getInsertPosition() > 0 || titleModel.getData().isTop()) {
                            continue;
                        }

                        boolean isNewDynamic = true;
                        for(EpoxyModel<?> oldModel : oldList){
                            if(oldModel instanceof ChoiceDynamicTitleModel){
                                ChoiceDynamicTitleModel oldTitleModel = (ChoiceDynamicTitleModel) oldModel;
                                if (oldTitleModel.getData().getDynamicType() == titleModel.getData().getDynamicType()
                                        && oldTitleModel.getData().getId() == titleModel.getData().getId()) {
                                    observeModel = model;
                                    isNewDynamic = false;
                                    break;
                                }
                            }
                        }
                        if(isNewDynamic){
                            newDynamicCount ++;
                        }
                    }
                    // Everything after the first already-seen item counts as old, so the loop
                    // stops there.
                    if(observeModel != null){
                        break;
                    }
                }
                if(mRefreshModel == null){
                    mRefreshModel = new RefreshModel() {
                        @Override
                        public void onClickItem() {
                            refreshData();
                        }
                    };
                    // No marker is inserted when nothing overlaps (observeModel is null) or
                    // nothing is new; the count animation still runs below for any positive count.
                    if(observeModel != null && newDynamicCount > 0){
                        insertItemModelBefore(mRefreshModel, observeModel);
                    }
                }else{
                    // The marker from the previous refresh is removed before it may be inserted
                    // again at its new anchor.
                    removeModel(mRefreshModel);
                    if(observeModel != null && newDynamicCount > 0){
                        insertItemModelBefore(mRefreshModel, observeModel);
                    }
                }
                showUpdateCountView(newDynamicCount);
            }

           // Ads go in last, so their positions count title rows of the final list, marker
           // included.
           addAdsModel(data);
        }

        private void addAdsModel(ChoiceDynamicBean data) {
            // Needs at least one item model, since ads are placed before title rows.
            if (data != null && data.positionAds != null && !data.positionAds.isEmpty() && mSharesListAdapter.hasItemModel()) {
                List<PositionAdsBean> list = data.positionAds;
                for (PositionAdsBean positionAdBean : list) {
                    // The server position is 1-based and becomes a 0-based index among title rows:
                    // 1 becomes 0, i.e. before the first dynamic.
                    int position = positionAdBean.position - 1;
                    // Style 2 shows the first entry of adItems and style 3 the whole list; ads of
                    // any other style are not added.
                    if (positionAdBean.styleType == 2) {
                        DynamicAdModel dynamicAdModel = new DynamicAdModel(positionAdBean.adItems.get(0), position == 1,
                                1) {
                            @Override
                            public void onClickItem(AdsBean bean) {
                                UmengStatistics.addStatisticEvent(UmengStatistics.TEXT_BANNER, 1L, bean.id);
                                if (bean.openType == 1) {
                                    PublicWebViewActivity.launch(getActivity(), bean.redirectUrl, "");
                                } else if (bean.openType == 2) {
                                    DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getActivity());
                                    commandHandlers.executeCommand(bean.redirectUrl);
                                } else if (bean.openType == 3) {
                                    PublicWebViewActivity.launchExternal(getActivity(), bean.redirectUrl);
                                }
                            }
                        };
                        addAdModelToPosition(dynamicAdModel, position);
                    } else if (positionAdBean.styleType == 3) {
                        DynamicAdModel dynamicAdModel = new DynamicAdModel(positionAdBean.adItems, position == 1, 1) {
                            @Override
                            public void onClickItem(AdsBean bean) {
                                UmengStatistics.addStatisticEvent(UmengStatistics.TEXT_BANNER, 1L, bean.id);
                                if (bean.openType == 1) {
                                    PublicWebViewActivity.launch(getActivity(), bean.redirectUrl, "");
                                } else if (bean.openType == 2) {
                                    DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getActivity());
                                    commandHandlers.executeCommand(bean.redirectUrl);
                                } else if (bean.openType == 3) {
                                    PublicWebViewActivity.launchExternal(getActivity(), bean.redirectUrl);
                                }
                            }
                        };
                        addAdModelToPosition(dynamicAdModel, position);
                    }
                }
            }
        }

        /**
         * Counts title rows and inserts the ad before the title at the given index: index 1 puts
         * it before the second dynamic. An index at or past the number of titles, or a negative
         * one from a server position of 0, inserts nothing.
         */
        private void addAdModelToPosition(EpoxyModel<?> adEpoxyModel, int position) {
            List<EpoxyModel<?>> itemModels = getItemModels();
            int currentPosition = 0;
            for (int i = 0; i < itemModels.size(); i++) {
                EpoxyModel<?> model = itemModels.get(i);
                if (model instanceof ChoiceDynamicTitleModel) {
                    if (position == currentPosition) {
                        insertItemModelBefore(adEpoxyModel, itemModels.get(i));
                        return;
                    }
                    currentPosition++;
                }
            }
        }

        /**
         * Each dynamic becomes a block: a title model, then either an article model or a
         * video/image model plus an optional vote model, and finally an info model. The spacing
         * decoration, the recommended-users card and ad placement all depend on this order.
         */
        private List<EpoxyModel<?>> getDynamicModel(List<DynamicBean> data) {
            List<EpoxyModel<?>> list = new ArrayList<>();

            DynamicBean dynamic;
            for (int i = 0; i < data.size(); i++) {
                dynamic = data.get(i);

                ChoiceDynamicTitleModel titleModel = new ChoiceDynamicTitleModel(dynamic) {
                    @Override
                    public void onClickShareTitle(DynamicBean dynamic) {
                        clickContent(dynamic);
                    }

                    @Override
                    public void onClickUser(DynamicBean dynamic) {
                        UserSpaceActivity.launch(getActivity(), dynamic.getUser().uid,dynamic.getUser());
                        UmengStatistics.addStatisticEvent(getStatisticEventId(dynamic), 1L);
                    }

                    @Override
                    public void onClickPet(DynamicBean dynamic) {
                        PetSpaceActivity.launch(getActivity(), dynamic.getPet().id, dynamic.getUser().uid,
                                dynamic.getUser());
                        UmengStatistics.addStatisticEvent(getStatisticEventId(dynamic), 2L);
                    }

                    @Override
                    public void onClickAttention(DynamicBean dynamic) {
                        clickFollow(dynamic);
                        UmengStatistics.addStatisticEvent(getStatisticEventId(dynamic), 3L);
                    }

                    @Override
                    public void onClickTopicLink(DynamicBean dynamic, TopicBean bean) {
                        if (bean != null) {
                            TopicDetailActivity.launch(getActivity(), bean.id);
                            UmengStatistics.addStatisticEvent(getStatisticEventId(dynamic), 8L);
                        }
                    }

                    @Override
                    public boolean isShowContent(DynamicBean data) {
                        // Articles hide the text in the title row because the article model below
                        // shows it.
                        return data.getArticleBean() == null;
                    }
                };

                list.add(titleModel);

                if(dynamic.getArticleBean() != null){
                    ArticleModel articleModel = new ArticleModel(dynamic, ArticleModel.getLayoutId(true)) {
                        @Override
                        public void onClickContent(DynamicBean dynamic) {
                            MomentsPostDetailActivity.launch(getActivity(), dynamic.getId());
                        }

                        @Override
                        public boolean onClickLike(DynamicBean data) {
                            // From the article, video and image rows a tap only likes: an
                            // already-liked item returns true without sending an unlike. The info
                            // row's like button toggles instead.
                            if (!data.isLiked()) {
                                return clickLike(data);
                            }
                            return true;
                        }
                    };
                    list.add(articleModel);
                } else {
                    // A non-article dynamic that is neither video nor image gets no media model,
                    // only title, optional vote and info.
                    if(dynamic.isVideo()){
                        DynamicSampleVideoModel dynamicSampleVideoModel = new DynamicSampleVideoModel(getActivity(),
                                dynamic, DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Full)) {
                            @Override
                            public void onClickContent(MediaBean media) {
                                clickContent(media);
                            }

                            @Override
                            public boolean onClickLike(MediaBean media) {
                                if (!media.isLiked()) {
                                    return clickLike(media);
                                }
                                return true;
                            }

                        };

                        list.add(dynamicSampleVideoModel);
                    } else if(dynamic.isImage()) {
                        ChoiceSingleImageModel imageModel = new ChoiceSingleImageModel(dynamic, true) {
                            @Override
                            public void onClickContent(MediaBean data) {
                                clickContent(data);
                            }

                            @Override
                            public boolean onClickLike(MediaBean data) {
                                UmengStatistics.addStatisticEvent(getStatisticEventId(data), 4L);
                                if (!data.isLiked()) {
                                    return clickLike(data);
                                }
                                return true;
                            }
                        };

                        list.add(imageModel);
                    }

                    // The vote model is added when the moment post has a selected tool; it opens
                    // topic details only for relate type 1.
                    if (dynamic.getMomentPostBean().getSelectedToolBean() != null) {
                        PostVoteModel mVoteModel = new PostVoteModel(dynamic.getMomentPostBean()) {
                            @Override
                            public void onClickContent(int relateType, long relateId) {
                                if (relateType == 1) {
                                    UmengStatistics.addStatisticEvent(UmengStatistics.TOPIC_TOOL_VOTE_CLICK_DETAIL_CHOICE, relateId);
                                    TopicDetailActivity.launch(getActivity(), relateId);
                                }
                            }
                        };
                        list.add(mVoteModel);
                    }
                }

                ChoiceDynamicInfoModel infoModel = new ChoiceDynamicInfoModel(getActivity(),dynamic) {
                    @Override
                    public boolean onClickLike(DynamicBean data) {
                        return clickLike(data);
                    }
                    @Override
                    public void onClickShareTo(DynamicBean data) {
                        share(data);
                    }
                    @Override
                    public void onClickComment(DynamicBean data) {
                        // Visitors and avatar-restricted users can't open the comment position,
                        // and nothing is logged for them; "more comments" below has no such check.
                        if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        // Shares open the share detail page and moments the post detail page, both
                        // scrolled to the comment area.
                        if (data.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                            ShareDetailActivity.launchToCommentPosition(getActivity(), data.getId());
                        } else if (data.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsPostDetailActivity.launchToCommentPosition(getActivity(), data.getId());
                        }
                        UmengStatistics.addStatisticEvent(getStatisticEventId(data), 6L);
                    }
                    @Override
                    public void onClickMoreComment(DynamicBean data) {
                        if (data.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                            ShareDetailActivity.launchToCommentPosition(getActivity(), data.getId());
                        } else if (data.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            MomentsPostDetailActivity.launchToCommentPosition(getActivity(), data.getId());
                        }
                    }
                    @Override
                    public void onClickContent(DynamicBean data) {
                        clickContent(data);
                    }
                };
                list.add(infoModel);
            }

            return list;
        }

        public boolean hasRecommendUsersModel() {
            // True only when the card exists and is still in the adapter; after setDynamics clears
            // the items it is false until the card is inserted again.
            if (choiceRecommendUserModel != null && hasModel(choiceRecommendUserModel)) {
                return true;
            }
            return false;
        }

        /**
         * First call: the card is built and inserted after the first info model, i.e. after the
         * first dynamic's block. Later calls: if the card is out of the list it is put back there
         * unchanged; if it is in the list it takes the new data and is rebound. With no info model
         * in the list nothing is inserted.
         */
        private void addRecommendUsers(AttentionsBean attentionsBean) {
            if (choiceRecommendUserModel == null) {
                choiceRecommendUserModel = new ChoiceRecommendUserModel(attentionsBean) {
                    @Override
                    public void onClickChange() {
                        UmengStatistics.addStatisticEvent(UmengStatistics.CHOICE_LIST_RECOMMEND_USER, 2L);
                        // While the feed is loading the change button does nothing; the click is
                        // still logged.
                        if(!isLoadingData) {
                            getRecommendListRequest();
                        }
                    }

                    @Override
                    public void onClickUser(AttentionBean bean) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.CHOICE_LIST_RECOMMEND_USER, 1L);
                        UserSpaceActivity.launch(getActivity(), bean.user.uid,bean.user);
                    }

                    @Override
                    public void onClickAttention(AttentionBean bean) {
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        // Uses the recommended user's own follow state to choose unfollow or
                        // follow; the card's flags change later through the attention event
                        // handlers.
                        if (bean.user.isSpecialAttention() || bean.user.isAttentionOrFriend()) {
                            registController(UserController.getInstance().delFriend(
                                            getLoginAccount(),
                                            bean.user,
                                            new Listener<Boolean>() {
                                                @Override
                                                public void onError(Controller controller, ClientException e) {
                                                    ToastUtils.show(getContext(), e.getDetail());
                                                }
                                            }
                                    )
                            );
                        } else {
                            if (!InterceptUtils.interceptAvatar()) {
                                registController(UserController.getInstance().addFriend(
                                                getLoginAccount(),
                                                bean.user,
                                                new Listener<Boolean>() {
                                                    @Override
                                                    public void onError(Controller controller, ClientException e) {
                                                        ToastUtils.show(getContext(), e.getDetail());
                                                    }
                                                }
                                        )
                                );
                            }
                        }
                    }
                };

                List<EpoxyModel<?>> list = getItemModels();
                for (EpoxyModel<?> model : list) {
                    if (model instanceof ChoiceDynamicInfoModel) {
                        mSharesListAdapter.insertItemModelAfter(choiceRecommendUserModel, model);
                        return;
                    }
                }
            } else {
                if (getModelPosition(choiceRecommendUserModel) < 0) {
                    List<EpoxyModel<?>> list = getItemModels();
                    for (EpoxyModel<?> model : list) {
                        if (model instanceof ChoiceDynamicInfoModel) {
                            mSharesListAdapter.insertItemModelAfter(choiceRecommendUserModel, model);
                            return;
                        }
                    }
                    return;
                }
                choiceRecommendUserModel.setup(attentionsBean);
                notifyModel(choiceRecommendUserModel);

            }
        }

        private void stopRotateView() {
            // The card may not exist yet, hence the null check; used by onSafeRelease and the
            // recommend request's completion.
            if (choiceRecommendUserModel != null) {
                choiceRecommendUserModel.stopRotateView();
            }
        }

        private void startScrollView() {
            // Resumes the banner's automatic paging; stopScrollView below pauses it when the
            // fragment is hidden.
            if (choiceDynamicAdModel != null){
                choiceDynamicAdModel.startScrollView();
            }
        }

        private void stopScrollView() {
            if (choiceDynamicAdModel != null){
                choiceDynamicAdModel.stopScrollView();
            }
        }
    }
}
