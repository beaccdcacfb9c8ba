/*
 * Shows the logged-in account's followed users, fans or friends as a paged list, depending on the
 * "type" argument, and passes a tapped user or a search-screen result to UserSelectUtil.
 * onSafeViewCreated builds one PageDataLoader for that type and attaches the adapter.
 * onSafeCheckData starts the first load when the list is empty. The loader's overrides issue
 * UserController requests, and the matching Listener turns each response into UserBean rows in the
 * adapter and switches load-more on or off. mLastController, mCount, the adapter and the active
 * loader are shared by the loader callbacks, the listeners and the adapter's header, count and
 * footer logic.
 */
package callara.client.android.petstar.ui.users.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.FansUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.CountItem;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.users.adapteritem.MessageSystemUserForwardItem;
import callara.client.android.petstar.ui.users.adapteritem.MessageUserForwardItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ForwardMessageUsersListFragment extends PetstarFragment {
    /**
     * Accepted values of the "type" argument. Each value selects which loader is built, which
     * request it sends, which listener fills the adapter and which suffix the count row uses. Any
     * other value builds no loader, so no load ever starts.
     */
    public static final int TYPE_ATTENTIONS = 2;
    public static final int TYPE_FANS = 3;
    public static final int TYPE_FRIENDS = 4;

    /**
     * Total reported by the server in the most recent cache or network response (result.count). It
     * is overwritten on every delivery and is only displayed by the count row.
     */
    private int mCount;
    private int mType;
    /**
     * Read from the arguments with a default of 0. It is passed to UserSelectUtil when the search
     * screen is opened from the header.
     */
    private int mRequestCode;

    private RecyclerView mRecyclerView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    /**
     * The one request currently registered, shared by all three loaders. Every first-page and
     * next-page load cancels it before storing the new one, and onSafeRelease cancels it too.
     */
    private Controller mLastController;

    /**
     * Only the loader matching mType is created; the other two stay null. This is why
     * onSafeRelease null-checks each one, and why the adapter only touches the loader for the
     * current type.
     */
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;
    private PageDataLoader<GetUserFansesBean> mFansUsersPageDataLoader;
    private PageDataLoader<GetUserFriendsBean> mFriendUsersPageDataLoader;

    /**
     * Stores both values in the fragment's arguments rather than in fields, so onSafeViewCreated
     * can read them back whenever the view is built.
     */
    public static ForwardMessageUsersListFragment newInstance(int type, int requestCode) {
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putInt("requestCode", requestCode);
        ForwardMessageUsersListFragment fragment = new ForwardMessageUsersListFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_simple_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance or given equivalent arguments.
        mType = getArguments().getInt("type");
        mRequestCode = getArguments().getInt("requestCode", 0);

        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, setData, addNoRepeatDatas and updateHeaderAndFooter change rows
        // without item animations.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reload passes needCache false, so the first page comes only
                // from the network. The initial load in onSafeCheckData passes true.
                loadFirstPageData(false);
            }
        });

        /* 初始化Loader */
        if (mType == TYPE_ATTENTIONS) {
            initAttentionUsersPageDataLoader(pullToRefreshView, loadingView);
        }else if (mType == TYPE_FANS) {
            initFansUsersPageDataLoader(pullToRefreshView, loadingView);
        }else if (mType == TYPE_FRIENDS){
            initFriendUsersPageDataLoader(pullToRefreshView, loadingView);
        }

        /* 初始化适配器 */
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // The load runs only while the adapter holds no rows. Returning to a fragment that already
        // shows users therefore does not fetch again. This call allows cached data.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            loadFirstPageData(true);
        }
    }

    private void initFansUsersPageDataLoader(PullToRefreshView pullToRefreshView, LoadingView loadingView) {
        // The final constructor argument is chosen once, when the loader is created: 5 on Wi-Fi,
        // otherwise 2. Later network changes do not alter it.
        mFansUsersPageDataLoader = new PageDataLoader<GetUserFansesBean>(mRecyclerView, false, 40,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFansesBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                // The previous request is cancelled before the fans request is issued and
                // registered. The first page passes the loader's needCache through; the next-page
                // override always passes false.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), needCache,
                        getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFansesBean> listener, long pageNextNo, int pageNum,
                                              int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), false,
                        getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };
        // The loader is handed the pull-to-refresh view and loading view to drive. The delegate
        // listener is where the fans results actually reach the adapter.
        mFansUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFansUsersPageDataLoader.setDepositLoadingView(loadingView);
        mFansUsersPageDataLoader.setDelegateLoadListener(ForwardMessageUsersListFragment.this.getGetUserFansesListener());
    }

    private void initFriendUsersPageDataLoader(PullToRefreshView pullToRefreshView, LoadingView loadingView) {
        // Same structure as the fans loader, but it calls getUserFriends and delegates to the
        // friends listener.
        mFriendUsersPageDataLoader = new PageDataLoader<GetUserFriendsBean>(mRecyclerView, false, 40,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFriendsBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), needCache,
                        getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFriendsBean> listener, long pageNextNo, int pageNum,
                                              int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), false,
                        getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };
        mFriendUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFriendUsersPageDataLoader.setDepositLoadingView(loadingView);
        mFriendUsersPageDataLoader.setDelegateLoadListener(ForwardMessageUsersListFragment.this.getGetUserFriendsListener());
    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView, LoadingView loadingView) {
        // Same structure again, calling getUserAttentions. Both the first-page and next-page calls
        // pass two extra false flags.
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), needCache, false, false,
                        getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum,
                                              int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, false,
                        getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDepositLoadingView(loadingView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(ForwardMessageUsersListFragment.this.getGetUserAttentionsListener());
    }

    /**
     * 加载第一页数据
     */
    private void loadFirstPageData(boolean needCache) {
        // Dispatches to the loader for mType. With an unrecognised type nothing happens, and the
        // list stays empty.
        if (mType == TYPE_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(needCache);
        } else if (mType == TYPE_FANS) {
            mFansUsersPageDataLoader.loadFirstPageData(needCache);
        } else if (mType == TYPE_FRIENDS) {
            mFriendUsersPageDataLoader.loadFirstPageData(needCache);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The in-flight request is cancelled before the loaders are released, so no request stays
        // registered after this point. Each release is guarded because the two loaders for other
        // types are never created.
        cancelController(mLastController);

        if (mAttentionUsersPageDataLoader != null) {
            mAttentionUsersPageDataLoader.release();
        }

        if (mFansUsersPageDataLoader != null){
            mFansUsersPageDataLoader.release();
        }

        if (mFriendUsersPageDataLoader != null){
            mFriendUsersPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released in onSafeDestroy, after onSafeRelease has already cancelled
        // requests and released the loaders.
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    /**
     * 好友列表回调
     */
    private Listener<GetUserFriendsBean> getGetUserFriendsListener() {
        return new Listener<GetUserFriendsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserFriendsBean result) {
                // If the fragment is no longer attached to an activity, or the result is null, the
                // cached result is dropped without touching the views.
                if (getActivity() == null || result == null) {
                    return;
                }

                mCount = result.count;

                // While the loader is on its first page, the rows replace the whole list, so a
                // refresh discards old rows. On later pages they are appended through
                // addNoRepeatDatas. Friend entries are AttentionUserBean, and only their user
                // field is kept. The cache path never changes the load-more state; only onNext
                // does.
                if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                    List<UserBean> users = new ArrayList<>();
                    for (AttentionUserBean attentionUserBean:result.friends){
                        users.add(attentionUserBean.user);
                    }
                    mUsersRecyclerAdapter.setData(users);
                } else {
                    List<UserBean> users = new ArrayList<>();
                    for (AttentionUserBean attentionUserBean:result.friends){
                        users.add(attentionUserBean.user);
                    }
                    mUsersRecyclerAdapter.addNoRepeatDatas(users);
                }
            }

            @Override
            public void onNext(Controller controller, GetUserFriendsBean result) {
                if (getActivity() == null || result == null) {
                    return;
                }

                mCount = result.count;

                // The network page is handled the same way as the cached one: on the first page it
                // replaces the list, later pages are appended without repeats.
                if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                    List<UserBean> users = new ArrayList<>();
                    for (AttentionUserBean attentionUserBean:result.friends){
                        users.add(attentionUserBean.user);
                    }
                    mUsersRecyclerAdapter.setData(users);
                } else {
                    List<UserBean> users = new ArrayList<>();
                    for (AttentionUserBean attentionUserBean:result.friends){
                        users.add(attentionUserBean.user);
                    }
                    mUsersRecyclerAdapter.addNoRepeatDatas(users);
                }

                // More pages are assumed only if this page was non-empty and the adapter holds
                // fewer rows than count. For example, with count 100 and 20 rows shown, load-more
                // is switched on and the footer is refreshed. An empty page, or 100 of 100 rows,
                // switches it off, which also lets the count row appear.
                if (result.friends != null && !result.friends.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFriendUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // On the first page, if fewer rows than the loader's page size were received
                    // while the server reports more, the next page is requested at once. For
                    // example, 12 rows against a larger page size and count 100 leads to an
                    // immediate second request.
                    if (mFriendUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mFriendUsersPageDataLoader.getPageSize()) {
                        mFriendUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFriendUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                // Once loading finishes with no rows at all, the loader shows its no-data view
                // with the pet_text_1251 string.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFriendUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                // With nothing on screen, the failure replaces the list area. When rows are
                // already shown, the error only appears as a toast, so the existing rows stay
                // visible.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFriendUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * 粉丝列表回调
     */
    private Listener<GetUserFansesBean> getGetUserFansesListener() {
        // Same flow as the friends listener, but response entries are FansUserBean taken from
        // result.fans, and it drives mFansUsersPageDataLoader.
        return new Listener<GetUserFansesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserFansesBean result) {
                if (getActivity() == null || result == null) {
                    return;
                }

                mCount = result.count;

                if (mFansUsersPageDataLoader.isLoadFirstData()) {
                    List<UserBean> users = new ArrayList<>();
                    for (FansUserBean fansUserBean:result.fans){
                        users.add(fansUserBean.user);
                    }
                    mUsersRecyclerAdapter.setData(users);
                } else {
                    List<UserBean> users = new ArrayList<>();
                    for (FansUserBean fansUserBean:result.fans){
                        users.add(fansUserBean.user);
                    }
                    mUsersRecyclerAdapter.addNoRepeatDatas(users);
                }
            }

            @Override
            public void onNext(Controller controller, GetUserFansesBean result) {
                if (getActivity() == null || result == null) {
                    return;
                }

                mCount = result.count;

                if (mFansUsersPageDataLoader.isLoadFirstData()) {
                    List<UserBean> users = new ArrayList<>();
                    for (FansUserBean fansUserBean:result.fans){
                        users.add(fansUserBean.user);
                    }
                    mUsersRecyclerAdapter.setData(users);
                } else {
                    List<UserBean> users = new ArrayList<>();
                    for (FansUserBean fansUserBean:result.fans){
                        users.add(fansUserBean.user);
                    }
                    mUsersRecyclerAdapter.addNoRepeatDatas(users);
                }

                // Example: count 50 with 30 fans shown and a non-empty page means load-more stays
                // on. A page that brings the adapter to 50 rows, or an empty page, turns load-more
                // off.
                if (result.fans != null && !result.fans.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFansUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // The immediate follow-up request only happens while the first page is being
                    // handled. Appended pages never trigger another load from here.
                    if (mFansUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mFansUsersPageDataLoader.getPageSize()) {
                        mFansUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFansUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFansUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFansUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * 关注列表回调
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        // Same flow as the friends listener, reading AttentionUserBean entries from
        // result.attentions and driving mAttentionUsersPageDataLoader.
        return new Listener<GetUserAttentionsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() == null || result == null) {
                    return;
                }

                mCount = result.count;

                if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                    List<UserBean> users = new ArrayList<>();
                    for (AttentionUserBean attentionUserBean:result.attentions){
                        users.add(attentionUserBean.user);
                    }
                    mUsersRecyclerAdapter.setData(users);
                } else {
                    List<UserBean> users = new ArrayList<>();
                    for (AttentionUserBean attentionUserBean:result.attentions){
                        users.add(attentionUserBean.user);
                    }
                    mUsersRecyclerAdapter.addNoRepeatDatas(users);
                }
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() == null || result == null) {
                    return;
                }

                mCount = result.count;

                if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                    List<UserBean> users = new ArrayList<>();
                    for (AttentionUserBean attentionUserBean:result.attentions){
                        users.add(attentionUserBean.user);
                    }
                    mUsersRecyclerAdapter.setData(users);
                } else {
                    List<UserBean> users = new ArrayList<>();
                    for (AttentionUserBean attentionUserBean:result.attentions){
                        users.add(attentionUserBean.user);
                    }
                    mUsersRecyclerAdapter.addNoRepeatDatas(users);
                }

                // Load-more stays on only while the page was non-empty and rows shown are fewer
                // than result.count. Otherwise it is turned off and the header and footer are
                // refreshed, which shows the count row.
                if (result.attentions != null && !result.attentions.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                        mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    if (mAttentionUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mAttentionUsersPageDataLoader.getPageSize()) {
                        mAttentionUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                        mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                // A failure with an empty list goes to the loader's fail view. With rows present
                // it is only a toast.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Row types are 0 for ordinary users and 1 for users UserController marks as special. A search
     * header is always shown. The count row replaces the load-more footer once no pages remain.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, UserBean userBean) {
            // For example, a uid that isSpecialUser accepts gets type 1 and a
            // MessageSystemUserForwardItem row; every other uid gets type 0 and a
            // MessageUserForwardItem row.
            return UserController.getInstance().isSpecialUser(userBean.uid) ? 1 : 0;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The header row holds only the search view. Its click handler is set in onSetViews,
            // after onBindViews has found the view.
            return new AdapterHeadItem(getActivity(), mRecyclerView) {
                private View searchView;

                @Override
                public int getLayoutResId() {
                    return R.layout.forward_users_list_head;
                }

                @Override
                public void onBindViews(View root) {
                    searchView = root.findViewById(R.id.search_view);
                }

                @Override
                public void onSetViews() {
                    searchView.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // The search screen opens only when interceptVistor returns false. It
                            // is started through UserSelectUtil with mRequestCode, and its result
                            // comes back through onSafeActivityResult.
                            if (!InterceptUtils.interceptVistor()) {
                                UserSelectUtil.startActivityForChoiceUser(getActivity(),ForwardMessageSearchUserByTypeActivity.class, mRequestCode);
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                }
            };
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            // Both row kinds hand the tapped UserBean to UserSelectUtil.handleUserSelect, together
            // with the activity and dialog module; only their layouts differ.
            if (itemViewType == 0) {
                return new MessageUserForwardItem() {
                    @Override
                    public void onClickItem(UserBean model, int position) {
                        UserSelectUtil.handleUserSelect(getActivity(),getDialogModule(),model);
                    }
                };
            } else if (itemViewType == 1) {
                return new MessageSystemUserForwardItem() {
                    @Override
                    public void onClickItem(UserBean model, int position) {
                        UserSelectUtil.handleUserSelect(getActivity(),getDialogModule(),model);
                    }
                };
            }
            // getItemType only returns 0 or 1, so this branch is not reached by rows this adapter
            // types itself.
            return null;
        }

        @Override
        public boolean hasCountView() {
            // The count row is shown exactly when the current type's loader has load-more
            // disabled, meaning every page has been received. For an unrecognised type it stays
            // hidden.
            boolean result = false;
            if (mType == TYPE_ATTENTIONS) {
                result = !mAttentionUsersPageDataLoader.isLoadMoreEnabled();
            }else if (mType == TYPE_FRIENDS){
                result = !mFriendUsersPageDataLoader.isLoadMoreEnabled();
            }else if (mType == TYPE_FANS){
                result = !mFansUsersPageDataLoader.isLoadMoreEnabled();
            }
            return result;
        }

        @Override
        public AdapterCountItem onCreateCountItem() {
            return new CountItem(getActivity(), mRecyclerView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    if (mType == TYPE_ATTENTIONS) {
                        // The text is mCount followed by a type-specific string resource. For
                        // example, mCount 12 on the fans list gives "12" followed by pet_text_692.
                        // The value is read when the row updates, so it reflects the latest
                        // response.
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205));
                    }else if (mType == TYPE_FRIENDS){
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_65));
                    }else if (mType == TYPE_FANS){
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_692));
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The loading footer appears only when load-more is on, at least one row is shown and
            // the loader reports a load in progress. An empty list therefore relies on the loading
            // view instead.
            boolean result = false;
            if (mType == TYPE_ATTENTIONS) {
                result = mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mAttentionUsersPageDataLoader.isLoadingData();
            }else if (mType == TYPE_FRIENDS) {
                result = mFriendUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFriendUsersPageDataLoader.isLoadingData();
            }else if (mType == TYPE_FANS) {
                result = mFansUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFansUsersPageDataLoader.isLoadingData();
            }
            return result;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // After the base handling, every activity result is passed to UserSelectUtil along with
        // its request code. This includes the result of the search screen opened from the header
        // with mRequestCode.
        UserSelectUtil.onActivityResult(getActivity(), requestCode, resultCode, data);
    }
}
