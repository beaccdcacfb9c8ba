/*
 * Displays a paged, pull-to-refresh list of users fetched through UserController.getAuthUserList,
 * where each row has follow and unfollow actions and a tap opens that user's space. onSafeCreate
 * builds the views and the PageDataLoader, onPostCreate registers on the common event bus and
 * starts the first load, and onSafeRelease unregisters and releases the loader. Results go from
 * the loader to the delegate listener and then into AuthUserListAdapter, which replaces or appends
 * Epoxy models and switches its footer between loading, empty, failure, has-more and end states.
 * Event-bus messages about follow state and notes patch the matching row in place by uid.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserInfoListBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.model.AuthUserListModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthUserListActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private AuthUserListAdapter mAuthUserListAdapter;
    /**
     * Holds the paging state (first-load flag, page size, load-more switch); it is created in
     * initView, so it exists before onPostCreate asks it for the first page.
     */
    private PageDataLoader<UserInfoListBean> mPageDataLoader;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AuthUserListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_user_list);

        initTitleBar();
        initView();
    }

    /**
     * Registration and the first load run here, after onSafeCreate has created the loader; true is
     * passed as needCache, so cached results can arrive in onCacheComplete before the network
     * page.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        mPageDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mPageDataLoader != null) {
            mPageDataLoader.release();
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the single-row notifyModel updates from the event handlers redraw
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        mAuthUserListAdapter = new AuthUserListAdapter();
        mRecyclerView.setAdapter(mAuthUserListAdapter);

        final PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull to refresh reloads the first page with needCache false, so only fresh data replaces
        // the list.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // Uses a page size of 20; the last argument is 5 on Wi-Fi and 2 otherwise, and it is
        // decided once, when the loader is built.
        mPageDataLoader = new PageDataLoader<UserInfoListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // Keeps the in-flight list request, so each first-page or next-page request cancels
            // the previous one before it starts and registers the new one with the activity.
            public Controller mLastGetListController;

            @Override
            protected void onLoadFirstPageData(Listener<UserInfoListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetListController);
                mLastGetListController = UserController.getInstance().getAuthUserList(getLoginAccount(), needCache, pageNum, pageSize, listener);
                registController(mLastGetListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserInfoListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGetListController);
                mLastGetListController = UserController.getInstance().getAuthUserList(getLoginAccount(), false, pageNum, pageSize, listener);
                registController(mLastGetListController);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Every load result from the loader goes to this delegate listener, which updates the
        // adapter and the load-more switch.
        mPageDataLoader.setDelegateLoadListener(getListener());
    }

    private Listener<UserInfoListBean> getListener() {
        return new Listener<UserInfoListBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserInfoListBean result) {
                // A null activity means the screen is gone, so late callbacks are dropped instead
                // of touching the views.
                if (getActivity() == null) {
                    return;
                }

                if (result != null) {
                    mAuthUserListAdapter.addUserModels(result.users, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Without a cache hit, the list shows its loading placeholder until onNext or
                // onError arrives.
                mAuthUserListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, UserInfoListBean result) {
                if (getActivity() == null) {
                    return;
                }

                if (result != null) {
                    if (result.users != null) {
                        // The first page replaces all rows, so a refresh drops the old list; later
                        // pages append.
                        if (mPageDataLoader.isLoadFirstData()) {
                            mAuthUserListAdapter.addUserModels(result.users, true);
                        } else {
                            mAuthUserListAdapter.addUserModels(result.users, false);
                        }
                    }

                    // Paging stops when the page is null or empty, or when the rows already reach
                    // the server's total count. Example: with count 45 and pages of 20, 20 and 5,
                    // the third page brings the rows to 45, so load-more turns off and the end
                    // footer shows. If nothing was ever added, the empty state shows instead.
                    if (result.users == null || result.users.isEmpty() || mAuthUserListAdapter.getItemModelsCount() >= result.count) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        if (!mAuthUserListAdapter.hasItemModel()) {
                            mAuthUserListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mAuthUserListAdapter.setupLoadEnd();
                        }
                    } else {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mAuthUserListAdapter.setupLoadHasMore();

                        // first page did not fill a full page yet, fetch the next one right away
                        if (mPageDataLoader.isLoadFirstData() && mAuthUserListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                            // Example: if the first page returns 12 rows out of a count of 30,
                            // then 12 < 20, so the second page is requested at once.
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

                // With no rows on screen, the error becomes the in-list failure item, using the
                // no-data text when the detail is empty. When rows are already shown, only a toast
                // appears and the list stays.
                if (!mAuthUserListAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mAuthUserListAdapter.setupLoadFailure(error.getDetail());
                    } else {
                        mAuthUserListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.choice_list_recommend_head_users_auth_title));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * The adapter has a LoadingModel whose taps on the empty or failure item retry the first page
     * with needCache true, plus a LoadMoreModel for paging.
     */
    private class AuthUserListAdapter extends YCEpoxyAdapter {
        public AuthUserListAdapter() {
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
         * A null or empty page is a no-op, so an empty refreshed page does not clear the rows
         * already shown.
         */
        private void addUserModels(Collection<UserInfoBean> beens, boolean isReplace) {
            if (beens == null || beens.isEmpty()) {
                return;
            }

            List<EpoxyModel<?>> modelList = new ArrayList<>();
            for (UserInfoBean userInfoBean : beens) {
                AuthUserListModel model = new AuthUserListModel(userInfoBean) {
                    // Each row keeps its own request, so tapping follow and then unfollow quickly
                    // on one row cancels the earlier request.
                    Controller mLastAttentionController;

                    @Override
                    public void onClickAttention(UserBean model) {
                        // The flag is set before the server answers so the row shows the new state
                        // at once; the error callback only shows a toast.
                        model.setAttention(true);
                        cancelController(mLastAttentionController);
                        mLastAttentionController = UserController.getInstance().addFriend(getLoginAccount(), model, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                        registController(mLastAttentionController);
                        // Logs statistic event 40101007 with 3 for follow, 4 for unfollow, 2 for
                        // opening a user space, and no value on back press.
                        UmengStatistics.addStatisticEvent(40101007, 3L);
                    }

                    @Override
                    public void onClickUnAttention(UserBean model) {
                        model.setAttention(false);
                        cancelController(mLastAttentionController);
                        mLastAttentionController = UserController.getInstance().delFriend(getLoginAccount(), model, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                        registController(mLastAttentionController);
                        UmengStatistics.addStatisticEvent(40101007, 4L);
                    }
                };

                model.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        // Rows without a user object ignore taps instead of launching with a null
                        // uid.
                        if (userInfoBean != null && userInfoBean.user != null) {
                            UserSpaceActivity.launch(getActivity(), userInfoBean.user.uid, userInfoBean.user);
                            UmengStatistics.addStatisticEvent(40101007, 2L);
                        }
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The statistic is logged after super.onBackPressed has started finishing the activity.
        UmengStatistics.addStatisticEvent(40101007);
    }

    /**
     * Scans for the first row whose user uid matches the event, marks it as followed and redraws
     * only that row; entries that are not AuthUserListModel are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<EpoxyModel<?>> list = mAuthUserListAdapter.getItemModels();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            EpoxyModel<?> authModel = list.get(i);
            if (authModel instanceof AuthUserListModel) {
                if (event.user.uid == ((AuthUserListModel) authModel).model.user.uid) {
                    ((AuthUserListModel) authModel).model.user.setAttention(true);
                    mAuthUserListAdapter.notifyModel(authModel);
                    break;
                }
            }
        }
    }

    /**
     * Same uid scan as the follow handler, but it clears the attention flag on the first matching
     * row and stops there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<EpoxyModel<?>> list = mAuthUserListAdapter.getItemModels();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            EpoxyModel<?> friendModel = list.get(i);
            if (event.user.uid == ((AuthUserListModel) friendModel).model.user.uid) {
                ((AuthUserListModel) friendModel).model.user.setAttention(false);
                mAuthUserListAdapter.notifyModel(friendModel);
                break;
            }
        }
    }

    /**
     * Copies the changed note from event.user into the matching row's user through updateUserNote,
     * then redraws that row only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<EpoxyModel<?>> list = mAuthUserListAdapter.getItemModels();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            EpoxyModel<?> authModel = list.get(i);
            if (event.user.uid == ((AuthUserListModel) authModel).model.user.uid) {
                ((AuthUserListModel) authModel).model.user.updateUserNote(event.user);
                mAuthUserListAdapter.notifyModel(authModel);
                break;
            }
        }
    }
}
