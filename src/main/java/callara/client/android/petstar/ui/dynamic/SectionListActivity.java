/*
 * Shows a paged, pull-to-refreshable list of sections, where tapping one opens its detail screen.
 * A PageDataLoader drives the paging: its two overrides issue getSectionList requests through one
 * shared controller field. The single listener from getListener turns cached and network pages
 * into adapter rows. On the first page those rows replace the list; later pages append, and the
 * listener decides whether more pages exist by comparing the row count with the server's total.
 * The inner adapter builds the row models and sends retry taps on the empty or failure item back
 * into a fresh first-page load.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.SectionListBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SectionBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SectionListModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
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

public class SectionListActivity extends PetstarActivity {
    private RecyclerView mRecyclerView;
    private SectionListAdapter mSectionListAdapter;
    private TitleBar mTitleBar;
    private PageDataLoader<SectionListBean> mPageDataLoader;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SectionListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(final Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_section_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load is started here because mPageDataLoader is created in initView during
        // onSafeCreate, which has already run by this point.
        mPageDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mSectionListAdapter != null) {
            mSectionListAdapter.release();
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item animations are turned off for this list.
        mRecyclerView.setItemAnimator(null);
        mSectionListAdapter = new SectionListAdapter();
        mRecyclerView.setAdapter(mSectionListAdapter);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // Pages of 20 are requested. The last argument is 5 on Wi-Fi and 2 otherwise.
        mPageDataLoader = new PageDataLoader<SectionListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // This controller field is shared by first-page and next-page loads, so starting
            // either one cancels whatever request is still pending, including a next-page load cut
            // short by a refresh.
            public Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<SectionListBean> delegate, boolean isCache, long pageNextNo, int pageNum, int
                    pageSize) {
                // Cached data may be used only for first-page loads. onLoadNextPageData always
                // passes false for isCache.
                cancelController(mLastGetListController);
                mLastGetListController = DynamicController.getInstance().getSectionList(getLoginAccount(), isCache, pageNum, pageSize,
                        delegate);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<SectionListBean> delegate, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetListController);
                mLastGetListController = DynamicController.getInstance().getSectionList(getLoginAccount(), false, pageNum, pageSize, delegate);
                registController(mLastGetListController);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private Listener<SectionListBean> getListener() {
        return new Listener<SectionListBean>() {
            @Override
            public void onCacheComplete(Controller controller, SectionListBean result) {
                // Each callback returns early once the activity is gone, so late responses do not
                // touch views that have been torn down.
                if (getActivity() == null) {
                    return;
                }

                if (result != null && result.sections != null) {
                    mSectionListAdapter.addSectionModels(result.sections, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // onCacheFail does not check for the activity the way the other callbacks do.
                mSectionListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, SectionListBean result) {
                if (getActivity() == null) {
                    return;
                }

                if (result != null) {
                    if (result.sections != null) {
                        // The first page replaces all rows and later pages append. Through
                        // addSectionModels, a page with no sections changes nothing, so a refresh
                        // that returns nothing keeps the old rows.
                        if (mPageDataLoader.isLoadFirstData()) {
                            mSectionListAdapter.addSectionModels(result.sections, true);
                        } else {
                            mSectionListAdapter.addSectionModels(result.sections, false);
                        }
                    }

                    // More pages exist only when this page had sections and fewer rows are shown
                    // than the server's count. For example, a count of 45 with 20 rows shown
                    // enables load-more, while 45 of 45 falls to the end or empty branch.
                    if (result.sections != null && !result.sections.isEmpty() && mSectionListAdapter.getItemModelsCount() < result.count) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mSectionListAdapter.setupLoadHasMore();
                        // A short first page is topped up at once. For example, 12 rows against a
                        // page size of 20, with a count of 30, triggers loadNextPageData without
                        // waiting for a scroll.
                        if (mPageDataLoader.isLoadFirstData() && mSectionListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                            mPageDataLoader.loadNextPageData();
                        }
                    } else {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        if (!mSectionListAdapter.hasItemModel()) {
                            mSectionListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                        } else {
                            mSectionListAdapter.setupLoadEnd();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }

                // The failure item replaces the list only when no rows exist. It uses the server's
                // detail when that is non-empty and a local string otherwise. With rows present,
                // the error is only shown as a toast.
                if (!mSectionListAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(exception.getDetail())) {
                        mSectionListAdapter.setupLoadFailure(exception.getDetail());
                    } else {
                        mSectionListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.choice_list_recommend_head_sns_topic_title));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    private class SectionListAdapter extends YCEpoxyAdapter {
        public SectionListAdapter() {
            // Tapping the empty or failure item restarts from the first page with cache allowed,
            // the same as the initial load.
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

        private void addSectionModels(Collection<SectionBean> sectionBeans, boolean replace) {
            // A null or empty collection returns without touching the adapter, even when replace
            // is true.
            if (sectionBeans != null && !sectionBeans.isEmpty()) {
                List<EpoxyModel<?>> modelList = new ArrayList<>();
                for (final SectionBean sectionBean : sectionBeans) {
                    SectionListModel sectionListModel = new SectionListModel(sectionBean);
                    sectionListModel.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Each listener captures its own sectionBean through the final loop
                            // variable, so a tap opens that row's section and records a fixed
                            // statistics event id.
                            if (sectionBean != null) {
                                SectionDetailActivity.launch(getActivity(), sectionBean.sectionId);
                                UmengStatistics.addStatisticEvent(40101004);
                            }
                        }
                    });
                    modelList.add(sectionListModel);
                }
                if (replace) {
                    replaceItemModels(modelList);
                } else {
                    addItemModels(modelList);
                }
            }
        }
    }
}
