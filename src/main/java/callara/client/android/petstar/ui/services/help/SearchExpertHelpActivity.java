/*
 * Runs a keyword search over expert help entries on one screen that switches between a history and
 * hot-keyword panel, a live suggestion list and a paged result list. Typing requests suggestions
 * through getSearchRecom. Submitting a keyword runs search, which reorders and saves the history,
 * then asks the PageDataLoader for the first page; the loader's delegate listener fills
 * SearchResultAdapter and decides whether paging continues. mType and mKeyword are read by each
 * page request and mKeyword by each result row, while category icons from loadCategoryData go into
 * the result adapter's map. initView must run before setListener and the loads in
 * onSafePostCreate, because their callbacks use the views and adapters it creates.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.KeywordBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.HotKeywordBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.help.adapteritem.SearchExpertHelpItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.FlowLayout;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchExpertHelpActivity extends PetstarActivity {

    /**
     * Intent extra key for the help type; both launch methods set it, and onSafeCreate reads it
     * with TYPE_All as the default.
     */
    public static final String SEARCH_TYPE = "search_type";

    /**
     * Help type sent with every page request of the search.
     */
    private int mType;
    /**
     * Last submitted keyword. Page requests read it when they are issued, not when the loader is
     * built, so search must set it before starting the first page. Result rows also read it
     * through getKeyword.
     */
    private String mKeyword = "";
    /**
     * One dp in pixels, used for the padding of keyword chips. It is set in onSafeCreate, before
     * the chips are built from the initData callbacks that start in onSafePostCreate.
     */
    private int m1dp;

    /**
     * Controller of the latest result page request. It is cancelled before each new page request,
     * when the query is cleared and on release.
     */
    private Controller mLastContrller;
    /**
     * Controller of the latest suggestion request, cancelled before each new one, when a search is
     * submitted and on release.
     */
    private Controller mLastSearchRecomController;
    private PageDataLoader<GetExpertHelpListBean> mHelpersPageDataLoader;

    private View mHistoryLayout;
    private View mHotLayout;
    private SearchEditView mSearchEditView;

    /**
     * Panel holding the history and hot keyword sections; its visibility also decides what the
     * back key does.
     */
    private View mRecordsLayout;
    private View mClearHistoryView;

    private RecyclerView mRecomListView;
    private SearchAdapter mRecomAdapter;

    private RecyclerView mSearchResultListView;
    private SearchResultAdapter mSearchResultAdapter;
    private FlowLayout mHotFlowLayout;
    private FlowLayout mHistoryFlowLayout;
    /**
     * Search history in memory. The same list backs the history chips and is saved on each search.
     * search expects it to have been set by initSearchHistoryView.
     */
    private KeywordsBean mKeywordsBean;

    /**
     * Opens the search over all help types.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SearchExpertHelpActivity.class);
        intent.putExtra(SEARCH_TYPE, ExpertHelpBean.TYPE_All);
        activity.startActivity(intent);
    }

    /**
     * Opens the search limited to the given help type, which every page request then carries.
     */
    public static void launch(Activity activity, int type) {
        Intent intent = new Intent(activity, SearchExpertHelpActivity.class);
        intent.putExtra(SEARCH_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * The content view must be set before initTitleBar and initView look up their views, and
     * setListener needs the views and adapters that initView creates.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_search);
        mType = getIntent().getIntExtra(SEARCH_TYPE, ExpertHelpBean.TYPE_All);
        initTitleBar();
        initView();
        setListener();
        m1dp = ScreenUtils.dp2px(getContext(), 1.0F);
        UmengStatistics.addStatisticEvent(UmengStatistics.HELP_SEARCH);
    }

    private void initView() {
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mRecordsLayout = findViewById(R.id.records_layout);
        mHistoryLayout = findViewById(R.id.history_layout);
        mHotLayout = findViewById(R.id.hot_layout);
        mClearHistoryView = findViewById(R.id.clear_history);
        mHotFlowLayout = (FlowLayout) findViewById(R.id.hot_flowlayout);
        mHistoryFlowLayout = (FlowLayout) findViewById(R.id.history_flowlayout);

        mRecomListView = (RecyclerView) findViewById(R.id.recom_listview);
        mRecomListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecomListView.addItemDecoration(YCDecoration.divider());
        mRecomListView.setItemAnimator(null);
        mRecomAdapter = new SearchAdapter(null);
        mRecomListView.setAdapter(mRecomAdapter);

        mSearchResultListView = (RecyclerView) findViewById(R.id.search_result_listview);
        mSearchResultListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchResultListView.addItemDecoration(YCDecoration.divider());
        mSearchResultListView.setItemAnimator(null);
        // Both page callbacks issue the same search with mType and the current mKeyword, passing
        // the loader's page number and size. The last constructor argument is 5 on Wi-Fi and 2
        // otherwise.
        mHelpersPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(mSearchResultListView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first leaves mLastContrller naming the single page request whose
                // results still matter, so a reply for an older keyword or page does not compete
                // with the new one.
                cancelController(mLastContrller);
                mLastContrller = ExpertHelpController.getInstance().getHelpSearch(getLoginAccount(),
                        mType, mKeyword, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastContrller);
                mLastContrller = ExpertHelpController.getInstance().getHelpSearch(getLoginAccount(),
                        mType, mKeyword, pageNum, pageSize, listener);
            }
        };
        LoadingView loadingView = (LoadingView) findViewById(R.id.loginLoadingView);
        // The loader drives its loading, empty and failure states through this view. Every page
        // request reports start, next, complete and error to the delegate listener.
        mHelpersPageDataLoader.setDepositLoadingView(loadingView);
        mHelpersPageDataLoader.setDelegateLoadListener(getSearchDataListener());
        mSearchResultAdapter = new SearchResultAdapter(null);
        mSearchResultListView.setAdapter(mSearchResultAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
        loadCategoryData(true);
    }

    /**
     * Builds the listener shared by all page requests; it updates the result list and turns paging
     * on or off.
     */
    private Listener<GetExpertHelpListBean> getSearchDataListener() {
        return new Listener<GetExpertHelpListBean>() {

            @Override
            public void onStart(Controller controller) {
                // Any page request hides the history panel and the suggestions. The full loading
                // state appears only when no rows are shown, so fetching a later page keeps the
                // current rows visible.
                mRecordsLayout.setVisibility(View.GONE);
                mRecomListView.setVisibility(View.GONE);
                if (mSearchResultAdapter.isDataEmpty()) {
                    mHelpersPageDataLoader.setUILoading();
                }

            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {
                // A first page replaces the rows and later pages append to them. An empty first
                // page clears the list, so rows from the previous keyword do not stay on screen.
                if (result != null) {
                    if (result.helps != null && !result.helps.isEmpty()) {
                        if (mHelpersPageDataLoader.isLoadFirstData()) {
                            mSearchResultAdapter.setData(result.helps);
                        } else {
                            mSearchResultAdapter.addDatas(result.helps);
                        }
                    } else if (mHelpersPageDataLoader.isLoadFirstData()) {
                        mSearchResultAdapter.clearDatas();
                    }

                    // Paging stays on while fewer rows are shown than result.count. For example,
                    // with count 45 and pages of 20, paging stays on after 20 and 40 rows and is
                    // turned off once all 45 are shown.
                    if (result.helps != null && !result.helps.isEmpty() && mSearchResultAdapter.getDataCount() < result.count) {
                        if (!mHelpersPageDataLoader.isLoadMoreEnabled()) {
                            mHelpersPageDataLoader.setLoadMoreEnabled(true);
                            // The footer depends on isLoadMoreEnabled in hasFootView, so the
                            // adapter must re-check it whenever the flag changes.
                            mSearchResultAdapter.updateHeaderAndFooter();
                        }
                        // When the first page holds fewer rows than the page size but the server
                        // reports more, the next page is fetched at once. For example, 12 rows
                        // with count 30 and a page size of 20 triggers loadNextPageData right
                        // away.
                        if (mHelpersPageDataLoader.isLoadFirstData()) {
                            if (mSearchResultAdapter.getDataCount() < mHelpersPageDataLoader.getPageSize()) {
                                mHelpersPageDataLoader.loadNextPageData();
                            }
                        }

                    } else {
                        // An empty page, or a list that already holds result.count rows, turns
                        // paging off.
                        if (mHelpersPageDataLoader.isLoadMoreEnabled()) {
                            mHelpersPageDataLoader.setLoadMoreEnabled(false);
                            mSearchResultAdapter.updateHeaderAndFooter();
                        }

                    }
                }

            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data message appears only when the finished request left the list empty.
                if (mSearchResultAdapter.isDataEmpty()) {
                    mHelpersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_869));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the failure replaces the list area. With rows already shown, they
                // stay and the error detail appears as a toast.
                if (mSearchResultAdapter.isDataEmpty()) {
                    mHelpersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Hot keywords are drawn from both the cached and the network result. The history view is
     * built from the cached KeywordsBean only, or as empty when the cache lookup fails or the
     * request errors; the network result is not used for history.
     */
    private void initData() {
        ExpertHelpController.getInstance().getHotKeyword(getLoginAccount(), new Listener<HotKeywordBean>() {
            @Override
            public void onCacheComplete(Controller controller, HotKeywordBean result) {
                super.onCacheComplete(controller, result);
                setHotFlowLayout(result.keywords);
            }

            @Override
            public void onNext(Controller controller, HotKeywordBean result) {
                super.onNext(controller, result);
                setHotFlowLayout(result.keywords);
            }
        });
        ExpertHelpController.getInstance().getExpertHelpKeywords(getLoginAccount(), new Listener<KeywordsBean>() {
            @Override
            public void onCacheComplete(Controller controller, KeywordsBean result) {
                initSearchHistoryView(result);
            }

            @Override
            public void onCacheFail(Controller controller) {
                initSearchHistoryView(null);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                initSearchHistoryView(null);
            }
        });
    }

    /**
     * A null result becomes an empty list, so search can always add to mKeywordsBean.keywords, and
     * the history section is hidden.
     */
    private void initSearchHistoryView(KeywordsBean result) {
        mKeywordsBean = result;
        if (mKeywordsBean == null) {
            mKeywordsBean = new KeywordsBean();
            mKeywordsBean.keywords = new ArrayList<>();
            mHistoryLayout.setVisibility(View.GONE);
        } else {
            setHistoryFlowLayout(mKeywordsBean.keywords);
        }
    }

    /**
     * Each call cancels the previous suggestion request. A non-empty reply shows the suggestion
     * list over the history panel; an empty or null reply brings the panel back.
     */
    private void getSearchRecom(String keyword) {
        cancelController(mLastSearchRecomController);
        mLastSearchRecomController = ExpertHelpController.getInstance().getSearchRecom(getLoginAccount(), keyword, new Listener<HotKeywordBean>() {
            @Override
            public void onNext(Controller controller, HotKeywordBean result) {
                super.onNext(controller, result);
                if (result != null && result.keywords != null && !result.keywords.isEmpty()) {
                    mRecomAdapter.setData(result.keywords);
                    mRecordsLayout.setVisibility(View.GONE);
                    mRecomListView.setVisibility(View.VISIBLE);
                } else {
                    mRecordsLayout.setVisibility(View.VISIBLE);
                    mRecomListView.setVisibility(View.GONE);
                }
            }
        });
        // The suggestion controller is also registered with the activity, alongside being tracked
        // in mLastSearchRecomController.
        registController(mLastSearchRecomController);
    }

    /**
     * Wires the search view's callbacks and the clear-history action.
     */
    private void setListener() {
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {

            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }

            @Override
            public void onFinish() {
                SearchExpertHelpActivity.this.finish();
            }

            // Clearing the query stops the loader's loading state, cancels the page request and
            // empties the results, then returns to the history panel.
            @Override
            public void onClearDatas() {
                mHelpersPageDataLoader.setUILoading(false);
                cancelController(mLastContrller);
                mSearchResultAdapter.clearDatas();
                mRecordsLayout.setVisibility(View.VISIBLE);
                mRecomListView.setVisibility(View.GONE);
            }

            // Every text change requests suggestions; the older request is cancelled each time.
            @Override
            public void onAfterTextChanged(String s) {
                getSearchRecom(s);
            }
        });
        // After confirmation, both the cached KeywordsBean and the in-memory list are cleared.
        // Clearing only the cache would leave the list, which the next search would save again.
        // The history section is then rebuilt from the empty list, which hides it.
        mClearHistoryView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                new DraviDorDialogBuilder(getActivity())
                        .title(PetStringUtil.getString(R.string.pet_text_928))
                        .positiveText(PetStringUtil.getString(R.string.pet_text_149))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                getLoginAccount().getHttpCacheStoreManager().clearCache(KeywordsBean.class, "ExpertHelpSearchKeywords");
                                mKeywordsBean.keywords.clear();
                                setHistoryFlowLayout(mKeywordsBean.keywords);
                            }

                        })
                        .show();
            }
        });
    }

    /**
     * Hides the keyboard and cancels both in-flight requests before the loader is released.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        cancelController(mLastSearchRecomController);
        cancelController(mLastContrller);
        if (mHelpersPageDataLoader != null) {
            mHelpersPageDataLoader.release();
        }
    }

    /**
     * Releases both adapters through the base class helper.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mRecomAdapter);
        releaseCommonAdapter(mSearchResultAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The section is visible only for a non-empty list. Old chips are always removed first, so
     * repeated calls replace the chips instead of adding duplicates. Tapping a chip hands its
     * keyword to the search view.
     */
    private void setHistoryFlowLayout(List<String> keywords) {
        if (keywords != null && !keywords.isEmpty()) {
            mHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            mHistoryLayout.setVisibility(View.GONE);
        }
        mHistoryFlowLayout.removeAllViews();
        if (keywords == null) {
            return;
        }
        for (final String keyword : keywords) {
            CornersTextView textView = new CornersTextView(getContext());
            textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
            textView.setPadding(m1dp * 12, m1dp * 6, m1dp * 12, m1dp * 6);
            textView.setText(keyword, R.color.c666666, R.drawable.corners_stroke_gray_transparent_bg_small);
            mHistoryFlowLayout.addView(textView);
            textView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    mSearchEditView.search(keyword);
                }
            });
        }
    }

    /**
     * Same chip building as the history section, but for hot keywords, using each KeywordBean's
     * keyword text.
     */
    private void setHotFlowLayout(List<KeywordBean> keywords) {
        if (keywords != null && !keywords.isEmpty()) {
            mHotLayout.setVisibility(View.VISIBLE);
        } else {
            mHotLayout.setVisibility(View.GONE);
        }
        mHotFlowLayout.removeAllViews();
        if (keywords == null) {
            return;
        }
        for (final KeywordBean bean : keywords) {
            CornersTextView textView = new CornersTextView(getContext());
            textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
            textView.setPadding(m1dp * 12, m1dp * 6, m1dp * 12, m1dp * 6);
            textView.setText(bean.keyword, R.color.c666666, R.drawable.corners_stroke_gray_transparent_bg_small);
            mHotFlowLayout.addView(textView);
            textView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    mSearchEditView.search(bean.keyword);
                }
            });
        }
    }

    /**
     * Empty or null keywords are ignored. Otherwise any suggestion request is cancelled, the
     * history is updated and saved, and the first result page is loaded.
     */
    private void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            cancelController(mLastSearchRecomController);
            // Move the keyword to the front of the search history
            List<String> keywords = mKeywordsBean.keywords;
            // Removes every earlier copy of the keyword; i-- re-checks the index that shifted into
            // place. For ["a","b","a"] and "a": index 0 is removed to give ["b","a"], then "a" at
            // index 1 is removed to give ["b"]. Adding at the front then gives ["a","b"].
            for (int i = 0; i < keywords.size(); i++) {
                String keywordOld = keywords.get(i);
                if (keywordOld.equals(keyword)) {
                    keywords.remove(i);
                    i--;
                }
            }
            keywords.add(0, keyword);
            mKeywordsBean.keywords = keywords;
            ExpertHelpController.getInstance().saveExpertHelpKeywords(getLoginAccount(), mKeywordsBean);
            // The keyword must be stored before loadFirstPageData, because the page callback reads
            // mKeyword when it builds the request.
            mKeyword = keyword;
            setHistoryFlowLayout(mKeywordsBean.keywords);
            KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
            mHelpersPageDataLoader.loadFirstPageData(false);
        }
    }

    /**
     * Cached and network category lists both merge into the result adapter's icon map. Empty or
     * null lists are skipped, so icons already known are kept.
     */
    private void loadCategoryData(boolean needCache) {
        ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), needCache, new Listener<CategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                if (result.categorys != null && !result.categorys.isEmpty()) {
                    mSearchResultAdapter.setCategoryMap(result.categorys);
                }
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                if (result.categorys != null && !result.categorys.isEmpty()) {
                    mSearchResultAdapter.setCategoryMap(result.categorys);
                }
            }
        });
    }

    /**
     * Back leaves the screen only while the history panel is shown. From suggestions or results,
     * it goes to setOnCancle on the search view instead.
     */
    @Override
    public void onBackPressed() {
        if (mRecordsLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }

    /**
     * Suggestion rows show each keyword's text. Tapping a row with non-empty text submits it
     * through the search view, and long clicks do nothing.
     */
    public class SearchAdapter extends CommonRcvAdapter<KeywordBean> {


        protected SearchAdapter(List<KeywordBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<KeywordBean> onCreateItem(int itemViewType) {
            return new AdapterItem<KeywordBean>() {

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
                public void onUpdateViews(KeywordBean model, int position) {
                    super.onUpdateViews(model, position);
                    searchItemView.setText(model.keyword);
                }

                @Override
                public void onClickItem(KeywordBean model, int position) {
                    if (model != null && !TextUtils.isEmpty(model.keyword)) {
                        mSearchEditView.search(model.keyword);
                    }
                }

                @Override
                public void onLongClickItem(KeywordBean model, int position) {
                }
            };
        }
    }

    /**
     * Result rows for the paged search. A load-more footer is shown while further pages are being
     * fetched.
     */
    public class SearchResultAdapter extends CommonRcvAdapter<ExpertHelpBean> {

        /**
         * Maps each category type to its smallIcon value. Later lists overwrite entries of the
         * same type, and nothing here removes entries.
         */
        private Map<Integer, String> mCategoryMap = new TreeMap<>();

        protected SearchResultAdapter(List<ExpertHelpBean> data) {
            super(data);
        }

        /**
         * After merging, all rows are redrawn so visible rows pick up icons that arrived after
         * them.
         */
        public void setCategoryMap(List<HelpCategoryBean> mCategoryList) {
            for (HelpCategoryBean bean : mCategoryList) {
                mCategoryMap.put(bean.type, bean.smallIcon);
            }
            notifyDataSetChanged();
        }

        @Override
        public AdapterItem<ExpertHelpBean> onCreateItem(int itemViewType) {
            // Each row reads the current mKeyword and the shared icon map through these overrides.
            // A click opens the help detail screen for a result.
            return new SearchExpertHelpItem() {
                @Override
                public String getKeyword() {
                    return mKeyword;
                }
                @Override
                public Map<Integer, String> getCategoryMap() {
                    return mCategoryMap;
                }

                @Override
                public void onClickItem(ExpertHelpBean model, int position) {
                    super.onClickItem(model, position);
                    ExpertHelpDetailActivity.launchForResult(SearchExpertHelpActivity.this, model, 352);
                }
            };
        }

        /**
         * The footer shows only while paging is on, rows exist and a load is running.
         * updateHeaderAndFooter must be called when the paging flag changes so this is checked
         * again.
         */
        @Override
        public boolean hasFootView() {
            return mHelpersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mHelpersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(),mSearchResultListView);
        }

    }

}
