/*
 * Shows a paged list of nearby walks in a RecyclerView with pull-to-refresh. Pages are fetched
 * through WalkPetController by a PageDataLoader, and a delegate listener moves each result into
 * the adapter. That listener also decides whether loading more is enabled and which empty or
 * failure state to show. Pulling to refresh only asks the host activity's location module for a
 * new location; initData is what starts a first-page load. Event-bus registration in
 * onSafePostCreate and unregistration in onSafeRelease bracket the handlers that insert finished
 * walks and remove deleted ones.
 */
package callara.client.android.petstar.ui.walk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.WalkPetDeleteEvent;
import callara.client.android.library.events.WalkPetFinishEvent;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.walk.adapteritem.WalkNearListItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalkNearListFragment extends PetstarFragment{

    public static WalkNearListFragment newInstance(){
        return new WalkNearListFragment();
    }

    private RecyclerView mRecyclerView;

    private PageDataLoader<GetWalkListBean> mPageDataLoader;

    /**
     * Holds the one request started most recently. Each page load cancels it before replacing it,
     * and onSafeRelease cancels it as well.
     */
    private Controller mLastController;

    private MyRecyclerAdapter mRecyclerAdapter;

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walk_nearlist,container,false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        ((WalkNearListActivity)getActivity()).getLocationModule().getClientLocation(true, false, false, true);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        if (mPageDataLoader != null){
            // Shows the loading state before any data has arrived; the null check covers a loader
            // that initView has not yet built.
            mPageDataLoader.setUILoading();
        }
    }

    public void initData(){
        if (mPageDataLoader != null){
            // Does nothing until initView has built the loader. The loader is told whether the
            // list is currently empty.
            mPageDataLoader.loadFirstPageData(mRecyclerAdapter.isDataEmpty());
        }
    }

    private void initView(View view){
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // Without an animator, rows that are set, inserted or removed appear without item
        // animations.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((WalkNearListActivity)getActivity()).getLocationModule().getClientLocation(
                        true, false, false, false);
            }
        });
        // Wi-Fi gives 5 and other connections 2; the loader receives this value together with a
        // page size of 20.
        int loadStart = NetworkUtils.isWifiConnected(getContext()) ? 5 : 2;
        mPageDataLoader = new PageDataLoader<GetWalkListBean>(mRecyclerView, false,
                20, loadStart) {
            @Override
            protected void onLoadFirstPageData(Listener<GetWalkListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling and then registering the new controller leaves only the newest
                // request in flight, so an earlier page response is not kept waiting alongside it.
                cancelController(mLastController);
                mLastController = WalkPetController.getInstance().getWalkNearList(getLoginAccount(), needCache, 2, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetWalkListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Unlike the first page, later pages always pass false for caching.
                mLastController = WalkPetController.getInstance().getWalkNearList(getLoginAccount(), false, 2, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(getListener());
        mRecyclerAdapter = new MyRecyclerAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private Listener<GetWalkListBean> getListener(){
        return new Listener<GetWalkListBean>(){

            @Override
            public void onCacheComplete(Controller controller, GetWalkListBean result) {
                // Cached results are dropped if the fragment is detached or the list is empty. A
                // first load replaces the rows; any later load appends them. Unlike onNext, a null
                // result is not checked here.
                if (getActivity() == null || result.walkList == null || result.walkList.isEmpty()){
                    return;
                }
                if (mPageDataLoader.isLoadFirstData()) {
                    mRecyclerAdapter.setData(result.walkList);
                } else {
                    mRecyclerAdapter.addDatas(result.walkList);
                }
            }

            @Override
            public void onNext(Controller controller, GetWalkListBean result) {
                if (getActivity() == null || result == null){
                    return;
                }
                // An empty or missing walkList leaves the current rows untouched.
                if (result.walkList != null && !result.walkList.isEmpty()){
                    if (mPageDataLoader.isLoadFirstData()){
                        mRecyclerAdapter.setData(result.walkList);
                    }else{
                        mRecyclerAdapter.addDatas(result.walkList);
                    }
                }

                // Load-more stays enabled while fewer rows are shown than the server's total
                // count. For example, with count 45 and pages of 20, it stays on at 20 and 40 rows
                // and turns off once 45 rows are shown. The footer is refreshed only when the flag
                // actually changes.
                if (result.walkList != null && !result.walkList.isEmpty() && mRecyclerAdapter.getDataCount() < result.count) {
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mRecyclerAdapter.updateHeaderAndFooter();
                    }

                    // If the first page came back short but the total says more exist, the next
                    // page is fetched at once. For example, 12 rows against a page size of 20 and
                    // a count of 30 triggers another load without any scrolling.
                    if (mPageDataLoader.isLoadFirstData() && mRecyclerAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Runs after a load finishes. The no-data text appears only when nothing at all is
                // shown.
                if (mRecyclerAdapter.isDataEmpty()){
                    mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null){
                    return ;
                }
                // With no rows, the whole view shows the failure state. With rows already shown, a
                // toast reports the error and the list stays visible.
                if (mRecyclerAdapter.isDataEmpty()){
                    mPageDataLoader.setUILoadFail(error.getDetail());
                }else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Unregistering first stops events from changing the adapter while the request is
        // cancelled and the loader is released.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released here, in onSafeDestroy, rather than in onSafeRelease.
        releaseCommonAdapter(mRecyclerAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetFinishEvent event){
        // A finished walk goes to the top only when rows are already shown. An empty list is left
        // for the next load to fill.
        if (!mRecyclerAdapter.isDataEmpty() && event.walkBean != null){
            mRecyclerAdapter.insertData(0, event.walkBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetDeleteEvent event){
        if (!mRecyclerAdapter.isDataEmpty()){
            List<WalkBean> list = mRecyclerAdapter.getData();
            // Removes the first row whose walkId matches and then stops, so duplicate ids leave
            // the later rows in place.
            for (int i = 0; i < list.size(); i++){
                WalkBean walkBean = list.get(i);
                if (walkBean.walkId == event.walkId){
                    mRecyclerAdapter.removeData(i);
                    break;
                }
            }
        }
    }

    private class MyRecyclerAdapter extends CommonRcvAdapter<WalkBean>{

        protected MyRecyclerAdapter(List<WalkBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<WalkBean> onCreateItem(int type) {
            return new WalkNearListItem(){

                @Override
                public void onClickUser(WalkBean walk, int position) {
                    // Opens the walk owner's user space and records a statistics event.
                    UserSpaceActivity.launch(getActivity(), walk.user.uid, walk.user);
                    UmengStatistics.addStatisticEvent(UmengStatistics.WALK_ENTER_USER_SPACE);
                }

                @Override
                public void onClickPet(WalkBean walk, PetBean pet, int position) {
                    // Opens the clicked pet's space, passing the walk owner's uid and user bean.
                    PetSpaceActivity.launch(getActivity(), pet.id, walk.user.uid, walk.user);
                }

                @Override
                public void onClickItem(WalkBean originWalkBean, int position) {
                    super.onClickItem(originWalkBean, position);
                    // Opens the walk's track detail with its id and bean, and records a statistics
                    // event.
                    WalkTrackActivity.launchToDetail(getActivity(), originWalkBean.walkId, originWalkBean);
                    UmengStatistics.addStatisticEvent(UmengStatistics.WALK_ENTER_TRACK);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only when load-more is enabled, at least one row exists, and a load
            // is currently running.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
