/*
 * Shows the logged-in professional's invited tasks as a paged, pull-to-refresh list loaded through
 * ProfessionalController.getTaskList. onSafeCreate builds the title bar, the list and a
 * PageDataLoader, and onSafeCheckData starts the first load when the list is empty and idle. The
 * loader hands each response to the listener from createInvitedListener, which fills the adapter
 * and switches the load-more footer on or off. Event-bus subscriptions run from onSafePostCreate
 * to onSafeRelease: push events reload the first page, and give-up or review events remove the
 * task with the matching help id. Tapping a row opens its detail only if at least 30 seconds
 * remain, and cancelling a row sends a give-up request.
 */
package callara.client.android.petstar.ui.taskmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TaskBean;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ReviewHelpEvent;
import callara.client.android.library.events.prossfessionall.ProssfessionalGiveUpOrderEvent;
import callara.client.android.library.events.push.ReceivePushProfessionalTaskNumEvent;
import callara.client.android.library.http.bean.GetTaskListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.taskmanager.adapterItem.ProssfessionalInvitedItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProssfessionalInvitedActivity extends PetstarActivity{
    private TitleBar mTitleBar;

    private RecyclerView mRecyclerView;

    /**
     * The task-list request currently in flight; it is cancelled before the next one starts and
     * again on release.
     */
    private Controller mLastController;

    private CommonRcvAdapter<TaskBean> mInvitedRecyclerAdapter;
    private PageDataLoader<GetTaskListBean> mInvitedPageDataLoader;

    /**
     * Most recent response, kept for the timeout values read on item click; while it is null, row
     * taps do nothing.
     */
    private GetTaskListBean mGetTaskListBean;
    /**
     * Read from the intent extra, and 0 when the one-argument launch was used; it is only passed
     * along as a statistic value on cancel.
     */
    private int mProfessionalType;

    public ProssfessionalInvitedActivity() {
    }

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity){
        if(activity!=null){
            Intent intent = new Intent(activity,ProssfessionalInvitedActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, int professionalType){
        if(activity!=null){
            Intent intent = new Intent(activity,ProssfessionalInvitedActivity.class);
            intent.putExtra("professionalType",professionalType);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_prossfessional_invited);
        initTitleBar();
        initView();

        // Read after initView, which is fine because the value is only used later, when a row is
        // cancelled.
        mProfessionalType = getIntent().getIntExtra("professionalType",0);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is empty and no load is running, so coming back to a filled
        // list does not fetch again; true is passed down as getTaskList's needCache flag.
        if(mInvitedRecyclerAdapter.isDataEmpty()
                &&!mInvitedPageDataLoader.isLoadingData()){
            mInvitedPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Mirrors onSafePostCreate: it stops the pending request, frees the loader and leaves both
        // buses.
        cancelController(mLastController);
        if(mInvitedPageDataLoader!=null){
            mInvitedPageDataLoader.release();
        }
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mInvitedRecyclerAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceivePushProfessionalTaskNumEvent event) {
        if(!isDestroyedActivity()){
            if (mInvitedPageDataLoader != null) {
                // A new push about task counts reloads the first page with needCache false, so the
                // list is fetched fresh.
                mInvitedPageDataLoader.loadFirstPageData(false);
            }
            return;
        }
    }

    private Listener createInvitedListener() {
        return new Listener<GetTaskListBean>(){
            @Override
            public void onCacheComplete(Controller controller, GetTaskListBean result) {
                // Uses the same replace-or-append rule as onNext but leaves the load-more state
                // unchanged.
                if(result!=null){
                    mGetTaskListBean = result;
                    if(mInvitedPageDataLoader.isLoadFirstData()){
                        mInvitedRecyclerAdapter.setData(result.tasks);
                    }else{
                        mInvitedRecyclerAdapter.addDatas(result.tasks);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetTaskListBean result) {
                if(result!=null){
                    mGetTaskListBean = result;
                    // A first-page load replaces the rows, and later pages are appended.
                    if(mInvitedPageDataLoader.isLoadFirstData()){
                        mInvitedRecyclerAdapter.setData(result.tasks);
                    }else{
                        mInvitedRecyclerAdapter.addDatas(result.tasks);
                    }
                    // Load-more stays on only while a page brought rows and the adapter holds
                    // fewer than the server's total count; for example, with count 45, adding rows
                    // until the adapter holds 45 makes the check fail and turns load-more off.
                    if(result.tasks!=null && !result.tasks.isEmpty() && mInvitedRecyclerAdapter.getDataCount() < result.count){
                        if(!mInvitedPageDataLoader.isLoadMoreEnabled()){
                            mInvitedPageDataLoader.setLoadMoreEnabled(true);
                            mInvitedRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // If the first page came back short of the page size but more rows exist,
                        // the next page is requested at once; for example, 15 rows against a page
                        // size of 20 with count 40 triggers loadNextPageData.
                        if(mInvitedPageDataLoader.isLoadFirstData() && mInvitedRecyclerAdapter.getDataCount() < mInvitedPageDataLoader.getPageSize()){
                            mInvitedPageDataLoader.loadNextPageData();
                        }
                    }else{
                        // An empty page or a reached total turns load-more off and refreshes the
                        // footer so the loading row goes away.
                        if(mInvitedPageDataLoader.isLoadMoreEnabled()){
                            mInvitedPageDataLoader.setLoadMoreEnabled(false);
                            mInvitedRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // After the request finishes, an empty list shows the no-data state instead of a
                // blank view.
                if(getActivity()!=null) {
                    if(mInvitedRecyclerAdapter.isDataEmpty()) {
                        mInvitedPageDataLoader.setUINoDataVisible(getString(R.string.no_answer_onvite_data));
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if(getActivity()!=null) {
                    // With no rows, the error replaces the list as a failure state; with rows
                    // already shown, a toast reports it and the rows stay.
                    if(mInvitedRecyclerAdapter.isDataEmpty()) {
                        mInvitedPageDataLoader.setUILoadFail(error.getDetail());
                    }else{
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProssfessionalGiveUpOrderEvent event) {
        if(!isDestroyedActivity()){
            List<TaskBean> list = mInvitedRecyclerAdapter.getData();
            // Removes only the first task whose help id equals the event's, then stops scanning.
            for(int i=0;i< list.size();i++){
                TaskBean taskBean = list.get(i);
                if(taskBean!=null&&taskBean.help!=null&&taskBean.help.id == event.helpId){
                    mInvitedRecyclerAdapter.removeData(i);
                    break;
                }
            }

            // If the removed row was the last one, the no-data state is shown.
            if(mInvitedRecyclerAdapter.isDataEmpty()) {
                mInvitedPageDataLoader.setUINoDataVisible(getString(R.string.no_answer_onvite_data));
            }
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReviewHelpEvent event) {
        if(!isDestroyedActivity()){
            // Same removal as the give-up handler, triggered by a reviewed help.
            List<TaskBean> list = mInvitedRecyclerAdapter.getData();
            for(int i=0;i< list.size();i++){
                TaskBean taskBean = list.get(i);
                if(taskBean!=null&&taskBean.help!=null&&taskBean.help.id == event.helpId){
                    mInvitedRecyclerAdapter.removeData(i);
                    break;
                }
            }
            if(mInvitedRecyclerAdapter.isDataEmpty()) {
                mInvitedPageDataLoader.setUINoDataVisible(getString(R.string.no_answer_onvite_data));
            }
            return;
        }
    }

    private void initView(){
        LoadingView loadingView = (LoadingView)findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, removals and refreshes redraw rows without animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull reloads the first page with needCache false.
                mInvitedPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last constructor argument is 5 on Wi-Fi and 2 otherwise, and it is fixed when the
        // activity is created.
        mInvitedPageDataLoader = new PageDataLoader<GetTaskListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext())?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetTaskListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // pageNextNo is ignored; paging relies only on pageNum and pageSize, and the
                // previous request is cancelled before the new one is registered.
                cancelController(mLastController);
                registController(mLastController = ProfessionalController.getInstance().getTaskList(getLoginAccount(),needCache,pageNum,pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetTaskListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages always pass needCache false, so only the first page can be served
                // from cache.
                registController(mLastController = ProfessionalController.getInstance().getTaskList(getLoginAccount(),false,pageNum,pageSize, listener));
            }
        };
        mInvitedPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mInvitedPageDataLoader.setDepositLoadingView(loadingView);
        // The delegate listener receives the cache, data, completion and error callbacks for every
        // page.
        mInvitedPageDataLoader.setDelegateLoadListener(createInvitedListener());
        // The adapter starts empty; hasFootView reads the loader, which is why the loader is built
        // first.
        mInvitedRecyclerAdapter = new InvitedAdapter(null);
        mRecyclerView.setAdapter(mInvitedRecyclerAdapter);
    }

    private void initTitleBar(){
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.task_list));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class InvitedAdapter extends CommonRcvAdapter<TaskBean>{
        protected InvitedAdapter(List<TaskBean> data) {
            super(data);
        }

        @Override
        public AdapterItem onCreateItem(int itemViewType) {
            return new ProssfessionalInvitedItem(){
                @Override
                public void onClickItem(TaskBean taskBean, int position) {
                    // Taps are ignored until a response has been stored, because the timeouts come
                    // from it.
                    if(mGetTaskListBean!=null&&taskBean!=null&&taskBean.help!=null){
                        long timeout = 0;
                        // Type 1 tasks use the invitation timeout, and all other types use the
                        // system timeout.
                        if(taskBean.type == 1){
                            timeout = mGetTaskListBean.inviteTimeOut;
                        }else{
                            timeout = mGetTaskListBean.systemTimeOut;
                        }
                        // Orders with less than 30 seconds left are not opened
                        if(timeout - (System.currentTimeMillis() - taskBean.createTime) < 30000){
                            ToastUtils.show(getContext(),PetStringUtil.getString(R.string.order_timeout_less_30));
                        }else{
                            ExpertHelpDetailActivity.launchFromProssfessionalInvited(ProssfessionalInvitedActivity.this,mGetTaskListBean,taskBean,taskBean.help.id);
                        }
                    }
                }

                @Override
                public void cancleOrder(TaskBean model, int position) {
                    // Only failures are handled here, with a toast; the row is removed only when a
                    // ProssfessionalGiveUpOrderEvent with the same help id arrives.
                    ProfessionalController.getInstance().giveUp(getLoginAccount(),
                            model.help.id,new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                    // The statistic is recorded as soon as the request is sent, whatever its
                    // outcome.
                    UmengStatistics.addStatisticEvent(38033001, mProfessionalType);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The loading footer appears only while load-more is on, rows exist and the loader is
            // busy, so an empty list or idle loader shows no footer.
            return mInvitedPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0
                    && mInvitedPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer item is tied to this list's RecyclerView.
            return new LoadMoreFootItem(getActivity(),mRecyclerView);
        }
    }
}
