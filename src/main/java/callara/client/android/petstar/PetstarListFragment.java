/*
 * Base fragment that shows a paged list in a RecyclerView through an Epoxy adapter, with
 * subclasses supplying the request for each page and the item models for each bean. Once the view
 * exists it builds a shared listener, the views and a PageDataLoader in that order. The loader
 * calls getController for first and next pages, and the listener replaces rows on a first page and
 * appends them otherwise. Loading begins at post-create with cache, and a later data check reloads
 * from the network when the list is empty and idle.
 */
package callara.client.android.petstar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * K is the bean type and T the page result holding a list of K and a total count.
 */
public abstract class PetstarListFragment<K, T extends PageBean<K>> extends PetstarFragment {
    private YCEpoxyAdapter mEpoxyAdapter;
    private RecyclerView mRecyclerView;
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    private Controller mLastController;
    private PageDataLoader<T> mPageLoader;
    private Listener<T> mListener;
    private PullToRefreshView mRefreshView;

    @Nullable
    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every subclass gets the same list layout, which must contain both the recycler view and
        // the pull-to-refresh view.
        return inflater.inflate(R.layout.activity_pet_star_list_layout, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initListener();
        initView(view);
        initPageLoader();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first load is allowed to use cached data.
        mPageLoader.loadFirstPageData(true);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Reloads without cache only when no models are shown and nothing is loading, e.g. after a
        // failed first load left the list empty.
        if (!mEpoxyAdapter.hasItemModel() && !mPageLoader.isLoadingData()) {
            mPageLoader.loadFirstPageData(false);
        }
    }

    private void initView(View root) {
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLoadingModel = new LoadingModel() {
            @Override
            protected void onClickLoadFailItem() {
                // Only the base LoadingModel behaviour runs on a failure-row tap; nothing here
                // starts a reload.
                super.onClickLoadFailItem();
            }
        };
        mLoadMoreModel = new LoadMoreModel();
        mEpoxyAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);
        mRecyclerView.setAdapter(mEpoxyAdapter);

        mRefreshView = (PullToRefreshView) root.findViewById(R.id.pull_to_refresh);
        // No null check here, so the layout must include the pull_to_refresh view.
        mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageLoader.loadFirstPageData(false);
            }
        });
    }

    /**
     * Must return a request reporting to listener; it is registered and tracked so the next load
     * or release cancels it.
     */
    protected abstract Controller getController(Listener<T> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize);

    /**
     * Can add any number of models per bean, and hasData compares model counts with the total.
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
                List<K> beanList = result.getPageBeanList();
                // A null list from the cache leaves the rows as they are.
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

                List<K> beanList = result.getPageBeanList();
                if (beanList != null) {
                    List<EpoxyModel<?>> modeList = new ArrayList<>();
                    for (K bean : beanList) {
                        getModel(modeList, bean);
                    }
                    // A first page replaces all rows, later pages append.
                    if (mPageLoader.isLoadFirstData()) {
                        mEpoxyAdapter.replaceItemModels(modeList);
                    } else {
                        mEpoxyAdapter.addItemModels(modeList);
                    }
                }

                // Without more data, load-more is switched off and the end row shown.
                if (!hasData(result)) {
                    mPageLoader.setLoadMoreEnabled(false);
                    mEpoxyAdapter.setupLoadEnd();
                } else {
                    mPageLoader.setLoadMoreEnabled(true);
                    mEpoxyAdapter.setupLoadHasMore();
                    if (mPageLoader.isLoadFirstData()) {
                        // With a page size of 20, a first page producing 12 models while more
                        // remain triggers the next page immediately.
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

    protected boolean hasData(T result) {
        // E.g. a non-empty page with total count 45 returns true at 40 models shown and false at
        // 45.
        return result.getPageBeanList() != null && result.getPageBeanList().size() > 0 && getItemCount() < result.count;
    }

    protected int getItemCount() {
        return mEpoxyAdapter.getItemModelsCount();
    }

    private void initPageLoader() {
        // Page size 20 is fixed here, and usePageNo and getLoadMoreOffset are read only at
        // construction.
        mPageLoader = new PageDataLoader<T>(mRecyclerView, usePageNo(), 20, getLoadMoreOffset()) {
            @Override
            protected void onLoadFirstPageData(Listener<T> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels the previous request before starting and recording a new one.
                cancelController(mLastController);
                registController(mLastController = getController(listener, needCache, pageNextNo, pageNum, pageSize));
            }

            @Override
            protected void onLoadNextPageData(Listener<T> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages never use the cache.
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
        // 5 on Wi‑Fi, 2 otherwise, checked once when the loader is built.
        return NetworkUtils.isWifiConnected(getContext()) ? 5 : 2;
    }

    protected RecyclerView getRecylerView() {
        return mRecyclerView;
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the outstanding request first; the loader may still be null if the view was
        // never created.
        cancelController(mLastController);
        if (mPageLoader != null) {
            mPageLoader.release();
        }
    }

    protected void onNoMoreData() {

    }

    @Override
    protected void onSafeDestroyView() {
        super.onSafeDestroyView();
        // The adapter is tied to the view, so it is released with the view rather than with the
        // fragment.
        mEpoxyAdapter.release();
    }

    public LoadingModel getLoadingModel() {
        return mLoadingModel;
    }

    public LoadMoreModel getLoadMoreModel() {
        return mLoadMoreModel;
    }
}
