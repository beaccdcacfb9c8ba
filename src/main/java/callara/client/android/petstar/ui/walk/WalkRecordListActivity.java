/*
 * Shows the signed-in account's walk records as a paged list, with a year header wherever the year
 * changes between adjacent records. Creation builds the title bar, the list and a PageDataLoader
 * whose two callbacks fetch pages from WalkPetController. onPostCreate starts the first load.
 * Every result goes to one listener, which replaces or appends adapter models, compares the
 * running record count with the server's total to choose the footer state, and turns load-more on
 * or off. Pull-to-refresh and taps on the empty or failure item start again from the first page.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.adapteritem.WalkRecordModel;
import callara.client.android.petstar.ui.walk.adapteritem.WalkRecordYearModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WalkRecordListActivity extends PetstarActivity {
    private TitleBar mTitleBar;

    private RecyclerView mRecyclerView;
    private RecordListAdapter mRecordListAdapter;

    /**
     * Created in initView, which runs from onSafeCreate, so it exists before onPostCreate and any
     * refresh or retry uses it.
     */
    private PageDataLoader<GetWalkListBean> mPageDataLoader;

    /**
     * Does nothing when the given activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, WalkRecordListActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_walk_record_list);

        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The first load is called with true here, but with false from pull-to-refresh.
        mPageDataLoader.loadFirstPageData(true);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        mRecordListAdapter = new RecordListAdapter();
        mRecyclerView.setAdapter(mRecordListAdapter);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // Pages hold 20 records; the last argument is 5 on Wi-Fi and 2 otherwise, read once when
        // the loader is built.
        mPageDataLoader = new PageDataLoader<GetWalkListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // Shared by first-page and next-page loads, so starting either one passes whatever
            // request was stored last to cancelController before replacing it.
            public Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<GetWalkListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetListController);
                // The cache flag from the loader is passed through here, while next-page loads at
                // the matching call below always pass false.
                mLastGetListController = WalkPetController.getInstance().getRecordList(getLoginAccount(), needCache, pageNum, pageSize, listener);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetWalkListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetListController);
                mLastGetListController = WalkPetController.getInstance().getRecordList(getLoginAccount(), false, pageNum, pageSize, listener);
                registController(mLastGetListController);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Page results from both loader callbacks reach the listener built below through this
        // delegate.
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private Listener<GetWalkListBean> getListener() {
        return new Listener<GetWalkListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetWalkListBean result) {
                // Results that arrive with no activity, or with a null body, are dropped.
                if (getActivity() == null || result == null) {
                    return;
                }

                if (result.walkList != null) {
                    // Cached data always replaces the list, since it stands for the first page.
                    mRecordListAdapter.addRecordModels(result.walkList, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no usable cache, the adapter shows its loading item until the network
                // answers.
                mRecordListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetWalkListBean result) {
                if (getActivity() == null || result == null) {
                    return;
                }

                if (result.walkList != null) {
                    // A first-page load, whether first launch, refresh or retry, replaces the
                    // list; later pages append to it.
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRecordListAdapter.addRecordModels(result.walkList, true);
                    } else {
                        mRecordListAdapter.addRecordModels(result.walkList, false);
                    }
                }

                // Stops when a page is empty or the records shown reach the server total. Example:
                // total 45, pages of 20 give counts 20, 40 and then 45; only after the third page
                // is 45 >= 45, so load-more is turned off.
                if (result.walkList == null || result.walkList.isEmpty() || mRecordListAdapter.mRecordCount >= result.count) {// 无数据或者数据已经全部加载
                    mPageDataLoader.setLoadMoreEnabled(false);
                    // With nothing shown, the empty item appears; otherwise the end-of-list footer
                    // replaces the load-more footer.
                    if (!mRecordListAdapter.hasItemModel()) {// 当前还无数据
                        mRecordListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                    } else {// 当前已有数据,加载完毕
                        mRecordListAdapter.setupLoadEnd();
                    }
                } else {// 还有数据可以加载
                    mPageDataLoader.setLoadMoreEnabled(true);
                    mRecordListAdapter.setupLoadHasMore();
                    // If more remain but the first page produced fewer item models than the page
                    // size, the next page is requested at once.
                    if (mPageDataLoader.isLoadFirstData() && mRecordListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }

                // With nothing shown, the failure item carries the error detail, or the no-data
                // text when the detail is empty. With records already shown, only a toast appears
                // and the list stays as it is.
                if (!mRecordListAdapter.hasItemModel()) {// 当前还无数据
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mRecordListAdapter.setupLoadFailure(error.getDetail());
                    } else {
                        mRecordListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {// 当前已有数据
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Holds the record and year models together with the state items this activity switches
     * between: loading, empty, failure, has-more and end.
     */
    private class RecordListAdapter extends YCEpoxyAdapter {
        /** Records shown, year headers not counted. */
        private int mRecordCount;

        /**
         * The first model is the loading/state item; tapping it in the empty or failure state
         * retries the first page with the flag set to true.
         */
        public RecordListAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    mPageDataLoader.loadFirstPageData(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    mPageDataLoader.loadFirstPageData(true);
                }
            }, new LoadMoreModel());
        }

        public void addRecordModels(Collection<WalkBean> recordModels, boolean isReplace) {
            // Null or empty input leaves both the models and mRecordCount unchanged.
            if (recordModels == null || recordModels.isEmpty()) {
                return;
            }
            List<EpoxyModel<?>> models = new ArrayList<>();
            // lastYear starts at 0 on each call, so the first record of a call never gets a
            // header. For years Y, Y, Y-1 the models are record, record, header Y-1, record.
            int lastYear = 0;
            for (final WalkBean record : recordModels) {
                if (lastYear > 0) {// 显示年头
                    int currentYear = PetTimeUtils.getYear(record.createTime);
                    if (currentYear != lastYear) {
                        WalkRecordYearModel yearModel = new WalkRecordYearModel(currentYear);
                        models.add(yearModel);
                    }
                }

                WalkRecordModel model = new WalkRecordModel(record) {
                    @Override
                    public void onClickPet(WalkBean model, PetBean pet) {
                        // Opens the tapped pet's space, passing the pet id and the user attached
                        // to this record.
                        PetSpaceActivity.launch(getActivity(), pet.id, model.user.uid, model.user);
                    }
                };
                model.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        // Tapping a record opens its track detail, and then records a statistics
                        // event.
                        WalkTrackActivity.launchToDetail(getActivity(), record.walkId, record);
                        UmengStatistics.addStatisticEvent(UmengStatistics.WALK_RECORD_TIEM);
                    }
                });
                models.add(model);

                lastYear = PetTimeUtils.getYear(record.createTime);
            }

            // Counts records only, not year headers, because this is the number compared with the
            // server total. Replacing with 20 gives 20; appending 20 more then gives 40.
            mRecordCount = (isReplace ? 0 : mRecordCount) + recordModels.size();
            if (isReplace) {
                replaceItemModels(models);
            } else {
                addItemModels(models);
            }
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walk_my_record));
        mTitleBar.setLeftViewIsBack();
        // The back arrow on the left finishes the activity.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }
}
