/*
 * Shows an invite-friend screen made of a header and a paged list. The header holds the user's
 * invite code, a coin count and buttons to invite through contacts, Weibo, QQ, WeChat and WeChat
 * Moments; the list holds recommended users who can be followed or unfollowed. onSafeCreate wires
 * a PageDataLoader whose page requests go through UserController, with mLastController holding the
 * one in flight, and every page result flows into mGetUserAttentionsListener, which fills
 * UsersRecyclerAdapter and switches load-more on or off. onSafeCheckData asks for the coin count
 * until one answer arrives and starts the first page while the list is empty. EventBus follow,
 * unfollow and note events patch matching rows in place; registration in onSafePostCreate is
 * undone in onSafeRelease.
 */
package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.setting.invite.adapteritem.InviteFriendHeadItem;
import callara.client.android.petstar.ui.users.adapteritem.AddFriendItem;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteFriendActivity extends PetstarActivity {
    /**
     * Starts this screen from the given activity; a null context is ignored and nothing is
     * launched.
     */
    public static void launch(Activity context) {
        if (context != null) {
            context.startActivity(new Intent(context, InviteFriendActivity.class));
        }
    }

    private RecyclerView mRecyclerView;
    private PageDataLoader<GetRecommendUsersBean> mUsersPageDataLoader;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * Holds the latest recommend-users request, so each new page request and onSafeRelease can
     * cancel it before going on; only the last request is tracked here.
     */
    private Controller mLastController;
    /**
     * Read once from the login account in onSafeCreate and reused for the header text, the
     * clipboard copy and every share URL.
     */
    private String mInviteCode;
    /**
     * Becomes true only inside the task-info success callback, so every onSafeCheckData call
     * repeats the request until one answer has arrived.
     */
    private boolean isRequestServerCoinCount = false;
    /**
     * Number shown in the header; it stays at the value set in onSafeCreate until the task-info
     * answer replaces it.
     */
    private int mCoinCount;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_invite_friend);
        initTitleBar();

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page one and passes false, while the first load in
                // onSafeCheckData passes true.
                mUsersPageDataLoader.loadFirstPageData(false);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.search_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, the updateItem calls from the event handlers redraw a row without
        // a change animation.
        mRecyclerView.setItemAnimator(null);

        mInviteCode = getLoginAccount().getInviteCode();
        mCoinCount = 20;
        // The last constructor argument is 5 on Wi-Fi and 2 otherwise, and it is fixed once at
        // creation. Both overrides send the same request, paging only by pageNum and pageSize and
        // ignoring pageNextNo.
        mUsersPageDataLoader = new PageDataLoader<GetRecommendUsersBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetRecommendUsersBean> listener, boolean needCache,
                    long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first means a newer page request replaces any older one still pending
                // in mLastController.
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(),
                        false, pageNum, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetRecommendUsersBean> listener, long pageNextNo, int pageNum,
                    int pageSize) {
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(),
                        false, pageNum, pageSize, listener));
            }
        };
        // The loader gets the refresh view, and page results are passed on to
        // mGetUserAttentionsListener, which owns all adapter updates for the list.
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUsersPageDataLoader.setDelegateLoadListener(mGetUserAttentionsListener);

        // Starts with no data; rows arrive only through the delegate listener.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registering after creation means the event handlers, which read mUsersRecyclerAdapter,
        // can only run once the adapter exists.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        // Runs the coin-count fetch and the first-page load; both are guarded, so calling this
        // again does not duplicate work that is already done or in progress.
        super.onSafeCheckData();

        if (!isRequestServerCoinCount) {
            registController(ShopController.getInstance().getTaskInfo(getLoginAccount(),
                    false, 5, new Listener<ScoreTaskBean>() {

                        @Override
                        public void onNext(Controller holder, ScoreTaskBean result) {
                            isRequestServerCoinCount = true;
                            // Stores the server's coin count, then updateHeaderAndFooter re-runs
                            // the header's onUpdateViews so the new number is displayed.
                            mCoinCount = result.coinCount;
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }));
        }

        // Loads page one only when the adapter holds no rows and no load is running, so coming
        // back to the screen with a filled list does not reload it.
        if (mUsersRecyclerAdapter.isDataEmpty() && !mUsersPageDataLoader.isLoadingData()) {
            mUsersPageDataLoader.loadFirstPageData(true);
        }
    }

    private void initTitleBar() {
        // Sets up the back-style left button, which closes this activity, a fixed title, and no
        // right view.
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_69));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        // Unregisters from EventBus, cancels the pending list request and releases the loader; the
        // loader is null-checked because this may run even if it was never built.
        super.onSafeRelease();

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        if (mUsersPageDataLoader != null) {
            mUsersPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        // The adapter is released here on destroy, later than the loader, which is released in
        // onSafeRelease.
        releaseCommonAdapter(mUsersRecyclerAdapter);
    }

    /**
     * Receives both cached and network pages. Page one replaces the adapter data and later pages
     * append to it, based on the loader's isLoadFirstData flag.
     */
    private Listener<GetRecommendUsersBean> mGetUserAttentionsListener = new Listener<GetRecommendUsersBean>() {

        @Override
        public void onCacheComplete(Controller holder, GetRecommendUsersBean result) {
            // A cached page changes the list only when it holds at least one user; it never
            // changes the load-more state, which only onNext decides.
            if (result.users != null && !result.users.isEmpty()) {
                if (mUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(result.users);
                } else {
                    mUsersRecyclerAdapter.addDatas(result.users);
                }
            }
        }

        @Override
        public void onNext(Controller holder, GetRecommendUsersBean result) {
            if (result != null) {
                if (result.users != null && !result.users.isEmpty()) {
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(result.users);
                    }
                }

                // Load-more stays on while this page had users and the adapter still holds fewer
                // rows than result.count. Example: count 45 and a first page of 20 rows gives 20 <
                // 45, so load-more turns on. An empty page, or a list that reaches count, turns it
                // off, and the footer is refreshed to match.
                if (result.users != null && !result.users.isEmpty()
                        && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                        mUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // If the first page is shorter than the loader's page size, the next page is
                    // requested at once. Example: with a page size of 20, a first page of 8 rows
                    // and count 45, page two is fetched straight away to fill the screen.
                    if (mUsersPageDataLoader.isLoadFirstData()
                            && mUsersRecyclerAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                        mUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mUsersPageDataLoader.isLoadMoreEnabled()) {
                        mUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onError(Controller holder, ClientException error) {
            // A failed page only shows the error detail; the rows and load-more state stay as they
            // were.
            ToastUtils.show(getContext(), error.getDetail());
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        int size = users.size();
        for (int i = 0; i < size; i++) {
            UserBean temp = users.get(i);
            if (event.user.uid == temp.uid) {
                temp.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        int size = users.size();
        for (int i = 0; i < size; i++) {
            UserBean temp = users.get(i);
            if (event.user.uid == temp.uid) {
                temp.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        int size = users.size();
        for (int i = 0; i < size; i++) {
            UserBean temp = users.get(i);
            if (event.user.uid == temp.uid) {
                temp.updateUserNote(event.user);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * The header is always present; the footer is a load-more indicator shown only while load-more
     * is on, at least one row exists and a page load is running.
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
            return new InviteFriendHeadItem(getActivity(), mRecyclerView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // Runs again on every updateHeaderAndFooter, so changes to mCoinCount or
                    // mInviteCode show up in the header after that call.
                    mCoinCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1257), mCoinCount));
                    mInviteCodeView.setText(mInviteCode);
                }

                @Override
                public void onClickInviteCode() {
                    // Copies the invite code to the clipboard and confirms with a toast.
                    Helper.setPrimaryClip(InviteFriendActivity.this.getContext(), mInviteCode);
                    ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1067));
                }

                @Override
                public void onClickInviteContactFriend() {
                    InviteContactFriendActivity.launch(InviteFriendActivity.this.getActivity());
                }

                @Override
                public void onClickInviteWeiboFriend() {
                    InviteSinaFriendActivity.launch(InviteFriendActivity.this.getActivity(), mInviteCode);
                }

                @Override
                public void onClickInviteQQFriend() {
                    // When there is no network, only a toast is shown. Otherwise the share URL is
                    // built from the QQ source tag, the user's uid and the invite code. On success
                    // a toast is shown and the share is reported through shareToThird with the
                    // same URL and source; errors toast, and cancel does nothing.
                    if (!NetworkUtils.isNetworkAvailable(InviteFriendActivity.this.getContext())) {
                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    } else {
                        String title = PetStringUtil.getString(R.string.share_friend_title);
                        String content = PetStringUtil.getString(R.string.share_friend_content);
                        String shareUrl = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_QQ,
                                getLoginAccount().getUid(), mInviteCode);
                        getThirdShareModule().shareToQQ(title, content,
                                ThirdShareModule.LOGO_IMAGE_PATH, shareUrl, true, new ShareUtils.PlatformShareListener() {
                                    @Override
                                    public void onError(String platform, Throwable throwable) {
                                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_5));
                                    }

                                    @Override
                                    public void onComplete(String platform) {
                                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                                        BusinessControllers.getInstance().shareToThird(
                                                AccountManager.getInstance().getLoginAccount(),
                                                4, getLoginAccount().getUid(), shareUrl,
                                                WebUrlConfig.SHARE_FROM_QQ, null);
                                    }

                                    @Override
                                    public void onCancel(String platform) {
                                    }

                                });
                    }
                }

                @Override
                public void onClickInviteWechatFriend() {
                    // Follows the same steps as the QQ invite: a network check, then a URL built
                    // with the WeChat source tag, then a success toast and a shareToThird report
                    // with that URL and source.
                    if (!NetworkUtils.isNetworkAvailable(InviteFriendActivity.this.getContext())) {
                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    } else {
                        String title = PetStringUtil.getString(R.string.share_friend_title);
                        String content = PetStringUtil.getString(R.string.share_friend_content);
                        String shareUrl = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WECHAT,
                                getLoginAccount().getUid(), mInviteCode);
                        getThirdShareModule().shareToWechat(title, content,
                                ThirdShareModule.LOGO_IMAGE_PATH, shareUrl, 4, new ShareUtils.PlatformShareListener() {
                                    @Override
                                    public void onError(String platform, Throwable throwable) {
                                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_5));
                                    }

                                    @Override
                                    public void onComplete(String platform) {
                                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                                        BusinessControllers.getInstance().shareToThird(
                                                AccountManager.getInstance().getLoginAccount(),
                                                4, getLoginAccount().getUid(), shareUrl,
                                                WebUrlConfig.SHARE_FROM_WECHAT, null);
                                    }

                                    @Override
                                    public void onCancel(String platform) {
                                    }

                                });
                    }
                }

                @Override
                public void onClickInviteWechatMonmentFriend() {
                    if (!NetworkUtils.isNetworkAvailable(InviteFriendActivity.this.getContext())) {
                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    } else {
                        String content = PetStringUtil.getString(R.string.share_friend_content);
                        String shareUrl = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS,
                                getLoginAccount().getUid(), mInviteCode);
                        // Unlike the QQ and WeChat shares, no title string is used: the content
                        // string goes first and a single space goes second. The URL carries the
                        // Moments source tag, which is also used in the success report.
                        getThirdShareModule().shareToWechatMoments(content, " ",
                                ThirdShareModule.LOGO_IMAGE_PATH, shareUrl, 4, new ShareUtils.PlatformShareListener() {
                                    @Override
                                    public void onError(String platform, Throwable throwable) {
                                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_5));
                                    }

                                    @Override
                                    public void onComplete(String platform) {
                                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                                        BusinessControllers.getInstance().shareToThird(
                                                AccountManager.getInstance().getLoginAccount(),
                                                4,
                                                getLoginAccount().getUid(), shareUrl,
                                                WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                                    }

                                    @Override
                                    public void onCancel(String platform) {
                                    }

                                });
                    }
                }
            };
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int viewType) {
            return new AddFriendItem() {
                @Override
                public void onClickAttention(UserBean user) {
                    // The row is marked as followed before the request is sent; the error callback
                    // only shows a toast and does not reset the flag. The statistics event gets 1
                    // here and 2 for unfollow.
                    user.setAttention(true);
                    registController(
                            UserController.getInstance().addFriend(getLoginAccount(), user, new Listener<Boolean>() {

                                @Override
                                public void onError(Controller holder, ClientException error) {
                                    ToastUtils.show(InviteFriendActivity.this.getContext(), error.getDetail());
                                }
                            }));
                    UmengStatistics.addStatisticEvent(UmengStatistics.INTEREST_FRIEND_ATTENTION, 1L);
                }

                @Override
                public void onClickUnAttention(UserBean user) {
                    // Mirrors onClickAttention: the followed flag is cleared first, then the
                    // delete request is sent, and failures are only shown as a toast.
                    user.setAttention(false);
                    registController(
                            UserController.getInstance().delFriend(getLoginAccount(), user, new Listener<Boolean>() {

                                @Override
                                public void onError(Controller holder, ClientException error) {
                                    ToastUtils.show(InviteFriendActivity.this.getContext(), error.getDetail());
                                }
                            }));
                    UmengStatistics.addStatisticEvent(UmengStatistics.INTEREST_FRIEND_ATTENTION, 2L);
                }

                @Override
                public void onClickItem(UserBean user, int position) {
                    // Opens the tapped user's space, passing both the uid and the row's bean.
                    UserSpaceActivity.launch(InviteFriendActivity.this.getActivity(), user.uid, user);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // Because isLoadingData is part of the test, the footer appears only during a page
            // load and goes away once the next updateHeaderAndFooter sees loading has finished.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}
