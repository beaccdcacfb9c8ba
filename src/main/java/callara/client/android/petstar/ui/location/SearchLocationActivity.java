/*
 * Lets the user type a place query, runs it page by page through a ChatController POI search, and
 * returns the tapped POIBean to the caller. onSafeCreate builds a PageDataLoader whose first-page
 * and next-page hooks both start a search with mSearchString. The loader forwards each response to
 * the listener from getSearchDataListener, which fills SearchResultAdapter and switches load-more
 * on or off. search() has to store the query before it calls loadFirstPageData, because both hooks
 * read that field. Tapping a row returns RESULT_OK with the POIBean under the "data" extra and
 * finishes.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.POIBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.location.adapteritem.SearchLocationItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class SearchLocationActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private PageDataLoader<GetPOIListBean> mLocationsPageDataLoader;
    private SearchResultAdapter mSearchResultAdapter;
    private SearchEditView mSearchEditView;
    /**
     * Query shared by both loader hooks and by every row's keyword; it starts empty and search()
     * only ever replaces it with non-empty text.
     */
    private String mSearchString = "";
    /**
     * Latest search request; it is cancelled before each new page request and on clearing, so an
     * older request is dropped before a newer one is registered.
     */
    private Controller mSearchController;

    /**
     * Starts the search so the picked POIBean comes back to the caller under requestCode; a null
     * caller is ignored.
     */
    public static void launchForResult(Activity from, int requestCode) {
        if (from != null) {
            Intent intent = new Intent(from, SearchLocationActivity.class);
            from.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        initTitleBar();
        mSearchEditView = (SearchEditView)findViewById(R.id.search_layout);
        mRecyclerView = (RecyclerView)findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        LoadingView mLoadingView = (LoadingView)findViewById(R.id.loginLoadingView);
        setListener();
        // Pages hold 20 rows; the last argument is 5 on Wi-Fi and 2 otherwise, and it is chosen
        // once, at creation.
        mLocationsPageDataLoader = new PageDataLoader<GetPOIListBean>(mRecyclerView,
                true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2 ) {

            @Override
            protected void onLoadFirstPageData(Listener<GetPOIListBean> listener, boolean foreRefresh, long pageNextNo,
                                               int pageNum, int pageSize) {
                // Both hooks cancel the previous search before registering the new one, so a fresh
                // query or page replaces any request still pending.
                cancelController(mSearchController);
                registController(mSearchController = ChatController.getInstance().searchPOI(getLoginAccount(),
                        mSearchString, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPOIListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mSearchController);
                registController(mSearchController = ChatController.getInstance().searchPOI(getLoginAccount(),
                        mSearchString, pageNum, pageSize, listener));
            }
        };
        mLocationsPageDataLoader.setDepositLoadingView(mLoadingView);
        mLocationsPageDataLoader.setDelegateLoadListener(getSearchDataListener());
        // The adapter starts with no data; rows arrive only through the delegate listener's
        // onNext.
        mSearchResultAdapter = new SearchResultAdapter(null);
        mRecyclerView.setAdapter(mSearchResultAdapter);
    }

    /**
     * Delegate that turns each page response into adapter changes and load-more state; it relies
     * on the loader's isLoadFirstData to tell a first page from a follow-up page.
     */
    private Listener<GetPOIListBean> getSearchDataListener() {
        return new Listener<GetPOIListBean>() {

            @Override
            public void onStart(Controller controller) {
                // The full loading state appears only for a first page; later pages use the
                // adapter's footer instead.
                if (mLocationsPageDataLoader.isLoadFirstData()) {
                    mLocationsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onNext(Controller controller, GetPOIListBean result) {
                if (result != null) {
                    // A first page replaces the rows and later pages append. An empty first page
                    // clears rows left over from the previous query, while an empty later page
                    // leaves them as they are.
                    if (result.placeList != null && !result.placeList.isEmpty()) {
                        if (mLocationsPageDataLoader.isLoadFirstData()) {
                            mSearchResultAdapter.setData(result.placeList);
                        } else {
                            mSearchResultAdapter.addDatas(result.placeList);
                        }
                    } else if (mLocationsPageDataLoader.isLoadFirstData()) {
                        mSearchResultAdapter.clearDatas();
                    }
                    // Load-more stays on while this page had rows and the adapter still holds
                    // fewer than result.count. For example, 20 shown of a count of 45 keeps it on,
                    // and 45 of 45 or an empty page turns it off. The footer is refreshed only
                    // when the flag actually changes.
                    if (result.placeList != null && !result.placeList.isEmpty() &&
                            mSearchResultAdapter.getDataCount() < result.count) {
                        if (!mLocationsPageDataLoader.isLoadMoreEnabled()) {
                            mLocationsPageDataLoader.setLoadMoreEnabled(true);
                            mSearchResultAdapter.updateHeaderAndFooter();
                        }
                        // If a first page comes back shorter than the page size while more results
                        // exist, for example 12 rows with a count of 30 and a page size of 20, the
                        // next page is requested at once instead of waiting for the user.
                        if (mLocationsPageDataLoader.isLoadFirstData() &&
                                mSearchResultAdapter.getDataCount() < mLocationsPageDataLoader.getPageSize()) {
                            mLocationsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mLocationsPageDataLoader.isLoadMoreEnabled()) {
                            mLocationsPageDataLoader.setLoadMoreEnabled(false);
                            mSearchResultAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The empty-state text is shown only when the request finished with no rows at
                // all.
                if (mSearchResultAdapter.isDataEmpty()) {
                    mLocationsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_40));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the error takes over the list area; with rows already shown it is
                // only toasted, so the existing results stay visible.
                if (mSearchResultAdapter.isDataEmpty()) {
                    mLocationsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void setListener() {
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {
            @Override
            public void onSearch(String text) {
                search(text);
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onAfterTextChanged(String s) {

            }

            // Clearing the field cancels any pending search and empties the list; mSearchString
            // keeps the last query.
            @Override
            public void onClearDatas() {
                cancelController(mSearchController);
                mSearchResultAdapter.clearDatas();
            }
        });
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // The loader is released only if onSafeCreate got far enough to create it.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        if (mLocationsPageDataLoader != null) {
            mLocationsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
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
     * Inner class so that rows can read mSearchString and the footer can check the loader's state.
     */
    public class SearchResultAdapter extends CommonRcvAdapter<POIBean> {

        protected SearchResultAdapter(List<POIBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<POIBean> onCreateItem(int viewType) {
            return new SearchLocationItem() {
                @Override
                public String getKeyword() {
                    // Rows read the current query field rather than a copy taken when they were
                    // created.
                    return mSearchString;
                }

                @Override
                public void onClickItem(POIBean model, int pos) {
                    super.onClickItem(model, pos);
                    Intent resultIntent = new Intent();
                    // The caller reads the chosen POIBean from the "data" extra of the result
                    // intent.
                    resultIntent.putExtra("data", model);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is on, at least one row exists and the
            // loader is busy, so an empty list never shows a footer.
            return mLocationsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mLocationsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

    /**
     * Blank text is ignored. Otherwise the query is stored first, because loadFirstPageData(false)
     * leads to hooks that send mSearchString.
     */
    private void search(String text) {
        if (!TextUtils.isEmpty(text)) {
            mSearchString = text;
            KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
            mLocationsPageDataLoader.loadFirstPageData(false);
        }
    }

    /**
     * While results are shown, back (the title-bar back included) calls setOnCancle on the search
     * field instead of leaving; only an empty list lets the screen close.
     */
    public void onBackPressed() {
        if (mSearchResultAdapter.isDataEmpty()) {
            super.onBackPressed();
        } else {
            mSearchEditView.setOnCancle();
        }
    }
}
