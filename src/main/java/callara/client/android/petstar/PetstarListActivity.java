/*
 * Base screen that shows a paged list in a RecyclerView through an Epoxy adapter, while subclasses
 * supply the layout, the request for each page and the conversion of each bean into item models.
 * Creation builds a shared listener, then the views, then a PageDataLoader. The loader asks
 * getController for first and next pages, and the listener turns each cached or network result
 * into models, replacing the list on a first page and appending otherwise. Loading starts only
 * after readyLoadList marks the screen ready, and only while the adapter is empty and idle.
 */
package callara.client.android.petstar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.PageBean;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * K is the bean type of one row source and T the page result that carries a list of K beans plus a
 * total count.
 */
public abstract class PetstarListActivity<K, T extends PageBean<K>> extends PetstarActivity {
    private YCEpoxyAdapter mEpoxyAdapter;
    protected RecyclerView mRecyclerView;
    protected LoadingModel mLoadingModel;
    protected LoadMoreModel mLoadMoreModel;

    private Controller mLastController;
    private PageDataLoader<T> mPageLoader;
    private Listener<T> mListener;
    private PullToRefreshView mRefreshView;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(getLayoutId());

        initListener();
        initView();
        initPageLoader();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * needCache is passed straight to the loader; the failure retry passes true, while
     * pull-to-refresh goes to the loader directly with false.
     */
    protected void loadFirstPageData(boolean needCache) {
        mPageLoader.loadFirstPageData(needCache);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (isStart) {
            if (!mEpoxyAdapter.hasItemModel() && !mPageLoader.isLoadingData()) {
                mPageLoader.loadFirstPageData(true);
            }
        }
    }

    /**
     * Starts false, so data checks made before readyLoadList never trigger a load.
     */
    private boolean isStart;

    public void readyLoadList() {
        isStart = true;
        checkData();
    }

    /**
     * Reached by tapping the failure row; subclasses can override it to change what a retry does.
     */
    protected void onClickLoadFail() {
        loadFirstPageData(true);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The anonymous model forwards taps on its failure row to onClickLoadFail.
        mLoadingModel = new LoadingModel() {
            @Override
            protected void onClickLoadFailItem() {
                onClickLoadFail();
            }
        };
        mLoadMoreModel = new LoadMoreModel();
        mEpoxyAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setAdapter(mEpoxyAdapter);

        mRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // The layout may omit the pull-to-refresh view; the loader is then handed null and no
        // refresh listener is set.
        if (mRefreshView != null) {
            mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A manual refresh skips the cache and fetches the first page from the
                    // network.
                    mPageLoader.loadFirstPageData(false);
                }
            });
        }

    }

    /**
     * Returns null until the first cached or network result arrives, then the latest one.
     */
    protected T getResultData(){
        return mDataResult;
    }
    private T mDataResult;

    /**
     * Must build a request that reports to listener; the returned controller is registered and
     * kept as the last one, so the next load or release cancels it.
     */
    protected abstract Controller getController(Listener<T> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize);

    /**
     * May append zero, one or several models per bean, so item counts used by hasData are model
     * counts, not bean counts.
     */
    public abstract void getModel(List<EpoxyModel<?>> modeList, K bean);

    private void initListener() {
        mListener = new Listener<T>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onCacheComplete(Controller controller, T result) {
                super.onCacheComplete(controller, result);

                // A cached result is also kept as the current result.
                mDataResult = result;

                List<K> beanList = result.getPageBeanList();
                // A null bean list leaves the shown models untouched.
                if (beanList != null) {
                    List<EpoxyModel<?>> modeList = new ArrayList<>();
                    for (K bean : beanList) {
                        getModel(modeList, bean);
                    }
                    mEpoxyAdapter.replaceItemModels(modeList);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                mEpoxyAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, T result) {
                super.onNext(controller, result);
                mDataResult = result;
                List<K> beanList = result.getPageBeanList();
                if (beanList != null) {
                    List<EpoxyModel<?>> modeList = new ArrayList<>();
                    for (K bean : beanList) {
                        getModel(modeList, bean);
                    }
                    // A first page, cached or fresh, replaces all rows; later pages append.
                    if (mPageLoader.isLoadFirstData()) {
                        mEpoxyAdapter.replaceItemModels(modeList);
                    } else {
                        mEpoxyAdapter.addItemModels(modeList);
                    }
                }

                // No more data turns off load-more and shows the end row; otherwise load-more
                // stays on.
                if (!hasData(result)) {
                    mPageLoader.setLoadMoreEnabled(false);
                    mEpoxyAdapter.setupLoadEnd();
                } else {
                    mPageLoader.setLoadMoreEnabled(true);
                    mEpoxyAdapter.setupLoadHasMore();
                    if (mPageLoader.isLoadFirstData()) {
                        // Tops up a short first page: with a page size of 20 and 12 models shown
                        // while more remain, the next page is requested at once.
                        if (getItemCount() < mPageLoader.getPageSize()) {
                            mPageLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // With no rows shown, the failure replaces the loading row set by onCacheFail.
                if (!mEpoxyAdapter.hasItemModel()) {
                    mEpoxyAdapter.setupLoadFailure(error.getDetail());
                }
                ToastUtils.show(getContext(), error.getDetail());
            }
        };
    }

    protected void onNoMoreData() {

    }

    /**
     * True only for a non-empty page while shown models are fewer than the reported total; e.g.
     * count 45 with 40 models gives true, with 45 gives false.
     */
    protected boolean hasData(T result) {
        return result.getPageBeanList() != null && result.getPageBeanList().size() > 0 && getItemCount() < result.count;
    }

    protected int getItemCount() {
        return mEpoxyAdapter.getItemModelsCount();
    }

    private void initPageLoader() {
        // Page size 20 is fixed here, and usePageNo and getLoadMoreOffset are read once, so
        // overriding them affects only loaders created after that.
        mPageLoader = new PageDataLoader<T>(mRecyclerView, usePageNo(), 20, getLoadMoreOffset()) {
            @Override
            protected void onLoadFirstPageData(Listener<T> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels any earlier request before registering the new one, which is stored in
                // mLastController.
                cancelController(mLastController);
                registController(mLastController = getController(listener, needCache, pageNextNo, pageNum, pageSize));
            }

            @Override
            protected void onLoadNextPageData(Listener<T> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages always bypass the cache.
                registController(mLastController = getController(listener, false, pageNextNo, pageNum, pageSize));
            }
        };
        mPageLoader.setDepositPullToRefreshView(mRefreshView);
        mPageLoader.setDelegateLoadListener(mListener);
    }

    protected boolean usePageNo() {
        return true;
    }

    protected int getPageSize() {
        return 20;
    }

    protected int getLoadMoreOffset() {
        // Passed to the loader as its last argument: 5 on Wi‑Fi, 2 on any other connection.
        return NetworkUtils.isWifiConnected(getContext()) ? 5 : 2;
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The last request is cancelled before the loader is released, so no callback from it
        // should reach the released loader.
        cancelController(mLastController);
        if (mPageLoader != null) {
            mPageLoader.release();
        }
    }

    public YCEpoxyAdapter getEpoxyAdapter(){
        return mEpoxyAdapter;
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released only at destroy, after onSafeRelease has stopped loading.
        mEpoxyAdapter.release();
    }
}
