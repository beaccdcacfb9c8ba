/*
 * Shows the account's coin tasks under a header row that carries the coin balance and a link to
 * the mall. Each onSafeCheckData fetches wallet info for the balance and loads the task list via
 * getUserTaskStatusList. While the activity is present, that request then chains to loadServerData
 * (syncUserTaskStatusList) on both success and error. Pull-to-refresh, the failure-row retry and
 * SynTaskEvent also run loadServerData. ScoreTaskAdapter keeps the header separate from the task
 * item models it replaces. SignFinishEvent updates the sign task row in place without a request.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.adaptermodel.ScoreTaskHeaderModel;
import callara.client.android.petstar.ui.coin.adaptermodel.ScoreTaskModel;
import callara.client.android.petstar.ui.event.SignFinishEvent;
import callara.client.android.petstar.ui.mall.MallActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.CoinTaskWebViewActivity;
import callara.client.android.petstar.ui.webview.SignTaskWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoinTasksActivity extends PetstarActivity {

    /**
     * Created in onSafeCreate; holds the balance header, the task rows and the loading and
     * load-more footers.
     */
    private ScoreTaskAdapter mScoreTaskAdapter;
    private PullToRefreshView mPullToRefreshView;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, CoinTasksActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_tasks);
        initTitleBar();
        // Pull-to-refresh reruns only the server sync, not the wallet request or
        // getUserTaskStatusList.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadServerData();
            }
        });


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(YCDecoration.divider());
        // Removing the item animator makes the in-place updates from notifyModel redraw without
        // change animations.
        recyclerView.setItemAnimator(null);

        // The failure-row retry runs the server sync directly.
        mScoreTaskAdapter = new ScoreTaskAdapter(new LoadingModel() {
            @Override
            protected void onClickLoadFailItem() {
                super.onClickLoadFailItem();
                loadServerData();
            }
        }, new LoadMoreModel(), new ScoreTaskHeaderModel() {
            @Override
            public void onExchangeClick() {
                MallActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.MY_PET_GOLD_SHOP);
            }
        });
        recyclerView.setAdapter(mScoreTaskAdapter);

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Shows the balance held on the login account first; getUserVealth later overwrites it
        // with the value from the wallet request.
        refreshAccountInfo();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Both requests run on every data check, with no check for rows already shown.
        getUserVealth();//刷新用户的资产信息
        loadData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.coin_tasks_activity_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * The null check covers calls made before onSafeCreate has built the adapter.
     */
    private void refreshGodInfo(int godCount) {
        if (mScoreTaskAdapter != null) {
            mScoreTaskAdapter.setCoin(godCount);
        }
    }

    private void refreshAccountInfo() {
        refreshGodInfo(getLoginAccount().getCoin());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SynTaskEvent event) {
        loadServerData();
    }

    private void getUserVealth() {
        // Only success is handled; on failure the header keeps its previous balance.
        registController(UserController.getInstance().getWalletInfo(getLoginAccount(),
                new Listener<UserWalletInfo>() {
                    @Override
                    public void onNext(Controller controller, UserWalletInfo result) {
                        refreshGodInfo(result.coin);
                    }
                }));
    }

    private void loadData() {
        registController(ShopController.getInstance().getUserTaskStatusList(getLoginAccount(), new Listener<GetScoreTaskListBean>() {
            @Override
            public void onNext(Controller controller, GetScoreTaskListBean result) {
                if (getActivity() != null) {
                    // An empty first result shows loading text rather than empty, since the server
                    // sync that follows decides the final state.
                    if(result.tasks == null || result.tasks.isEmpty()) {
                        mScoreTaskAdapter.setupLoading(PetStringUtil.getString(R.string.loading));
                    } else {
                        mScoreTaskAdapter.setScoreTaskList(result.tasks);
                    }

                    // The server sync always follows, so the list is reconciled even after a
                    // non-empty first result.
                    loadServerData();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    mScoreTaskAdapter.setupLoading(PetStringUtil.getString(R.string.loading));
                    loadServerData();
                }
            }
        }));
    }

    private void loadServerData() {
        registController(ShopController.getInstance().syncUserTaskStatusList(getLoginAccount(), new Listener<GetScoreTaskListBean>() {
            @Override
            public void onNext(Controller controller, GetScoreTaskListBean result) {
                // An empty or null sync result leaves the rows from getUserTaskStatusList in
                // place. The empty state appears only when the adapter still has no task rows.
                if(result.tasks != null && !result.tasks.isEmpty()) {
                    mScoreTaskAdapter.setScoreTaskList(result.tasks);
                }
                if(!mScoreTaskAdapter.hasItemModel()) {
                    mScoreTaskAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_972));
                } else {
                    mScoreTaskAdapter.hideLoading();
                }

                // Ends the pull animation on success; the error branch marks it failed instead.
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mPullToRefreshView.setRefreshFail();
                // The failure row shows the server's error detail, and its retry calls
                // loadServerData.
                mScoreTaskAdapter.setupLoadFailure(error.getDetail());
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignFinishEvent event) {
        // Each item model is cast to ScoreTaskModel; setScoreTaskList is the only code here that
        // adds item models. Only the first sign task is updated. For example, finishCount 2
        // becomes 3 and todayFinish becomes 1, and that one row is then redrawn.
        if(mScoreTaskAdapter.hasItemModel()) {
            List<EpoxyModel<?>> models = mScoreTaskAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                ScoreTaskModel scoreTaskModel = (ScoreTaskModel) model;
                if(scoreTaskModel.isSignTask()) {
                    ScoreTaskBean bean = scoreTaskModel.getBean();
                    bean.finishCount += 1;
                    bean.todayFinish = 1;

                    mScoreTaskAdapter.notifyModel(model);
                    break;
                }
            }
        }
    }

    /**
     * Keeps references to its footers and header so it can hide the loading row and refresh the
     * balance in place.
     */
    private class ScoreTaskAdapter extends YCEpoxyAdapter {

        LoadingModel loadingModel;
        LoadMoreModel loadMoreModel;
        ScoreTaskHeaderModel scoreTaskHeaderModel;

        public ScoreTaskAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel, ScoreTaskHeaderModel scoreTaskHeaderModel) {
            super(loadingModel, loadMoreModel);
            this.loadingModel = loadingModel;
            this.loadMoreModel = loadMoreModel;
            this.scoreTaskHeaderModel = scoreTaskHeaderModel;

            // The header is added once here; setScoreTaskList replaces or adds only item models.
            addHeaderModel(scoreTaskHeaderModel);
        }

        /**
         * Hides the loading footer and redraws it, used when the sync leaves task rows on screen.
         */
        public void hideLoading() {
            if (loadingModel != null) {
                hideModel(loadingModel);
                notifyModel(loadingModel);
            }
        }

        /**
         * Updates the header model with the new balance and redraws only that row.
         */
        public void setCoin(int coin) {
            if (scoreTaskHeaderModel != null) {
                scoreTaskHeaderModel.setup(coin);
                notifyModel(scoreTaskHeaderModel);
            }
        }

        /**
         * Null or empty input is ignored, so existing rows stay. Otherwise every row is rebuilt:
         * existing rows are replaced, and a first load appends.
         */
        public void setScoreTaskList(List<ScoreTaskBean> tasks) {
            if(tasks != null && !tasks.isEmpty()) {
                List<EpoxyModel<?>> modelList = new ArrayList<>();
                for (ScoreTaskBean bean : tasks) {
                    ScoreTaskModel model = new ScoreTaskModel(bean) {
                        @Override
                        public void onItemClick(ScoreTaskBean bean) {
                            // Each click logs a statistic with the task id. taskType 19 opens the
                            // sign web view; any other type opens the coin task web view with a
                            // URL built from the bean's id, finishCount, limit and coinCount as
                            // they are at click time.
                            UmengStatistics.addStatisticEvent(40026004, bean.id);
                            if (bean.taskType == 19) {
                                SignTaskWebViewActivity.launch(getActivity());
                            } else {
                                String url = WebUrlConfig.getCoinShopTaskDetailUrl(bean.id, bean.finishCount, bean.limit, bean.coinCount);
                                CoinTaskWebViewActivity.launch(getActivity(), bean.taskType, url);
                            }
                        }
                    };
                    modelList.add(model);
                }

                if(hasItemModel()) {
                    replaceItemModels(modelList);
                } else {
                    addItemModels(modelList);
                }
            }
        }
    }
}
