/*
 * Shows a paged, pull-to-refresh list of history rank entries. Each entry can open that day's rank
 * screen or the detail screen of one of its items. A PageDataLoader bound to the RecyclerView
 * calls back into onLoadFirstPageData and onLoadNextPageData, which request pages through
 * DynamicController. Results go to the Listener built by getListener, which fills RankAdapter,
 * switches load-more on or off and shows the empty or failure state. mPageDataLoader and
 * mRankAdapter are created in onSafeViewCreated, and onSafeCheckData and initData use both without
 * null checks, so they must run after it.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.HistoryRankBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.adaptermodel.ShareHistoryRankItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class ShareHistoryRankFragment extends PetstarFragment {
    /**
     * Created in onSafeViewCreated. Its isLoadFirstData flag decides in the listener whether a
     * result replaces the rows or is appended. Its load-more flag is read by the adapter to decide
     * whether the footer shows.
     */
    private PageDataLoader<HistoryRankListBean> mPageDataLoader;
    /**
     * Holds the most recent request handed out by DynamicController. Each load cancels it before
     * replacing it, and onSafeRelease cancels it again.
     */
    private Controller mLastController;
    private RecyclerView mRecyclerView;
    private RankAdapter mRankAdapter;

    public static ShareHistoryRankFragment newInstance() {
        return new ShareHistoryRankFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square_history_rank_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.users_recycler_view);
        // Rows are separated by a 12dp gap in the skin_bg colour. Item animations are turned off,
        // so replacing or appending rows redraws them without animating.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.withSpaceAndColor(ScreenUtils.dp2px(getContext(), 12), R.color.skin_bg));
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull always refetches the first page with the cache turned off.
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last constructor argument depends on the network: 5 on Wi-Fi and 2 otherwise.
        mPageDataLoader = new PageDataLoader<HistoryRankListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<HistoryRankListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // First-page requests pass needCache through unchanged, so only the initial loads
                // from onSafeCheckData and initData ask for cached data.
                cancelController(mLastController);
                mLastController = DynamicController.getInstance().getHistoryRankList(getLoginAccount(), pageNextNo, pageSize, needCache, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<HistoryRankListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                // Later pages always ask with needCache set to false, so onCacheComplete only
                // matters for the first page.
                cancelController(mLastController);
                mLastController = DynamicController.getInstance().getHistoryRankList(getLoginAccount(), pageNextNo, pageSize, false, listener);
                registController(mLastController);
            }
        };

        // The loader receives the refresh view, the loading view and the listener, so one set of
        // callbacks drives both the list and the loading and refresh UI.
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(getListener());

        // The adapter starts with no data, so isDataEmpty holds until the first result arrives.
        mRankAdapter = new RankAdapter(null);
        mRecyclerView.setAdapter(mRankAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is empty and no request is running, so coming back to a filled
        // list does not refetch it.
        if (mRankAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()){
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    /**
     * Same guard as onSafeCheckData. It is public so ShareRankActivity can start the load when
     * this page is selected.
     */
    public void initData(){
        if (mRankAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()){
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mRankAdapter);
    }

    private Listener<HistoryRankListBean> getListener() {
        return new Listener<HistoryRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, HistoryRankListBean data) {
                // Cached data is dropped if the fragment is detached or the list is empty.
                // Load-more state is left alone here and set only in onNext.
                if (getActivity() == null || data.ranks == null || data.ranks.isEmpty()) {
                    return;
                }

                // A first-page result replaces any rows shown. Any later page is appended.
                if (mPageDataLoader.isLoadFirstData()) {
                    mRankAdapter.setData(data.ranks);
                } else {
                    mRankAdapter.addDatas(data.ranks);
                }

            }

            @Override
            public void onNext(Controller controller, HistoryRankListBean data) {
                if (getActivity() == null) {
                    return;
                }

                if (data.ranks != null && !data.ranks.isEmpty()) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRankAdapter.setData(data.ranks);
                    } else {
                        mRankAdapter.addDatas(data.ranks);
                    }
                }

                // Load-more turns off when a page comes back empty or the adapter already holds
                // data.count rows. For example, with count 45 and pages of 20, 20 and 5, it stays
                // on at 20 and 40 rows and turns off at 45. updateHeaderAndFooter runs only when
                // the flag actually changes.
                if (data.ranks == null || data.ranks.isEmpty() || mRankAdapter.getDataCount() >= data.count) {
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mRankAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mRankAdapter.updateHeaderAndFooter();
                    }
                    // A short first page is topped up right away. For example, with page size 20,
                    // a first page of 12 rows and a count of 30, the next page is requested
                    // without waiting for a scroll.
                    if (mPageDataLoader.isLoadFirstData() && mRankAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Runs after the callbacks above. If still no rows were added, the empty-state
                // text is shown.
                if (mRankAdapter.isDataEmpty()) {
                    mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_693));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }

                // A failure with nothing on screen takes over the list area with the error detail.
                // If rows are already shown, they stay and the detail is shown as a toast.
                if (mRankAdapter.isDataEmpty()) {
                    mPageDataLoader.setUILoadFail(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    /**
     * Rows are HistoryRankBean entries. Each row can open that entry's day rank or one of its
     * items.
     */
    private class RankAdapter extends CommonRcvAdapter<HistoryRankBean> {

        protected RankAdapter(List<HistoryRankBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one row exists and a request
            // is running.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<HistoryRankBean> onCreateItem(int viewType) {
            return new ShareHistoryRankItem() {

                @Override
                public void onClickMore(HistoryRankBean item) {
                    // Opens the day rank screen for the date of the tapped entry.
                    ShareDayRankActivity.launch(getActivity(), item.date);
                }

                @Override
                public void onClickContent(HistoryRankBean item, int index) {
                    // Any exception from the lookup or the launch, such as an index outside
                    // item.dynamics, is printed and the tap does nothing.
                    try {
                        DynamicBean dynamicBean = item.dynamics.get(index);

                        // 1 = share, 2 = moments post
                        if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                            ShareDetailActivity.launch(getActivity(), dynamicBean.getId());
                        } else if (dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                            // A dynamic of any other type is ignored.
                            MomentsPostDetailActivity.launch(getActivity(), dynamicBean.getId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

}
