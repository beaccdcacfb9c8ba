/*
 * Shows a paged, pull-to-refresh list of raise topics and opens a topic's detail screen when a row
 * is tapped. onSafeCreate builds the title bar, the RecyclerView with its Epoxy adapter and a
 * PageDataLoader, and onPostCreate then starts the first page load. The loader calls
 * onLoadFirstPageData or onLoadNextPageData, which ask RaiseController for a page of topics, and
 * the answers come back through the delegate listener from getListener. That listener turns topics
 * into RaiseTopicModel rows and sets the adapter's footer state (loading, has more, end, empty or
 * failure). The adapter's retry items and the refresh gesture call back into the same loader.
 */
package callara.client.android.petstar.ui.raise.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.RaiseTopicBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.RaiseTopicListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.raise.topic.model.RaiseTopicModel;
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

public class RaiseTopicListActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private PageDataLoader<RaiseTopicListBean> mPageDataLoader;
    private TopicListAdapter mTopicListAdapter;

    /**
     * Does nothing when given a null activity, so callers need no null check of their own.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RaiseTopicListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_topic_list);
        initTitleBar();
        initView();
    }

    /**
     * The first load runs here rather than in onSafeCreate because mPageDataLoader only exists
     * after initView has run.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mPageDataLoader.loadFirstPageData(true);
    }

    /**
     * Releases the adapter when the activity is destroyed, provided initView got far enough to
     * create it.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mTopicListAdapter != null) {
            mTopicListAdapter.release();
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, replacing the whole list on refresh redraws the rows without
        // change animations.
        mRecyclerView.setItemAnimator(null);

        mTopicListAdapter = new TopicListAdapter();
        mRecyclerView.setAdapter(mTopicListAdapter);

        PullToRefreshView pullToRefreshView = findViewById(R.id.pull_to_refresh);
        // A pull gesture reloads the first page, passing false where the initial load and the
        // retry items pass true.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });


        // The loader is created after the refresh listener above is set, which is fine because
        // that listener only reads mPageDataLoader when a refresh actually fires. The last
        // constructor argument depends on whether Wi-Fi was connected when the screen was built.
        mPageDataLoader = new PageDataLoader<RaiseTopicListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // Holds the request now in flight so that the next request can hand it to
            // cancelController and register its own replacement.
            public Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<RaiseTopicListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetListController);
                mLastGetListController = RaiseController.getInstance().topicList(getLoginAccount(), needCache, pageNum, pageSize, listener);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<RaiseTopicListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetListController);
                mLastGetListController = RaiseController.getInstance().topicList(getLoginAccount(), false, pageNum, pageSize, listener);
                registController(mLastGetListController);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDelegateLoadListener(getListener());

    }

    /**
     * Builds the listener that applies each page result to the adapter. Every callback except
     * onCacheFail first checks that getActivity() is not null.
     */
    private Listener<RaiseTopicListBean> getListener() {
        return new Listener<RaiseTopicListBean>() {

            @Override
            public void onCacheComplete(Controller controller, RaiseTopicListBean result) {
                if (getActivity() != null) {
                    if (result != null) {
                        if (result.topics != null) {
                            mTopicListAdapter.addTopicModels(result.topics, true);
                        }
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mTopicListAdapter.setupLoading();
            }

            // The first page replaces the rows and later pages append to them. Paging stops when a
            // page is null or empty, or when the adapter already holds result.count rows.
            @Override
            public void onNext(Controller controller, RaiseTopicListBean result) {
                if (getActivity() != null) {
                    if (result != null) {
                        if (result.topics != null) {
                            if (mPageDataLoader.isLoadFirstData()) {
                                mTopicListAdapter.addTopicModels(result.topics, true);
                            } else {
                                mTopicListAdapter.addTopicModels(result.topics, false);
                            }
                        }

                        // Example: result.count is 8 and the first page brings 8 topics, so 8 >=
                        // 8. Load-more is switched off and the footer shows the end, or the empty
                        // item if no rows exist.
                        if (result.topics == null || result.topics.isEmpty() || mTopicListAdapter.getItemModelsCount() >= result.count) {
                            mPageDataLoader.setLoadMoreEnabled(false);
                            if (!mTopicListAdapter.hasItemModel()) {
                                mTopicListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                            } else {
                                mTopicListAdapter.setupLoadEnd();
                            }
                        } else {
                            mPageDataLoader.setLoadMoreEnabled(true);
                            mTopicListAdapter.setupLoadHasMore();
                            // Example with a page size of 20: the first page brings 8 of 50
                            // topics, so 8 < 50 keeps paging on, and 8 < 20 fetches the next page
                            // at once to fill the screen.
                            if (mPageDataLoader.isLoadFirstData() && mTopicListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                                mPageDataLoader.loadNextPageData();
                            }
                        }
                    }
                }
            }

            // When the list has no rows, the failure item shows the error detail, or a fallback
            // string if the detail is empty. When rows already exist, the detail appears as a
            // toast instead.
            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    if (!mTopicListAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mTopicListAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mTopicListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.raise_topic));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Adapter built from a loading item and a load-more footer. Tapping the empty item or the
     * failure item reloads the first page.
     */
    private class TopicListAdapter extends YCEpoxyAdapter {

        public TopicListAdapter() {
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

        /**
         * Does nothing for a null or empty collection. Otherwise it wraps each bean in a
         * RaiseTopicModel and then replaces or appends the whole batch in one call.
         */
        private void addTopicModels(Collection<RaiseTopicBean> beens, boolean isReplace) {
            if (beens != null && !beens.isEmpty()) {
                List<EpoxyModel<?>> modelList = new ArrayList<>();
                for (final RaiseTopicBean raiseTopicBean : beens) {
                    RaiseTopicModel model = new RaiseTopicModel(raiseTopicBean);
                    // Each row keeps its own bean, so a tap opens the detail screen for that row's
                    // topicId and records a statistics event.
                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            RaiseTopicDetailActivity.launch(getActivity(), raiseTopicBean.topicId);
                            UmengStatistics.addStatisticEvent(40037020);
                        }
                    });
                    modelList.add(model);
                }
                if (isReplace) {
                    replaceItemModels(modelList);
                } else {
                    addItemModels(modelList);
                }
            }
        }

    }
}
