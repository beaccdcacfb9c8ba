/*
 * Android screen for searching news by keyword. It shows a stored keyword history, or a tip when
 * the history is empty, until a search runs, and a paged result list after that. A search goes
 * from the SearchEditView callback to search(), which moves the keyword to the front of the
 * history and starts PageDataLoader's first page. The loader's callbacks send
 * NewsController.getSearchNews requests for mSearchString, and mGetNewsListListener puts the pages
 * into NewsListAdapter. mSearchString is shared state: the loader reads it when it builds
 * requests, and result items read it to highlight matching text in titles.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.TextHeadItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsBigImgItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsGalleryItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsImageTextItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsMagazineArticleItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsMagazineForSearchItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoTextItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public class NewsSearchActivity extends PetstarActivity {

    private View mSearchTipView;//搜索提示
    private SearchEditView mSearchEditView;
    /**
     * Holds the history keywords; saveNewsSearchHistory edits this adapter's list in place and
     * then sets it back.
     */
    private SearchAdapter mRecordsAdapter;

    private RecyclerView mSearchHistoryListView;
    private RecyclerView mNewsRecycleView;

    private NewsListAdapter mNewsListAdapter;
    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;
    /**
     * The single search request tracked here; each new page request cancels the previous one
     * first, so results from an older query or page cannot arrive alongside the new one.
     */
    private Controller mGetNewsListController;
    /**
     * Starts empty and is set only by search() with a non-empty keyword; both page callbacks and
     * the title highlighting read it.
     */
    private String mSearchString = "";

    /**
     * Starts the screen with no extras; all state comes from the user's input and the cached
     * history.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, NewsSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        // initView must run first because initData's cache callback fills mRecordsAdapter and
        // toggles views that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        initTitleBar();
        mSearchTipView = findViewById(R.id.layout_search_tip);
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mSearchHistoryListView = (RecyclerView) findViewById(R.id.records_listview);
        mSearchHistoryListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchHistoryListView.addItemDecoration(YCDecoration.divider());
        mSearchHistoryListView.setItemAnimator(null);
        mRecordsAdapter = new SearchAdapter(null);
        mSearchHistoryListView.setAdapter(mRecordsAdapter);

        final LoadingView mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mNewsListAdapter = new NewsListAdapter(null);
        mNewsRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mNewsRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mNewsRecycleView.addItemDecoration(YCDecoration.divider());
        mNewsRecycleView.setHasFixedSize(true);
        mNewsRecycleView.setAdapter(mNewsListAdapter);

        // setListener runs before initDataLoad creates mNewsListDataLoader; this works because the
        // search callbacks only touch the loader when the user acts, after creation has finished.
        setListener();
        initDataLoad(mLoadingView);
    }

    private void initDataLoad(LoadingView mLoadingView) {
        // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise, decided once here, so
        // a later network change does not alter it.
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mNewsRecycleView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // First and next pages build the same request from mSearchString and share
                // mGetNewsListController, so starting a new search also cancels any pending
                // next-page request.
                cancelController(mGetNewsListController);
                registController(mGetNewsListController = NewsController.getInstance().getSearchNews(
                        getLoginAccount(), mSearchString, pageNum, pageSize,
                        listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetNewsListController);
                registController(mGetNewsListController = NewsController.getInstance().getSearchNews(
                        getLoginAccount(), mSearchString, pageNum, pageSize,
                        listener));
            }
        };
        // Results from every page request are passed on to mGetNewsListListener, which decides
        // between replacing the list, appending to it, and paging.
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setDepositLoadingView(mLoadingView);
        // Paging starts enabled; onNext turns it off once the list holds the full result count or
        // a page comes back empty.
        mNewsListDataLoader.setLoadMoreEnabled(true);
    }

    private void initData() {
        // Only the cache callback is handled, so the history list is filled solely from the cached
        // KeywordsBean; if nothing is cached the tip view stays as laid out.
        registController(NewsController.getInstance().getNewsSearchHistory(getLoginAccount(), new Listener<KeywordsBean>() {
            @Override
            public void onCacheComplete(Controller controller, KeywordsBean result) {
                mRecordsAdapter.setData(result.keywords);
                setRecordsVisible();
            }
        }));
    }

    private void showClearSearchHistoryDialog() {
        // The callback given here clears the history; the null last argument leaves the other
        // button without an action.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_928), PetStringUtil.getString(R.string.pet_text_149),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Removes the cached KeywordsBean stored under this key, empties the
                        // adapter and switches back to the tip view, so the history is gone both
                        // on screen and in the cache.
                        getLoginAccount().getHttpCacheStoreManager().clearCache(KeywordsBean.class, "NewsSearchKeywords");
                        mRecordsAdapter.clearDatas();
                        setRecordsVisible();
                    }
                }, null);

    }

    private void setListener() {
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onClearDatas() {
                // The loading UI is stopped and the request is cancelled before the list is
                // cleared, so a late response cannot refill the results once the search box has
                // been cleared.
                mNewsListDataLoader.setUILoading(false);
                cancelController(mGetNewsListController);
                setRecordsVisible();
                mNewsListAdapter.clearDatas();
            }

            @Override
            public void onAfterTextChanged(String s) {

            }
        });
    }

    /**
     * Exactly one of the history list and the tip view is visible: the history list when it has
     * keywords, otherwise the tip.
     */
    private void setRecordsVisible() {
        if (!mRecordsAdapter.isDataEmpty()) {
            mSearchHistoryListView.setVisibility(View.VISIBLE);
            mSearchTipView.setVisibility(View.GONE);
        } else {
            mSearchHistoryListView.setVisibility(View.GONE);
            mSearchTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The keyboard is hidden and the loader released, so paging stops when the screen goes
        // away.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        if (mNewsListDataLoader != null) {
            mNewsListDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mRecordsAdapter);
        releaseCommonAdapter(mNewsListAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        // The back arrow goes through onBackPressed, so it follows the same rule as the system
        // back key: it clears shown results before it leaves.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 请求搜索
     *
     * @param keyword
     */
    private void search(String keyword) {
        // TextUtils.isEmpty also rejects null, so a blank submit neither changes mSearchString nor
        // starts a request.
        if (!TextUtils.isEmpty(keyword)) {
            KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
            mSearchString = keyword;
            // The history is updated before the request starts, so a keyword is remembered even if
            // the search then fails.
            saveNewsSearchHistory(keyword);
            mNewsListDataLoader.loadFirstPageData(false);
        }
    }

    /**
     * Keeps a move-to-front list capped at four entries, then persists it. For example, with
     * [a,b,c,d], searching e drops d and gives [e,a,b,c], while searching c moves it forward and
     * gives [c,a,b,d].
     */
    @NonNull
    private void saveNewsSearchHistory(String keyword) {
        List<String> data = mRecordsAdapter.getData();
        if (data.contains(keyword)) {
            data.remove(keyword);
            data.add(0, keyword);
        } else {
            if (data.size() >= 4) {
                data.remove(data.size() - 1);
                data.add(0, keyword);
            } else {
                data.add(0, keyword);
            }
        }
        // The adapter gets the same list back so it redraws, and the whole list is then saved
        // through NewsController as a new KeywordsBean.
        mRecordsAdapter.setData(data);
        NewsController.getInstance().saveNewsSearchHistory(getLoginAccount(), new KeywordsBean(data));
    }

    @Override
    public void onBackPressed() {
        // With no results shown, back leaves the screen; otherwise the search view's cancel is
        // called instead, so the first back press leaves the results and not the screen.
        if (mNewsListAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }

    /**
     * Receives every page of search results and keeps the list, the header count and the load-more
     * state in step with PageDataLoader.
     */
    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // History and tip are hidden for any page request, but the full loading view is shown
            // only for a first page; later pages rely on the footer spinner instead.
            mSearchHistoryListView.setVisibility(View.GONE);
            mSearchTipView.setVisibility(View.GONE);
            if (mNewsListDataLoader.isLoadFirstData()) {
                mNewsListDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, NewsCateNewsBean result) {
            // Ignores results that arrive after the activity is gone, or that are null.
            if (getActivity() == null || result == null) {
                return;
            }

            // An empty or null first page clears the list; an empty later page leaves the list and
            // header count untouched. A first page replaces the list, later pages append to it.
            if (result.newsList != null && !result.newsList.isEmpty()) {
                if (mNewsListDataLoader.isLoadFirstData()) {
                    mNewsListAdapter.setData(result.newsList);
                } else {
                    mNewsListAdapter.addDatas(result.newsList);
                }
                // The header count is refreshed only from non-empty pages, so an empty later page
                // keeps the last count.
                mNewsListAdapter.setSearchCount(result.count);
            } else if (mNewsListDataLoader.isLoadFirstData()) {
                mNewsListAdapter.clearDatas();
            }

            // More pages remain only if this page had items and fewer items are shown than the
            // reported total. For example, with count 45 and pages of 20, paging stays on after 20
            // and 40 items and turns off at 45.
            if (result.newsList != null && !result.newsList.isEmpty()
                    && mNewsListAdapter.getDataCount() < result.count) {
                if (!mNewsListDataLoader.isLoadMoreEnabled()) {
                    mNewsListDataLoader.setLoadMoreEnabled(true);
                    // The footer's visibility depends on isLoadMoreEnabled, so the header and
                    // footer must be rebuilt each time that flag changes.
                    mNewsListAdapter.updateHeaderAndFooter();
                }
                // If the first page is shorter than the page size but the total says more exist,
                // the next page is fetched at once. For example, a first page of 12 items with
                // count 30 and page size 20 loads page two without a scroll.
                if (mNewsListDataLoader.isLoadFirstData() && mNewsListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()) {
                    mNewsListDataLoader.loadNextPageData();
                }
            } else {
                if (mNewsListDataLoader.isLoadMoreEnabled()) {
                    mNewsListDataLoader.setLoadMoreEnabled(false);
                    mNewsListAdapter.updateHeaderAndFooter();
                }
            }

        }

        @Override
        public void onComplete(Controller controller) {
            // Runs after the request ends; an empty list at that point shows the no-results
            // message in place of the loading view.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.searched_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() == null) {
                return;
            }
            // With nothing listed, the error replaces the list area; with results already shown,
            // only a toast appears, so the loaded items stay.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Lists the history keywords, with a footer holding the button that clears the history.
     */
    public class SearchAdapter extends CommonRcvAdapter<String> {

        protected SearchAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            return new AdapterItem<String>() {

                public TextView searchItemView;

                @Override
                public int getLayoutResId() {
                    return R.layout.item_expert_help_search_list;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    searchItemView = (TextView) root.findViewById(R.id.search_item_view);
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    searchItemView.setText(model);
                }

                @Override
                public void onClickItem(String model, int position) {
                    // A tapped keyword goes through the search view rather than straight to
                    // search(), so it follows the same path as a typed search.
                    if (!TextUtils.isEmpty(model)) {
                        mSearchEditView.search(model);
                    }
                }

                @Override
                public void onLongClickItem(String model, int position) {

                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The clear-history footer appears only while there are keywords to clear.
            return !isDataEmpty();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mSearchHistoryListView) {

                @Override
                public int getLayoutResId() {
                    return R.layout.item_expert_help_search_list_foot;
                }

                @Override
                public void onBindViews(View root) {

                }

                @Override
                public void onSetViews() {
                    // The click handler is attached in onSetViews, and its click opens the
                    // clear-history confirmation dialog.
                    root.findViewById(R.id.emtpy_search_records).setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            showClearSearchHistoryDialog();
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                }
            };
        }
    }

    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {

        /**
         * Stays empty until the first non-empty page arrives; the header shows this text.
         */
        private String searchResultCount = "";

        protected NewsListAdapter(List<NewsBean> data) {
            super(data);
        }

        /**
         * Formats the total into the string resource and rebuilds the header so the new count
         * shows at once.
         */
        public void setSearchCount(int count) {
            searchResultCount = String.format(PetStringUtil.getString(R.string.pet_text_1064), count);
            updateHeaderAndFooter();
        }

        @Override
        public boolean hasHeadView() {
            // The count header appears only when there is at least one result.
            return getDataCount() > 0;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new TextHeadItem(getActivity(), mNewsRecycleView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    mTextView.setText(searchResultCount);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while results exist, paging is enabled and a request
            // is running.
            return getDataCount() > 0 && mNewsListDataLoader.isLoadMoreEnabled() && mNewsListDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mNewsRecycleView) {

                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // The spinner shows only for later pages; a first-page load uses the full
                    // loading view.
                    if (mNewsListDataLoader.isLoadingData() && !mNewsListDataLoader.isLoadFirstData()) {
                        mLoadingMoreView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingMoreView.setVisibility(View.GONE);
                    }
                }
            };
        }

        @Override
        public int getItemType(int position, NewsBean newsBean) {
            // The view type is the bean's news type, so types 1 to 7 and 222 each map to an item
            // class in onCreateItem; null beans fall back to the default type.
            return newsBean == null ? super.getItemType(position, newsBean) : newsBean.getNewsType();
        }

        // item view is chosen by the news type
        @Override
        public AdapterItem<NewsBean> onCreateItem(int itemViewType) {
            // Types 1, 2, 3, 4 and 222 highlight the search term in their titles and open native
            // detail screens. Types 5, 6 and 7 keep the plain item view and open the bean's
            // redirectUrl in a web view. Any other type gets no item.
            if (itemViewType == 1) {
                return new NewsImageTextItem() {

                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        // When the matcher returns null, the title set by the parent item is left
                        // as it is.
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if (mSpannableString != null) {
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadNews(model.newsId);
                        NewsDetailActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            } else if (itemViewType == 2) {
                return new NewsGalleryItem() {
                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if (mSpannableString != null) {
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadNews(model.newsId);
                        NewsImageTextActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            } else if (itemViewType == 4 || itemViewType == 3) {
                return new NewsVideoTextItem() {
                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if (mSpannableString != null) {
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadNews(model.newsId);
                        NewsVideoDetailActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            } else if (itemViewType == 222) {
                return new NewsBigImgItem() {
                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if (mSpannableString != null) {
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        // Type 222 also logs a statistics event before it opens the same
                        // image-text screen as type 2.
                        UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_DETAIL);
                        NewsController.addReadNews(model.newsId);
                        NewsImageTextActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            } else if (itemViewType == 5) {
                return new NewsMagazineForSearchItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        // A study-school info request is registered with the type 5 and no
                        // listener, so its result is not handled here; the link then opens full
                        // screen with an empty title.
                        registController(NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, model.newsId, 5, null));
                        NewsController.addReadNews(model.newsId);
                        PublicWebViewFullScreenActivity.launch(getActivity(), model.redirectUrl, "");
                    }
                };
            } else if (itemViewType == 6) {
                return new NewsMagazineArticleItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        // Same as type 5 but sends type 6, so the request tells the two magazine
                        // kinds apart.
                        registController(NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, model.newsId, 6, null));
                        NewsController.addReadNews(model.newsId);
                        PublicWebViewFullScreenActivity.launch(getActivity(), model.redirectUrl, "");
                    }
                };
            } else if (itemViewType == 7) {
                return new NewsBigImgItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadNews(model.newsId);
                        // Unlike types 5 and 6, this opens the link in the regular web view and
                        // passes the news title as the page title.
                        PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.title);
                    }
                };
            } else {
                return null;
            }
        }
    }

}
