/*
 * Shows a paged list of topics and opens a topic's detail screen when a row is tapped. After
 * creation the loader requests the first page with true, pull-to-refresh requests it again with
 * false, and scrolling requests further pages, all through MomentsController. Every result reaches
 * the listener built in getListener, which replaces or appends adapter models, sets the footer
 * state (has more, end, empty or failure) and switches load-more on or off. onPostCreate uses
 * mPageDataLoader, so initView must already have built it during onSafeCreate.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicDetailListBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel.TopicListModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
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

/**
 * 话题列表页
 *
 */
public class TopicListActivity extends PetstarActivity {

    /**
     * 标题栏
     */
    private TitleBar mTitleBar;
    /**
     * 列表控件
     */
    private RecyclerView mRecyclerView;
    /**
     * 列表适配器
     */
    private TopicListAdapter mTopicListAdapter;
    /**
     * 分页数据加载器
     */
    private PageDataLoader<TopicDetailListBean> mPageDataLoader;


    /**
     * 启动此界面
     *
     * @param activity 可传null
     */
    public static void launch(Activity activity) {
        // A null activity is accepted and simply starts nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, TopicListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initView, because both look up their
        // views with findViewById.
        setContentView(R.layout.activity_topic_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load passes true, while pull-to-refresh passes false.
        mPageDataLoader.loadFirstPageData(true);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, replacing the whole model list on refresh shows no item
        // animations.
        mRecyclerView.setItemAnimator(null);

        mTopicListAdapter = new TopicListAdapter();
        mRecyclerView.setAdapter(mTopicListAdapter);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last argument is chosen once, at creation, from the Wi-Fi state: 5 on Wi-Fi,
        // otherwise 2. It is not re-checked if the network changes later.
        mPageDataLoader = new PageDataLoader<TopicDetailListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // Shared by both load methods, so that any new request first cancels the previous one
            // still pending. For example, a refresh during a next-page load drops the older
            // request before it can deliver.
            public Controller mLastGetListController;


            @Override
            protected void onLoadFirstPageData(Listener<TopicDetailListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetListController);
                // pageNextNo is ignored; the topic list is requested by pageNum and pageSize only.
                mLastGetListController = MomentsController.getInstance().getTopicList(getLoginAccount(), needCache, pageNum, pageSize, listener);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<TopicDetailListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetListController);
                // Next pages never ask for cached data.
                mLastGetListController = MomentsController.getInstance().getTopicList(getLoginAccount(), false, pageNum, pageSize, listener);
                registController(mLastGetListController);
            }

        };

        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // From here on, every cache, network and error result for this list arrives at the
        // listener from getListener.
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private Listener<TopicDetailListBean> getListener() {
        return new Listener<TopicDetailListBean>() {
            @Override
            public void onCacheComplete(Controller controller, TopicDetailListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (null != result) {
                    // A cached result replaces the list, so it shows until the network result for
                    // the first page replaces it again.
                    mTopicListAdapter.addTopicModels(result.topics,true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache, the adapter shows its loading state until the network answers.
                mTopicListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, TopicDetailListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (null != result) {
                    if (result.topics != null) {
                        // The loader's first-page flag decides whether the page replaces or
                        // extends the current models.
                        if (mPageDataLoader.isLoadFirstData()) {
                            mTopicListAdapter.addTopicModels(result.topics, true);
                        } else {
                            mTopicListAdapter.addTopicModels(result.topics, false);
                        }
                    }
                    // Paging stops when a page is null or empty, or when the adapter holds at
                    // least result.count models. For example, with count 45, pages of 20, 20 and 5
                    // reach 45 and the footer shows the end. A first page with no topics on an
                    // empty adapter shows the no-data state instead.
                    if (!(result.topics != null && !result.topics.isEmpty()) || (mTopicListAdapter.getItemModelsCount() >= result.count)) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        if (!mTopicListAdapter.hasItemModel()) {
                            mTopicListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mTopicListAdapter.setupLoadEnd();
                        }
                    } else {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mTopicListAdapter.setupLoadHasMore();
                        // A first page shorter than the page size that still reports more data
                        // triggers the next page at once. For example, with a page size of 20, 12
                        // topics and count 30, 12 < 30 keeps paging on and 12 < 20 loads page two.
                        if (mPageDataLoader.isLoadFirstData() && mTopicListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                            mPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                // With nothing on screen, the failure item shows the error detail, or the no-data
                // text if the detail is empty. With items already shown, they are kept and the
                // detail only appears as a toast.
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
        };
    }


    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.choice_list_recommend_head_moments_topic_title));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }


    /**
     * The LoadingModel and the LoadMoreModel are handed to YCEpoxyAdapter. Tapping the empty item
     * or the failure item restarts the first-page load with true.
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
         * 新增/覆盖模式设置Model
         *
         * @param beens
         * @param isReplace
         */
        private void addTopicModels(Collection<TopicDetailBean> beens, boolean isReplace) {
            // A null or empty collection changes nothing, even in replace mode, so the old models
            // stay on screen.
            if (beens != null && !beens.isEmpty()) {
                List<EpoxyModel<?>> modelList = new ArrayList<>();
                for (TopicDetailBean topicDetailBean : beens) {
                    TopicListModel topicModel = new TopicListModel(topicDetailBean);
                    // Each listener captures its own bean, so every row opens its own topic.
                    topicModel.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            // Rows whose bean has no topic ignore taps.
                            if (topicDetailBean.topic != null) {
                                TopicDetailActivity.launch(getActivity(),topicDetailBean.topic.id);
                                UmengStatistics.addStatisticEvent(40101003);
                            }
                        }
                    });
                    modelList.add(topicModel);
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
