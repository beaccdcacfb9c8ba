/*
 * Shows a paged list of the logged-in account's coin history, grouping records by day and adding a
 * year header row wherever consecutive records fall in different years. A PageDataLoader drives
 * fetching: its first-page and next-page hooks request 20 records from ShopController and track
 * the request in mLastController, cancelling the previous one first. Every result goes to the
 * delegate listener from getUserCoinHistoryListener. That listener turns the result into Epoxy
 * models via getModels, replaces or appends them in the adapter, and uses a running record count
 * to decide whether load-more stays on. Pull-to-refresh, a SynTaskEvent and the empty-screen check
 * in onSafeCheckData all reload from the first page.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserCoinHistoryBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.http.bean.GetUserCoinHistoryListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.coin.model.CoinRecordsModel;
import callara.client.android.petstar.ui.coin.model.CoinRecordsYearModel;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.drawable.LineDrawable;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoinRecordsActivity extends PetstarActivity {

    /**
     * Pulling calls refreshData(false); the view is also handed to the loader, and its background
     * is swapped to a LineDrawable once records arrive.
     */
    private PullToRefreshView mPullToRefreshView;

    /**
     * Built in initPageLoader; its loadFirstPageData and loadNextPageData calls come back through
     * the two overridden hooks and then to the delegate listener.
     */
    private PageDataLoader<GetUserCoinHistoryListBean> mCoinListPageLoader;

    /**
     * Holds the latest history request so the next page load and onSafeRelease can cancel it.
     */
    private Controller mLastController;

    /** Number of history records shown, not counting year header rows. */
    private int mLoadedRecordCount;

    private RecyclerView mRecyclerView;
    /**
     * Built in initPageLoader from mLoadingModel and mLoadMoreModel, so it exists only after both
     * init methods have run.
     */
    private YCEpoxyAdapter mCoinRecordsAdapter;
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;


    /**
     * A null activity is ignored and nothing starts.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, CoinRecordsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.fragment_score_statement);
        // Order matters here: initView must run before initPageLoader, which hands the loader
        // mRecyclerView and mPullToRefreshView. initLoadingModel must also run before it, because
        // the adapter is constructed from mLoadingModel and mLoadMoreModel.
        initTitleBar();
        initView();
        initLoadingModel();
        initPageLoader();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_detailed));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull skips the cache and asks the server directly.
                refreshData(false);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initPageLoader() {

        // The last constructor argument depends on network state: 5 on Wi-Fi, 2 otherwise. The
        // hooks below pass a fixed 20 to the request and ignore their pageSize parameter.
        mCoinListPageLoader = new PageDataLoader<GetUserCoinHistoryListBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserCoinHistoryListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling before registering keeps only one history request tracked in
                // mLastController at a time. The first page may be served from cache when
                // needCache is true.
                cancelController(mLastController);
                registController(mLastController = ShopController.getInstance().getUserScoreStatements(getLoginAccount(),
                                                                                                      pageNextNo,
                                                                                                      20,
                                                                                                      needCache,
                                                                                                      listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserCoinHistoryListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                // Next pages always pass false for the cache flag.
                cancelController(mLastController);
                registController(mLastController = ShopController.getInstance().getUserScoreStatements(getLoginAccount(),
                                                                                                      pageNextNo,
                                                                                                      20,
                                                                                                      false,
                                                                                                      listener));
            }
        };
        // The delegate listener receives cache, success and error callbacks for both first and
        // next pages.
        mCoinListPageLoader.setDelegateLoadListener(getUserCoinHistoryListener());
        mCoinListPageLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mCoinRecordsAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setAdapter(mCoinRecordsAdapter);
    }

    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                // The retry row reloads from the first page and allows the cache.
                mCoinListPageLoader.loadFirstPageData(true);
            }

            @Override
            public void onClickLoadEmptyItem() {
                // Tapping the empty-state row opens SharePublishActivity.
                SharePublishActivity.launch(getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so SynTaskEvent triggers a reload
        // only between those two points.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when no records are shown and no load is running, so returning to a filled
        // screen does not refetch. The first load allows cached data.
        if (!mCoinRecordsAdapter.hasItemModel() &&
            !mCoinListPageLoader.isLoadingData()) {
            refreshData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending request before the loader is released, so no callback is registered
        // against a released loader.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mCoinListPageLoader != null) {
            mCoinListPageLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released at destroy, after onSafeRelease has already stopped the loader.
        mCoinRecordsAdapter.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SynTaskEvent event) {
        // A task sync event reloads the first page without cache.
        refreshData(false);
    }

    private void refreshData(boolean isNeedCache) {
        mCoinListPageLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * Builds one CoinRecordsModel per record and inserts year headers between records. For
     * example, with records A and B on the same day and C in the next year, the result is
     * [A(true), B(false), Year(C's year), C(true)]. Comparisons run within one result only, so the
     * first record of a page always gets true and never gets a header. A null list yields an empty
     * list.
     */
    private List<EpoxyModel<?>> getModels(GetUserCoinHistoryListBean listBean) {
        List<EpoxyModel<?>> modelList = new ArrayList<>();
        if (listBean.coinHistoryList == null) {
            return modelList;
        }
        for (int i = 0; i < listBean.coinHistoryList.size(); i++) {
            boolean isSameDay = false;
            UserCoinHistoryBean historyBean = listBean.coinHistoryList.get(i);
            if(i > 0) {
                UserCoinHistoryBean frontBean = listBean.coinHistoryList.get(i - 1);
                isSameDay = DateUtils.isSameDay(historyBean.getDate(), frontBean.getDate());
                // A year header goes in front of the first record of each new year
                if(!DateUtils.isSameYear(historyBean.getDate(), frontBean.getDate())) {
                    CoinRecordsYearModel yearModel = new CoinRecordsYearModel(TimeUtils.getYear(historyBean.getDate()));
                    modelList.add(yearModel);
                }
            }
            // The flag is true for the first record and whenever its day differs from the previous
            // record's day.
            CoinRecordsModel model = new CoinRecordsModel(historyBean, !isSameDay);
            modelList.add(model);
        }
        return modelList;
    }

    private Listener<GetUserCoinHistoryListBean> getUserCoinHistoryListener() {
        return new Listener<GetUserCoinHistoryListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onCacheComplete(Controller controller, GetUserCoinHistoryListBean result) {
                // An empty cached page shows the loading state rather than empty, because the
                // network result is still to come.
                if (result.coinHistoryList == null || result.coinHistoryList.isEmpty()) {
                    mCoinRecordsAdapter.setupLoading();
                } else {
                    mCoinRecordsAdapter.replaceItemModels(getModels(result));
                    mPullToRefreshView.setBackgroundDrawable(new LineDrawable(getContext()));
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // A cache miss or failure also shows loading while the server request proceeds.
                mCoinRecordsAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserCoinHistoryListBean result) {
                // Skips all UI work if the activity is already gone when the response arrives.
                if (getActivity() != null) {
                    mPullToRefreshView.setBackgroundDrawable(new LineDrawable(getContext()));
                    // A first page replaces every row and restarts the count at zero before this
                    // page's size is added. For example, with count 45, first page 20 gives 20 <
                    // 45 and load-more stays on. The second page brings 40 < 45 and it stays on. A
                    // third page of 5 gives 45, which is not < 45, so it turns off.
                    if (mCoinListPageLoader.isLoadFirstData()) {
                        mCoinRecordsAdapter.replaceItemModels(getModels(result));
                        mLoadedRecordCount = 0;
                    } else {
                        mCoinRecordsAdapter.addItemModels(getModels(result));
                    }
                    if (result.coinHistoryList != null) {
                        mLoadedRecordCount += result.coinHistoryList.size();
                    }

                    // Load-more stays enabled while this page was non-empty and fewer records are
                    // shown than the server's total. Year header rows are not counted.
                    if (result.coinHistoryList != null &&
                        !result.coinHistoryList.isEmpty() &&
                        mLoadedRecordCount < result.count) {
                        mCoinListPageLoader.setLoadMoreEnabled(true);
                        mCoinRecordsAdapter.setupLoadHasMore();
                        // Only after the first page: if the adapter holds fewer models than the
                        // loader's page size, the next page is fetched at once without waiting for
                        // a scroll. This count includes year header rows.
                        if (mCoinListPageLoader.isLoadFirstData() &&
                            mCoinRecordsAdapter.getItemModelsCount() < mCoinListPageLoader.getPageSize()) {
                            mCoinListPageLoader.loadNextPageData();
                        }
                    } else {
                        mCoinListPageLoader.setLoadMoreEnabled(false);
                        // The end-of-list footer is shown when records exist; otherwise the empty
                        // state with a no-data message is shown.
                        if(mCoinRecordsAdapter.hasItemModel()) {
                            mCoinRecordsAdapter.setupLoadEnd();
                        } else {
                            mCoinRecordsAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    // With nothing on screen the failure row offers a retry; otherwise the list
                    // stays and only a toast with the error detail appears.
                    if (!mCoinRecordsAdapter.hasItemModel()) {
                        mCoinRecordsAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }
}
