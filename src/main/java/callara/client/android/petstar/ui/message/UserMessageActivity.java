/*
 * Runs a one-to-one chat screen for a single target user id: it resolves the target user (from
 * launch extras, saved state or a network fetch), then builds the title bar, the follow prompt,
 * the input bar and a paged message list. The first page of history is loaded when the views are
 * built, and older pages are requested when the list settles or is touched while the adapter
 * reports its load-more row is bound. Messages the user composes go straight to
 * MessagingController, and the list is updated from message events on the message and common event
 * buses, each filtered to this conversation's target type 1 and uid. Registration with the event
 * buses and the download controller happens while the screen is created and is undone in
 * onSafeRelease, which also saves the unsent input as a draft.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.ChatDraft;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.message.ChatAttachmentUploadEvent;
import callara.client.android.library.events.message.ClearUserMessageEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.SaveMessageEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.events.person.UserInfoUpdateEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.pet.PetInfoUpdateEvent;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.message.adapter.MessagesListAdapter;
import callara.client.android.petstar.ui.message.bar.AudioRecordView;
import callara.client.android.petstar.ui.message.bar.MessageBar;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.BeepManagerUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Message handlers check mMessagesListAdapter for null because the views and adapter exist only
 * after initAll, which may wait for a user-info fetch.
 */
public class UserMessageActivity extends BaseChatActivity {

    /**
     * Request code for the forward-recipient picker; a RESULT_OK reply carrying it makes
     * onSafeActivityResult forward the message and open the recipient's chat.
     */
    public static final int REQUEST_CODE_CHOICE_FORWARD_USER = 39024;

    /**
     * Page size for history queries; offsets are computed as mPageNo * MESSAGE_LIST_SIZE, so page
     * 2 starts at offset 40.
     */
    private static final int MESSAGE_LIST_SIZE = 20;

    /**
     * Target user id; -1 when neither the intent nor the saved state supplied one.
     */
    private long mUid;
    /**
     * Sticker/face id to open in the face panel after resume; -1 means none and is forced to -1
     * when the activity is recreated from saved state.
     */
    private long mFaceId;
    /**
     * Current snapshot of the target user, replaced whenever a received message, user-info update
     * or fetch brings a newer bean.
     */
    private UserBean mTargetUser;
    /**
     * Full profile from getUserInfo, set only when the activity had to fetch it; the settings
     * button prefers it over launching by uid.
     */
    private UserInfoBean mUserInfoBean;

    private TitleBar mTitleBar;
    private RecyclerView mMessagesListView;
    private PullToZoomRecyclerViewEx mPullZoomView;
    private View mEmptyLayout;
    private MessageBar mMessageBar;
    private RelativeLayout mAttentionLayout;
    private TextView mTopAccentionTextView;
    private AudioRecordView mAudioRecordView;
    private FrescoImageView mBackgroundView;

    private BackgroundBean mChatBackgroundBean;

    private MessagesListAdapter mMessagesListAdapter;

    /**
     * Controller of the pending user-info request; cleared once the request finishes so the
     * progress dialog's dismiss listener can tell a user cancel from a normal close.
     */
    private Controller mLastController;

    /**
     * Created lazily on the first beep and released in onSafeRelease.
     */
    private BeepManagerUtils mBeepManagerUtils;

    /**
     * Set by account-info events and consumed on the next resume to refresh avatars in the list.
     */
    private boolean isNeedRefreshAvatar = false;
    /**
     * Starts false, so no older page is requested until the first load returns a full page of 20.
     */
    private boolean mHasMore = false;
    /**
     * Set in a load's onStart and cleared in onNext or onError; reLoadMessageData skips while it
     * is true.
     */
    private boolean mIsloading = false;
    /**
     * Number of full pages received so far; also the page index of the next query.
     */
    private int mPageNo = 0;

    /**
     * Each time scrolling settles, this tries to fetch the next older page; reLoadMessageData
     * itself decides whether a request is allowed.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reLoadMessageData(mPageNo * MESSAGE_LIST_SIZE, MESSAGE_LIST_SIZE);
            }
        }
    };

    /**
     * Opens a chat for a bean the user can chat with; if a chat screen for the same uid already
     * exists, that instance is passed to closeToTarget and no new screen is started.
     */
    public static void launch(Activity activity, UserBean userBean) {
        if (activity == null || userBean == null) {
            return;
        }
        // Beans that cannot be chatted with fall through to the uid-only launch, so the new screen
        // fetches the user itself through getUserInfo.
        if (userBean.isCanBeChat()) {
            List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
            if (targetActivities != null) {
                for (Activity targetActivity : targetActivities) {
                    UserMessageActivity userMessageActivity = (UserMessageActivity) targetActivity;
                    if (userMessageActivity.getUid() == userBean.uid) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            // Both the bean and its uid are passed so onSafeCreate has the uid even before reading
            // the bean.
            activity.startActivity(new Intent(activity,
                    UserMessageActivity.class).putExtra("user", userBean).putExtra("uid", userBean.uid));
        } else {
            launch(activity, userBean.uid);
        }
    }

    /**
     * Uid-only entry: a non-positive uid is ignored; existing, non-finishing chat screens with the
     * same uid are reused rather than duplicated.
     */
    public static void launch(Activity activity, long uid) {
        if (activity == null || uid <= 0) {
            return;
        }
        List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
        if (targetActivities != null) {
            for (Activity targetActivity : targetActivities) {
                if (!targetActivity.isFinishing()) {
                    UserMessageActivity userMessageActivity = (UserMessageActivity) targetActivity;
                    if (userMessageActivity.getUid() == uid) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
        }
        // No user extra is set, so onSafePostCreate will run getUserInfo before building the
        // views.
        activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("uid", uid));
    }

    /**
     * Like the uid launch, but also asks the chat to open the face panel on the given face id.
     */
    public static void launchToUseFace(Activity activity, long uid,  long faceId) {
        if (activity == null || uid <= 0) {
            return;
        }
        List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
        if (targetActivities != null) {
            for (Activity targetActivity : targetActivities) {
                if (!targetActivity.isFinishing()) {
                    UserMessageActivity userMessageActivity = (UserMessageActivity) targetActivity;
                    if (userMessageActivity.getUid() == uid) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        // A reused instance does not receive the faceId extra, so the face panel
                        // is opened on it directly.
                        userMessageActivity.showFaceLayout(faceId);
                        return;
                    }
                }
            }
        }
        activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("uid", uid).putExtra("faceId", faceId));
    }

    /**
     * Bean-based variant of the face launch, falling back to the uid version when the bean cannot
     * be chatted with.
     */
    public static void launchToUseFace(Activity activity, UserBean userBean, long faceId) {
        if (activity == null || userBean == null) {
            return;
        }
        if (userBean.isCanBeChat()) {
            List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
            if (targetActivities != null) {
                for (Activity targetActivity : targetActivities) {
                    UserMessageActivity userMessageActivity = (UserMessageActivity) targetActivity;
                    if (userMessageActivity.getUid() == userBean.uid) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        userMessageActivity.showFaceLayout(faceId);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("user",
                    userBean).putExtra("uid", userBean.uid).putExtra("faceId", faceId));
        } else {
            launchToUseFace(activity, userBean.uid, faceId);
        }
    }

    public long getUid() {
        return mUid;
    }

    /**
     * The uid as text serves as the activity key, so two chats with different users get different
     * keys.
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mUid);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mUid = savedInstanceState.getLong("uid", -1);
            mTargetUser = (UserBean) savedInstanceState.getSerializable("user");
            // Restored screens do not reopen the face panel, only fresh launches with a faceId
            // extra do.
            mFaceId = -1;
        } else {
            mUid = getIntent().getLongExtra("uid", -1);
            mTargetUser = (UserBean) getIntent().getSerializableExtra("user");
            mFaceId = getIntent().getLongExtra("faceId", -1);
        }

        // Example: a restore where nothing was saved gives uid -1 and a null user, so the screen
        // closes here.
        if (mTargetUser == null && mUid <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_private_message);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is written only when a user bean is known; otherwise a restore sees no uid and
        // finishes.
        if (mTargetUser != null) {
            outState.putSerializable("user", mTargetUser);
            outState.putLong("uid", mUid);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (mTargetUser == null) {
            getUserInfo();
        } else {
            initAll();
        }
        // The download listener is added here and removed both in onSafeRelease and onSafeDestroy.
        DownloadController.getInstance().addListener(mDownloadListener);

        // Only a statistic event is recorded for uid 10001; the chat otherwise behaves the same.
        if (getUid() == 10001) {
            UmengStatistics.addStatisticEvent(UmengStatistics.SYSTEM_USER_HELPER);
        }
    }

    /**
     * Fetches the target's profile behind a progress dialog; any earlier request is cancelled
     * first so only one is in flight.
     */
    private void getUserInfo() {
        cancelController(mLastController);
        registController(UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                // Dismissing the dialog while mLastController is still set means the request has
                // not finished, so it is cancelled and the screen closes.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mLastController != null) {
                            cancelController(mLastController);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onCacheComplete(Controller controller, UserInfoBean result) {
                // Cached and fresh results both overwrite the same fields, so whichever arrives
                // last is used by initAll.
                mUserInfoBean = result;
                mTargetUser = result.user;
            }

            @Override
            public void onNext(Controller controller, UserInfoBean result) {
                mUserInfoBean = result;
                mTargetUser = result.user;
            }

            @Override
            public void onComplete(Controller controller) {
                // Clearing the controller before dismissing keeps the dismiss listener from
                // closing the screen.
                mLastController = null;
                initAll();
                getDialogModule().dismissDialog();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failure still opens the chat if a chat-capable bean was already obtained, for
                // example from the cache.
                if (mTargetUser != null && mTargetUser.isCanBeChat()) {
                    mLastController = null;
                    initAll();
                    getDialogModule().dismissDialog();
                } else {
                    // mLastController stays set here, so when the dismiss listener runs it cancels
                    // the request and finishes the activity.
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getApplicationContext(), error.getDetail());
                }
            }
        }));
    }

    /**
     * initView must run first because the other init steps and the listeners below use the views
     * it looks up.
     */
    private void initAll() {
        initView();
        initTitleBar();
        initAttentionLayout();
        initMessageBar();

        // When the list area changes size, the list jumps to its last item; with 15 items that is
        // position 14, and an empty list is left alone.
        mPullZoomView.setOnSizeChangedListener(new PullToZoomRecyclerViewEx.OnSizeChangedListener() {
            @Override
            public void onSizeChange() {
                RecyclerView.Adapter adapter = mMessagesListView.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {
                    mMessagesListView.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        });

        mMessagesListView.addOnScrollListener(mOnScrollListener);
        // The touch listener only observes; it returns false so the list still scrolls normally.
        mMessagesListView.setOnTouchListener(new View.OnTouchListener() {

            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                } else  if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A press released within 300 ms counts as a tap and closes the input bar's
                    // panels; a press of 450 ms only triggers the page check.
                    if (System.currentTimeMillis() - downTime < 300) {
                        mMessageBar.hideAll();
                    }
                    // Every release or cancel also tries to load an older page, in addition to the
                    // scroll-idle check.
                    reLoadMessageData(mPageNo * MESSAGE_LIST_SIZE, MESSAGE_LIST_SIZE);
                }
                return false;
            }
        });
        // A single-column vertical staggered grid, used as a plain vertical list.
        mMessagesListView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mMessagesListAdapter = new MessagesListAdapter(this, mMessagesListView, mTargetUser);
        mMessagesListView.setAdapter(mMessagesListAdapter);

        // An empty header 5 pixels tall and an empty zoom view are supplied to the pull-to-zoom
        // container.
        View headerView = new View(getContext());
        mPullZoomView.setHeaderView(headerView);
        mPullZoomView.setHeaderViewSize(ScreenUtils.getScreenWidth(getContext()), 5);
        View zoomView = new View(getContext());
        mPullZoomView.setZoomView(zoomView);

        // Initial history load at page 0, using loadMessageData, which does not require the
        // load-more row to be bound.
        loadMessageData(mPageNo, MESSAGE_LIST_SIZE);
        loadChatBackground();

        // Buses are registered only after the adapter exists, so handlers run against a built
        // screen.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // The flag is reset before the refresh is scheduled, so one account change causes one
        // avatar refresh.
        if (isNeedRefreshAvatar && mMessagesListAdapter != null) {
            isNeedRefreshAvatar = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scheduled with a delay argument of 500 through the delayed runOnUiThread
                    // overload.
                    mMessagesListAdapter.notifyAvatarChanged();
                }
            }, 500);
        }

        // Every resume marks the whole conversation (target type 1, this uid) as read.
        MessagingController.getInstance().setReadedAllMessage(getLoginAccount(), 1, mUid, null);
    }

    public void showFaceLayout(long faceId) {
        mMessageBar.showFacePanel(faceId);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();

        // mFaceId is not reset here, so a launch-time face id reopens the face panel on each
        // post-resume.
        if (mFaceId != -1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The message bar exists only after initAll, which may still be waiting for
                    // the user fetch.
                    if (mMessageBar != null) {
                        showFaceLayout(mFaceId);
                    }
                }
            }, 100);
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // Voice playback stops when the screen leaves the foreground.
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.stopPlayVoice();
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        // Panels such as the face or add panel are closed when the screen is no longer visible.
        if (mMessageBar != null) {
            mMessageBar.hideAll();
        }
    }

    /**
     * Starting a recording stops any voice message that is playing.
     */
    @Override
    public void onTouchVoiceRecorder() {
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.stopPlayVoice();
        }
    }

    private void initMessageBar() {
        // For users flagged by isSpecialUserNotChat the input bar is hidden, but any saved draft
        // is still loaded into it.
        if (UserController.getInstance().isSpecialUserNotChat(mUid)) {
            mMessageBar.setVisibility(View.GONE);
        } else {
            mMessageBar.setVisibility(View.VISIBLE);
            mMessageBar.requestInputFocus();
            // The recording view is given a size of 160 dp, converted to pixels for the current
            // screen.
            mMessageBar.setAudioRecordView(mAudioRecordView, ScreenUtils.dp2px(getContext(), 160));
            mMessageBar.setMessageBarListener(this);
            mMessageBar.setAddPanelListener(this);
        }
        // A stored draft with empty content is ignored.
        ChatDraft draft = ChatPreferencesStore.getPrivateChatDraft(getLoginAccount(), mTargetUser);
        if (draft != null && !TextUtils.isEmpty(draft.content)) {
            mMessageBar.setInputDraft(draft.content);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(mTargetUser.getDisplayName());
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Uid 10005 gets no settings button; every other chat shows one.
        if (mUid != 10005) {
            mTitleBar.setRightView(R.drawable.selector_ic_person_info);
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mUserInfoBean != null) {
                        UserMessageSettingActivity.launch(getActivity(), mUserInfoBean);
                    } else {
                        UserMessageSettingActivity.launch(getActivity(), mTargetUser.uid);
                    }
                }
            });
        }
    }

    /**
     * Looks up the views that the later init steps depend on and binds the input bar to target
     * type 1 and this uid.
     */
    private void initView() {
        mEmptyLayout = findViewById(R.id.empty_layout);
        TextView mEmptyTextView = (TextView) findViewById(R.id.empty_text_view);
        Typeface typeFace = Helper.getCustomTypeface(getContext());
        mEmptyTextView.setTypeface(typeFace);
        mBackgroundView = (FrescoImageView) findViewById(R.id.background);
        mMessageBar = (MessageBar) findViewById(R.id.message_bar);
        mMessageBar.listenKeyBoard();
        mMessageBar.setTarget(1, mUid);
        mPullZoomView = (PullToZoomRecyclerViewEx) findViewById(R.id.swipe_target);
        mMessagesListView = mPullZoomView.getPullRootView();
        // The item animator is removed, so inserts and updates in the list happen without
        // animation.
        mMessagesListView.setItemAnimator(null);
        mAudioRecordView = (AudioRecordView) findViewById(R.id.audioRecordView);
    }

    private void initAttentionLayout() {
        mAttentionLayout = (RelativeLayout) findViewById(R.id.attention_layout);

        ImageView attentionCloseView = (ImageView) findViewById(R.id.close_icon);
        // Closing the follow prompt only hides it for this screen; nothing is stored.
        attentionCloseView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mAttentionLayout.setVisibility(View.GONE);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_MESSAGE, 2L);
            }
        });

        TextView attentionButton = (TextView) findViewById(R.id.attention_button);
        attentionButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // When interceptAvatar returns true, no follow request is sent.
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                // Only failure is handled in this listener: it shows the error detail and records
                // a statistic event.
                registController(UserController.getInstance().addFriend(getLoginAccount(), mTargetUser, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                        UmengStatistics.addStatisticEvent(UmengStatistics.USER_MESSAGE, 1L);
                    }
                }));
            }
        });

        mTopAccentionTextView = (TextView) findViewById(R.id.top_attention_text);
        refreshAttentionView();
    }

    /**
     * Three states: already followed or friends hides the prompt; a fan sees one prompt text;
     * anyone else sees the other text.
     */
    private void refreshAttentionView() {
        if (mTargetUser.isAttentionOrFriend()) {
            mAttentionLayout.setVisibility(View.GONE);
        } else {
            if (mTargetUser.isFans()) {
                mTopAccentionTextView.setText(PetStringUtil.getString(R.string.pet_text_339));
            } else {
                mTopAccentionTextView.setText(PetStringUtil.getString(R.string.pet_text_1060));
            }
            mAttentionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The placeholder shows only when the list is empty and no custom background is set; a custom
     * background hides it so the image stays visible.
     */
    public void showEmptyView() {
        if (mMessagesListAdapter != null) {
            if (mMessagesListAdapter.isEmpty() && (mChatBackgroundBean == null || mChatBackgroundBean.isDefault())) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                hideEmptyView();
            }
        }
    }

    public void  hideEmptyView() {
        mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * The input bar gets the back key first, for example to close an open panel; only when it
     * declines does the screen finish, and the key is always reported as handled.
     */
    private boolean onBackKeyDown() {
        if (!mMessageBar.onBackKeyDown()) {
            finish();
        }
        return true;
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        if (mMessagesListView != null) {
            mMessagesListView.removeOnScrollListener(mOnScrollListener);
        }
        DownloadController.getInstance().removeListener(mDownloadListener);
        // Unregistering is guarded so the draft below is still saved if it throws, such as when
        // initAll never ran.
        try {
            EventBusUtil.getInstance().getMessageEventBus().unregister(this);
            EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelController(mLastController);
        if (mBeepManagerUtils != null) {
            mBeepManagerUtils.release();
        }

        if (mMessageBar != null) {
            // A non-empty input is stored as a draft with the current time; an empty one removes
            // any stored draft for this user.
            String draft = mMessageBar.getInputDraft();
            if (!TextUtils.isEmpty(draft)) {
                ChatDraft chatDraft = new ChatDraft();
                chatDraft.content = draft;
                chatDraft.time = System.currentTimeMillis();
                ChatPreferencesStore.savePrivateChatDraft(getLoginAccount(), mTargetUser, chatDraft);
            } else {
                ChatPreferencesStore.clearPrivateChatDraft(getLoginAccount(), mTargetUser);
            }
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // A destroy without finish, such as a configuration change, must also drop the listener.
        DownloadController.getInstance().removeListener(mDownloadListener);
        // The bar and adapter release their own resources after the base destroy step.
        if (mMessageBar != null) {
            mMessageBar.release();
        }
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return onBackKeyDown();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceImage(photoUri);
        }
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceImages(photoUris);
        }
    }

    @Override
    public void onPickerVideo(String videoPath) {
        if (mMessageBar != null) {
            mMessageBar.onPickerVideo(videoPath);
        }
    }

    @Override
    protected void onChoiceLocation(Location location) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceLocation(location);
        }
    }

    @Override
    protected void onChoicePet(PetBean petBean) {
        if (mMessageBar != null) {
            mMessageBar.onChoicePet(petBean);
        }
    }

    /**
     * Chosen images, video, location and pet cards are sent straight to the target user; null or
     * empty inputs are ignored.
     */
    @Override
    public void onChoosePictures(Uri... uris) {
        if (uris != null) {
            MessagingController.getInstance().sendImagesMessageToUser(getLoginAccount(), mTargetUser, uris);
        }
    }

    @Override
    public void onChooseVideo(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            // The video path is turned into a file URI before sending.
            MessagingController.getInstance().sendVideoMessageToUser(getLoginAccount(),
                    mTargetUser, Uri.fromFile(new File(videoPath)), null);
        }
    }

    @Override
    protected void setSpeakerphoneOn(boolean isSpeakerphoneOn) {
        // Speaker mode is applied through the adapter, which plays the voice messages.
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.setSpeakerphoneOn(isSpeakerphoneOn);
        }
    }

    @Override
    public void onChooseLocation(Location location) {
        if (location != null) {
            MessagingController.getInstance().sendLocationMessageToUser(getLoginAccount(), mTargetUser, location);
        }
    }

    @Override
    public void onChoosePetCard(PetCard petCard) {
        if (petCard != null) {
            MessagingController.getInstance().sendPetCardMessageToUser(getLoginAccount(), mTargetUser, petCard);
        }
    }

    @Override
    public void onChooseGift() {
        // Opens the gift screen for this chat's uid.
        GiftSendActivity.launch((PetstarActivity) getActivity(), getUid());
    }

    @Override
    public void onInputMessage(CharSequence msg) {
        // Text is sent as-is; this callback does no empty check.
        MessagingController.getInstance().sendTextMessageToUser(getLoginAccount(), mTargetUser, msg.toString());
    }

    @Override
    public void onInputMapFace(MapFace mapFace) {
        MessagingController.getInstance().sendStickerFaceMessageToUser(getLoginAccount(), mTargetUser, mapFace);
    }

    @Override
    public void onInputVoice(Uri uri, long recordTime) {
        // A recording shorter than 1 in the bar's time unit is not sent and a toast is shown
        // instead; for example 0 shows the toast.
        if (recordTime >= 1) {
            MessagingController.getInstance().sendVoiceMessageToUser(getLoginAccount(), mTargetUser, uri, recordTime);

            UmengStatistics.addStatisticEvent(UmengStatistics.USER_MESSAGE, 3L);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_689));
                }
            });
        }
    }

    /**
     * Loads the next older page only when the adapter reports its load-more row bound, more pages
     * exist and no load is running.
     */
    private synchronized void reLoadMessageData(final int offset, final int limit) {
        if (mMessagesListAdapter.hasLoadMoreBind() && mHasMore && !mIsloading) {
            // The bound state is cleared first, so one showing of the load-more row triggers at
            // most one request.
            mMessagesListAdapter.clearLoadMoreBindState();
            MessagingController.getInstance().getMessagesForUser(getLoginAccount(), mTargetUser,
                    offset, limit, new Listener<List<MessageModel>>() {

                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    mIsloading = true;
                }

                @Override
                public void onNext(Controller controller, List<MessageModel> result) {
                    if (mMessagesListAdapter != null) {
                        // An empty first page shows the placeholder; other pages are prepended as
                        // older messages.
                        if (offset == 0 && (result == null || result.isEmpty())) {
                            showEmptyView();
                        } else {
                            hideEmptyView();
                            if (offset == 0) {
                                mMessagesListAdapter.addOldMessages(result);
                                setListviewAutoMoveToEnd();
                            } else {
                                mMessagesListAdapter.addOldMessages(result);
                            }
                            // Worked example: with mPageNo 1 the query uses offset 20; 20 results
                            // make mPageNo 2 and keep paging, while 7 results (fewer than 20) end
                            // paging and hide the load-more row.
                            if (limit > result.size()) {
                                mHasMore = false;
                                mMessagesListAdapter.hideLoadMore();
                            } else {
                                mMessagesListAdapter.showLoadMore();
                                mPageNo++;
                                mHasMore = true;
                            }
                        }
                        mIsloading = false;
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mIsloading = false;
                }
            });
        }
    }

    /**
     * Initial load; unlike reLoadMessageData it skips the bound, has-more and loading checks, and
     * is used for page 0 from initAll.
     */
    private synchronized void loadMessageData(final int offset, final int limit) {
        MessagingController.getInstance().getMessagesForUser(getLoginAccount(), mTargetUser,
                offset, limit, new Listener<List<MessageModel>>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mIsloading = true;
            }

            @Override
            public void onNext(Controller controller, List<MessageModel> result) {
                if (mMessagesListAdapter != null) {
                    if (offset == 0 && (result == null || result.isEmpty())) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                        // Only the first page scrolls to the end, so older pages loaded later do
                        // not jump the list.
                        if (offset == 0) {
                            mMessagesListAdapter.addOldMessages(result);
                            setListviewAutoMoveToEnd();
                        } else {
                            mMessagesListAdapter.addOldMessages(result);
                        }
                        // A full first page of 20 sets mHasMore and moves mPageNo to 1, which
                        // enables reLoadMessageData.
                        if (limit > result.size()) {
                            mHasMore = false;
                            mMessagesListAdapter.hideLoadMore();
                        } else {
                            mMessagesListAdapter.showLoadMore();
                            mPageNo++;
                            mHasMore = true;
                        }
                    }
                    mIsloading = false;
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mIsloading = false;
            }
        });
    }

    /**
     * Scrolls to the end after a delay argument of 200, giving the adapter time to apply added
     * items first.
     */
    public void setListviewAutoMoveToEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMessagesListAdapter != null) {
                    mMessagesListView.smoothScrollToPosition(mMessagesListAdapter.getItemCount());
                }
            }
        }, 200);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A forward result sends the chosen message to the picked user and then opens the chat
        // with that user.
        if (requestCode == REQUEST_CODE_CHOICE_FORWARD_USER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                UserBean targetBean = (UserBean) data.getSerializableExtra("user");
                // A missing message id arrives as -1 and is passed on unchanged.
                long messageModelId = data.getLongExtra("messageModelId", -1);
                if (targetBean != null) {
                    MessagingController.getInstance().forwardMessage(getLoginAccount(), targetBean, messageModelId);
                    UserMessageActivity.launch(getActivity(), targetBean);
                    UmengStatistics.addStatisticEvent(UmengStatistics.MESSAGE_FORWARD);
                }
            }
        } else if (resultCode == 2) {
            if (data != null) {
                UserBean targetBean = (UserBean) data.getSerializableExtra("user");
                long faceId = data.getLongExtra("faceId", 0);
                if (targetBean != null && faceId != 0) {
                    launchToUseFace(getActivity(), targetBean, faceId);
                }
            }
        }
    }

    /**
     * Each handler returns early once the activity is destroyed, since events can still arrive on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearUserMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // A target id of 0 never matches; otherwise only a clear for target type 1 and this uid
        // empties the list.
        if (event.targetId != 0 && event.targetType == 1 && event.targetId == mUid) {
            if (mMessagesListAdapter != null) {
                mMessagesListAdapter.deleteAllMessage();
                showEmptyView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaveMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // A newly saved message for this conversation is appended, the list scrolls to the end and
        // the placeholder is hidden.
        if (event.messageModel != null && event.messageModel.getTargetType() == 1 && event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter != null) {
                mMessagesListAdapter.addNewMessage(event.messageModel);
                setListviewAutoMoveToEnd();
                hideEmptyView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Updates replace the matching message in place, without scrolling.
        if (event.messageModel != null && event.messageModel.getTargetType() == 1 && event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter != null) {
                mMessagesListAdapter.updateMessage(event.messageModel);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Send progress replaces the message in place; status 6 shows a toast.
        if (event.messageModel != null && event.messageModel.getTargetType() == 1 && event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter != null) {
                mMessagesListAdapter.updateMessage(event.messageModel);

                if (event.messageModel.getStatus() == 6) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.message_say_hello_excess));
                }
                // For type 3 with status 1 a sound is played; the player is created on first use
                // and reused.
                if (event.messageModel.getType() == 3
                        && event.messageModel.getStatus() == 1) {
                    if (mBeepManagerUtils == null) {
                        mBeepManagerUtils = new BeepManagerUtils(getContext(), R.raw.after_upload_voice);
                    }
                    mBeepManagerUtils.playBeepSoundAndVibrate(0, -1);
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Incoming messages carry the sender's bean, which replaces mTargetUser so title and
        // follow prompt follow the latest profile.
        if (event.messageModel != null && event.messageModel.getTargetType() == 1 && event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter != null) {
                UserBean oldUser = mTargetUser;
                mTargetUser = event.messageModel.getUserBean();
                // The prompt is rebuilt only when the relation value changed, and the title only
                // when the display name differs.
                if (oldUser.relation != mTargetUser.relation) {
                    refreshAttentionView();
                }
                if(!oldUser.getDisplayName().equals(mTargetUser.getDisplayName())) {
                    mTitleBar.setTitleView(mTargetUser.getDisplayName());
                }
                mMessagesListAdapter.setUserBean(mTargetUser);
                mMessagesListAdapter.addNewMessage(event.messageModel);
                setListviewAutoMoveToEnd();
                hideEmptyView();
                // The message is marked read by id at once, since it is shown in the open chat.
                MessagingController.getInstance().setReadedWithId(getLoginAccount(), event.messageModel.getIdValue(), null);

                // The sound for type 3 plays only while the screen is visible to the user.
                if (event.messageModel.getType() == 3 && isVisibleToUser()) {
                    if (mBeepManagerUtils == null) {
                        mBeepManagerUtils = new BeepManagerUtils(getContext(), R.raw.after_upload_voice);
                    }
                    mBeepManagerUtils.playBeepSoundAndVibrate(0, -1);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessagesEvent event) {
        if (isDestroyedActivity()) {
            return;
        }

        // A batch may mix conversations; only entries for target type 1 and this uid are added, in
        // list order.
        if (event.messageModels != null && !event.messageModels.isEmpty()) {
            if (mMessagesListAdapter != null) {
                MessageModel lastMessageModel = null;
                int count = event.messageModels.size();
                for (int i = 0; i < count; i ++) {
                    MessageModel messageModel = event.messageModels.get(i);
                    if (messageModel.getTargetType() == 1 && messageModel.getTargetId() == mUid) {
                        lastMessageModel = messageModel;
                        mMessagesListAdapter.addNewMessage(messageModel);
                    }
                }
                setListviewAutoMoveToEnd();

                // The last matching message supplies the profile, and the whole conversation is
                // marked read; a batch with no match changes nothing, though the list is still
                // scrolled.
                if (lastMessageModel != null) {
                    UserBean oldUser = mTargetUser;
                    mTargetUser = lastMessageModel.getUserBean();
                    if (oldUser.relation != mTargetUser.relation) {
                        refreshAttentionView();
                    }
                    if(!oldUser.getDisplayName().equals(mTargetUser.getDisplayName())) {
                        mTitleBar.setTitleView(mTargetUser.getDisplayName());
                    }
                    mMessagesListAdapter.setUserBean(mTargetUser);
                    hideEmptyView();
                    MessagingController.getInstance().setReadedAllMessage(getLoginAccount(), 1, mUid, null);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeChatBackgroundEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // The background reloads for type 0 with id 0 or for type 1 with this uid; other targets
        // are ignored.
        if (event.targetType == 0 && event.targetId == 0) {
            loadChatBackground();
        } else if (event.targetType == 1 && event.targetId == mUid) {
            loadChatBackground();
        }
    }

    /**
     * Picks the stored background for this chat: default clears the image, a photo is shown from
     * its URI, and anything else is shown from a downloaded file.
     */
    private void loadChatBackground() {
        mChatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), 1, mUid);
        // A missing stored background, or uid 10005, always gets the default.
        if (mChatBackgroundBean == null || mUid == 10005) {
            mChatBackgroundBean = BackgroundBean.makeDefault();
        }
        if (mChatBackgroundBean.isDefault()) {
            mBackgroundView.setImageURI(Uri.EMPTY);
        } else if (mChatBackgroundBean.isPhoto()) {
            mBackgroundView.setImageURI(UriUtils.parseUri(mChatBackgroundBean.bigImage));
        } else {
            File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(),
                    mChatBackgroundBean.bigImage);
            // No file on disk means a fresh download; the listener shows it on completion.
            if(!FileUtils.checkFile(downloadFile)) {
                DownloadController.getInstance().download(mChatBackgroundBean.bigImage, downloadFile);
            } else {
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(mChatBackgroundBean.bigImage);
                // When a download of this URL is already running, nothing is done here and the
                // listener handles completion.
                if (task == null) {
                    int downloadId = FileDownloadUtils.generateId(mChatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                    long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                    // The file is used only when the recorded progress is complete, e.g. 2048 of
                    // 2048 bytes; 1024 of 2048, or a total of 0, restarts the download.
                    if (totalBytes > 0 && soFarBytes == totalBytes) {
                        mBackgroundView.setImageURI(downloadFile, ScreenUtils.getScreenWidth(getContext()),
                                ScreenUtils.getScreenHeight(getContext()), false, false);
                    } else {
                        DownloadController.getInstance().download(mChatBackgroundBean.bigImage, downloadFile);
                    }
                }
            }
        }
        // Runs after every background change because the placeholder depends on whether a custom
        // background is set.
        showEmptyView();
    }

    /**
     * Downloads from anywhere reach this listener; only one whose URL matches the currently stored
     * background for this chat updates the image.
     */
    private DownloadController.DownloadListener mDownloadListener = new DownloadController.BaseDownloadListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            BackgroundBean chatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), 1, mUid);
            if (chatBackgroundBean != null
                    && task.getUrl().equals(chatBackgroundBean.bigImage)) {
                mBackgroundView.setImageURI(new File(task.getPath()), ScreenUtils.getScreenWidth(getContext()),
                        ScreenUtils.getScreenHeight(getContext()), false, false);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Follow and unfollow events for this uid flip the local flag and rebuild the prompt; both
        // require the adapter to exist.
        if (mMessagesListAdapter != null && mUid == event.user.uid) {
            mTargetUser.setAttention(true);
            refreshAttentionView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter != null && mUid == event.user.uid) {
            mTargetUser.setAttention(false);
            refreshAttentionView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // A note change updates the local bean and the title, since the display name can depend on
        // the note.
        if (mMessagesListAdapter != null && mUid == event.user.uid) {
            mTargetUser.updateUserNote(event.user);
            mTitleBar.setTitleView(mTargetUser.getDisplayName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatAttachmentUploadEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Upload progress is routed to the adapter by message flag, only for target type 1 and
        // this uid.
        if (mMessagesListAdapter != null && event.targetType == 1 && mUid == event.targetId) {
            mMessagesListAdapter.setProgress(event.messageFlag, event.progress);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // A profile update replaces the bean for both the adapter and the title.
        if (mMessagesListAdapter != null && mUid == event.userBean.uid) {
            mTargetUser = event.userBean;
            mMessagesListAdapter.setUserBean(mTargetUser);
            mTitleBar.setTitleView(mTargetUser.getDisplayName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // The avatar refresh is only flagged here and done on the next resume.
        if (mMessagesListAdapter != null) {
            isNeedRefreshAvatar = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetInfoUpdateEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Pet changes are passed to the adapter for every chat, with no uid filter.
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.updatePetCardMessage(event.petBean);
        }
    }
}
