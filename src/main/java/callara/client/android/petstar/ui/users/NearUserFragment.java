/*
 * Shows a paged list of nearby users in a RecyclerView, fetched with
 * ServicesController.getNearUsers and driven by a PageDataLoader that handles pull-to-refresh, the
 * loading view and page numbers. The loader calls back into the fragment to start each request,
 * and the fragment keeps only the newest one in mLastController, cancelling the previous one
 * first. Results go to a delegate listener that replaces or appends adapter data and turns
 * load-more on or off by comparing the adapter count with the total the server reports. Event-bus
 * subscriptions, registered in onSafePostCreate and removed in onSafeRelease, keep follow state
 * and user notes in step with changes made elsewhere.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.AddFriendNearUserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NearUserFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;

    private NearUsersAdapter mNearUsersAdapter;
    private PageDataLoader<NearUserListBean> mUsersPageDataLoader;

    /**
     * The latest near-users request. Each load callback cancels it before replacing it, and
     * onSafeRelease cancels it, so at most one tracked request is outstanding.
     */
    private Controller mLastController;

    public static NearUserFragment newInstance() {
        return new NearUserFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_friend_near, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is still empty and no load is running, so coming back to the
        // fragment neither refetches shown data nor starts a second request. This call passes
        // true, while pull-to-refresh passes false.
        if (mNearUsersAdapter.isDataEmpty() && !mUsersPageDataLoader.isLoadingData()) {
            mUsersPageDataLoader.loadFirstPageData(true);
        }
    }

    private void initView(View view) {
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, the single-row updateItem calls from the event handlers redraw
        // rows in place instead of running change animations.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mUsersPageDataLoader.loadFirstPageData(false);
            }
        });

        // The final constructor argument depends on the connection: 5 on Wi-Fi, 2 otherwise.
        mUsersPageDataLoader = new PageDataLoader<NearUserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NearUserListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first means a refresh started during a page load replaces that load
                // instead of running beside it.
                cancelController(mLastController);
                mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), needCache, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<NearUserListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always pass false for the cache flag, so only a first-page request
                // is ever asked for cached data.
                mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), false, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };
        // The loader drives the refresh and loading views itself; the delegate listener below only
        // updates the adapter and the load-more state.
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUsersPageDataLoader.setDepositLoadingView(loadingView);
        mUsersPageDataLoader.setDelegateLoadListener(getGetNearUserListsListener());

        // The adapter starts with no list; data arrives only through setData or addDatas in the
        // listener.
        mNearUsersAdapter = new NearUsersAdapter(null);

        mRecyclerView.setAdapter(mNearUsersAdapter);
    }

    private Listener<NearUserListBean> getGetNearUserListsListener() {
        return new Listener<NearUserListBean>() {
            @Override
            public void onCacheComplete(Controller controller, NearUserListBean result) {
                // A cached page replaces the data on a first-page load and is appended otherwise.
                // Load-more state is left unchanged here and is settled in onNext.
                if (result.nearUsers != null && !result.nearUsers.isEmpty()) {
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mNearUsersAdapter.setData(result.nearUsers);
                    } else {
                        mNearUsersAdapter.addDatas(result.nearUsers);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, NearUserListBean result) {
                // A null result is ignored completely, so neither the data nor the load-more state
                // changes.
                if (result != null) {
                    if (result.nearUsers != null && !result.nearUsers.isEmpty()) {
                        if (mUsersPageDataLoader.isLoadFirstData()) {
                            mNearUsersAdapter.setData(result.nearUsers);
                        } else {
                            mNearUsersAdapter.addDatas(result.nearUsers);
                        }
                    }

                    // More pages exist only while this page was non-empty and the adapter still
                    // holds fewer items than result.count. For example, with count 45 and pages of
                    // 20, the adapter holds 20 and then 40, so load-more stays on. After 45 it is
                    // turned off, and an empty page also turns it off.
                    if (result.nearUsers != null && !result.nearUsers.isEmpty() && mNearUsersAdapter.getDataCount() < result.count) {
                        if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                            mUsersPageDataLoader.setLoadMoreEnabled(true);
                            // The footer depends on isLoadMoreEnabled in hasFootView, so the
                            // header and footer must be rebuilt whenever that flag changes.
                            mNearUsersAdapter.updateHeaderAndFooter();
                        }
                        // If the first page came back short but the server reports more, the next
                        // page is requested at once so the list fills without a scroll. For
                        // example, 12 items with a page size of 20 and a count of 30 triggers page
                        // two straight away.
                        if (mUsersPageDataLoader.isLoadFirstData() && mNearUsersAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                            mUsersPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mUsersPageDataLoader.isLoadMoreEnabled()) {
                            mUsersPageDataLoader.setLoadMoreEnabled(false);
                            mNearUsersAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data view appears only when the whole load left the list empty. A load
                // that adds nothing to existing rows keeps them on screen.
                if (mNearUsersAdapter.isDataEmpty()) {
                    mUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing on screen, the failure replaces the list, using the server's detail
                // text or a fallback string. Once rows exist, a toast reports the error and the
                // rows stay visible.
                if (mNearUsersAdapter.isDataEmpty()) {
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mUsersPageDataLoader.setUILoadFail(error.getDetail());
                    } else {
                        mUsersPageDataLoader.setUILoadFail(PetStringUtil.getString(R.string.pet_text_1251));
                    }
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the in-flight request and leaves the event bus before releasing the loader, so
        // no callback or event reaches a fragment that is being released.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mUsersPageDataLoader != null) {
            mUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroyView() {
        super.onSafeDestroyView();
        // The adapter is released with the view rather than in onSafeRelease. The null check
        // covers a view that was destroyed before initView ran.
        if (mNearUsersAdapter != null) {
            mNearUsersAdapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mNearUsersAdapter != null) {

            // A linear search by uid that updates only the first matching row. The bean is changed
            // in place, then just that row is redrawn.
            List<NearUserBean> data = mNearUsersAdapter.getData();
            int count = data.size();
            for (int i = 0; i < count; ++i) {
                UserBean userBean = data.get(i);
                if (event.user.uid == userBean.uid) {
                    userBean.setAttention(true);
                    mNearUsersAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mNearUsersAdapter != null) {

            // Mirrors the follow handler, clearing the attention flag on the matching row.
            List<NearUserBean> data = mNearUsersAdapter.getData();
            int count = data.size();
            for (int i = 0; i < count; ++i) {
                UserBean userBean = data.get(i);
                if (event.user.uid == userBean.uid) {
                    userBean.setAttention(false);
                    mNearUsersAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mNearUsersAdapter != null) {

            List<NearUserBean> data = mNearUsersAdapter.getData();
            int count = data.size();
            for (int i = 0; i < count; ++i) {
                UserBean userBean = data.get(i);
                if (event.user.uid == userBean.uid) {
                    // Copies the note from the event's user into the shown bean, so the row can be
                    // redrawn without refetching.
                    userBean.updateUserNote(event.user);
                    mNearUsersAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Every view type gets the same near-user item, and the load-more footer is shown only through
     * hasFootView.
     */
    private class NearUsersAdapter extends CommonRcvAdapter<NearUserBean> {

        protected NearUsersAdapter(List<NearUserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<NearUserBean> onCreateItem(int viewType) {
            AdapterItem<NearUserBean> nearUserItem = new AddFriendNearUserItem() {
                @Override
                public void onClickAttention(UserBean user) {
                    // The row is marked as followed before the request is sent. The request's
                    // listener only handles errors, and all it does is show a toast. Statistics
                    // record 1 for a follow and 2 for an unfollow under the same key.
                    user.setAttention(true);
                    registController(UserController.getInstance().addFriend(getLoginAccount(), user, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            ToastUtils.show(getContext(), exception.getDetail());
                        }
                    }));
                    UmengStatistics.addStatisticEvent(UmengStatistics.INTEREST_FRIEND_ATTENTION, 1L);
                }

                @Override
                public void onClickUnAttention(UserBean user) {
                    // Mirrors onClickAttention: the flag is cleared first, delFriend is requested,
                    // and the same statistic is logged with the value 2.
                    user.setAttention(false);
                    registController(UserController.getInstance().delFriend(getLoginAccount(), user, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            ToastUtils.show(getContext(), exception.getDetail());
                        }
                    }));
                    UmengStatistics.addStatisticEvent(UmengStatistics.INTEREST_FRIEND_ATTENTION, 2L);
                }

                @Override
                public void onClickItem(NearUserBean model, int position) {
                    // Passes both the uid and the clicked bean to the user space screen.
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }
            };
            return nearUserItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one row exists and a load is
            // in progress. This keeps it off an empty list and off the screen between loads.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer item gets the RecyclerView along with the activity.
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
