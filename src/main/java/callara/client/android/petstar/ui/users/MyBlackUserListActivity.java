/*
 * Shows the logged-in user's blocked users in a paged RecyclerView with pull-to-refresh and
 * load-more. A PageDataLoader issues page requests through UserController.getBlackList, and each
 * result reaches mGetBlackUserListListener. That listener replaces or appends the adapter's rows
 * and switches load-more on or off by comparing the row count with the server's total. A long
 * press unblocks a user and removes the row at once. Event-bus handlers, registered in
 * onSafePostCreate and unregistered in onSafeRelease, keep the list in step with block, unblock
 * and follow changes made elsewhere.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.BlackUserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyBlackUserListActivity extends PetstarActivity {
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;

    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    /**
     * Built in onSafeCreate and read by the listener and by the adapter's hasFootView, so neither
     * may run before onSafeCreate.
     */
    private PageDataLoader<GetBlackUserList> mBlackUsersPageDataLoader;

    /**
     * Holds only the latest list request. It is cancelled before each new page request and again
     * on release, so this field tracks at most one list request at a time.
     */
    private Controller mLastController;

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MyBlackUserListActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_black_user);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        initTitleBar();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, setData, removeData and addDatas redraw rows without animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false for needLoading, while initData passes true for the first load.
                loadFirstPageData(false);
            }
        });


        // The last constructor argument is 5 on Wi-Fi and 2 otherwise. It is read once here and
        // not updated if the network changes later.
        mBlackUsersPageDataLoader = new PageDataLoader<GetBlackUserList>(mRecyclerView, true, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetBlackUserList> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Paging uses pageNum and pageSize; pageNextNo is ignored. needCache is passed
                // through only for the first page.
                mLastController = UserController.getInstance().getBlackList(getLoginAccount(), needCache, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetBlackUserList> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always pass false for the cache flag, so cached data can only apply
                // to the first page.
                mLastController = UserController.getInstance().getBlackList(getLoginAccount(), false, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };

        mBlackUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mBlackUsersPageDataLoader.setDepositLoadingView(mLoadingView);
        // The listener field is set by its initializer when the instance is constructed, so it is
        // already non-null here.
        mBlackUsersPageDataLoader.setDelegateLoadListener(mGetBlackUserListListener);

        // Starts with no data. Rows arrive only through the listener or the event handlers.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any in-flight page request first, so it cannot deliver to the listener after the
        // bus is unregistered and the loader is released.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mBlackUsersPageDataLoader != null) {
            mBlackUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released in destroy, after onSafeRelease has already stopped requests and
        // events.
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    /**
     * Sends the unblock request with a null listener and removes the row immediately. A failed
     * request is not reflected in the list.
     */
    private void cancelBlack(int position, UserBean userBean) {
        registController(UserController.getInstance().cancelBlack(getLoginAccount(), userBean, null));

        mUsersRecyclerAdapter.removeData(position);
        // When the last row goes, the empty drawable and text are set directly on the loading
        // view, matching the empty state that onComplete sets through the loader.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataDrawable(R.drawable.default_empty_black_user);
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
        }
    }

    private Listener<GetBlackUserList> mGetBlackUserListListener = new Listener<GetBlackUserList>() {

        @Override
        public void onStart(Controller controller) {
            // The loading state is shown only when no rows are on screen, so a refresh or a
            // next-page load keeps the current rows visible.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, GetBlackUserList response) {
            if (response != null) {
                // A first-page response replaces all rows; any later page is appended.
                if (mBlackUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(response.blackList);
                } else {
                    mUsersRecyclerAdapter.addDatas(response.blackList);
                }

                // Load-more turns off when the page is empty or the rows already cover the server
                // total. For example, with count 45, holding 45 rows disables it, while holding 30
                // keeps it on. updateHeaderAndFooter is called only when the flag actually
                // changes, because hasFootView reads it.
                if (response.blackList == null || response.blackList.isEmpty() || mUsersRecyclerAdapter.getDataCount() >= response.count) {
                    if (mBlackUsersPageDataLoader.isLoadMoreEnabled()) {
                        mBlackUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mBlackUsersPageDataLoader.isLoadMoreEnabled()) {
                        mBlackUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // If the first page filled less than a page but the total says more exist, the
                    // next page is requested at once. For example, 12 rows with page size 20 and
                    // count 50 triggers loadNextPageData.
                    if (mBlackUsersPageDataLoader.isLoadFirstData()) {
                        if (mUsersRecyclerAdapter.getDataCount() < mBlackUsersPageDataLoader.getPageSize()) {
                            mBlackUsersPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The empty state is shown after the request finishes, only if nothing was loaded.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUINoDataDrawable(PetStringUtil.getString(R.string.pet_text_968), R.drawable.default_empty_black_user);
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // The full-screen failure view appears only when the list is empty. Otherwise a toast
            // reports the error and the existing rows stay.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Reloads only while the list is empty, so returning to a populated screen does not
        // refetch.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            initData();
        }
    }

    public void initData() {
        loadFirstPageData(true);
    }

    private void loadFirstPageData(boolean needLoading) {
        mBlackUsersPageDataLoader.loadFirstPageData(needLoading);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightViewIsGone();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_931));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only when more pages exist, at least one row is shown, and the
            // loader is busy. An empty list therefore never gets a load-more footer.
            return mBlackUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mBlackUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new BlackUserItem() {
                @Override
                public void onClickItem(UserBean model, int position) {
                    // A tap opens the user's space page, passing both the uid and the bean.
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }

                @Override
                public void onLongClickItem(UserBean model, final int position) {
                    new DraviDorDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_659)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // The dialog has a single entry, so index 0 is the only
                                    // selection that unblocks.
                                    if (which == 0) {
                                        cancelBlack(position, model);
                                    }
                                }
                            })
                            .show();
                }
            };
        }
    }

    /**
     * Adds a newly blocked user unless the adapter already contains it. Nothing happens once the
     * activity is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        if (getActivity() != null) {
            if (!mUsersRecyclerAdapter.contains(event.user)) {
                mUsersRecyclerAdapter.addNoRepeatData(event.user);
            }
        }
    }

    /**
     * Removes the first row whose uid matches and stops. Unlike the follow handlers and
     * cancelBlack, it does not switch on the empty state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserUnSetEvent event) {
        if (getActivity() != null) {
            List<UserBean> models = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < models.size(); i++) {
                UserBean temp = models.get(i);
                if (temp.uid == event.user.uid) {
                    mUsersRecyclerAdapter.removeData(i);
                    return;
                }
            }
        }
    }

    /**
     * Following a user removes them from this list. If the list is now empty, the empty text is
     * shown without setting the empty drawable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() != null) {
            List<UserBean> models = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < models.size(); i++) {
                UserBean temp = models.get(i);
                if (temp.uid == event.user.uid) {
                    mUsersRecyclerAdapter.removeData(i);
                    break;
                }
            }
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
            }
        }
    }

    /**
     * Same handling as the follow event: the matching row is removed, and empty text is shown when
     * no rows remain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() != null) {
            List<UserBean> models = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < models.size(); i++) {
                UserBean temp = models.get(i);
                if (temp.uid == event.user.uid) {
                    mUsersRecyclerAdapter.removeData(i);
                    break;
                }
            }
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
            }
        }
    }
}
