/*
 * Shows the logged-in account's phone contacts in two sections, result.invited and result.unInvite
 * from a contact sync, and lets the user open a linked user's space, add a linked user as a
 * friend, or send an SMS invite to a contact without a linked user. After creation it subscribes
 * to the common event bus, starts the sync through UserController and requests task info through
 * ShopController. The sync fills two lists owned by the activity, and the inner adapter reads them
 * directly, inserting two header rows when the invited list is non-empty. Follow and unfollow
 * events update the matching invited user and redraw the list. Pull-to-refresh and the load-fail
 * view's retry both run the sync again.
 */
package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ContactUserBean;
import callara.client.android.library.bean.InviteFriendsBean;
import callara.client.android.library.bean.ScoreTaskBean;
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
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteContactFriendActivity extends PetstarActivity {
    
    /**
     * Starts this screen from the given activity; a null activity is ignored and nothing is
     * launched.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, InviteContactFriendActivity.class));
        }
    }
    
    /**
     * Controller of the latest contact sync; initData passes it to cancelController before
     * replacing it, and onSafeRelease does the same on teardown.
     */
    private Controller mLastController;
    
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private LayoutInflater mLayoutInflater;
    /**
     * Read once in onSafeCreate and put into the SMS invite link, so a later change to the
     * account's code is not picked up until the screen is recreated.
     */
    private String mInviteCode;
    
    /**
     * Replaced by result.coinCount when the task info request in onSafePostCreate succeeds; it
     * stays 20 until then.
     */
    private int mCoinCount = 20;
    
    private final UsersRecyclerAdapter mUsersRecyclerAdapter = new UsersRecyclerAdapter();
    
    /**
     * Both lists are owned by this activity and read live by the adapter; each sync clears and
     * refills them, and the adapter's row layout depends on whether mInvitedUsersBeans is empty.
     */
    private final List<ContactUserBean> mInvitedUsersBeans = new ArrayList<>();
    private final List<ContactUserBean> mUnInviteUsersBeans = new ArrayList<>();

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        
        setContentView(R.layout.activity_invite_contact);
        
        initTitleBar();
        
        mInviteCode = getLoginAccount().getInviteCode();

        mLayoutInflater = LayoutInflater.from(this);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        ListView mRecyclerView = (ListView)findViewById(R.id.users_recycler_view);
        mRecyclerView.setDividerHeight(0);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows return null from getItem and the null check below skips them, so
                // tapping a section title does nothing; only rows whose contact has a linked user
                // open a user space.
                if(position >= 0 && position < parent.getAdapter().getCount()) {
                    ContactUserBean contactUser = ((UsersRecyclerAdapter)parent.getAdapter()).getItem(position);
                    if (contactUser != null && contactUser.user != null) {
                        UserSpaceActivity.launch(getActivity(), contactUser.user.uid, contactUser.user);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
        
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh passes false so the pull-to-refresh indicator is used instead of the
                // full-screen loading view.
                initData(false);
            }
        });
    }
    
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the two onEventMainThread handlers
        // receive attention events only between these calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        
        initData(true);
        
        // Only onNext is overridden, so a successful result just updates mCoinCount and a failure
        // leaves it unchanged.
        registController(ShopController.getInstance().getTaskInfo(getLoginAccount(), false, 5, new Listener<ScoreTaskBean>() {
            @Override
            public void onNext(Controller controller, ScoreTaskBean result) {
                mCoinCount = result.coinCount;
            }
        }));
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
    }
    
    /**
     * isShowLoadingView only decides whether onStart shows the loading view; the fail view's retry
     * calls this method again with the same flag.
     */
    private void initData(final boolean isShowLoadingView) {
        cancelController(mLastController);
        mLastController = UserController.getInstance().syncPhoneContacts(getLoginAccount(), getContext(), new Listener<InviteFriendsBean>() {
            @Override
            public void onStart(Controller controller) {
                if(isShowLoadingView) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, InviteFriendsBean result) {
                // Clearing first makes a refresh replace the rows instead of appending; a null
                // result or null or empty sublists leave both lists empty, which shows the no-data
                // message.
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
                if(mInvitedUsersBeans.isEmpty() && mUnInviteUsersBeans.isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_440));
                }else {
                    mLoadingView.setLoading(false);
                }
                mPullToRefreshView.setRefreshComplete();

                // Notified after both lists are refilled, since getCount and getItem read them
                // directly.
                mUsersRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The full-screen failure view with retry appears only when nothing is on screen;
                // if an earlier sync left rows, they stay and the error is shown as a toast.
                if(mInvitedUsersBeans.isEmpty() && mUnInviteUsersBeans.isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData(isShowLoadingView);
                        }
                    });
                }else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
                mPullToRefreshView.setRefreshFail();
            }
        });
        registController(mLastController);
    }
    
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_128));
        mTitleBar.setRightViewIsGone();

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                InviteContactFriendActivity.this.finish();
            }
        });
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Loops over a copy, but the copy holds the same beans, so setting attention here changes
        // the user in mInvitedUsersBeans too; only the invited list is searched and only the first
        // bean with the event's uid is updated.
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
        // Same lookup as the follow handler, clearing attention on the first invited user whose
        // uid matches the event.
        List<ContactUserBean> users = new ArrayList<>(mInvitedUsersBeans);
        for (ContactUserBean bean : users) {
            if (event.user.uid == bean.user.uid) {
                bean.user.setAttention(false);
                break;
            }
        }
        mUsersRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Stored as the row view's tag so a recycled row reuses its looked-up views; contactUser is
     * reassigned on each bind.
     */
    private class UserViewHolder {
        public FrescoImageView icon;
        public TextView name;
        public CornersTextView invite;

        public ContactUserBean contactUser;

        public UserViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            invite = (CornersTextView) view.findViewById(R.id.invite);

            // Caps the name at screen width minus 140dp; for example, on a 1080px-wide screen with
            // density 3 that is 1080 − 420 = 660px.
            name.setMaxWidth(ScreenUtils.getScreenWidth(getContext())
                    - ScreenUtils.dp2px(getContext(), 140));
        }
    }
    
    private class UsersRecyclerAdapter extends BaseAdapter{
        
        @Override
        public int getCount() {
            // With no invited users the list holds only the unInvite rows; otherwise two header
            // rows are added, one at the top and one between the sections, so 3 invited and 4
            // uninvited give 3 + 4 + 2 = 9 rows.
            return mInvitedUsersBeans.isEmpty()? mUnInviteUsersBeans.size() : (mInvitedUsersBeans.size() + mUnInviteUsersBeans.size() + 2);
        }
        
        @Override
        public ContactUserBean getItem(int position) {
            // For 3 invited and 4 uninvited: position 0 is a header (null), 1–3 map to
            // invited[0..2], 4 (size + 1) is the second header (null), and 5–8 map to
            // unInvite[position − 3 − 2], which is unInvite[0..3]; with no invited users,
            // positions index unInvite directly.
            return mInvitedUsersBeans.isEmpty() ? mUnInviteUsersBeans.get(position) :
                    (position == 0 || position == (mInvitedUsersBeans.size() + 1) ? null :
                    (position <= mInvitedUsersBeans.size() ? mInvitedUsersBeans.get(position - 1) :
                            mUnInviteUsersBeans.get(position - mInvitedUsersBeans.size() - 2)));
        }
        
        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listener works from position, not id.
            return 0;
        }
        
        @Override
        public int getViewTypeCount() {
            // Type 0 is a contact row and type 1 a section header, so the ListView recycles each
            // kind of view only into its own type.
            return 2;
        }
        
        @Override
        public int getItemViewType(int position) {
            ContactUserBean user = getItem(position);
            // Header positions are exactly the ones where getItem returns null.
            return (user == null) ? 1 : 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);
            if (viewType == 0) {
                final UserViewHolder holder;
                if (convertView == null) {

                    convertView = mLayoutInflater.inflate(R.layout.invite_contact_user_list_item,
                            parent, false);
                    holder = new UserViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (UserViewHolder) convertView.getTag();
                }
                final ContactUserBean contactUser = getItem(position);
                holder.contactUser = contactUser;
                // Re-enabled on every bind because a recycled view may have been disabled by a
                // friend or followed-user row.
                holder.invite.setEnabled(true);
                if (contactUser.user != null) {
                    holder.icon.setImageURI(contactUser.user.getBigIconUri());
                    holder.name.setText(contactUser.user.getDisplayName());
                    // A friend gets a grey label with the friend icon, a followed user who is not
                    // a friend gets a different grey label, and both buttons are disabled;
                    // otherwise a user with uid > 0 gets an active add-friend button.
                    if(contactUser.user.isAttentionOrFriend()) {
                        if(contactUser.user.isFriend()) {
                            holder.invite.setTextGrey(R.drawable.share_friend_avatar,PetStringUtil.getString(R.string.pet_text_301));
                        }else {
                            holder.invite.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                        }
                        holder.invite.setEnabled(false);
                    } else if (contactUser.user.uid > 0) {
                        holder.invite.setTextVi(R.drawable.share_addfriend_avatar,PetStringUtil.getString(R.string.pet_text_300));
                        holder.invite.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                // When interceptAvatar returns true the click ends here and no
                                // friend request is sent.
                                if(InterceptUtils.interceptAvatar()) {
                                    return;
                                }
                                // Only failure is handled, by showing the error detail in a toast;
                                // this listener does not change the row.
                                registController(UserController.getInstance().addFriend(getLoginAccount(), contactUser.user, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        super.onError(controller, error);
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                }));
                            }
                        });
                    }
                } else {
                    // A contact with no linked user shows an empty image, the contact's own name
                    // and an invite button that opens an SMS to contact.account.
                    holder.icon.setImageURI(Uri.EMPTY);
                    holder.name.setText(contactUser.name);
                    holder.invite.setTextVi(PetStringUtil.getString(R.string.pet_text_589));
                    holder.invite.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // Counts the invite click in Umeng statistics with a value of 1 before
                            // the SMS share opens.
                            UmengStatistics.addStatisticEvent(UmengStatistics.ADD_FRIEND_INVITE_FRIEND, 1l);
                            // The message is the share_friend_contact_content string with the
                            // invite URL formatted in, built from the mobile share source, the
                            // account's uid and the invite code cached in onSafeCreate.
                            getThirdShareModule().shareToShortMessage(contactUser.account,
                                    String.format(PetStringUtil.getString(R.string.share_friend_contact_content),
                                            WebUrlConfig.getInviteFriendUrl(
                                                    WebUrlConfig.SHARE_FROM_MOBILE,
                                                    getLoginAccount().getUid(),
                                                    mInviteCode)));
                        }
                    });
                }
            } else if(viewType == 1) {
                // Header rows reuse the given view when there is one; only the title text is set
                // on each bind.
                if(convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.list_group_item, parent, false);
                }
                // Position 0 is the top header; the only other header position is
                // mInvitedUsersBeans.size() + 1, which gets the second title.
                if(position == 0) {
                    ((TextView)convertView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_663));
                }else {
                    ((TextView)convertView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_361));
                }
            }
            return convertView;
        }
    }
}
