/*
 * Shows a vertical, paged list of recommended videos for one news id and highlights the item that
 * is playing. The id comes in through the fragment arguments. The PageDataLoader built in
 * onSafeViewCreated issues one NewsController request per page, and every result goes to
 * mGetNewsListListener, which fills the adapter and turns load-more on or off. The loader must
 * exist before onSafePostCreate calls loadData, which does nothing without it. Item clicks and the
 * close button reach the host only when the host implements NewsSeriesVideoFragmentListener.
 */
package callara.client.android.petstar.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoRecommendItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class NewsSeriesVideoListFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private VideoListAdapter mVideoListAdapter;
    private NewsSeriesVideoFragmentListener mListener;
    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;
    /**
     * Id sent with every page request; loadData replaces it, so all later pages, first and next,
     * use the new id.
     */
    private long mNewsId;
    /**
     * Id of the row drawn in the highlight colour; it starts as the argument id and changes only
     * when an item is clicked, not in loadData.
     */
    private long mPlayNewsId;

    /**
     * Keeps the id in the fragment arguments under "newsId", where onSafeCreate reads it back.
     */
    public static NewsSeriesVideoListFragment getInstance(long newsId) {
        NewsSeriesVideoListFragment newsSeriesVideoListFragment = new NewsSeriesVideoListFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("newsId", newsId);
        newsSeriesVideoListFragment.setArguments(bundle);
        return newsSeriesVideoListFragment;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both ids stay 0, and the first request is made with id 0.
        if (bundle != null) {
            mNewsId = bundle.getLong("newsId");
            mPlayNewsId = mNewsId;
        }
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_series_video_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // The adapter starts with no data; only the loader listener fills it.
        mVideoListAdapter = new VideoListAdapter(null);
        mRecyclerView.setAdapter(mVideoListAdapter);
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        // The loader has to be built here, before onSafePostCreate calls loadData, or the first
        // load is skipped.
        initDataLoader(loadingView);

        view.findViewById(R.id.img_close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onCloseFragmentClick();
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        loadData(mNewsId);
    }


    /**
     * Does nothing until initDataLoader has run; otherwise it stores the id and restarts from the
     * first page. mPlayNewsId is left as it is, so the highlight stays on the last clicked item.
     */
    public void loadData(long newsId) {
        if (mNewsListDataLoader != null) {
            mNewsId = newsId;
            mNewsListDataLoader.loadFirstPageData(true);
        }
    }

    private void initDataLoader(LoadingView loadingView) {
        // The network type is read once, so the 5-or-2 argument stays fixed for the fragment's
        // lifetime even if the connection changes.
        boolean isWifiConnected = NetworkUtils.isWifiConnected(getContext());
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mRecyclerView, true, 10, isWifiConnected ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean hasCacheIfHave, long nextStartPage, int start, int limit) {
                // Cancelling the previous request first keeps one request in flight, so a late
                // reply for an older page or id cannot reach the listener.
                cancelController(mGetNewsListController);
                // The page counter is narrowed to int for the request; first-page requests pass
                // true where next-page requests pass false.
                mGetNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, (int) nextStartPage, limit, true, listener);
                registController(mGetNewsListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long nextStartPage, int start, int limit) {
                // Only next-page loads are counted as a load-more statistics event.
                UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_LOAD_MORE);
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, (int) nextStartPage, limit, false, listener);
                registController(mGetNewsListController);
            }

        };
        // Every request result, from either callback above, goes to mGetNewsListListener.
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setDepositLoadingView(loadingView);
        mNewsListDataLoader.setLoadMoreEnabled(true);
    }

    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {

        @Override
        public void onCacheComplete(Controller controller, NewsCateNewsBean result) {
            if (getActivity() != null) {
                // Cached data is applied only while the first page is loading and only when it is
                // non-empty, so a cache hit never replaces rows that later pages have added.
                if (result != null && mNewsListDataLoader.isLoadFirstData() && result.newsList != null && !result.newsList.isEmpty()) {
                    mVideoListAdapter.setData(result.newsList);
                }
            }
        }

        @Override
        public void onNext(Controller controller, NewsCateNewsBean result) {
            if (getActivity() != null) {
                // A null or empty result leaves the list as it is; onComplete then shows the
                // no-data text if the list is still empty.
                if (result != null && result.newsList != null && !result.newsList.isEmpty()) {
                    if (mNewsListDataLoader.isLoadFirstData()) {
                        mVideoListAdapter.setData(result.newsList);
                    } else {
                        mVideoListAdapter.addDatas(result.newsList);
                    }
                    // The server total decides whether more pages exist: with count 25, pages of
                    // 10, 10 and 5 bring the adapter to 25, load-more is switched off, and the
                    // footer is refreshed once.
                    if (mVideoListAdapter.getDataCount() >= result.count) {
                        if (mNewsListDataLoader.isLoadMoreEnabled()) {
                            mNewsListDataLoader.setLoadMoreEnabled(false);
                            mVideoListAdapter.updateFooter();
                        }
                    } else {
                        // If a reload reports a larger total, load-more is switched back on here.
                        if (!mNewsListDataLoader.isLoadMoreEnabled()) {
                            mNewsListDataLoader.setLoadMoreEnabled(true);
                            mVideoListAdapter.updateFooter();
                        }

                        // first page came back short, fetch the next one right away
                        if (mNewsListDataLoader.isLoadFirstData() && mVideoListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()) {
                            // For example, with a page size of 10, a first page of 4 items out of
                            // a total of 30 triggers the next page at once, because 4 < 10.
                            mNewsListDataLoader.loadNextPageData();
                        }
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Runs after each request; the no-data text appears only if nothing at all is listed.
            if (mVideoListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            if (getActivity() != null) {
                // With no rows, the failure replaces the list area; with rows already shown they
                // stay visible and the error appears only as a toast.
                if (mVideoListAdapter.isDataEmpty()) {
                    mNewsListDataLoader.setUILoadFail(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        }

    };

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        LogUtils.e("onDestroy");
        // The adapter is released both here and in onSafeDetach.
        releaseCommonAdapter(mVideoListAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mNewsListDataLoader != null) {
            mNewsListDataLoader.release();
        }
    }

    @Override
    public void onSafeAttach(Context context) {
        super.onSafeAttach(context);
        if (context instanceof NewsSeriesVideoFragmentListener) {
            mListener = (NewsSeriesVideoFragmentListener) context;
        }
    }

    @Override
    public void onSafeDetach() {
        super.onSafeDetach();
        LogUtils.e("onDetach");
        // Cancels the pending request on detach, so its listener does not update a detached view.
        cancelController(mGetNewsListController);
        releaseCommonAdapter(mVideoListAdapter);
        // From here on, clicks and close no longer reach the host.
        mListener = null;
    }


    /**
     * Holds the page request most recently started; each load cancels and replaces it.
     */
    private Controller mGetNewsListController;


    private class VideoListAdapter extends CommonRcvAdapter<NewsBean> {

        protected VideoListAdapter(List<NewsBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int itemViewType) {
            return new NewsVideoRecommendItem() {
                @Override
                public void onUpdateViews(NewsBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Compares each row's id with mPlayNewsId, so exactly the rows with that id
                    // get the highlight colour and all others get black.
                    if (model.newsId == mPlayNewsId) {
                        mTvTitle.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
                    } else {
                        mTvTitle.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                    }
                }

                @Override
                public void onClickItem(NewsBean model, int position) {
                    super.onClickItem(model, position);
                    // Without a host listener a click changes nothing; with one, the new id is
                    // stored and the whole list is redrawn, so the old row loses its highlight and
                    // the new row gains it.
                    if (mListener != null) {
                        mListener.onSeriesVideoItemClick(model);
                        mPlayNewsId = model.newsId;
                        mVideoListAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer appears only while a load is running, load-more is on, and at
            // least one row is shown.
            return mNewsListDataLoader != null && mNewsListDataLoader.isLoadingData() && mNewsListDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }
    }


    /**
     * The host activity implements this to receive item clicks and the close action.
     */
    public interface NewsSeriesVideoFragmentListener {
        void onSeriesVideoItemClick(NewsBean newsBean);

        void onCloseFragmentClick();
    }
}
