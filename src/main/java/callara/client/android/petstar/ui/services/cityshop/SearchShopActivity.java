/*
 * Shows a shop search screen: a typed keyword is looked up near the coordinates the screen was
 * launched with, matching businesses are paged into a list, and past keywords are shown as
 * tappable chips. search() updates the keyword history, stores the keyword in mKeyWord and asks
 * the page loader for the first page. The loader's two load callbacks send a searchBusiness
 * request built from mKeyWord and the coordinates, cancelling the previous one first. Results go
 * to mListener, which fills the adapter and turns paging on or off. The keyword history arrives
 * from getShopKeywords after creation; until then mKeywordsBean stays null.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.CityShopItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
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

public class SearchShopActivity extends PetstarActivity {
    /**
     * Keys for the coordinate extras; launch writes them and onSafeCreate reads them back.
     */
    private static final String LOCATION_LATITUDE = "latitude";
    private static final String LOCATION_LONGITUDE = "longitude";

    private SearchEditView mSearchEditView;
    private View mRecordsLayout;
    private View mClearHistoryView;
    private FlowLayout mHistoryFlowLayout;
    private RecyclerView mRecyclerView;
    /**
     * Its load callbacks read mKeyWord, mLatitude and mLongitude when each request is sent, so
     * every page uses the keyword stored at that moment.
     */
    private PageDataLoader<BusinessListBean> mShopsPageDataLoader;
    private MyAdapter mSearchShopAdapter;
    /**
     * The latest search request; it is cancelled before each new page request and when the search
     * field is cleared.
     */
    private Controller mSearchController;
    /**
     * Keyword sent with every page request; it is empty until the first non-empty search.
     */
    private String mKeyWord = "";
    /**
     * Keyword history shared by search(), the chip list and the clear-history dialog; it stays
     * null until initSearchHistoryView runs.
     */
    private KeywordsBean mKeywordsBean;
    /**
     * Pixel size of one dp, used to scale the chip padding.
     */
    private int m1dp;

    /**
     * Coordinates are carried as long values and passed unchanged to searchBusiness.
     */
    private long mLatitude;
    private long mLongitude;

    /**
     * Puts both coordinates into the intent under the keys above and starts this screen from the
     * given activity.
     */
    public static void launch(Activity activity, long latitude, long longitude) {
        Intent intent = new Intent(activity, SearchShopActivity.class);
        intent.putExtra(LOCATION_LATITUDE, latitude);
        intent.putExtra(LOCATION_LONGITUDE, longitude);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra reads as 0, so the search is then sent with 0 for that coordinate.
        mLatitude = getIntent().getLongExtra(LOCATION_LATITUDE, 0L);
        mLongitude = getIntent().getLongExtra(LOCATION_LONGITUDE, 0L);
        setContentView(R.layout.activity_shop_search);
        initTitleBar();
        initView();
        setListener();
        // On a screen where 1dp is 3px, the chips get 36px padding left and right and 18px padding
        // top and bottom.
        m1dp = ScreenUtils.dp2px(getContext(), 1.f);
    }

    private void initTitleBar() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        final LoadingView mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);
        mRecordsLayout = findViewById(R.id.records_layout);
        mClearHistoryView = findViewById(R.id.clear_history);
        mHistoryFlowLayout = (FlowLayout) findViewById(R.id.history_flowlayout);

        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        // The scroll listener hides the keyboard as soon as the list starts moving. The last
        // constructor argument depends on the connection: 5 when Wi-Fi is connected, otherwise 2.
        mShopsPageDataLoader = new PageDataLoader<BusinessListBean>(mRecyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Both dragging and settling count as non-idle, so a fling hides the keyboard as
                // well.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) { //隐藏键盘
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                }
            }

        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<BusinessListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The first-page and next-page callbacks send the same request and differ only in
                // the page values the loader passes in. The old controller is cancelled before the
                // new one is stored and registered.
                cancelController(mSearchController);
                mSearchController = CityServiceController.getInstance().searchBusiness(getLoginAccount(), false, 0, mLatitude, mLongitude, pageNum, pageSize, mKeyWord, listener);
                registController(mSearchController);
            }

            @Override
            protected void onLoadNextPageData(Listener<BusinessListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mSearchController);
                mSearchController = CityServiceController.getInstance().searchBusiness(getLoginAccount(), false, 0, mLatitude, mLongitude, pageNum, pageSize, mKeyWord, listener);
                registController(mSearchController);
            }
        };
        mShopsPageDataLoader.setDepositLoadingView(mLoadingView);
        // mListener is a field initializer, so it is already set when this line runs.
        mShopsPageDataLoader.setDelegateLoadListener(mListener);
        mSearchShopAdapter = new MyAdapter(null);
        mRecyclerView.setAdapter(mSearchShopAdapter);
    }

    /**
     * Turns the search request's lifecycle into list and loading-state changes.
     */
    private Listener<BusinessListBean> mListener = new Listener<BusinessListBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // The history panel is hidden once a request starts. The full loading state is shown
            // only when no rows exist, so rows stay visible while further pages load.
            mRecordsLayout.setVisibility(View.GONE);
            if (mSearchShopAdapter.isDataEmpty()) {
                mShopsPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, BusinessListBean result) {
            if (result != null) {
                // An empty or null first page clears the adapter so rows from an earlier keyword
                // do not remain; an empty later page leaves the adapter untouched.
                if (result.businessList != null && !result.businessList.isEmpty()) {
                    if(mShopsPageDataLoader.isLoadFirstData()) {
                        mSearchShopAdapter.setData(result.businessList);
                    }else{
                        mSearchShopAdapter.addDatas(result.businessList);
                    }
                } else if (mShopsPageDataLoader.isLoadFirstData()) {
                    mSearchShopAdapter.clearDatas();
                }
                // Paging stays on while the page was non-empty and fewer rows are shown than
                // result.count. With count 45 and 20 rows per page, 20 and 40 rows keep it on, and
                // 45 rows turn it off. An empty page also turns it off.
                if (result.businessList != null && !result.businessList.isEmpty() && mSearchShopAdapter.getDataCount() < result.count) {
                    if (!mShopsPageDataLoader.isLoadMoreEnabled()) {
                        mShopsPageDataLoader.setLoadMoreEnabled(true);
                        // hasFootView reads isLoadMoreEnabled, so the footer is refreshed each
                        // time that flag changes.
                        mSearchShopAdapter.updateHeaderAndFooter();
                    }

                    // If the first page holds fewer rows than the page size but the total is
                    // larger, the next page is requested at once. For example, with a page size of
                    // 20, 12 rows and a count of 30, this line loads the next page.
                    if (mShopsPageDataLoader.isLoadFirstData() && mSearchShopAdapter.getDataCount() < mShopsPageDataLoader.getPageSize()) {
                        mShopsPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mShopsPageDataLoader.isLoadMoreEnabled()) {
                        mShopsPageDataLoader.setLoadMoreEnabled(false);
                        mSearchShopAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Skips UI work when the activity is no longer available.
            if (getActivity() != null) {
                if (mSearchShopAdapter.isDataEmpty()) {
                    mShopsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_418));
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With no rows the error detail fills the screen as a failure state. With rows already
            // shown it appears as a toast so the list stays visible.
            if (mSearchShopAdapter.isDataEmpty()) {
                mShopsPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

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
                // Clearing the field stops the current request, empties the list and brings back
                // the history panel.
                mShopsPageDataLoader.setUILoading(false);
                cancelController(mSearchController);
                mSearchShopAdapter.clearDatas();
                mRecordsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfterTextChanged(String s) {
            }
        });

        mClearHistoryView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Asks for confirmation. On the positive button it clears the cached KeywordsBean
                // stored under the key "ExpertHelpSearchKeywords", empties the in-memory list and
                // redraws the chips, which leaves the panel empty.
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
                        }).show();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    /**
     * A cached result builds the history. A cache miss or an error starts an empty history
     * instead, so mKeywordsBean is non-null after any of the three callbacks.
     */
    private void initData() {
        CityServiceController.getInstance().getShopKeywords(getLoginAccount(), new Listener<KeywordsBean>() {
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

    private void initSearchHistoryView(final KeywordsBean result) {
        mKeywordsBean = result;
        // A null result gives an empty bean and leaves the chip layout unchanged.
        if (mKeywordsBean == null) {
            mKeywordsBean = new KeywordsBean();
            mKeywordsBean.keywords = new ArrayList<>();
        } else {
            setHistoryFlowLayout(mKeywordsBean.keywords);
        }
    }

    /**
     * Rebuilds every chip from the list in order, so the newest keyword at index 0 appears first.
     * A chip click hands its keyword to the search field instead of calling search() directly.
     */
    private void setHistoryFlowLayout(List<String> keywords) {
        mHistoryFlowLayout.removeAllViews();
        for (final String keyword : keywords) {
            CornersTextView textView = new CornersTextView(getContext());
            textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
            textView.setPadding(12 * m1dp, 6 * m1dp, 12 * m1dp, 6 * m1dp);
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

    private void search(String keyword) {
        // An empty or null keyword is ignored: history, mKeyWord and the list all stay unchanged.
        if (!TextUtils.isEmpty(keyword)) {
            // mKeywordsBean is assigned only by initSearchHistoryView, so a search before the
            // stored keywords arrive leaves the history untouched and only runs the search.
            if (mKeywordsBean != null) {
                List<String> keywords = mKeywordsBean.keywords;
                // Removes every earlier copy of the keyword. The i-- after a removal re-checks the
                // element that shifted into slot i. For example, searching "a" in ["a","b","a"]
                // leaves ["b"], and the next step gives ["a","b"].
                for (int i = 0; i < keywords.size(); i++) {
                    String keywordOld = keywords.get(i);
                    if (keywordOld.equals(keyword)) {
                        keywords.remove(i);
                        i--;
                    }
                }
                keywords.add(0, keyword);
                mKeywordsBean.keywords = keywords;
                // The updated history is saved first, and then the chips are redrawn from the same
                // list.
                CityServiceController.getInstance().saveShopKeywords(getLoginAccount(), mKeywordsBean);
                setHistoryFlowLayout(mKeywordsBean.keywords);
            }
            // mKeyWord must be set before loadFirstPageData, because the loader callbacks read it
            // when they send the request.
            mKeyWord = keyword;
            KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
            mShopsPageDataLoader.loadFirstPageData(false);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        // The loader can be null only if initView never ran, so the release call is guarded.
        if (mShopsPageDataLoader != null) {
            mShopsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mSearchShopAdapter);
    }

    /**
     * Rows are BusinessInfoBean items shown through CityShopItem, and tapping a row opens
     * ShopDetailActivity with the business id.
     */
    private class MyAdapter extends CommonRcvAdapter<BusinessInfoBean> {

        private MyAdapter(List<BusinessInfoBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<BusinessInfoBean> onCreateItem(int viewType) {
            return new CityShopItem() {
                @Override
                public void onClickItem(BusinessInfoBean model, int position) {
                    ShopDetailActivity.launch(getActivity(), model.id);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while paging is on, at least one row exists and the loader is
            // fetching, so an empty list or an idle loader has no footer.
            return (mShopsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mShopsPageDataLoader.isLoadingData());
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
