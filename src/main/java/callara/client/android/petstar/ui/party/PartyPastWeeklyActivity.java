/*
 * Shows a paged, pull-to-refresh list of past weekly issues and opens an issue's detail page when
 * a row is tapped. A PageDataLoader drives paging. Its first-page and next-page hooks each cancel
 * the previous request and issue a new PartyController list request. The listener from getListener
 * receives each result and fills PastWeeklyListAdapter. The loader's first-page and load-more
 * flags are read by the listener, to decide whether to replace or append rows and whether to fetch
 * again, and by the adapter, to decide whether to show the footer. initView builds the loader and
 * adapter during onSafeCreate, and onSafeCheckData, onSafeRelease and onSafeDestroy all use them
 * afterwards.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PartyPastWeeklyBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyPastWeeklyItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

/**
 * 往期周刊列表
 */
public class PartyPastWeeklyActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private PastWeeklyListAdapter mPastWeeklyListAdapter;

    /**
     * Holds the last list request from either loader hook, so the next request can cancel it; it
     * is also cancelled on release.
     */
    private Controller mListDataController;
    /**
     * Carries the paging state (first page or next, loading, load-more enabled) that both the
     * listener and the adapter's footer check read.
     */
    private PageDataLoader<PartyPastWeeklyListBean> mGetPageDataLoader;

    /**
     * 跳转到 往期周刊列表
     *
     * @param activity 当前activity
     */
    public static void launch(Activity activity) {
        // A null activity makes this a no-op.
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyPastWeeklyActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_party_past_weekly);

        initTitleBar();

        // initView must run here, because onSafeCheckData and the release callbacks dereference
        // the loader and adapter it creates.
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Loads only when nothing is shown and no request is running, so coming back to the page
        // neither refetches nor stacks requests; this first load may use cached data (true).
        if (mPastWeeklyListAdapter.isDataEmpty() && !mGetPageDataLoader.isLoadingData()) {
            loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // The loader is only assigned in initView, hence the null check.
        if (mGetPageDataLoader != null) {
            mGetPageDataLoader.release();
        }

        cancelController(mListDataController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPastWeeklyListAdapter);
    }

    /**
     * 设置titlebar
     */
    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.party_past_weekly));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化view ， 以及设置初始化loader
     */
    private void initView() {
        LoadingView loadView = findViewById(R.id.loadingView);
        //列表
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);//去除动画

        PullToRefreshView pullToRefreshView = findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads page one from the network without trying the cache first
                // (false).
                loadFirstPageData(false);
            }
        });

        // The Wi-Fi check picks 5 or 2 for the last argument once, when the loader is built; later
        // connection changes do not alter it.
        mGetPageDataLoader = new PageDataLoader<PartyPastWeeklyListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<PartyPastWeeklyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancel before overwriting the field; otherwise the reference to the older
                // request would be lost and it could no longer be cancelled.
                cancelController(mListDataController);
                registController(mListDataController = PartyController.getInstance().getPastWeeklyList(getLoginAccount(), needCache, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<PartyPastWeeklyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mListDataController);
                // Later pages always skip the cache (false).
                registController(mListDataController = PartyController.getInstance().getPastWeeklyList(getLoginAccount(), false, pageNum, pageSize, listener));
            }
        };
        // The loader takes over the pull-to-refresh and loading views and forwards its load
        // results to the listener built by getListener.
        mGetPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetPageDataLoader.setDepositLoadingView(loadView);
        mGetPageDataLoader.setDelegateLoadListener(getListener());

        // Starts with no data; rows arrive only through the listener.
        mPastWeeklyListAdapter = new PastWeeklyListAdapter(null);
        mRecyclerView.setAdapter(mPastWeeklyListAdapter);
    }

    /**
     * 请求第一页数据
     *
     * @param hasCache 是否先尝试获取缓存数据，否则直接网络获取数据
     */
    private void loadFirstPageData(boolean hasCache) {
        mGetPageDataLoader.loadFirstPageData(hasCache);
    }

    /**
     * Callbacks for every load: cached page one, each network page, completion and failure.
     */
    private Listener<PartyPastWeeklyListBean> getListener() {
        return new Listener<PartyPastWeeklyListBean>() {
            @Override
            public void onCacheComplete(Controller controller, PartyPastWeeklyListBean result) {
                // Cached page-one data replaces whatever the adapter currently holds.
                if (result != null) {
                    mPastWeeklyListAdapter.setData(result.weeklys);
                }
            }

            @Override
            public void onNext(Controller controller, PartyPastWeeklyListBean result) {
                if (result != null) {
                    if (result.weeklys != null) {
                        // The first page replaces the list, and later pages append to it.
                        if (mGetPageDataLoader.isLoadFirstData()) {
                            mPastWeeklyListAdapter.setData(result.weeklys);
                        } else {
                            mPastWeeklyListAdapter.addDatas(result.weeklys);
                        }
                    }

                    // More pages remain only if this page was non-empty and fewer rows are shown
                    // than the server's total count. For example, count 45 with 20 rows shown
                    // keeps load-more on, while an empty page or 45 of 45 turns it off.
                    if (result.weeklys != null && !result.weeklys.isEmpty() && mPastWeeklyListAdapter.getDataCount() < result.count) {
                        // The footer depends on the load-more flag, so header and footer are
                        // refreshed only when the flag actually changes.
                        if (!mGetPageDataLoader.isLoadMoreEnabled()) {
                            mGetPageDataLoader.setLoadMoreEnabled(true);
                            mPastWeeklyListAdapter.updateHeaderAndFooter();
                        }
                        // A short first page triggers the next page at once. With a page size of
                        // 20, 15 rows gives 16 < 20 and loads page two, while 19 rows gives 20 and
                        // does not.
                        if (mGetPageDataLoader.isLoadFirstData() && (mPastWeeklyListAdapter.getDataCount() + 1) < mGetPageDataLoader.getPageSize()) {
                            mGetPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mGetPageDataLoader.isLoadMoreEnabled()) {
                            mGetPageDataLoader.setLoadMoreEnabled(false);
                            mPastWeeklyListAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // A list that is still empty after completion shows the no-data message instead of
                // a blank page.
                if (mPastWeeklyListAdapter.isDataEmpty()) {
                    mGetPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing on screen, the error takes over the list area; otherwise the rows
                // stay and the error is only toasted.
                if (mPastWeeklyListAdapter.isDataEmpty()) {
                    mGetPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * 周刊列表adapter
     */
    private class PastWeeklyListAdapter extends CommonRcvAdapter<PartyPastWeeklyBean> {

        protected PastWeeklyListAdapter(List<PartyPastWeeklyBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while more pages are enabled, at least one row is
            // shown and a request is running.
            return mGetPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyPastWeeklyBean> onCreateItem(int itemViewType) {
            return new PartyPastWeeklyItem() {
                @Override
                public void onClickItem(PartyPastWeeklyBean model, int position) {
                    super.onClickItem(model, position);

                    // 关闭栈中已打开的周刊详情页
                    Activity activity = ActivitiesHelper.getInstance().getSecondActivity();
                    // Only the activity the helper reports as second in its stack is checked, so a
                    // detail page at any other stack position is not finished.
                    if (activity instanceof PartyWeeklyDetailActivity) {
                        activity.finish();
                    }

                    // Opens the detail page for the tapped issue's id.
                    PartyWeeklyDetailActivity.launch(getActivity(), model.id);
                }
            };
        }
    }

}
