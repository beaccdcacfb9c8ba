/*
 * Shows a scrolling list of medicines of one category, passed in as an int "type" by launch(),
 * inside a pull-to-refresh view with a loading view. A PageDataLoader fetches pages through
 * ServicesController. Every result reaches the listener from getListener(), which fills
 * DrugsAdapter. That listener also decides whether more pages may be loaded and whether to show
 * the empty or failed state. onSafeCheckData starts the first load only while the adapter is
 * empty, and onSafeRelease cancels the pending request and releases the loader.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MedicineBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class DrugsListActivity extends PetstarActivity {

    /**
     * Category sent with every medicine-list request; read from the "type" extra and 0 when the
     * extra is absent.
     */
    private int type = 0;

    private DrugsAdapter mMateAdapter;

    /**
     * Holds the newest list request so the next load or release can cancel it first.
     */
    private Controller mLastController;

    private PageDataLoader<MedicineListBean> mGetDrugsPageDataLoader;

    /**
     * Does nothing when activity is null, so callers may pass a possibly detached activity.
     */
    public static void launch(Activity activity, int type) {
        if (activity != null) {
            Intent intent = new Intent(activity, DrugsListActivity.class);
            intent.putExtra("type", type);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Must be read before the loader is built, because both load callbacks below capture this
        // field.
        type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_drugs_list);

        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(YCDecoration.divider());
        recyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });

        // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise. The first-page and
        // next-page callbacks issue the same request, and only the first page may use the cache.
        mGetDrugsPageDataLoader = new PageDataLoader<MedicineListBean>(recyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<MedicineListBean> listener, boolean isNeedCache, long lastId, int lastIndex, int pageSize) {
                // Cancelling before registering keeps a single request tracked in mLastController,
                // so a pull-to-refresh during a page load replaces the older request.
                cancelController(mLastController);
                registController(mLastController = ServicesController.getInstance().getMedicineList(getLoginAccount(),type, isNeedCache, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<MedicineListBean> listener, long lastId, int lastIndex, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = ServicesController.getInstance().getMedicineList(getLoginAccount(), type,false, listener));
            }
        };

        // The loader takes over the refresh and loading views and forwards each result to the
        // listener, which updates the adapter.
        mGetDrugsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetDrugsPageDataLoader.setDepositLoadingView(loadingView);
        mGetDrugsPageDataLoader.setDelegateLoadListener(getListener());

        // Starts with no data, so isDataEmpty() is true and the first onSafeCheckData triggers a
        // cached first load.
        mMateAdapter = new DrugsAdapter(null);
        recyclerView.setAdapter(mMateAdapter);

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1143));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
               finish();
            }
        });
        titleBar.setRightViewIsGone();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Reloads only when nothing is shown, so returning to a filled list does not discard it.
        if (mMateAdapter.isDataEmpty()) {
            loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the in-flight request before the loader is released, so no late result reaches
        // the adapter afterwards.
        cancelController(mLastController);
        if (mGetDrugsPageDataLoader != null) {
            mGetDrugsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mMateAdapter);
    }

    private void loadFirstPageData(boolean isNeedCache) {
        mGetDrugsPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * A first-page result replaces the adapter data and any later page is appended; the loader's
     * isLoadFirstData() tells the two cases apart.
     */
    private Listener<MedicineListBean> getListener() {
        return new Listener<MedicineListBean>() {
            @Override
            public void onCacheComplete(Controller controller, MedicineListBean result) {
                // A null cached result is ignored and the current rows are kept.
                if (result != null) {
                    if (mGetDrugsPageDataLoader.isLoadFirstData()) {
                        mMateAdapter.setData(result.medicineList);
                    } else {
                        mMateAdapter.addDatas(result.medicineList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, MedicineListBean result) {
                if (result != null) {
                    if (mGetDrugsPageDataLoader.isLoadFirstData()) {
                        mMateAdapter.setData(result.medicineList);
                    } else {
                        mMateAdapter.addDatas(result.medicineList);
                    }

                    // Paging stays on while the last page was non-empty and fewer rows are shown
                    // than the server total. For example, with count 45 and 20 rows shown,
                    // load-more is enabled. An empty page, or 45 rows of 45, turns it off.
                    if (result.medicineList != null && !result.medicineList.isEmpty() && mMateAdapter.getDataCount() < result.count) {
                        if (!mGetDrugsPageDataLoader.isLoadMoreEnabled()) {
                            mGetDrugsPageDataLoader.setLoadMoreEnabled(true);
                        }

                        // Fills a short first screen: if the first page brought 12 rows while the
                        // page size is 20, and the total is larger, the next page is requested at
                        // once instead of waiting for a scroll.
                        if (mGetDrugsPageDataLoader.isLoadFirstData() && mMateAdapter.getDataCount() < mGetDrugsPageDataLoader.getPageSize()) {
                            mGetDrugsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mGetDrugsPageDataLoader.isLoadMoreEnabled()) {
                            mGetDrugsPageDataLoader.setLoadMoreEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Shows the no-data message only when the request finished and the list is still
                // empty.
                if (mMateAdapter.isDataEmpty()) {
                    mGetDrugsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing on screen the error replaces the list as a failed state; otherwise
                // the rows stay and the error detail appears as a toast.
                if (mMateAdapter.isDataEmpty()) {
                    mGetDrugsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Each row shows the medicine icon at the size chosen by ImageDisplayer.getSS300PicUrl, plus
     * its name and summary. Taps and long presses do nothing.
     */
    private class DrugsAdapter extends CommonRcvAdapter<MedicineBean> {

        protected DrugsAdapter(List<MedicineBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<MedicineBean> onCreateItem(int itemViewType) {
            return new AdapterItem<MedicineBean>() {

                public FrescoImageView icon;
                public TextView name;
                public TextView summary;

                @Override
                public int getLayoutResId() {
                    return R.layout.activity_drugs_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    summary = (TextView) root.findViewById(R.id.description);
                }

                @Override
                public void onUpdateViews(MedicineBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The icon field is turned into a sized picture URL and then a Uri before
                    // Fresco loads it.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.icon)));
                    name.setText(model.name);
                    summary.setText(model.summary);
                }

                @Override
                public void onClickItem(MedicineBean model, int position) {

                }

                @Override
                public void onLongClickItem(MedicineBean model, int position) {

                }
            };
        }
    }

}
