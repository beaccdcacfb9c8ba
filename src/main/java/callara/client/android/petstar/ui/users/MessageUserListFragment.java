/*
 * Shows one of three paged lists of users tied to the logged-in account: fans, followed users or
 * friends, chosen by the "type" argument that the static factories set. When the view is built, a
 * single PageDataLoader is created for that type. It issues UserController requests and hands each
 * page to a listener, which fills the shared UsersRecyclerAdapter, toggles load-more, and shows
 * empty or failure states through the shared head item. Data loads on pull-to-refresh, on a tap of
 * the failure view, and through initData. onSafeCheckData calls initData when auto-loading is on,
 * or loading began before, and the list is empty. Event-bus handlers then keep the visible rows
 * and the running total mCount in step with follow, special-follow, note and block changes posted
 * on the common bus.
 */
package callara.client.android.petstar.ui.users;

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
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.CountItem;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.MessageContactUserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageUserListFragment extends PetstarFragment {

    /**
     * Values stored under the "type" argument; each instance uses one of them and builds only the
     * matching loader, leaving the other two loader fields null.
     */
    private static final int TYPE_FANS = 1;
    private static final int TYPE_ATTENTIONS = 2;
    private static final int TYPE_FRIENDS = 3;

    /**
     * Only the loader for mType is created in onSafeViewCreated; the others stay null, which is
     * why onSafeRelease null-checks each one before releasing it.
     */
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;
    private PageDataLoader<GetUserFansesBean> mFansUsersPageDataLoader;
    private PageDataLoader<GetUserFriendsBean> mFriendUsersPageDataLoader;
    /**
     * Shared by all three listeners and every event handler. It holds the rows, while mHeadItem is
     * the head row that the loader switches between loading, empty and failure views.
     */
    private CommonRcvAdapter<UserBean> mUsersRecyclerAdapter;
    private WithLoadingViewHeadItem mHeadItem;

    private RecyclerView mRecyclerView;

    /**
     * Read from the arguments in onSafeViewCreated. Every branch on it tests for one of the three
     * constants, so any other value builds no loader, loads nothing and shows neither footer nor
     * count row.
     */
    private int mType;
    /**
     * Total reported by the last cache or network response, then moved up or down by the event
     * handlers as rows are added or removed. It is the number printed in the count row, while
     * load-more decisions compare against result.count instead.
     */
    private int mCount;
    /**
     * Set by initData; once true, onSafeCheckData reloads an empty list even when the instance was
     * built with autoInitData false.
     */
    private boolean isInitData = false;
    /**
     * Holds the most recent request from whichever loader callback ran last. Each new request
     * cancels it first, so at most one list request is in flight, and onSafeRelease cancels it on
     * teardown.
     */
    private Controller mLastController;

    /**
     * Defaults autoInitData to true, so the list loads by itself the first time onSafeCheckData
     * sees it empty.
     */
    public static MessageUserListFragment newAttentionsInstance() {
        return newAttentionsInstance(true);
    }

    /**
     * With autoInitData false, nothing is fetched until initData is called from outside; the
     * friends and fans factories follow the same pattern with their own type.
     */
    public static MessageUserListFragment newAttentionsInstance(boolean autoInitData) {
        MessageUserListFragment messageUserListFragment = new MessageUserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_ATTENTIONS);
        bundle.putBoolean("autoInitData", autoInitData);
        messageUserListFragment.setArguments(bundle);
        return messageUserListFragment;
    }

    public static MessageUserListFragment newFriendsInstance() {
        return newFriendsInstance(true);
    }

    public static MessageUserListFragment newFriendsInstance(boolean autoInitData) {
        MessageUserListFragment messageUserListFragment = new MessageUserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FRIENDS);
        bundle.putBoolean("autoInitData", autoInitData);
        messageUserListFragment.setArguments(bundle);
        return messageUserListFragment;
    }

    public static MessageUserListFragment newFansInstance() {
        return newFansInstance(true);
    }

    public static MessageUserListFragment newFansInstance(boolean autoInitData) {
        MessageUserListFragment messageUserListFragment = new MessageUserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FANS);
        bundle.putBoolean("autoInitData", autoInitData);
        messageUserListFragment.setArguments(bundle);
        return messageUserListFragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_friends, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Must be read before the loader switch below and before the adapter is built, since both
        // depend on it.
        mType = getArguments().getInt("type");
        final PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_myfriend);
        // A pull forces a fetch of page one without cache, and its result replaces whatever the
        // list shows.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listview_myfriend);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, the removeData, insertData and updateItem calls from the event
        // handlers change rows without add, remove or change animations.
        mRecyclerView.setItemAnimator(null);
        // Created before the loader because each init method hands it to the loader as its deposit
        // head item; the adapter returns this same instance as its head row.
        mHeadItem = new WithLoadingViewHeadItem(getActivity(), mRecyclerView) {

            @Override
            public int getContentLayoutResId() {
                return R.layout.empty_view;
            }

            @Override
            public void onSetViews() {
                super.onSetViews();
                getLoadingView().setProgressLoadingStyle(false);
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the failure view goes through the cached path, like the first load
                // from initData.
                loadFirstPageData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                // Sizes the loading view to the recycler's measured height as converted by
                // ScreenUtils.px2dp, less 96. For example, if px2dp yields 640, the loading view
                // gets 544. The height is read when the method is called, so it reflects the last
                // measure pass.
                return ScreenUtils.px2dp(getContext(), mRecyclerView.getMeasuredHeight()) - 96;
            }
        };
        // Only one loader is built; loadFirstPageData, hasFootView and hasCountView repeat this
        // same three-way branch to reach it.
        if (mType == TYPE_ATTENTIONS) {
            initAttentionUsersPageDataLoader(pullToRefreshView);
        } else if (mType == TYPE_FANS) {
            initFansUsersPageDataLoader(pullToRefreshView);
        } else if (mType == TYPE_FRIENDS) {
            initFriendUsersPageDataLoader(pullToRefreshView);
        }

        // Created after the loader because hasFootView and hasCountView dereference the loader for
        // mType whenever the adapter works out its header and footer.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The handlers below read mUsersRecyclerAdapter, so registration comes after the adapter
        // has been assigned; the matching unregister is in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is empty and either the factory asked for auto-loading or
        // initData ran before. For example, a fragment built with autoInitData false stays blank
        // until initData is called; after that, a list that is still empty is fetched again here.
        if ((getArguments().getBoolean("autoInitData") || isInitData) && mUsersRecyclerAdapter.isDataEmpty()) {
            initData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any request still running so its listener cannot fill a released adapter, then
        // stops event delivery and releases whichever loader exists.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mAttentionUsersPageDataLoader != null) {
            mAttentionUsersPageDataLoader.release();
        }
        if (mFansUsersPageDataLoader != null) {
            mFansUsersPageDataLoader.release();
        }
        if (mFriendUsersPageDataLoader != null) {
            mFriendUsersPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released here, separately from the loaders, which onSafeRelease handles.
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    private void initFansUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Passes the recycler, false, 40 and a last argument of 5 on Wi-Fi or 2 otherwise, with
        // Wi-Fi checked once when the loader is built. Both callbacks query the logged-in
        // account's own uid.
        mFansUsersPageDataLoader = new PageDataLoader<GetUserFansesBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFansesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Both callbacks cancel the previous request first, so a page-one refresh aborts a
                // pending next-page fetch and vice versa; only the surviving request reaches the
                // listener.
                cancelController(mLastController);
                // needCache is forwarded only for page one; next pages always pass false.
                registController(mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), needCache,getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFansesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), false,getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener));
            }
        };
        // The head item and pull view are attached once, and the listener built below receives
        // every page, completion and error for this loader.
        mFansUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mFansUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFansUsersPageDataLoader.setDelegateLoadListener(getGetUserFansesListener());
    }

    /**
     * Same shape as the fans loader, built on getUserFriends and the friends listener.
     */
    private void initFriendUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        mFriendUsersPageDataLoader = new PageDataLoader<GetUserFriendsBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFriendsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), needCache,getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFriendsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), false,getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener));
            }

        };
        mFriendUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mFriendUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFriendUsersPageDataLoader.setDelegateLoadListener(getGetUserFriendsListener());
    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Same as the other loaders, except that getUserAttentions takes two extra boolean
                // arguments, passed false here and in the next-page call.
                registController(mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), needCache, false,false,getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false,false,getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener));
            }
        };
        mAttentionUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    /**
     * Public entry point for hosts that create the fragment with autoInitData false. It fetches
     * page one with cache on the first call or while the list is still empty; a later call on a
     * filled list does nothing.
     */
    public void initData() {
        if (!isInitData || mUsersRecyclerAdapter.isDataEmpty()) {
            isInitData = true;
            loadFirstPageData(true);
        }
    }

    /**
     * isNeedCache is true from initData and the failure-view retry, and false from
     * pull-to-refresh.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        if (mType == TYPE_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_FANS) {
            mFansUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_FRIENDS) {
            mFriendUsersPageDataLoader.loadFirstPageData(isNeedCache);
        }
    }

    /**
     * Friends listener; the fans and attentions listeners below repeat its logic with their own
     * bean field and loader.
     */
    private Listener<GetUserFriendsBean> getGetUserFriendsListener() {
        return new Listener<GetUserFriendsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserFriendsBean result) {
                // Returns early once the fragment is no longer attached to an activity, so late
                // callbacks do not touch the views.
                if (getActivity() == null) {
                    return;
                }
                // Cached data fills the list the same way a network page does, but the load-more
                // state is left for onNext to set.
                mCount = result.count;
                List<UserBean> userBeans = new ArrayList<>();
                if (result.friends != null && !result.friends.isEmpty()) {
                    // Each AttentionUserBean wrapper is unpacked to its inner user; a null or
                    // empty friends list yields an empty page.
                    for (AttentionUserBean userBean : result.friends) {
                        userBeans.add(userBean.user);
                    }
                }
                // On page one the list is replaced; on later pages rows are appended through
                // addNoRepeatDatas rather than setData.
                if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(userBeans);
                } else {
                    mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                }
            }

            // Network page result; unlike onCacheComplete, it also decides whether more pages
            // exist.
            @Override
            public void onNext(Controller controller, GetUserFriendsBean result) {
                if (getActivity() == null) {
                    return;
                }
                // A null network result leaves the list, count and load-more state untouched.
                if (result == null) {
                    return;
                }
                mCount = result.count;
                List<UserBean> userBeans = new ArrayList<>();
                if (result.friends != null && !result.friends.isEmpty()) {
                    for (AttentionUserBean userBean : result.friends) {
                        userBeans.add(userBean.user);
                    }
                }
                if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(userBeans);
                } else {
                    mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                }

                // More pages are expected only when this page was non-empty and the adapter still
                // holds fewer rows than the server's total. For example, a count of 50 with 30
                // rows loaded keeps load-more on, while an empty page, or 50 of 50 rows, switches
                // it off.
                if (result.friends != null && !result.friends.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFriendUsersPageDataLoader.setLoadMoreEnabled(true);
                        // updateHeaderAndFooter runs only when the flag actually flips, because
                        // hasFootView and hasCountView read that flag to choose between the
                        // load-more footer and the count row.
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // After page one, if the list holds fewer rows than the loader's page size,
                    // the next page is requested at once. For example, if getPageSize returns 20
                    // and page one left 15 rows out of 50 in total, page two is fetched straight
                    // away.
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
                // Runs once the request finishes; if nothing was loaded, it switches the head item
                // to the no-data message.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFriendUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                // With nothing on screen, the failure view in the head item is shown, and tapping
                // it retries through onClickLoadFailView; otherwise the loaded rows stay and the
                // error detail appears as a toast.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFriendUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Fans listener: same flow as the friends listener, reading FansUserBean entries from
     * result.fans.
     */
    private Listener<GetUserFansesBean> getGetUserFansesListener() {
        return new Listener<GetUserFansesBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserFansesBean result) {
                if (getActivity() == null) {
                    return;
                }
                mCount = result.count;
                List<UserBean> userBeans = new ArrayList<>();
                if (result.fans != null && !result.fans.isEmpty()) {
                    for (FansUserBean userBean : result.fans) {
                        userBeans.add(userBean.user);
                    }
                }
                if (mFansUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(userBeans);
                } else {
                    mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                }
            }

            @Override
            public void onNext(Controller controller, GetUserFansesBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result == null) {
                    return;
                }
                mCount = result.count;

                List<UserBean> userBeans = new ArrayList<>();
                if (result.fans != null && !result.fans.isEmpty()) {
                    for (FansUserBean userBean : result.fans) {
                        userBeans.add(userBean.user);
                    }
                }
                if (mFansUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(userBeans);
                } else {
                    mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                }

                if (result.fans != null && !result.fans.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFansUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }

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
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFansUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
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
     * Attentions listener: same flow as the friends listener, reading AttentionUserBean entries
     * from result.attentions.
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        return new Listener<GetUserAttentionsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() == null) {
                    return;
                }
                mCount = result.count;
                List<UserBean> userBeans = new ArrayList<>();
                if (result.attentions != null && !result.attentions.isEmpty()) {
                    for (AttentionUserBean userBean : result.attentions) {
                        userBeans.add(userBean.user);
                    }
                }
                if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(userBeans);
                } else {
                    mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                }
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result == null) {
                    return;
                }
                mCount = result.count;
                List<UserBean> userBeans = new ArrayList<>();
                if (result.attentions != null && !result.attentions.isEmpty()) {
                    for (AttentionUserBean userBean : result.attentions) {
                        userBeans.add(userBean.user);
                    }
                }
                if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(userBeans);
                } else {
                    mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                }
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
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Adapter shared by all three tabs. It always has the head row and at most one of footer or
     * count row, since their conditions are opposite on the load-more flag and both require at
     * least one row.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mHeadItem;
        }

        /**
         * Shows the load-more footer only while more pages are expected and the list is not empty.
         */
        @Override
        public boolean hasFootView() {
            if (mType == TYPE_ATTENTIONS) {
                return mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            } else if (mType == TYPE_FANS) {
                return mFansUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            } else if (mType == TYPE_FRIENDS) {
                return mFriendUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            }
            return false;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * The count row takes the footer's place once load-more is off; an empty list shows
         * neither, leaving the head item's empty view alone.
         */
        @Override
        public boolean hasCountView() {
            if (mType == TYPE_ATTENTIONS) {
                return !mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            } else if (mType == TYPE_FANS) {
                return !mFansUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            } else if (mType == TYPE_FRIENDS) {
                return !mFriendUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            }
            return false;
        }

        @Override
        public AdapterCountItem onCreateCountItem() {
            // A new count row is built each time the adapter asks for one; its text comes from
            // mCount at update time.
            return new CountItem(getActivity(), mRecyclerView) {

                // Prints mCount followed by a type-specific string, so the number reflects both
                // the server total and local edits from the event handlers.
                @Override
                public void onUpdateViews() {
                    if (mType == TYPE_ATTENTIONS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205));
                    } else if (mType == TYPE_FRIENDS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_65));
                    } else if (mType == TYPE_FANS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_692));
                    }
                }
            };
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            // The constructor flag is true for the attentions and friends tabs and false for the
            // fans tab.
            return new MessageContactUserItem(mType != TYPE_FANS) {

                @Override
                public void onClickIcon(UserBean model, int position) {
                    // Icon and row taps both open the user's space, passing the uid and the row's
                    // bean.
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }

                @Override
                public void onClickItem(UserBean model, int position) {
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }

            };
        }
    }

    /**
     * Updates the note of the first row whose uid matches and redraws only that row; unlike the
     * other handlers, it runs without checking for an attached activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        for (int i = 0; i < users.size(); i++) {
            UserBean userBean = users.get(i);
            if (userBean.uid == event.user.uid) {
                userBean.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // The friends tab reacts only when the user is now a friend, and the attentions tab when
        // the user is followed or a friend. The fans branch below is separate, and mType can match
        // only one of them.
        if ((event.user.isFriend() && mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS)) {
            //添加前判断该界面是否包含被操作的用户
            if (mUsersRecyclerAdapter.contains(event.user)) {
                //如果该界面原来包含被操作的用户，则以返回为准
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean userBean = users.get(i);
                    if (userBean.uid == event.user.uid) {
                        // An existing row is replaced with the event's bean so its new follow
                        // state is shown; a new user is appended at the end and counted.
                        mUsersRecyclerAdapter.updateData(i, event.user);
                        break;
                    }
                }
            } else {
                mCount++;
                mUsersRecyclerAdapter.addData(event.user);
            }
        }
        // On the fans tab no row is added or removed; the matching fan is only marked as followed
        // and redrawn.
        if (mType == TYPE_FANS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean user = users.get(i);
                if (user.uid == event.user.uid) {
                    user.setAttention(true);
                    mUsersRecyclerAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Unfollowing removes the user from the attentions and friends tabs and lowers the total
        // by one; no match means no change.
        if (mType == TYPE_ATTENTIONS || mType == TYPE_FRIENDS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean userBean = users.get(i);
                if (userBean.uid == event.user.uid) {
                    mCount--;
                    mUsersRecyclerAdapter.removeData(i);
                    break;
                }
            }
        }
        // On the fans tab the event matters only when the user still follows this account. A
        // listed fan has its followed flag cleared, while an unlisted one is inserted at the top
        // and counted.
        if (mType == TYPE_FANS && event.user.isFans()) {
            //添加前判断该界面是否包含被操作的用户
            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean user = users.get(i);
                    if (user.uid == event.user.uid) {
                        user.setAttention(false);
                        mUsersRecyclerAdapter.updateItem(i);
                        break;
                    }
                }
            } else if (event.user.isFans()) {
                mCount++;
                mUsersRecyclerAdapter.insertData(0, event.user);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Same tab rule as UserAttentionEvent, but the user is moved to the top. An existing row
        // is flagged special, removed and reinserted at index 0, while an unlisted user is
        // inserted at index 0 and counted.
        if ((event.user.isFriend() && mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS)) {
            //添加前判断该界面是否包含被操作的用户
            if (mUsersRecyclerAdapter.contains(event.user)) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean userBean = users.get(i);
                    if (userBean.uid == event.user.uid) {
                        userBean.setSpecialAttention(true);
                        mUsersRecyclerAdapter.removeData(i);
                        // Reinserts the list's own bean, not the event's, so the rest of that
                        // row's state is kept.
                        mUsersRecyclerAdapter.insertData(0, userBean);
                        break;
                    }
                }
            } else {
                mCount++;
                mUsersRecyclerAdapter.insertData(0, event.user);
            }
        }
        // On the fans tab the matching fan is marked both followed and special and redrawn in
        // place.
        if (mType == TYPE_FANS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean user = users.get(i);
                if (user.uid == event.user.uid) {
                    user.setSpecialAttention(true);
                    user.setAttention(true);
                    mUsersRecyclerAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Clearing special status moves the matching row to the end of the list with removeData
        // then addData; an unlisted user is ignored, and the total does not change.
        if ((event.user.isFriend() && mType == TYPE_FRIENDS) || (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS)) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean userBean = users.get(i);
                if (userBean.uid == event.user.uid) {
                    userBean.setSpecialAttention(false);
                    mUsersRecyclerAdapter.removeData(i);
                    mUsersRecyclerAdapter.addData(userBean);
                    break;
                }
            }
        }
        // Fans rows only lose the special flag and keep their position.
        if (mType == TYPE_FANS) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean user = users.get(i);
                if (user.uid == event.user.uid) {
                    user.setSpecialAttention(false);
                    mUsersRecyclerAdapter.updateItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Applies on every tab: a blocked user's row, if present, is removed and the total drops by
     * one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        if (getActivity() == null) {
            return;
        }
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        for (int i = 0; i < users.size(); i++) {
            UserBean user = users.get(i);
            if (user.uid == event.user.uid) {
                mCount--;
                mUsersRecyclerAdapter.removeData(i);
                break;
            }
        }
    }
}
