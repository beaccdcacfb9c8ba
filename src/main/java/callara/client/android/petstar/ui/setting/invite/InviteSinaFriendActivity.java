/*
 * Loads the signed-in user's Weibo contacts and shows them in one list with two sections, one for
 * contacts who already have an account and one for those who do not. Rows with an account open
 * that user's profile and can send a follow request; the other rows post a Weibo invite.
 * onSafeCreate builds the views. onSafePostCreate registers for events and calls initAuth, which
 * gets a Weibo token and then runs loadData. loadData fills two shared lists that the inner
 * adapter reads directly, and pull-to-refresh repeats the same path. Follow and unfollow events
 * update rows in place, and onSafeRelease cancels the last sync and unregisters.
 */
package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ContactUserBean;
import callara.client.android.library.bean.InviteFriendsBean;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteSinaFriendActivity extends PetstarActivity {
    /**
     * Intent extra key. launch writes the invite code under it, onSafeCreate reads it back, and
     * the invite share URL uses it.
     */
    private static final String INViTE_CODE = "inviteCode";

    private PullToRefreshView mPullToRefreshView;

    private LayoutInflater mLayoutInflater;
    private String mSinaToken;
    private String mSinaUid;
    /**
     * Starts at 20 and is overwritten by the coinCount from the task-info request started in
     * onSafePostCreate.
     */
    private int mCoinCount = 20;

    /**
     * The adapter has no data of its own. It reads the two lists below, so any change to them must
     * be followed by notifyDataSetChanged on the main thread.
     */
    private final UsersRecyclerAdapter mUsersRecyclerAdapter = new UsersRecyclerAdapter();
    private final List<ContactUserBean> mInvitedUsersBeans = new ArrayList<>();
    private final List<ContactUserBean> mUnInviteUsersBeans = new ArrayList<>();
    private LoadingView mLoadingView;
    /**
     * Holds the most recent contact-sync request so onSafeRelease can cancel it. Each refresh
     * overwrites it, so only the latest sync is cancelled.
     */
    private Controller mLastController;
    private String mInviteCode;
    /**
     * Set to the contact's name with "@" in front when an invite is tapped, then placed into the
     * share text.
     */
    private String mSinaFriendName;

    /**
     * Does nothing when from is null. A null inviteCode is stored as is, and getStringExtra then
     * returns null.
     */
    public static void launch(Activity from, String inviteCode) {
        if (from != null) {
            Intent intent = new Intent(from, InviteSinaFriendActivity.class)
                    .putExtra(INViTE_CODE, inviteCode);
            from.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_sina);
        mInviteCode = getIntent().getStringExtra(INViTE_CODE);
        initTitleBar();

        mLayoutInflater = LayoutInflater.from(this);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        ListView mRecyclerView = (ListView) findViewById(R.id.users_recycler_view);
        mRecyclerView.setDividerHeight(0);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rejects positions outside the adapter's range. Section header rows return null
                // from getItem, so the null check below keeps them from opening a profile.
                if (position >= 0 && position < parent.getAdapter().getCount()) {
                    ContactUserBean contactUser = ((UsersRecyclerAdapter) parent.getAdapter()).getItem(position);
                    if (contactUser != null) {
                        if (contactUser.user != null) {
                            UserSpaceActivity.launch(getActivity(), contactUser.user.uid, contactUser.user);
                        }
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull re-checks the token and reloads without the full-screen loading view, so the
        // current list stays visible during the refresh.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initAuth(false);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers before the first load so follow events are received for the whole life of the
        // screen. It must be matched by the unregister in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        initAuth(true);
        // Its only effect here is updating mCoinCount. Passing it to registController ties it to
        // the activity's lifecycle.
        registController(ShopController.getInstance().getTaskInfo(getLoginAccount(), false, 5, new Listener<ScoreTaskBean>() {
            @Override
            public void onNext(Controller controller, ScoreTaskBean result) {
                mCoinCount = result.coinCount;
            }
        }));
    }

    /**
     * Reuses the stored Weibo token while it is still valid and otherwise starts interactive
     * authorization. Both success paths store uid and token before initData, because loadData
     * sends them. If authorization fails or is cancelled, the screen shows a toast and closes,
     * since the list cannot be loaded without a token.
     */
    private void initAuth(final boolean isShowLoadingView) {
        getThirdShareModule().checkWeiboTokenExpired(new OnCheckTokenListener() {
            @Override
            public void onComplete(String uid, String token, long expireTime) {
                mSinaUid = uid;
                mSinaToken = token;
                initData(isShowLoadingView);
            }

            @Override
            public void onFail() {
                getThirdShareModule().weiboAuth(new OnAuthListener() {
                    @Override
                    public void onComplete(String uid, String token, String unionId, long expireTime) {
                        mSinaUid = uid;
                        mSinaToken = token;
                        initData(isShowLoadingView);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_477));
                        InviteSinaFriendActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_477));
                        InviteSinaFriendActivity.this.finish();
                    }
                });
            }
        });

    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Only passes through to loadData. The retry on the load-fail view calls this with the same
     * loading flag it was first given.
     */
    private void initData(final boolean isShowLoadingView) {
        loadData(isShowLoadingView);
    }

    private void loadData(final boolean isShowLoadingView) {
        // Stores the controller in mLastController inside the registration call, so the request
        // can be cancelled on release.
        registController(mLastController = UserController.getInstance().syncSinaContacts(getLoginAccount(), mSinaToken, mSinaUid, new Listener<InviteFriendsBean>() {
            @Override
            public void onStart(Controller controller) {
                if (isShowLoadingView) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, InviteFriendsBean result) {
                // Both lists are cleared before refilling, so a refresh replaces the data instead
                // of adding to it. A null result or null sections leave the lists empty.
                mInvitedUsersBeans.clear();
                mUnInviteUsersBeans.clear();
                if (result != null) {
                    if (result.invited != null && !result.invited.isEmpty()) {
                        mInvitedUsersBeans.addAll(result.invited);
                    }
                    if (result.unInvite != null && !result.unInvite.isEmpty()) {
                        mUnInviteUsersBeans.addAll(result.unInvite);
                    }
                }

                // When nothing came back, the empty-state text is shown. Otherwise the loading
                // overlay is hidden. In both cases the adapter is then notified so its counts
                // match the lists.
                if (mInvitedUsersBeans.isEmpty() && mUnInviteUsersBeans.isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_744));
                } else {
                    mLoadingView.setLoading(false);
                }
                mUsersRecyclerAdapter.notifyDataSetChanged();

                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // If rows from an earlier load are on screen, they are kept and only a toast is
                // shown. With nothing shown, the fail view appears, and tapping it repeats the
                // sync with the existing token without checking it again.
                if (mInvitedUsersBeans.isEmpty() && mUnInviteUsersBeans.isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData(isShowLoadingView);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }

                mPullToRefreshView.setRefreshFail();
            }
        }));
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_275));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                InviteSinaFriendActivity.this.finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Walks a copy of the invited list and marks only the first row whose uid matches. The
        // uninvited section is not searched. The redraw then shows that row's button greyed and
        // disabled.
        List<ContactUserBean> users = new ArrayList<>(mInvitedUsersBeans);
        for (ContactUserBean bean : users) {
            if (event.user.uid == bean.user.uid) {
                bean.user.setAttention(true);
                break;
            }
        }

        mUsersRecyclerAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<ContactUserBean> users = new ArrayList<>(mInvitedUsersBeans);
        for (ContactUserBean bean : users) {
            if (event.user.uid == bean.user.uid) {
                bean.user.setAttention(false);
                break;
            }
        }

        mUsersRecyclerAdapter.notifyDataSetChanged();
    }

    private class UsersRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With any invited users the rows are: a header, the invited users, a second header,
            // then the uninvited users. That is why 2 is added. For example, 3 invited and 4
            // uninvited give 9 rows. With no invited users there are no headers, only uninvited
            // rows.
            return mInvitedUsersBeans.isEmpty() ? mUnInviteUsersBeans.size() : mInvitedUsersBeans.size() + mUnInviteUsersBeans.size() + 2;
        }

        @Override
        public ContactUserBean getItem(int position) {
            // Maps a position back to a list entry using the layout from getCount. With 3 invited
            // users, positions 0 and 4 are headers and return null. Positions 1 to 3 map to
            // invited entries 0 to 2. Positions 5 to 8 map to uninvited entries 0 to 3, for
            // example 5 - 3 - 2 = 0.
            if (mInvitedUsersBeans.isEmpty()) {
                return mUnInviteUsersBeans.get(position);
            } else if (position == 0 || position == mInvitedUsersBeans.size() + 1) {
                return null;
            } else if (position <= mInvitedUsersBeans.size()) {
                return mInvitedUsersBeans.get(position - 1);
            } else {
                return mUnInviteUsersBeans.get(position - mInvitedUsersBeans.size() - 2);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, 0 for contact rows and 1 for section headers, so ListView only hands
            // getView a recycled view of the matching layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            ContactUserBean user = getItem(position);
            // A null item is exactly a header position, which makes getItem the single source for
            // both the row type and the row data.
            return user == null ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                UserViewHolder holder;
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.invite_sina_user_list_item, parent, false);
                    holder = new UserViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (UserViewHolder) convertView.getTag();
                }

                final ContactUserBean contactUser = getItem(position);
                holder.contactUser = contactUser;
                // Recycled rows may have been disabled while showing a followed user, so the
                // button is re-enabled before each bind.
                holder.invite.setEnabled(true);
                if (contactUser != null) {
                    if (contactUser.user != null) {
                        holder.icon.setImageURI(contactUser.user.getBigIconUri());
                        holder.name.setText(contactUser.user.getDisplayName());

                        // Friends get a greyed label with an icon, and users who are only followed
                        // get a plain greyed label. Both are disabled so no second request can be
                        // sent.
                        if (contactUser.user.isAttentionOrFriend()) {
                            if (contactUser.user.isFriend()) {
                                holder.invite.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                            } else {
                                holder.invite.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                            }
                            holder.invite.setEnabled(false);
                        } else {
                            // Only contacts with a positive uid get the add button. The addFriend
                            // request is registered but its result is not handled here.
                            if (contactUser.user.uid > 0) {
                                holder.invite.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                                holder.invite.setOnClickListener(new OnNotFastClickListener() {
                                    @Override
                                    public void onSafeClickNotFast(View v) {
                                        // When interceptAvatar returns true, the follow request is
                                        // not sent.
                                        if (!InterceptUtils.interceptAvatar()) {
                                            registController(UserController.getInstance().addFriend(getLoginAccount(), contactUser.user, null));
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // Contacts without an account are shown from the raw Weibo name and icon.
                        // An empty icon string gives a null URI instead of parsing it.
                        holder.icon.setImageURI(TextUtils.isEmpty(contactUser.icon) ? null : UriUtils.parseUri(contactUser.icon));
                        holder.name.setText(contactUser.name);
                        holder.invite.setTextVi(PetStringUtil.getString(R.string.pet_text_589));
                        holder.invite.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                // The statistics event is recorded before the network check, so
                                // taps made while offline are counted too.
                                UmengStatistics.addStatisticEvent(UmengStatistics.ADD_FRIEND_INVITE_FRIEND, 2L);
                                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                                    return;
                                }
                                // The share text is the base invite string, then the "@"-prefixed
                                // contact name, then the tracked share URL, then a space and a
                                // closing string.
                                mSinaFriendName = "@" + contactUser.name;
                                String content = PetStringUtil.getString(R.string.share_friend_content);
                                // The invite link carries the Weibo share source, the signed-in
                                // user's uid and the invite code from the launching intent.
                                final String shareUrl = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WEIBO, getLoginAccount().getUid(), mInviteCode);
                                content = content + mSinaFriendName + WebUrlConfig.getShareFromUrl(shareUrl, WebUrlConfig.SHARE_FROM_WEIBO) + " " + PetStringUtil.getString(R.string.third_share_youtpet_love);

                                getThirdShareModule().shareToWeibo(content, ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, new ShareUtils.PlatformShareListener() {
                                    @Override
                                    public void onComplete(String platform) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                                        // Only after the post succeeds is the share reported to
                                        // the server, using the same URL that went into the post.
                                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, getLoginAccount().getUid(), shareUrl, WebUrlConfig.SHARE_FROM_WEIBO, null);
                                    }

                                    @Override
                                    public void onError(String platform, Throwable tr) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                                    }

                                    // Cancelling the share is silent: no toast and no report.
                                    @Override
                                    public void onCancel(String platform) {
                                    }
                                });
                            }
                        });
                    }
                }
            } else if (viewType == 1) {
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.list_group_item, parent, false);
                }

                // Position 0 is always the first header. The only other header row is at invited
                // size plus one, which gets the second title.
                if (position == 0) {
                    ((TextView) convertView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_663));
                } else {
                    ((TextView) convertView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_361));
                }
            }

            return convertView;
        }
    }

    /**
     * Caches the three child views of a contact row so recycled rows skip findViewById.
     * contactUser is reassigned on every bind.
     */
    private class UserViewHolder {
        public ContactUserBean contactUser;
        public FrescoImageView icon;
        public TextView name;
        public CornersTextView invite;

        public UserViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            invite = (CornersTextView) view.findViewById(R.id.invite);

            // Caps the name width at the screen width minus 140dp, converted to pixels. It is
            // computed once per new row view.
            name.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 140.0F));
        }
    }
}
