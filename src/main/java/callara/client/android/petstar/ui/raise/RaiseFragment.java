/*
 * Runs the raise tab: a pull-to-refresh RecyclerView whose RaiseAdapter is filled from two
 * asynchronous RaiseController requests, the raise index and the business home info for the user's
 * location. loadRaiseData starts the index request and asks the location module for a position;
 * onGetClientLocation, or its error fallback, then starts the business request. Each request's
 * Controller is kept in a field so that a new load cancels the one still running. EventBus events,
 * subscribed between onSafePostCreate and onSafeRelease, refresh parts of the adapter or reload
 * everything. A guide overlay is shown the first time the view is created, tracked by a preference
 * flag.
 */
package callara.client.android.petstar.ui.raise;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.RaiseCityServiceListBean;
import callara.client.android.library.bean.RaiseToolListBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.MakeToolsSuccessEvent;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.events.RaisePetAgeChangeEvent;
import callara.client.android.library.events.WalkPetStartEvent;
import callara.client.android.library.events.WalkPetStopEvent;
import callara.client.android.library.events.pet.PetInfoUpdateEvent;
import callara.client.android.library.http.bean.GetRaiseIndexBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.video.player.utils.CommonUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RaiseFragment extends PetstarFragment {
    /**
     * Visibility from the previous onSafeVisibilityChanged call, used to detect a change from
     * visible to hidden.
     */
    private boolean mLastIsVisibleToUser = false;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private RaiseAdapter mAdapter;

    public static RaiseFragment newInstance() {
        return new RaiseFragment();
    }
    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The listeners are built here, before any view exists, so they are ready when
        // loadRaiseData hands them to the controllers.
        initListener();
    }

    @Nullable
    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_raise_layout, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Casts the host to MainActivity, so this fragment only works inside that activity; when
        // it has a skin module, the inflated view tree is registered with it before
        // isNeedRecordChangeView is cleared.
        if(((MainActivity) getActivity()).getSkinModule() != null){
            ((MainActivity) getActivity()).getSkinModule().createSkinView(view);
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        initTitleBar(view);
        initView(view);
        showGuideTip();
    }

    private void showGuideTip(){
        final LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(getActivity(), "common");
        boolean isGuide = localPreferencesHelper.getBoolean("isShowRaiseGuideTip");
        // The flag is saved before the overlay is built, so the tip appears at most once even if
        // building it throws below.
        if(!isGuide){
            localPreferencesHelper.saveOrUpdate("isShowRaiseGuideTip", true);
            try{
                final ViewGroup vp = getViewGroup(getActivity());
                final RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                ViewGroup.LayoutParams lpParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A full-screen transparent layer is added to the activity's content root, above
                // every view; tapping anywhere removes the layer and its image together.
                vp.addView(relativeLayout, lpParent);
                relativeLayout.setOnClickListener(new OnNotFastClickListener(){
                    @Override
                    public void onSafeClickNotFast(View view) {
                        vp.removeView(relativeLayout);
                    }
                });
                ImageView imageView = new ImageView(getActivity());
                imageView.setBackgroundResource(R.drawable.raise_guide_tip_icon);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int width = ScreenUtils.getScreenWidth(getContext());
                // Places the image at three eighths of the screen width, shifted left by 68 dp;
                // width / 4 is integer division first, so for a 1080 px screen: 270 * 1.5 = 405,
                // minus dp2px(68).
                lp.leftMargin = (int) (width / 4 * 1.5) - ScreenUtils.dp2px(getContext(), 68);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeLayout.addView(imageView, lp);
                // Fades the image in from fully transparent to opaque over 200 ms.
                AlphaAnimation an = new AlphaAnimation(0, 1);
                an.setDuration(200);
                imageView.startAnimation(an);
            }catch (Exception e){
                // A failure is only logged; because the flag is already saved, the tip is not
                // tried again.
                e.printStackTrace();
            }
        }
    }

    private ViewGroup getViewGroup(Activity activity) {
        // Finds the activity with CommonUtil.scanForActivity and returns its android.R.id.content
        // root, where the overlay is attached.
        return (ViewGroup) CommonUtil.scanForActivity(activity).findViewById(android.R.id.content);
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        // Loads with cache only while the adapter holds no items, so the first visible moment or
        // an empty list triggers a load and later tab switches do not. mAdapter is dereferenced,
        // so this relies on initView having run.
        if (isVisibleToUser && !mAdapter.hasItemModel()) {
            loadRaiseData(true);
        }
        if(mLastIsVisibleToUser && !isVisibleToUser){
            // Only counted when another activity has been opened on top of the main one
            runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                    if(activity != null && !(activity instanceof MainActivity)){
                        UmengStatistics.addStatisticEvent(40037001);
                    }
                }
            }, 500);
        }
        // Saved after both checks, so the next call compares against this state.
        mLastIsVisibleToUser = isVisibleToUser;
    }

    private void initView(View view) {
        mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from the network without cache; the refresh indicator is closed at once
                // rather than when the response arrives.
                loadRaiseData(false);
                mPullToRefreshView.setRefreshComplete();
                UmengStatistics.addStatisticEvent(40037003);
            }
        });
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycle_view);
        mRecyclerView.addItemDecoration(new RaiseMainDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The loading item's failure state retries with a cacheless load when tapped.
        mAdapter = new RaiseAdapter(new LoadingModel(){
            @Override
            protected void onClickLoadFailItem() {
                loadRaiseData(false);
            }
        }, new LoadMoreModel());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initTitleBar(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.raise));
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the unregister in onSafeRelease, so event handlers only run between these
        // two callbacks.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if(mAdapter != null){
            // Notice flipping runs only while resumed; onSafePause stops it.
            mAdapter.startNoticeFlipping();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if(mAdapter != null){
            mAdapter.stopNoticeFlipping();
        }
    }

    private void loadRaiseData(boolean needCache){
        // Cancels any index request still running before starting a new one; the returned
        // controller is stored so the next call can cancel it. With needCache true the listener
        // may get cached data through onCacheComplete before onNext.
        cancelController(articleRecommendController);
        registController(articleRecommendController = RaiseController.getInstance().raiseIndex(getLoginAccount(), needCache, articleListBeanListener));

        // The business request is cancelled here but only restarted in a location callback, so it
        // always follows a location lookup.
        cancelController(businessHomeInfoController);
        getLocationModule().getClientLocation(false, true, true);
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        super.onGetClientLocation(clientLocation, isCache);
        // Each location result replaces any running business request with one built from this
        // location's coordinates and city id.
        cancelController(businessHomeInfoController);
        registController(businessHomeInfoController = RaiseController.getInstance().businessHomeInfo(getLoginAccount(), true,
                clientLocation.getLongLat(), clientLocation.getLongLng(), clientLocation.getCityId(), cityServiceListBeanListener));
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        super.onGetClientLocationError(e);
        // Falls back to the last stored location; when there is none, the adapter gets an empty
        // RaiseCityServiceListBean instead of a request.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if(clientLocation == null){
            mAdapter.addOrUpdateModel((PetstarActivity) getActivity(), new RaiseCityServiceListBean());
        }else{
            cancelController(businessHomeInfoController);
            registController(businessHomeInfoController = RaiseController.getInstance().businessHomeInfo(getLoginAccount(), true,
                    clientLocation.getLongLat(), clientLocation.getLongLng(), clientLocation.getCityId(), cityServiceListBeanListener));
        }
    }

    /**
     * Controllers of the latest requests, kept only so a newer load can cancel them.
     */
    private Controller articleRecommendController;
    private Listener<GetRaiseIndexBean> articleListBeanListener;
    private Controller businessHomeInfoController;
    private Listener<RaiseCityServiceListBean> cityServiceListBeanListener;
    public void initListener(){
        articleListBeanListener = new Listener<GetRaiseIndexBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // No cached index: the adapter shows its loading item until the network answers.
                mAdapter.setupLoading();
            }

            @Override
            public void onCacheComplete(Controller controller, GetRaiseIndexBean result) {
                super.onCacheComplete(controller, result);
                // Cached data is shown first; onNext later passes fresh data to the same
                // addOrUpdateModel call and hides the loading item.
                mAdapter.addOrUpdateModel((PetstarActivity) getActivity(), result);
            }

            @Override
            public void onNext(Controller controller, GetRaiseIndexBean result) {
                super.onNext(controller, result);
                mAdapter.addOrUpdateModel((PetstarActivity) getActivity(), result);
                mAdapter.hideLoadingModel();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // With nothing on screen, the failure item is shown and tapping it retries; if
                // cached or earlier data is already shown, it stays and only the loading item is
                // hidden.
                if(!mAdapter.hasItemModel()){
                    mAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
                }else{
                    mAdapter.hideLoadingModel();
                }
            }
        };

        // Only the two result callbacks are overridden, so a cache miss or error here leaves the
        // adapter unchanged.
        cityServiceListBeanListener = new Listener<RaiseCityServiceListBean>() {

            @Override
            public void onCacheComplete(Controller controller, RaiseCityServiceListBean result) {
                super.onCacheComplete(controller, result);
                mAdapter.addOrUpdateModel((PetstarActivity) getActivity(), result);
            }

            @Override
            public void onNext(Controller controller, RaiseCityServiceListBean result) {
                super.onNext(controller, result);
                mAdapter.addOrUpdateModel((PetstarActivity) getActivity(), result);
            }
        };
    }

    public void jumpToListHead() {
        if(mRecyclerView != null){
            // Far from the top it jumps instantly, near it it scrolls smoothly: first visible
            // position 10 gives scrollToPosition(0), position 2 gives smoothScrollToPosition(0).
            if(((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition()>3){
                mRecyclerView.scrollToPosition(0);
            }else{
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MakeToolsSuccessEvent event) {
        // Events can arrive while detached or before initView has created the adapter; both are
        // checked before use.
        if(getActivity() != null && mAdapter != null){
            RaiseToolListBean listBean = new RaiseToolListBean();
            // Only the event's knowledge list reaches the adapter, which adds or updates its tools
            // section.
            listBean.knowledgeList = event.knowledgeBeanList;
            mAdapter.addOrUpdateTools((PetstarActivity) getActivity(), listBean.knowledgeList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RaisePetAgeChangeEvent event) {
        if(getActivity() != null && mAdapter != null){
            // A pet age change only refreshes the grow-up model in place, without a reload.
            mAdapter.notifyRaiseGrowUpModel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetStopEvent event) {
        if(getActivity() != null && mAdapter != null){
            // Stop and start of a walk both call the same adapter update, so the grow-up section
            // follows either change.
            mAdapter.updateGrowUpModelInWalkPet();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        if(getActivity() != null && mAdapter != null){
            // A notice change reloads from the network, skipping the cache.
            loadRaiseData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetStartEvent event) {
        if(getActivity() != null && mAdapter != null){
            mAdapter.updateGrowUpModelInWalkPet();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetInfoUpdateEvent event) {
        if(getActivity() != null && mAdapter != null){
            mAdapter.updateGrowUpPetCards();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        if(getActivity() != null && mAdapter != null){
            // Reloads from the network and refreshes the pet cards at once, without waiting for
            // the response.
            loadRaiseData(false);
            mAdapter.updateGrowUpPetCards();
            if(event.isAddpet){
                // When a pet was added, the last pet in the account's list is passed with true to
                // updateNoticeModel; a null or empty list skips this step.
                List<PetBean> petBeanList = getLoginAccount().getPets();
                if(petBeanList != null && !petBeanList.isEmpty()){
                    mAdapter.updateNoticeModel(petBeanList.get(petBeanList.size()-1), true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SkinChangeEvent event) {
         // Redraws the list and lets the adapter apply the new skin; unlike the other handlers it
         // does not check the activity or adapter first.
         mRecyclerView.invalidate();
         mAdapter.updateSkin();
    }

}
