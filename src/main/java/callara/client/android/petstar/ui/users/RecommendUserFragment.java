/*
 * Shows a paged, pull-to-refresh list of recommended users that the logged-in account can follow
 * or unfollow. When the fragment checks its data and the list is empty, a PageDataLoader fetches
 * pages through UserController, and each request is cancelled before the next starts. Results go
 * to a shared listener that fills the adapter and switches load-more on or off. Follow, unfollow
 * and note events from the common event bus update matching rows in place; the fragment registers
 * on that bus after creation and unregisters on release.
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
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.AddFriendItem;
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

public class RecommendUserFragment extends PetstarFragment {

    private RecyclerView mRecyclerView;
    private UsersRecyclerAdapter mUsersAdapter;
    /**
     * Created in initView, so it is null until the view exists; onSafeCheckData and the shared
     * listener assume it is set.
     */
    private PageDataLoader<GetRecommendUsersBean> mUsersPageDataLoader;

    /**
     * Holds the most recent recommend-users request so a newer load, or onSafeRelease, can cancel
     * it before it reports back.
     */
    private Controller mLastController;

    public static RecommendUserFragment newInstance() {
        return new RecommendUserFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_friend_recommend, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Skips loading when rows are already shown or a request is in flight, so repeated checks
        // neither reload nor stack requests.
        if (mUsersAdapter.isDataEmpty() && !mUsersPageDataLoader.isLoadingData()) {
            mUsersPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initView(View view) {
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, rows redrawn by updateItem after a follow change appear at once,
        // without a change animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false here, while the initial load from onSafeCheckData
                // passes true.
                mUsersPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last argument is 5 on Wi-Fi and 2 otherwise. The other constructor arguments are
        // fixed.
        mUsersPageDataLoader = new PageDataLoader<GetRecommendUsersBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetRecommendUsersBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling the previous controller first keeps at most one tracked request in
                // mLastController, so a late page cannot overwrite a newer one.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(), true, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetRecommendUsersBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(), true, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUsersPageDataLoader.setDepositLoadingView(loadingView);
        // Every page load, first or next, reports through this one listener. It decides between
        // replacing and appending from isLoadFirstData.
        mUsersPageDataLoader.setDelegateLoadListener(mGetUserAttentionsListener);

        // The adapter starts with no list; rows arrive through setData or addDatas in the
        // listener.
        mUsersAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        cancelController(mLastController);
        // The loader is null if the view was never created, so it is released only when present.
        if(mUsersPageDataLoader != null){
            mUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroyView() {
        super.onSafeDestroyView();
        if (mUsersAdapter != null) {
            mUsersAdapter.release();
        }
    }

    private Listener<GetRecommendUsersBean> mGetUserAttentionsListener = new Listener<GetRecommendUsersBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetRecommendUsersBean result) {
            if (result.users != null && !result.users.isEmpty()) {
                if (mUsersPageDataLoader.isLoadFirstData()) {
                    mUsersAdapter.setData(result.users);
                } else {
                    mUsersAdapter.addDatas(result.users);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetRecommendUsersBean result) {
            if (result != null) {
                if (result.users != null && !result.users.isEmpty()) {
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mUsersAdapter.setData(result.users);
                    } else {
                        mUsersAdapter.addDatas(result.users);
                    }
                }
                // Load-more is turned off when a page is empty or the adapter already holds
                // result.count users. For example, count 8 with 8 rows loaded disables it.
                // updateHeaderAndFooter runs only when the state actually flips.
                if (result.users == null || result.users.isEmpty() || mUsersAdapter.getDataCount() >= result.count) {
                    if (mUsersPageDataLoader.isLoadMoreEnabled()) {
                        mUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                        mUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersAdapter.updateHeaderAndFooter();
                    }
                    // A first page shorter than the loader's page size pulls the next page at
                    // once. For example, count 50, 8 rows loaded and a page size of 20 gives 8 <
                    // 50 and 8 < 20, so another page is requested.
                    if (mUsersPageDataLoader.isLoadFirstData() && mUsersAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                        mUsersPageDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Runs after a load finishes. The no-data view appears only when nothing was loaded,
            // even if earlier pages failed.
            if (mUsersAdapter.isDataEmpty()) {
                mUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With an empty list, the failure replaces the content, using the server detail or the
            // fallback string. With rows already shown, only a toast appears, so the loaded rows
            // stay.
            if (mUsersAdapter.isDataEmpty()) {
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

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new AddFriendItem() {

                @Override
                public void onClickAttention(UserBean model) {
                    // The row is marked followed before the request returns. On failure only a
                    // toast is shown.
                    model.setAttention(true);
                    registController(UserController.getInstance().addFriend(getLoginAccount(), model, new Listener<Boolean>() {

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }

                    }));
                    // The follow action is logged with value 1; unfollow uses 2 for the same event
                    // key.
                    UmengStatistics.addStatisticEvent(UmengStatistics.INTEREST_FRIEND_ATTENTION, 1L);
                }

                @Override
                public void onClickUnAttention(UserBean model) {
                    // Mirrors onClickAttention: the flag is cleared at once and the unfollow
                    // request runs afterwards.
                    model.setAttention(false);
                    registController(UserController.getInstance().delFriend(getLoginAccount(), model, new Listener<Boolean>() {

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }

                    }));
                    UmengStatistics.addStatisticEvent(UmengStatistics.INTEREST_FRIEND_ATTENTION, 2L);
                }

                @Override
                public void onClickItem(UserBean model, int position) {
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The loading footer appears only while a load is running, load-more is enabled and at
            // least one row exists. On an empty list the loader's own loading view covers progress
            // instead.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mUsersAdapter != null) {
            List<UserBean> list = mUsersAdapter.getData();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                UserBean userBean = list.get(i);
                if (event.user.uid == userBean.uid) {
                    userBean.setAttention(true);
                    mUsersAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mUsersAdapter != null) {
            List<UserBean> list = mUsersAdapter.getData();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                UserBean userBean = list.get(i);
                if (event.user.uid == userBean.uid) {
                    userBean.setAttention(false);
                    mUsersAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mUsersAdapter != null) {
            List<UserBean> list = mUsersAdapter.getData();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                UserBean userBean = list.get(i);
                if (event.user.uid == userBean.uid) {
                    userBean.updateUserNote(event.user);
                    mUsersAdapter.updateItem(i);
                    break;
                }
            }
        }
    }
}
