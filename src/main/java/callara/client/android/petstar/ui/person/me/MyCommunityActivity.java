/*
 * Shows the logged-in user's communities as a paged list with pull-to-refresh. A PageDataLoader
 * drives paging: both of its load overrides cancel the request held in mController and start a new
 * getUserCommunity call. The delegate listener from getListener fills the RecyclerAdapter,
 * switches the footer between has-more, end, empty and failure states, and turns load-more on or
 * off. onSafeCheckData starts a cached first load only when the list is empty, while
 * pull-to-refresh reloads without cache. Tapping a row opens topic or channel detail, and tapping
 * the empty-state row jumps to the main screen.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CommunityBean;
import callara.client.android.library.bean.UserCommunityBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.event.JumpToMomentsEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.adapteritem.MyCommunityModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.Collection;

/**
 * 个人社区列表
 */
public class MyCommunityActivity extends PetstarActivity {
    RecyclerView mRecyclerView;
    
    /**
     * Holds the current page request; each load cancels it before storing the new one, so a
     * refresh started during a next-page load replaces that load.
     */
    private Controller mController;
    private PageDataLoader<UserCommunityBean> mUserMommunityPageDataLoader;
    private RecyclerAdapter mRecyclerAdapter;

    /**
     * A null caller starts nothing.
     */
    public static void launch(Activity from) {
        if(from != null) {
            Intent intent = new Intent(from, MyCommunityActivity.class);
            from.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_community);
        // initView builds mRecyclerAdapter and the page loader, which onSafeCheckData and the
        // refresh listener both use.
        initView();
        initTitleBar();
    }

    private void initView() {
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, clearing and refilling the list on a first-page result redraws at
        // once, without change animations.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh passes false to skip the cache, unlike the first load from
                // onSafeCheckData and the retry row, which pass true.
                loadFirstPageData(false);
            }
        });

        // Pages hold 20 items. The last argument is 5 on Wi-Fi and 2 otherwise, and it is fixed
        // once, when the view is built.
        mUserMommunityPageDataLoader = new PageDataLoader<UserCommunityBean>(mRecyclerView, null, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<UserCommunityBean> listener, boolean needCache,
                                               long pageNextNo, int pageNum, int pageSize) {
                cancelController(mController);
                // Only pageNum and pageSize reach the request; needCache and pageNextNo are not
                // passed on.
                mController = registController(UserController.getInstance().getUserCommunity(getLoginAccount(), listener, pageNum, pageSize));
            }

            @Override
            protected void onLoadNextPageData(Listener<UserCommunityBean> listener,
                                              long pageNextNo, int pageNum, int pageSize) {
                cancelController(mController);
                mController = registController(UserController.getInstance().getUserCommunity(getLoginAccount(), listener, pageNum, pageSize));
            }
        };
        mUserMommunityPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // The delegate listener receives cache and network results and decides what the adapter
        // shows.
        mUserMommunityPageDataLoader.setDelegateLoadListener(getListener());

        mRecyclerAdapter = new RecyclerAdapter();
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private Listener<UserCommunityBean> getListener() {
        return new Listener<UserCommunityBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserCommunityBean response) {
                // A result that arrives after the activity is gone, or a null response, is
                // dropped.
                if (getActivity() == null || response == null) return;
                // On the first page, results replace the current rows; on later pages they are
                // appended.
                if (mUserMommunityPageDataLoader.isLoadFirstData()) {
                    mRecyclerAdapter.clearAllItemModel();
                }
                mRecyclerAdapter.addMallModels(response.communityList);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // When the cache has nothing, the loading state is shown so the list is not blank.
                mRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, UserCommunityBean response) {
                if (getActivity() == null || response == null) return;

                if (mUserMommunityPageDataLoader.isLoadFirstData()) {
                    mRecyclerAdapter.clearAllItemModel();
                }
                mRecyclerAdapter.addMallModels(response.communityList);
                // More pages remain only when this page was non-empty and the rows shown are still
                // fewer than the server's total count. For example, with count 45 and 20 rows
                // shown, 20 < 45, so load-more stays on. At 45 rows it ends, and an empty page
                // also ends it even if count is larger.
                if (response.communityList != null && !response.communityList.isEmpty() &&
                        mRecyclerAdapter.getItemModelsCount() < response.count) {//可以加载更多
                    mUserMommunityPageDataLoader.setLoadMoreEnabled(true);
                    mRecyclerAdapter.setupLoadHasMore();
                    // If a first page comes back short but the total says more exist, the next
                    // page is fetched at once. For example, 15 rows with a page size of 20 and a
                    // count of 30 triggers loadNextPageData.
                    if (mUserMommunityPageDataLoader.isLoadFirstData() && mRecyclerAdapter.getItemModelsCount() < mUserMommunityPageDataLoader.getPageSize()) {
                        mUserMommunityPageDataLoader.loadNextPageData();
                    }
                } else {//展示没有更新了
                    mUserMommunityPageDataLoader.setLoadMoreEnabled(false);
                    // With no rows at all, the empty state offers a link to find more; otherwise
                    // the footer shows the end of the list.
                    if (!mRecyclerAdapter.hasItemModel()) {
                        mRecyclerAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.community_no_data),
                                PetStringUtil.getString(R.string.find_more));
                    } else {
                        mRecyclerAdapter.setupLoadEnd();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // An error replaces the list with a failure row only when nothing is shown, using
                // the error detail or a fallback string. When rows already exist, they stay and
                // the detail is toasted.
                if (!mRecyclerAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mRecyclerAdapter.setupLoadFailure(error.getDetail());
                    } else {
                        mRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loading only when the list is empty keeps the existing rows when this check runs again.
        if(!mRecyclerAdapter.hasItemModel()) {
            loadFirstPageData(true);
        }
    }

    private void loadFirstPageData(boolean needCache) {
        mUserMommunityPageDataLoader.loadFirstPageData(needCache);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.community));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * The LoadingModel passed to the base adapter handles clicks on the empty and failure rows,
     * and LoadMoreModel serves as the footer.
     */
    private class RecyclerAdapter extends YCEpoxyAdapter {
        public RecyclerAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    // The main screen is opened on its show section and every other activity is
                    // closed. The two jump events are then posted on the main-thread executor 200
                    // ms later, not right after the launch call.
                    MainActivity.launchToShow(getActivity());
                    ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                    MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                            EventBusUtil.getInstance().getCommonEventBus().post(new JumpToMomentsEvent());
                        }
                    }, 200);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    // Tapping the failure row retries the first page with cache allowed.
                    loadFirstPageData(true);
                }
            }, new LoadMoreModel());
        }

        /**
         * A null or empty collection adds nothing. Each bean becomes a row that opens topic detail
         * for a topic or moments detail for a channel, and does nothing for any other kind.
         */
        public void addMallModels(Collection<CommunityBean> communityBeans) {
            if (communityBeans != null && !communityBeans.isEmpty()) {
                for (CommunityBean userBean : communityBeans) {
                    MyCommunityModel communityModel = new MyCommunityModel(userBean) {
                        @Override
                        public void onClickItem(CommunityBean communityBean) {
                            if (communityBean.isTopic()) {
                                TopicDetailActivity.launch(getActivity(), communityBean.id);
                            } else if (communityBean.isChannel()) {
                                MomentsDetailActivity.launch(getActivity(), communityBean.id);
                            }
                        }
                    };
                    addItemModel(communityModel);
                }
            }
        }
    }
}
