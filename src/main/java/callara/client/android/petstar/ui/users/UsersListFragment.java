/*
 * Shows one of four paged user lists for the uid given in the arguments: fans, attentions, friends
 * or common attentions. initView builds a PageDataLoader for the type, the loader sends requests
 * through UserController, and a Listener for the type turns each response into rows of the inner
 * UsersRecyclerAdapter while keeping mCount and the load-more state in step. Every load cancels
 * the request held in mLastController before starting its own, so at most one request is tracked
 * at a time. Event-bus handlers, registered in onSafePostCreate and removed in onSafeRelease,
 * patch rows in place when the logged-in user's own list is shown, so follow, unfollow,
 * special-follow, note and block actions made elsewhere show without a reload.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.FansUserBean;
import callara.client.android.library.bean.PetBean;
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
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.users.adaptermodel.SystemUserModel;
import callara.client.android.petstar.ui.users.adaptermodel.UserFootCountModel;
import callara.client.android.petstar.ui.users.adaptermodel.UserModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsersListFragment extends PetstarFragment {
    /**
     * Values stored under the "type" argument; initView, the listeners and the adapter branch on
     * them to pick the loader, the request, the empty text and the footer text.
     */
    private static final int TYPE_FANS = 1;
    private static final int TYPE_ATTENTIONS = 2;
    private static final int TYPE_FRIENDS = 3;
    private static final int TYPE_COMMON_ATTENTIONS = 4;

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;

    /**
     * Created at the end of initView, after the loader, so listener callbacks check it for null
     * before touching it.
     */
    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    /**
     * One of the TYPE_ constants read from the arguments; a value matching none of them leaves
     * every loader null, and loadFirstPageData then does nothing.
     */
    private int mType;
    /**
     * Uid whose list is shown; when it equals the logged-in uid, the event handlers edit rows and
     * setupLoadEmpty uses the own-list texts.
     */
    private long mUid;
    /**
     * Total reported by the last response, then raised or lowered by the event handlers as rows
     * are added or removed; setupLoadEnd shows it in the footer for every type except common
     * attentions.
     */
    private int mCount;

    /**
     * Each factory stores the type and uid in the arguments bundle that onSafeCreate reads back;
     * onSafeCreate calls getArguments() without a null check, so the fragment has to be built with
     * arguments, as these factories do.
     */
    public static UsersListFragment newFansUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FANS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static UsersListFragment newAttentionUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_ATTENTIONS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static UsersListFragment newFriendUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FRIENDS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static UsersListFragment newCommonAttentionUsersInstance(long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_COMMON_ATTENTIONS);
        bundle.putLong("uid", uid);

        UsersListFragment fragment = new UsersListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing "type" key reads back as 0 and a missing "uid" as 0L, and 0 matches no TYPE_
        // constant.
        mType = getArguments().getInt("type");
        mUid = getArguments().getLong("uid");
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Wires the pull-to-refresh view and the recycler view, then builds the loader for mType
     * before the adapter. The loader is handed mRecyclerView, so the recycler view must be found
     * first; the adapter assigned afterwards is why the listeners null-check
     * mUsersRecyclerAdapter.
     */
    private void initView(View view) {
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull passes false for the cache flag, unlike the automatic first load in
                // onSafeCheckData, which passes true.
                loadFirstPageData(false);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, inserts, removals and rebinds made by the event handlers show at
        // once.
        mRecyclerView.setItemAnimator(null);

        // Common attentions use their own request but share mAttentionUsersPageDataLoader and the
        // attentions listener with the attentions list.
        if (mType == TYPE_ATTENTIONS) {
            initAttentionUsersPageDataLoader(mPullToRefreshView);
        } else if (mType == TYPE_FANS) {
            initFansUsersPageDataLoader(mPullToRefreshView);
        } else if (mType == TYPE_FRIENDS) {
            initFriendUsersPageDataLoader(mPullToRefreshView);
        } else if (mType == TYPE_COMMON_ATTENTIONS) {
            initCommonAttentionUsersPageDataLoader(mPullToRefreshView);
        }

        // The retry on the loading model goes to the loader the type uses; attentions and common
        // attentions both go through mAttentionUsersPageDataLoader because both init methods
        // assign that field.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(new LoadingModel() {
            @Override
            protected void onClickLoadFailItem() {
                if (mType == TYPE_FANS) {
                    mFansUsersPageDataLoader.loadFirstPageData(false);
                } else if (mType == TYPE_ATTENTIONS || mType == TYPE_COMMON_ATTENTIONS) {
                    mAttentionUsersPageDataLoader.loadFirstPageData(false);
                } else if (mType == TYPE_FRIENDS) {
                    mFriendUsersPageDataLoader.loadFirstPageData(false);
                }
            }
        }, new LoadMoreModel());

        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the unregister in onSafeRelease, so the @Subscribe handlers below only
        // receive events between these two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeVisibilityChanged(boolean visibility, boolean userVisibleHint) {
        super.onSafeVisibilityChanged(visibility, userVisibleHint);
        if (visibility) {
            checkData();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads the first page, cache allowed, only when the fragment is visible to the user, no
        // request is running and the adapter has no rows; once rows exist, later checks do nothing
        // and the shown list is kept.
        if (isVisibleToUser() && !isLoadingData() && !mUsersRecyclerAdapter.hasItemModel()) {
            loadFirstPageData(true);
        }
    }

    /**
     * Asks the loader that matches mType whether a request is running; a loader that was never
     * built gives false.
     */
    private boolean isLoadingData() {
        if (mType == TYPE_ATTENTIONS && mAttentionUsersPageDataLoader != null) {
            return mAttentionUsersPageDataLoader.isLoadingData();
        } else if (mType == TYPE_FANS && mFansUsersPageDataLoader != null) {
            return mFansUsersPageDataLoader.isLoadingData();
        } else if (mType == TYPE_FRIENDS && mFriendUsersPageDataLoader != null) {
            return mFriendUsersPageDataLoader.isLoadingData();
        }
        return false;
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Cancels the one request still tracked, stops event delivery, then releases whichever
        // loaders exist; the null checks skip the loaders this type never built.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        if (mFriendUsersPageDataLoader != null) {
            mFriendUsersPageDataLoader.release();
        }
        if (mAttentionUsersPageDataLoader != null) {
            mAttentionUsersPageDataLoader.release();
        }
        if (mFansUsersPageDataLoader != null) {
            mFansUsersPageDataLoader.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mRecyclerView != null) {
            // Detaching the adapter drops the recycler view's hold on the adapter and its models
            // when the fragment is destroyed.
            mRecyclerView.setAdapter(null);
        }
    }

    /**
     * Shared by every loader: each request first cancels the one stored here, so a next-page
     * request cancels a first page still in progress and the reverse.
     */
    private Controller mLastController;

    private PageDataLoader<GetUserFansesBean> mFansUsersPageDataLoader;
    private void initFansUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // The last constructor argument is 5 on Wi-Fi and 2 otherwise, judged once when the loader
        // is built; the other arguments are the same for all four loaders.
        mFansUsersPageDataLoader = new PageDataLoader<GetUserFansesBean>(mRecyclerView, false, 40, (NetworkUtils.isWifiConnected(getContext()))?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFansesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // getLoginAccount() is read on every request, so each request uses the account
                // logged in at that moment.
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), needCache, mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFansesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), false, mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };

        // The loader is handed the pull-to-refresh view and the listener that fills the adapter
        // from each fans response.
        mFansUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFansUsersPageDataLoader.setDelegateLoadListener(getGetUserFansesListener());
    }

    private PageDataLoader<GetUserFriendsBean> mFriendUsersPageDataLoader;
    /**
     * Friends loader; same setup as the fans loader, with getUserFriends as the request and the
     * friends listener for the results.
     */
    private void initFriendUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        mFriendUsersPageDataLoader = new PageDataLoader<GetUserFriendsBean>(mRecyclerView, false, 40, (NetworkUtils.isWifiConnected(getContext()))?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserFriendsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), needCache, mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFriendsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), false, mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };

        mFriendUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFriendUsersPageDataLoader.setDelegateLoadListener(getGetUserFriendsListener());
    }
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;
    /**
     * Attentions loader; it is the only one whose request passes two extra flags, both false on
     * every call.
     */
    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40, (NetworkUtils.isWifiConnected(getContext()))?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), needCache, false, false, mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, false, mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };

        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    /**
     * Common-attentions loader; it calls getUserCommonAttentions but stores itself in
     * mAttentionUsersPageDataLoader and uses the attentions listener, since the response has the
     * same bean type.
     */
    private void initCommonAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40, (NetworkUtils.isWifiConnected(getContext()))?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserCommonAttentions(getLoginAccount(), needCache, mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserCommonAttentions(getLoginAccount(), false, mUid, pageNextNo, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };

        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    /**
     * Starts a first-page load on the loader for mType; the flag says whether cached data may be
     * used. With an unknown type no loader exists and nothing happens.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        if (mType == TYPE_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_FANS) {
            mFansUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_FRIENDS) {
            mFriendUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_COMMON_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
        }
    }

    /**
     * Builds the listener that turns fans responses into rows; each FansUserBean wraps a UserBean
     * and only the wrapped user reaches the adapter.
     */
    private Listener<GetUserFansesBean> getGetUserFansesListener() {
        return new Listener<GetUserFansesBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetUserFansesBean result) {
                // Each callback first checks the activity, the loader and the adapter, so a
                // response arriving while the fragment has no activity, or before the adapter
                // exists, is dropped.
                if (getActivity() != null && mFansUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    // Cached data replaces the rows and sets mCount, but leaves the load-more
                    // flag, the footer and the empty text to onNext.
                    if (result != null && result.fans != null) {
                        mCount = result.count;
                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.fans != null && !result.fans.isEmpty()) {
                            for (FansUserBean userBean : result.fans) {
                                userBeans.add(userBean.user);
                            }
                        }
                        mUsersRecyclerAdapter.addUsers(userBeans, true);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cached data the adapter shows its loading model.
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserFansesBean result) {
                if (getActivity() != null && mFansUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;

                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.fans != null && !result.fans.isEmpty()) {
                            for (FansUserBean userBean : result.fans) {
                                userBeans.add(userBean.user);
                            }
                        }

                        if (mFansUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.addUsers(userBeans, true);
                        } else {
                            mUsersRecyclerAdapter.addUsers(userBeans, false);
                        }

                        // More pages exist while this page had users and fewer rows are shown than
                        // the server count. Example: count 100 and a first page of 30 users gives
                        // 30 < 100, so load-more is enabled, the has-more state is shown and any
                        // count footer is hidden.
                        if (result.fans != null && !result.fans.isEmpty() && mUsersRecyclerAdapter.getItemModelsCount() < result.count) {
                            mFansUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.setupLoadHasMore();
                            mUsersRecyclerAdapter.hideCountFootModel();
                            // A short first page pulls the next page at once. Example: if
                            // getPageSize() returned 20 and the first page held 15 rows, 15 < 20
                            // starts loadNextPageData right away.
                            if (mFansUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getItemModelsCount() < mFansUsersPageDataLoader.getPageSize()) {
                                mFansUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            // An empty page or a complete list ends paging. Example: count 30 with
                            // 30 rows shown fails 30 < 30 and lands here; with no rows
                            // setupLoadEmpty shows the empty text, otherwise setupLoadEnd adds the
                            // count footer.
                            mFansUsersPageDataLoader.setLoadMoreEnabled(false);
                            if (!mUsersRecyclerAdapter.hasItemModel()) {
                                mUsersRecyclerAdapter.setupLoadEmpty();
                            } else {
                                mUsersRecyclerAdapter.setupLoadEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mFansUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    // An error replaces the list only when no row is shown, using the error detail
                    // if it has text and a generic string otherwise; with rows already shown, the
                    // detail is toasted and the rows stay.
                    if (!mUsersRecyclerAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mUsersRecyclerAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Same flow as the fans listener, for AttentionUserBean wrappers; it serves both the
     * attentions and the common-attentions lists because both loaders are built with it.
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        return new Listener<GetUserAttentionsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() != null && mAttentionUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null && result.attentions != null) {
                        mCount = result.count;
                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.attentions != null && !result.attentions.isEmpty()) {
                            for (AttentionUserBean userBean : result.attentions) {
                                userBeans.add(userBean.user);
                            }
                        }
                        mUsersRecyclerAdapter.addUsers(userBeans, true);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() != null && mAttentionUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;

                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.attentions != null && !result.attentions.isEmpty()) {
                            for (AttentionUserBean userBean : result.attentions) {
                                userBeans.add(userBean.user);
                            }
                        }

                        // Only this listener clears every row before a first page. Because
                        // addUsers ignores an empty list, the clear is what lets an empty first
                        // page remove rows from the cache or an earlier load, so hasItemModel
                        // turns false and the empty text can appear.
                        if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.clearAllItemModel();
                        }

                        if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.addUsers(userBeans, true);
                        } else {
                            mUsersRecyclerAdapter.addUsers(userBeans, false);
                        }

                        // Same paging rule as the fans listener, counted against result.count from
                        // this response.
                        if (result.attentions != null && !result.attentions.isEmpty() && mUsersRecyclerAdapter.getItemModelsCount() < result.count) {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.setupLoadHasMore();
                            mUsersRecyclerAdapter.hideCountFootModel();
                            if (mAttentionUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getItemModelsCount() < mAttentionUsersPageDataLoader.getPageSize()) {
                                mAttentionUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                            if (!mUsersRecyclerAdapter.hasItemModel()) {
                                mUsersRecyclerAdapter.setupLoadEmpty();
                            } else {
                                mUsersRecyclerAdapter.setupLoadEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mAttentionUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (!mUsersRecyclerAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mUsersRecyclerAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Same flow as the fans listener; friends arrive as AttentionUserBean wrappers in
     * result.friends.
     */
    private Listener<GetUserFriendsBean> getGetUserFriendsListener() {
        return new Listener<GetUserFriendsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserFriendsBean result) {
                if (getActivity() != null && mFriendUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null && result.friends != null) {
                        mCount = result.count;
                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.friends != null && !result.friends.isEmpty()) {
                            for (AttentionUserBean userBean : result.friends) {
                                userBeans.add(userBean.user);
                            }
                        }
                        mUsersRecyclerAdapter.addUsers(userBeans, true);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetUserFriendsBean result) {
                if (getActivity() != null && mFriendUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        mCount = result.count;

                        List<UserBean> userBeans = new ArrayList<>();
                        if (result.friends != null && !result.friends.isEmpty()) {
                            for (AttentionUserBean userBean : result.friends) {
                                userBeans.add(userBean.user);
                            }
                        }

                        // A first page with users replaces everything shown, including rows set
                        // from the cache by onCacheComplete.
                        if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.addUsers(userBeans, true);
                        } else {
                            mUsersRecyclerAdapter.addUsers(userBeans, false);
                        }

                        if (result.friends != null && !result.friends.isEmpty() && mUsersRecyclerAdapter.getItemModelsCount() < result.count) {
                            mFriendUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.setupLoadHasMore();
                            mUsersRecyclerAdapter.hideCountFootModel();
                            // Same short-first-page rule as the fans listener, measured with this
                            // loader's getPageSize().
                            if (mFriendUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getItemModelsCount() < mFriendUsersPageDataLoader.getPageSize()) {
                                mFriendUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            mFriendUsersPageDataLoader.setLoadMoreEnabled(false);
                            if (!mUsersRecyclerAdapter.hasItemModel()) {
                                mUsersRecyclerAdapter.setupLoadEmpty();
                            } else {
                                mUsersRecyclerAdapter.setupLoadEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Error handling matches the fans listener: failure state when the list is empty,
                // a toast otherwise.
                if (getActivity() != null && mFriendUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (!mUsersRecyclerAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mUsersRecyclerAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Applies an edited note to the row with the same uid, for any list type and any uid shown.
     * The loop casts each item model to UserModel and stops at the first match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getActivity() != null && mUsersRecyclerAdapter != null) {
            List<EpoxyModel<?>> list = mUsersRecyclerAdapter.getItemModels();
            UserModel userModel;
            for (int i = 0; i < list.size(); i++) {
                userModel = (UserModel) list.get(i);
                // Matching is by uid, so the note reaches the row even when the event carries a
                // different UserBean instance.
                if (userModel.getUser().uid == event.user.uid) {
                    userModel.getUser().updateUserNote(event.user);
                    mUsersRecyclerAdapter.notifyModel(userModel);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() != null && mUsersRecyclerAdapter != null) {
            if (mUid == getLoginAccount().getUid()) {
                if ((event.user.isFriend() && mType == TYPE_FRIENDS) ||
                        (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) ||
                        (event.user.isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS)) {
                    // contains matches by uid, so a user already shown is rebound with setup
                    // rather than added a second time.
                    if (mUsersRecyclerAdapter.contains(event.user)) {
                        List<EpoxyModel<?>> list = mUsersRecyclerAdapter.getItemModels();
                        UserModel userModel;
                        for (int i = 0; i < list.size(); i++) {
                            userModel = (UserModel) list.get(i);
                            if (userModel.getUser().uid == event.user.uid) {
                                userModel.setup(event.user);
                                mUsersRecyclerAdapter.notifyModel(userModel);
                                break;
                            }
                        }
                    } else {
                        // Raising mCount with the insert keeps the total shown by the next
                        // setupLoadEnd in step, e.g. 12 becomes 13.
                        mCount += 1;
                        mUsersRecyclerAdapter.addUserToFirst(event.user);
                    }
                }

                // In the fans list the row stays where it is; only its attention flag is set and
                // the row rebound.
                if (mType == TYPE_FANS) {
                    List<EpoxyModel<?>> list = mUsersRecyclerAdapter.getItemModels();
                    UserModel userModel;
                    for (int i = 0; i < list.size(); i++) {
                        userModel = (UserModel) list.get(i);
                        if (userModel.getUser().uid == event.user.uid) {
                            userModel.getUser().setAttention(true);
                            mUsersRecyclerAdapter.notifyModel(userModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to an unfollow on the logged-in user's own lists. Attentions, friends and common
     * attentions drop the matching row; the fans list, when the user still follows the viewer,
     * clears the attention flag on that row or adds the user at the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() != null && mUsersRecyclerAdapter != null) {
            if (mUid == getLoginAccount().getUid()) {
                if (mType == TYPE_ATTENTIONS || mType == TYPE_FRIENDS || mType == TYPE_COMMON_ATTENTIONS) {
                    List<EpoxyModel<?>> list = mUsersRecyclerAdapter.getItemModels();
                    UserModel userModel;
                    for (int i = 0; i < list.size(); i++) {
                        userModel = (UserModel) list.get(i);
                        if (userModel.getUser().uid == event.user.uid) {
                            // Only a found row lowers mCount, so unfollowing a user not shown
                            // leaves the total unchanged.
                            mCount -= 1;
                            mUsersRecyclerAdapter.removeModel(userModel);
                            break;
                        }
                    }
                }

                if (mType == TYPE_FANS && event.user.isFans()) {
                    if (mUsersRecyclerAdapter.contains(event.user)) {
                        List<EpoxyModel<?>> list = mUsersRecyclerAdapter.getItemModels();
                        UserModel userModel;
                        for (int i = 0; i < list.size(); i++) {
                            userModel = (UserModel) list.get(i);
                            if (userModel.getUser().uid == event.user.uid) {
                                userModel.getUser().setAttention(false);
                                mUsersRecyclerAdapter.notifyModel(userModel);
                                break;
                            }
                        }
                    } else if (event.user.isFans()) {
                        // A fan who is not yet shown is added at the top and counted, so the fans
                        // list grows without a reload.
                        mCount += 1;
                        mUsersRecyclerAdapter.addUserToFirst(event.user);
                    }
                }
            }
        }
    }

    /**
     * Same shape as the follow handler, but the rows already shown get the special-attention flag
     * instead of being rebound with the event's user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() != null && mUsersRecyclerAdapter != null) {
            if (mUid == getLoginAccount().getUid()) {
                if ((event.user.isFriend() && mType == TYPE_FRIENDS) ||
                        (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) ||
                        (event.user.isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS)) {
                    if (mUsersRecyclerAdapter.contains(event.user)) {
                        List<EpoxyModel<?>> list = mUsersRecyclerAdapter.getItemModels();
                        UserModel userModel;
                        for (int i = 0; i < list.size(); i++) {
                            userModel = (UserModel) list.get(i);
                            if (userModel.getUser().uid == event.user.uid) {
                                userModel.getUser().setSpecialAttention(true);
                                mUsersRecyclerAdapter.notifyModel(userModel);
                                break;
                            }
                        }
                    } else {
                        // A special follow of a user not yet listed adds that user at the top and
                        // counts them, as a plain follow does.
                        mCount += 1;
                        mUsersRecyclerAdapter.addUserToFirst(event.user);
                    }
                }

                if (mType == TYPE_FANS) {
                    List<EpoxyModel<?>> list = mUsersRecyclerAdapter.getItemModels();
                    UserModel userModel;
                    for (int i = 0; i < list.size(); i++) {
                        userModel = (UserModel) list.get(i);
                        if (userModel.getUser().uid == event.user.uid) {
                            // In the fans list both the special flag and the attention flag are
                            // set on the matching row.
                            userModel.getUser().setSpecialAttention(true);
                            userModel.getUser().setAttention(true);
                            mUsersRecyclerAdapter.notifyModel(userModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the special flag on the matching row; no row is added or removed and mCount stays the
     * same.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() != null && mUsersRecyclerAdapter != null) {
            if (mUid == getLoginAccount().getUid()) {
                if ((event.user.isFriend() && mType == TYPE_FRIENDS) ||
                        (event.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) ||
                        (event.user.isAttentionOrFriend() && mType == TYPE_COMMON_ATTENTIONS)) {
                    List<EpoxyModel<?>> list = mUsersRecyclerAdapter.getItemModels();
                    UserModel userModel;
                    for (int i = 0; i < list.size(); i++) {
                        userModel = (UserModel) list.get(i);
                        if (userModel.getUser().uid == event.user.uid) {
                            userModel.getUser().setSpecialAttention(false);
                            mUsersRecyclerAdapter.notifyModel(userModel);
                            break;
                        }
                    }
                }

                // In a fans list the row stays and only the special flag is cleared.
                if (mType == TYPE_FANS) {
                    List<EpoxyModel<?>> list = mUsersRecyclerAdapter.getItemModels();
                    UserModel userModel;
                    for (int i = 0; i < list.size(); i++) {
                        userModel = (UserModel) list.get(i);
                        if (userModel.getUser().uid == event.user.uid) {
                            userModel.getUser().setSpecialAttention(false);
                            mUsersRecyclerAdapter.notifyModel(userModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Blocking a user removes that user's row from whichever list type is shown on the logged-in
     * user's own page, lowering mCount by one when a row is found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        if (getActivity() != null && mUsersRecyclerAdapter != null) {
            if (mUid == getLoginAccount().getUid()) {
                List<EpoxyModel<?>> list = mUsersRecyclerAdapter.getItemModels();
                UserModel userModel;
                for (int i = 0; i < list.size(); i++) {
                    userModel = (UserModel) list.get(i);
                    if (userModel.getUser().uid == event.user.uid) {
                        mCount -= 1;
                        mUsersRecyclerAdapter.removeModel(userModel);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Extends YCEpoxyAdapter with the fragment's user rows plus three status models: the loading
     * model given to super, the load-more model, and a count footer created on the first
     * setupLoadEnd. It reads mType, mUid and mCount straight from the fragment.
     */
    private class UsersRecyclerAdapter extends YCEpoxyAdapter {
        private LoadingModel loadingModel;
        private LoadMoreModel loadMoreModel;
        private UserFootCountModel userFootCountModel;

        public UsersRecyclerAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
            super(loadingModel, loadMoreModel);
            this.loadingModel = loadingModel;
            this.loadMoreModel = loadMoreModel;
        }

        /**
         * Picks the empty text by type and by whether the list belongs to the logged-in user; any
         * type other than fans, attentions and common attentions falls to the last pair of texts,
         * which friends use.
         */
        public void setupLoadEmpty() {
            if (mType == TYPE_FANS) {
                if (mUid == getLoginAccount().getUid()) {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_920));
                } else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_81));
                }
            } else if (mType == TYPE_ATTENTIONS) {
                if (mUid == getLoginAccount().getUid()) {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1129));
                } else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_371));
                }
            } else if (mType == TYPE_COMMON_ATTENTIONS) {
                if (mUid == getLoginAccount().getUid()) {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_868));
                }else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1417));
                }
            } else {
                if (mUid == getLoginAccount().getUid()) {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1097));
                } else {
                    super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_335));
                }
            }
        }

        /**
         * The footer is null before the first setupLoadEnd, so there is nothing to hide until
         * then.
         */
        public void hideCountFootModel() {
            if (userFootCountModel != null) {
                hideModel(userFootCountModel);
            }
        }

        @Override
        public void setupLoadEnd() {
            // Footer text is mCount plus a suffix for the type; common attentions use the current
            // row count instead, so their footer always equals the rows shown. Example: fans with
            // mCount 12 gives "12" followed by the fans suffix.
            String countText;
            if (mType == TYPE_ATTENTIONS) {
                countText = String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205);
            } else if (mType == TYPE_FRIENDS) {
                countText = String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_65);
            } else if (mType == TYPE_FANS) {
                countText = String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_692);
            } else if (mType == TYPE_COMMON_ATTENTIONS) {
                countText = mUsersRecyclerAdapter.getItemModelsCount() + PetStringUtil.getString(R.string.pet_text_580);
            } else {
                countText = PetStringUtil.getString(R.string.pet_text_751);
            }
            // The footer is added once; after that it is given the new text, rebound and shown
            // again, because hideCountFootModel may have hidden it while more pages were loading.
            if (userFootCountModel == null) {
                userFootCountModel = new UserFootCountModel(countText);
                addFooterModel(userFootCountModel);
            } else {
                userFootCountModel.setupCountText(countText);
                notifyModel(userFootCountModel);
                showModel(userFootCountModel);
            }
            // When paging ends, neither the loading model nor the load-more model stays visible,
            // leaving the count footer as the last row.
            hideModel(loadingModel);
            hideModel(loadMoreModel);
        }

        /**
         * Builds one model per user and either replaces all rows or appends after them; null or
         * empty input does nothing, so this method never clears the list.
         */
        public void addUsers(Collection<UserBean> userBeans, boolean isReplace) {
            if (userBeans != null && !userBeans.isEmpty()) {
                List<EpoxyModel<?>> models = new ArrayList<>();
                for (UserBean userBean : userBeans) {

                    // Users that UserController marks special get a SystemUserModel with only a
                    // row click; everyone else gets a UserModel that can also open a pet's space
                    // or the user's pet list.
                    if (UserController.getInstance().isSpecialUser(userBean.uid)) {
                        SystemUserModel userModel = new SystemUserModel(userBean) {

                            @Override
                            public void onClickItem(UserBean user) {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }
                        };
                        models.add(userModel);
                    } else {
                        UserModel userModel = new UserModel(userBean) {

                            @Override
                            public void onClickItem(UserBean user) {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }

                            @Override
                            public void onClickPet(UserBean user, PetBean pet) {
                                PetSpaceActivity.launch(getActivity(), pet.id, user.uid, user);
                            }

                            @Override
                            public void onClickPetMore(UserBean user) {
                                OtherPetListActivity.launch(getActivity(), user.uid, user.getDisplayName());
                            }
                        };
                        models.add(userModel);
                    }
                }

                if (isReplace) {
                    replaceItemModels(models);
                } else {
                    addItemModels(models);
                }
            }
        }

        /**
         * Always builds a plain UserModel, with the same three click handlers as addUsers, and
         * places it above every existing row without checking isSpecialUser.
         */
        public void addUserToFirst(UserBean user) {
            UserModel userModel = new UserModel(user) {

                @Override
                public void onClickItem(UserBean user) {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }

                @Override
                public void onClickPet(UserBean user, PetBean pet) {
                    PetSpaceActivity.launch(getActivity(), pet.id, user.uid, user);
                }

                @Override
                public void onClickPetMore(UserBean user) {
                    OtherPetListActivity.launch(getActivity(), user.uid, user.getDisplayName());
                }

            };
            insertItemModelToFirst(userModel);
        }

        /**
         * Compares by uid rather than by object; rows that are not UserModel never match, and an
         * empty adapter gives false.
         */
        public boolean contains(UserBean user) {
            List<EpoxyModel<?>> allUserModels = getItemModels();
            if (allUserModels != null && !allUserModels.isEmpty()) {
                for (EpoxyModel<?> userModel : allUserModels) {
                    if (userModel instanceof UserModel) {
                        if (((UserModel) userModel).getUser().uid == user.uid) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
}
