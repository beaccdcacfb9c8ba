/*
 * Shows one user's profile space as a three-column grid: a header with counts and a pull-zoom
 * cover, the user's pets, a tab row, and one of three paged lists (posts, photos, articles).
 * onSafeCheckData starts by fetching the user info. Its cached and network results redraw the page
 * through refreshSpaceLayout, and its completion requests the first page of whichever tab the
 * adapter is showing. Each tab has its own PageDataLoader and listener, and they all feed the one
 * shared adapter and RecyclerView, so each next-page request first checks that its tab is current.
 * Event bus events and activity results patch the cached UserInfoBean in place and redraw. The
 * cover arrives through a download listener that is registered after creation and removed on
 * release and destroy. The activity also serves as the photo source for a photo viewer.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.WalkPetDeleteEvent;
import callara.client.android.library.events.gift.GiftSendEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.gift.GiftReceiveActivity;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.decoration.RecordDateDecoration;
import callara.client.android.petstar.ui.person.decoration.UserPhotoGridDecoration;
import callara.client.android.petstar.ui.person.decoration.UserTabStickyDecoration;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.model.UserPetModel;
import callara.client.android.petstar.ui.person.model.UserPhotoModel;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.petstar.ui.person.model.UserSpaceHeaderModel;
import callara.client.android.petstar.ui.person.model.UserTabModel;
import callara.client.android.petstar.ui.person.other.OtherAttentionListActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.person.other.UserInfoSettingActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.WalkNearListActivity;
import callara.client.android.petstar.ui.walk.WalkTrackActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The header, pet, post, photo and tab models and the attention popup call back into this activity
 * through the interfaces it implements. Each instance is keyed by its uid through getActivityKey.
 */
public class UserSpaceActivity extends PetstarActivity implements UserSpaceHeaderModel.OnHeaderClickListener,
        UserPetModel.OnPetModelClickListener, UserPostModel.OnPostClickListener,
        AttentionPopupWindow.onAttentionClickListener, UserPhotoModel.OnPhotoClickListener,
        UserTabModel.OnUserTabClickListener, UserPhotoObserverAble {
    /**
     * Request code exposed to other screens. onSafeActivityResult below does not check the request
     * code, so any RESULT_OK carrying a "user" extra is applied.
     */
    public static final int REQUEST_SET_USER_INFO = 409;

    /**
     * Marker stored in mLastCoverUri while the bundled default cover is showing, so cover
     * refreshes can tell it apart from a downloaded cover uri.
     */
    private static final String COVER_DEFAULT = "user_cover_default";

    /**
     * Same as the three-argument launch with no user bean.
     */
    public static void launch(Activity activity, long uid) {
        launch(activity, uid, null);
    }

    /**
     * Does nothing for a null activity. Otherwise it avoids stacking duplicate spaces: if a
     * UserSpaceActivity whose key equals this uid is already open, closeToTarget is used on it
     * instead of starting a new one. Example: uid 15 goes to SpecialSpaceActivity, while uid 30001
     * with an open space for 30001 reuses that space. The user bean is forwarded only on the
     * special path.
     */
    public static void launch(Activity activity, long uid, UserBean user) {
        if (activity != null) {
            // Reserved low uids open the special space page instead
            if (uid >= 1L && uid <= 20000L) {
                SpecialSpaceActivity.launch(activity, uid, user);
            } else {
                // The cast inside the loop assumes that every activity returned for this class is
                // a UserSpaceActivity. The match is on the string form of the uid, because
                // getActivityKey returns String.valueOf(mUserId).
                List<Activity> spaces = ActivitiesHelper.getInstance().getTargetActivity(UserSpaceActivity.class);
                boolean needLaunch = true;
                if (spaces != null) {
                    Iterator<Activity> iterator = spaces.iterator();
                    while (iterator.hasNext()) {
                        Activity space = iterator.next();
                        if (String.valueOf(uid).equals(((UserSpaceActivity) space).getActivityKey())) {
                            needLaunch = false;
                            // Only the first matching space is handled, and startActivity is then
                            // skipped.
                            ActivitiesHelper.getInstance().closeToTarget(space);
                            break;
                        }
                    }
                }
                if (needLaunch) {
                    // Only the uid travels in the intent, so a new space always fetches the user
                    // info itself.
                    activity.startActivity(new Intent(activity, UserSpaceActivity.class).putExtra("uid", uid));
                }
            }
        }
    }

    /**
     * Each of these four fields holds the latest request of one stream (posts, articles, photos,
     * user info). A new request of the same kind cancels it first, so at most one request per
     * stream stays registered.
     */
    private Controller mLastController;
    private Controller mLastArticleController;
    private Controller mLastPhotoController;
    private Controller mLastDetailController;
    private TitleBar mTitleBar;
    private UserSpaceAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Read from the "uid" extra. It is -1 when the extra is missing, and then onSafeCreate
     * finishes the activity before building any views.
     */
    private long mUserId;
    /**
     * Computed once in onSafeCreate by comparing the uid with the logged-in account. It hides the
     * bottom bar, and it picks the title bar's right action, cover clicks and account event
     * handling.
     */
    private boolean isMe;
    /**
     * Null until the first cached or network user info arrives, unless restored from saved state.
     * Most click handlers and event handlers check it first, and the event handlers change it in
     * place.
     */
    private UserInfoBean mUserInfoBean;

    /**
     * Per-tab "more pages" flags, kept so that switching back to an already loaded tab can restore
     * the has-more or end footer without fetching again.
     */
    private boolean mHasMoreArticle;
    private boolean mHasMorePhoto;
    private boolean mHasMorePoster;
    private PageDataLoader<GetMyPostsBean> mPostersPageDataLoader;
    private PageDataLoader<GetMyPostsBean> mPhotoPageDataLoader;
    private PageDataLoader<GetMomentsPostListBean> mArticlePageDataLoader;

    /**
     * Decoded from assets in onSafePostCreate. It stays null if opening the asset fails, and
     * setDefaultCover then passes null to the decoration.
     */
    private Bitmap mDefaultCover;
    /**
     * Created once, when the header model is first added. The cover setters skip their work while
     * it is still null.
     */
    private YCPullZoomDecoration mZoomDecoration;

    private AttentionPopupWindow mAttentionPopupWindow;
    private LinearLayout mBottomLayout;
    /**
     * Photo viewer registered through registerObserver. It is told whenever a new photo page is
     * appended, and it is dropped on unRegister and on release.
     */
    private UserPhotoObserver mObserver;
    /**
     * Uri of the cover last handed to the decoration. It lets repeated refreshes skip decoding the
     * same bitmap again.
     */
    private String mLastCoverUri;

    /**
     * Footer models passed into the adapter. The loading model's click handlers retry the current
     * tab or open the share publisher.
     */
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;
    /**
     * Created only when the tab row is first added, so onSafeDestroy may find it null.
     */
    private UserTabStickyDecoration userTabStickyDecoration;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Bean saved by onSaveInstanceState under "data". With it restored, onSafeCheckData
            // skips the user info request.
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
        }
        mUserId = getIntent().getLongExtra("uid", -1);
        isMe = mUserId == getLoginAccount().getUid();
        // For uids of 0 or below (including the -1 default) the adapter and loaders are never
        // created, which is why release and destroy null-check them.
        if (mUserId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_other_space);
            initLoadingModel();
            initView();
            mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
            // The adapter's span size lookup decides, item by item, how many of the three columns
            // each row takes.
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            mRecyclerView.setLayoutManager(layoutManager);
            mAdapter = new UserSpaceAdapter(mLoadingModel, mLoadMoreModel);
            mAdapter.setSpanCount(3);
            layoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(new UserPhotoGridDecoration(mRecyclerView));
            mRecyclerView.addItemDecoration(new RecordDateDecoration());
            // With no item animator, the frequent model replacements and notifications do not run
            // change animations.
            mRecyclerView.setItemAnimator(null);
            // Shared by all three loaders. When scrolling stops, the adapter is asked to update
            // the models that need playing or loading.
            final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        if(mAdapter != null){
                            mAdapter.notifyAllNeedPlayLoadModes();
                        }
                    }
                }
            };
            // All three loaders are built with the same arguments. The last argument is 5 if Wi-Fi
            // is connected at creation and 2 otherwise, and it is not re-evaluated later.
            mPostersPageDataLoader = new PageDataLoader<GetMyPostsBean>(mRecyclerView, listener, false, 20,
                    NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

                @Override
                protected void onLoadFirstPageData(Listener<GetMyPostsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    // Cancels the previous posts request before registering a new one, so only the
                    // newest posts request stays registered.
                    cancelController(mLastController);
                    registController(mLastController = UserController.getInstance().getMyPosts(getLoginAccount(), needCache, mUserId, pageNextNo, pageSize, listener));
                }

                @Override
                protected void onLoadNextPageData(Listener<GetMyPostsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    // All loaders watch the same RecyclerView, so a next-page request for posts is
                    // sent only while the posts tab is showing. Next pages never use the cache.
                    if (mAdapter.isPostType()) {
                        cancelController(mLastController);
                        registController(mLastController = UserController.getInstance().getMyPosts(getLoginAccount(), false, mUserId, pageNextNo, pageSize, listener));
                    }
                }
            };
            // Results for this loader are delivered to mUserPostsListener, which decides whether
            // paging continues.
            mPostersPageDataLoader.setDelegateLoadListener(mUserPostsListener);

            mPhotoPageDataLoader = new PageDataLoader<GetMyPostsBean>(mRecyclerView, listener, false, 20,
                    NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

                @Override
                protected void onLoadFirstPageData(Listener<GetMyPostsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastPhotoController);
                    registController(mLastPhotoController = UserController.getInstance().getMyPhotos(getLoginAccount(), needCache, mUserId, pageNextNo, pageSize, listener));
                }

                @Override
                protected void onLoadNextPageData(Listener<GetMyPostsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    // Same guard as for posts: photo pages load only while the photo tab is
                    // current.
                    if (mAdapter.isPhotoType()) {
                        cancelController(mLastPhotoController);
                        registController(mLastPhotoController = UserController.getInstance().getMyPhotos(getLoginAccount(), false, mUserId, pageNextNo, pageSize, listener));
                    }
                }
            };
            mPhotoPageDataLoader.setDelegateLoadListener(mUserPhotoListener);


            mArticlePageDataLoader = new PageDataLoader<GetMomentsPostListBean>(mRecyclerView, listener, false,
                    20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

                @Override
                protected void onLoadFirstPageData(Listener<GetMomentsPostListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastArticleController);
                    registController(mLastArticleController = UserController.getInstance().postArticles(getLoginAccount(), needCache, mUserId, pageNextNo, pageSize, listener));
                }

                @Override
                protected void onLoadNextPageData(Listener<GetMomentsPostListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    // Article pages load only while the article tab is current.
                    if (mAdapter.isArticleType()) {
                        cancelController(mLastArticleController);
                        registController(mLastArticleController = UserController.getInstance().postArticles(getLoginAccount(), false, mUserId, pageNextNo, pageSize, listener));
                    }
                }
            };
            mArticlePageDataLoader.setDelegateLoadListener(mUserArticleListener);
        }
    }
    /**
     * The failure row retries the current tab's first page with the cache allowed. The empty row
     * always opens the share publisher, whichever tab is showing.
     */
    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                if (mAdapter.isPostType()) {
                    mPostersPageDataLoader.loadFirstPageData(true);
                } else if (mAdapter.isPhotoType()) {
                    mPhotoPageDataLoader.loadFirstPageData(true);
                } else if (mAdapter.isArticleType()) {
                    mArticlePageDataLoader.loadFirstPageData(true);
                }
            }

            @Override
            public void onClickLoadEmptyItem() {
                SharePublishActivity.launch(UserSpaceActivity.this.getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }
    /**
     * Compared by launch against String.valueOf(uid) to find an already open space for the same
     * user.
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mUserId);
    }

    /**
     * Sets up the title bar and the three bottom bar actions. These listeners read mUserInfoBean
     * when clicked, so they cope with the info not being loaded yet.
     */
    private void initView() {
        initTitleBar();
        // A back arrow until the header's pull-zoom replaces it; a failed load keeps it.
        mTitleBar.setLeftView(ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear));
        mAttentionPopupWindow = new AttentionPopupWindow(getActivity());
        mAttentionPopupWindow.setOnAttentionClickListener(this);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        final View attentionLayout = mBottomLayout.findViewById(R.id.attention_layout);
        final View sendMsgTextViewLayout = mBottomLayout.findViewById(R.id.send_msg_layout);
        final View sendGiftTextViewLayout = mBottomLayout.findViewById(R.id.send_gift_layout);
        sendMsgTextViewLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Visitors are intercepted before any bottom bar action runs.
                if (!InterceptUtils.interceptVistor()) {
                    // The message screen needs the user bean, so a click before the info has
                    // loaded only shows a toast.
                    if (mUserInfoBean == null) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                    } else {
                        UserMessageActivity.launch(UserSpaceActivity.this.getActivity(), mUserInfoBean.user);
                        UmengStatistics.addStatisticEvent(13171);
                    }
                }
            }
        });
        sendGiftTextViewLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!InterceptUtils.interceptVistor()) {
                    // The gift screen needs only the uid, so it works before the info loads.
                    GiftSendActivity.launch((PetstarActivity) getActivity(), mUserId);
                }
            }
        });
        attentionLayout.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Three-way choice. A special attention is removed with delFriend directly. A
                // normal follow or a friend opens the popup, which offers special attention or
                // cancelling. Otherwise addFriend is sent, and errors are shown as a toast.
                // Nothing here changes the bar text; that happens when refreshSpaceLayout runs
                // from the attention events below.
                if (mUserInfoBean != null) {
                    if (mUserInfoBean.user.isSpecialAttention()) {
                        registController(UserController.getInstance().delFriend(getLoginAccount(), mUserInfoBean.user, null));
                        UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_ATTENTION, 3);
                    } else if (mUserInfoBean.user.isAttentionOrFriend()) {
                        mAttentionPopupWindow.show(mBottomLayout, true);
                    } else {
                        registController(UserController.getInstance().addFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException e) {
                                ToastUtils.show(getActivity(), e.getDetail());
                            }
                        }));
                        UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_ATTENTION, 1);
                    }
                }
            }
        });
    }

    /**
     * The bottom bar is hidden on your own space and shown on everyone else's.
     */
    private void showBottomLayout() {
        final boolean isMaster = isMe;
        mBottomLayout.setVisibility(isMaster ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        try {
            // Only the default cover bitmap is decoded here. An IOException is printed and
            // mDefaultCover is left null.
            mDefaultCover = BitmapFactory.decodeStream(getAssets().open("user_cover_default.webp"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        DownloadController.getInstance().addListener(mDownloadListener);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        if (mUserInfoBean == null || mAdapter.isEmpty()) {
            if (mUserInfoBean == null) {
                loadUserInfo();
            }
            if (mUserInfoBean != null) {
                if (!mAdapter.hasItemModel()) {
                    if (mAdapter.isPostType()) {
                        mPostersPageDataLoader.loadFirstPageData(true);
                    } else if (mAdapter.isPhotoType()) {
                        mPhotoPageDataLoader.loadFirstPageData(true);
                    } else if (mAdapter.isArticleType()) {
                        mArticlePageDataLoader.loadFirstPageData(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if(mPostersPageDataLoader != null){
            mPostersPageDataLoader.release();
        }
        if(mPhotoPageDataLoader != null){
            mPhotoPageDataLoader.release();
        }
        if(mArticlePageDataLoader != null){
            mArticlePageDataLoader.release();
        }
        if(mLastDetailController != null){
            mLastDetailController.cancelController();
        }
        if(mLastPhotoController != null){
            mLastPhotoController.cancelController();
        }
        mObserver = null;
        DownloadController.getInstance().removeListener(mDownloadListener);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // A destroy without finish, such as a configuration change, must also drop the listener.
        DownloadController.getInstance().removeListener(mDownloadListener);

        // The sticky tab decoration and the zoom decoration were added at runtime, so they are
        // removed or released here along with the adapter.
        if (userTabStickyDecoration != null && mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(userTabStickyDecoration);
        }
        if (mZoomDecoration != null) {
            mZoomDecoration.release();
        }

        // mAdapter is null-checked here, like the release steps above.
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    /**
     * Called from initView and again from every refreshSpaceLayout. Its listeners are reassigned
     * each time, and the title text is set once a bean exists.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) this.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.user_info));
        if (mUserInfoBean != null) {
            mTitleBar.setTitleView(mUserInfoBean.user.getDisplayName());
        }
        mTitleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Your own space opens the account editor. Another user's space opens the info
                // settings screen, which needs the bean, so while loading it shows a wait toast.
                if (isMe) {
                    AccountInfoActivity.launch(getActivity());
                } else {
                    if (mUserInfoBean != null) {
                        UserInfoSettingActivity.launch(getActivity(), mUserId, mUserInfoBean);
                    } else {
                        ToastUtils.show(getContext(), R.string.dialog_waitting);
                    }
                }
                UmengStatistics.addStatisticEvent(37014005);
            }
        });
        // Returning true consumes touches that no child of the title bar handles, so they stop at
        // the bar.
        mTitleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Returns true only when every header field shown matches. City, auth text and signature are
     * compared null-safely. Any exception, such as a null bean, a null display name or a null
     * icon, is swallowed and yields false, which counts as changed and forces a header update.
     * Example: fansNum 10 before and 11 after gives false.
     */
    private boolean userInfoNeverChange(UserInfoBean oldInfo, UserInfoBean newInfo) {
        try {
            return (oldInfo.likeNum == newInfo.likeNum) &&
                    (oldInfo.charmValue == newInfo.charmValue) &&
                    (oldInfo.fansNum == newInfo.fansNum) &&
                    (oldInfo.attNum == newInfo.attNum) &&
                    (oldInfo.user.getDisplayName().equals(newInfo.user.getDisplayName())) &&
                    (oldInfo.user.level == newInfo.user.level) &&
                    (oldInfo.user.icon.equals(newInfo.user.icon)) &&
                    ((oldInfo.user.cityName == null && newInfo.user.cityName == null)
                            || ((oldInfo.user.cityName != null) && (oldInfo.user.cityName.equals(newInfo.user.cityName))))
                    &&
                    ((oldInfo.user.authExplain == null && newInfo.user.authExplain == null)
                            || ((oldInfo.user.authExplain != null) && (oldInfo.user.authExplain.equals(newInfo.user.authExplain))))
                    &&
                    (oldInfo.user.vip == newInfo.user.vip) &&
                    ((oldInfo.user.signText == null && newInfo.user.signText == null)
                            || ((oldInfo.user.signText != null) && (oldInfo.user.signText.equals(newInfo.user.signText))));
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Runs once, when the header is first added. The decoration is bound to the header view and
     * acts both as an item decoration and as a touch listener. The title bar's background, back
     * icon, right button background and title, plus the shadow view, are registered to fade as the
     * header zooms and scrolls.
     */
    private void initPullZoom() {
        mZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.user_head_layout);
        mZoomDecoration.setBottomMargin(ScreenUtils.dp2px(getContext(), 39.0F));
        mRecyclerView.addItemDecoration(mZoomDecoration);
        mRecyclerView.addOnItemTouchListener(mZoomDecoration);
        mZoomDecoration.addViewBackgroundColorForGradient(mTitleBar, ContextCompat.getColor(getContext(), R.color.vi));
        Drawable left = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
        Drawable leftCliear = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
        // The back icon becomes a two-layer drawable. The decoration fades between the two layers,
        // so the back arrow set in initView is replaced here.
        LayerDrawable leftLayerDrawable = new LayerDrawable(new Drawable[]{left, leftCliear});
        mTitleBar.setLeftView(leftLayerDrawable);
        mZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(), left, leftCliear);
        Drawable rightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.corners_1a000000_26dp_bg);
        mTitleBar.setRightViewBackground(rightDrawable);
        mZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightView(), rightDrawable, null);
        mZoomDecoration.addViewForGradient(mTitleBar.getTitleView());
        mZoomDecoration.addViewForGradient(findViewById(R.id.shadow), false);
    }

    /**
     * Adds or updates the header, then the pets and the tab row. It is called on every
     * refreshSpaceLayout, so each step must tolerate repeated calls.
     */
    private void initHeadModels(UserInfoBean userInfoBean) {
        // True only when the header was newly added, so the pull-zoom decoration is created a
        // single time.
        boolean addHeadModel = mAdapter.addHeadModelsWith(userInfoBean, this, null);
        if (addHeadModel) {
            initPullZoom();
        } else {
            // Later refreshes rebuild the header only if a displayed field changed, or if the
            // header's own bean was changed in place (a follow counted here). The decorations are
            // then invalidated, because their drawing depends on header layout.
            if (userInfoBean == mAdapter.getUserInfoBean() || !userInfoNeverChange(userInfoBean, mAdapter.getUserInfoBean())) {
                mAdapter.updateHeadModelWith(userInfoBean);
                mRecyclerView.invalidateItemDecorations();
            }
        }
        // Pet models are re-added from the current bean on each refresh.
        mAdapter.addPetModelWith(userInfoBean, this);
        // The tab row is added at most once. The sticky decoration is created only when it was
        // actually added, so repeated refreshes do not stack decorations. The post tab is the
        // initial type, and the article flag decides whether the article tab appears.
        boolean tabAdded = mAdapter.addTabModel(UserTabModel.Type.POST, userInfoBean.user.hasArticlePermission(),this);
        if (tabAdded) {
            userTabStickyDecoration = new UserTabStickyDecoration(mRecyclerView, mAdapter.getTabModel());
            mRecyclerView.addItemDecoration(userTabStickyDecoration);
            mRecyclerView.addOnItemTouchListener(userTabStickyDecoration);
        }
    }

    /**
     * Cancels any earlier user info request. The cached result draws the page at once, and the
     * network result redraws it. A cache miss shows the loading row.
     */
    private void loadUserInfo() {
        cancelController(mLastDetailController);
        registController(mLastDetailController = UserController.getInstance().getUserInfo(getLoginAccount(), mUserId, new Listener<UserInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserInfoBean result) {
                mUserInfoBean = result;
                refreshSpaceLayout();
            }

            @Override
            public void onCacheFail(Controller controller) {
                mAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, UserInfoBean result) {
                mUserInfoBean = result;
                refreshSpaceLayout();
            }

            // After the info request completes, the first page of the current tab is fetched, with
            // the cache allowed.
            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                if (mAdapter.isPostType()) {
                    mPostersPageDataLoader.loadFirstPageData(true);
                } else if (mAdapter.isPhotoType()) {
                    mPhotoPageDataLoader.loadFirstPageData(true);
                } else if (mAdapter.isArticleType()) {
                    mArticlePageDataLoader.loadFirstPageData(true);
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // A failed network load still loads the list if a bean already exists, from the
                // cache or from before. Without one, only the error row is shown.
                if (mUserInfoBean != null) {
                    if (mAdapter.isPostType()) {
                        mPostersPageDataLoader.loadFirstPageData(true);
                    } else if (mAdapter.isPhotoType()) {
                        mPhotoPageDataLoader.loadFirstPageData(true);
                    } else if (mAdapter.isArticleType()) {
                        mArticlePageDataLoader.loadFirstPageData(true);
                    }
                } else {
                    mAdapter.showError(mRecyclerView, PetStringUtil.getString(R.string.load_fail));
                }
            }
        }));

    }

    /**
     * Shows the bundled cover through the zoom decoration. The marker is recorded only when the
     * decoration exists, so a call made before initPullZoom leaves mLastCoverUri null and a later
     * refresh tries again.
     */
    private void setDefaultCover() {
        if (mLastCoverUri == null || !mLastCoverUri.equals(String.valueOf(COVER_DEFAULT + ".webp"))) {
            if (mZoomDecoration != null) {
                mZoomDecoration.setImageBitmap(mDefaultCover);
                mLastCoverUri = String.valueOf(COVER_DEFAULT);
            }
        }
    }

    /**
     * Decodes the file only when the uri differs from the last cover. mLastCoverUri is set before
     * decoding, so the same uri is not decoded again even if decodeFile returned null.
     */
    private void setCover(String uri, String imagePath) {
        if (mLastCoverUri == null || !mLastCoverUri.equals(uri)) {
            if (mZoomDecoration != null) {
                mLastCoverUri = uri;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                mZoomDecoration.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * An empty cover shows the default. A missing file shows the default only if nothing has been
     * shown yet, then starts a download that the download listener completes. For an existing file
     * with no running task, FileDownloader's progress for the id built from url and path decides.
     * Example: soFar 5000 of total 5000 shows it, while a total of 0 downloads it again. If a task
     * is still running, nothing happens here.
     */
    private void refreshUserCover() {
        if (mUserInfoBean != null && !TextUtils.isEmpty(mUserInfoBean.cover)) {
            File destFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), mUserInfoBean.cover);
            if (!FileUtils.checkFile(destFile)) {
                if (mLastCoverUri == null) {
                    setDefaultCover();
                }
                DownloadController.getInstance().download(mUserInfoBean.cover, destFile);
            } else {
                BaseDownloadTask oldTask = DownloadController.getInstance().getRunningDownloadTask(mUserInfoBean.cover);
                if (oldTask == null) {
                    final int downloadId = FileDownloadUtils.generateId(mUserInfoBean.cover, destFile.getAbsolutePath());
                    long downloadSoFar = FileDownloader.getImpl().getSoFar(downloadId);
                    long downloadTotal = FileDownloader.getImpl().getTotal(downloadId);
                    if (downloadTotal > 0 && downloadSoFar == downloadTotal) {
                        setCover(mUserInfoBean.cover, destFile.getPath());
                    } else {
                        DownloadController.getInstance().download(mUserInfoBean.cover, destFile);
                    }
                }
            }
        } else {
            setDefaultCover();
        }
    }

    /**
     * The order matters. initHeadModels creates the zoom decoration on its first call, and
     * refreshUserCover needs that decoration, because both cover setters skip while it is null.
     */
    private void refreshSpaceLayout() {
        initHeadModels(mUserInfoBean);
        initTitleBar();
        refreshUserCover();
        showBottomLayout();
        if (mUserInfoBean != null) {
            TextView attentionTextView = (TextView) mBottomLayout.findViewById(R.id.attention_view);
            final boolean isMaster = isMe;
            if (!isMaster) {
                UserBean userBean = mUserInfoBean.user;
                // Friend status is checked before special attention, so a friend always shows the
                // connected label. Special attention shows text with no icon, a normal follow
                // shows the followed icon, and anyone else shows the follow icon.
                if (userBean.isFriend()) {
                    attentionTextView.setText(R.string.pet_text_301);
                    ViewUtils.setLeftDrawable(attentionTextView, getResources().getDrawable(R.drawable.icon_connected));
                } else {
                    if (userBean.isSpecialAttention()) {
                        ViewUtils.setLeftDrawable(attentionTextView, null);
                        attentionTextView.setText(R.string.special_care);
                    } else if (userBean.isAttention()) {
                        ViewUtils.setLeftDrawable(attentionTextView, getResources().getDrawable(R.drawable.icon_followed));
                        attentionTextView.setText(R.string.pet_text_346);
                    } else {
                        ViewUtils.setLeftDrawable(attentionTextView, getResources().getDrawable(R.drawable.icon_follow));
                        attentionTextView.setText(R.string.pet_text_300);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds only the pet models from the current bean.
     */
    private void refreshAccountPets() {
        if (mUserInfoBean != null) {
            mAdapter.addPetModelWith(mUserInfoBean, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CoverUpdateEvent event) {
        if (mUserInfoBean != null && isMe) {
            mUserInfoBean.cover = event.cover;
            refreshSpaceLayout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftSendEvent event) {
        if (mUserInfoBean == null) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mUserInfoBean != null) {
            if (ActivitiesHelper.getInstance().getTopActivity() == getActivity()) {
                mAttentionPopupWindow.show(mBottomLayout, false);
            }

            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.user.setAttention(true);
                mUserInfoBean.fansNum = mUserInfoBean.fansNum + 1;
                refreshSpaceLayout();
            }
        }
    }

    /**
     * Each delete event below, and SharePublishEvent, reloads the first posts page without the
     * cache, whichever tab is showing. The photo and article lists are not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MateDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        mPostersPageDataLoader.loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mUserInfoBean != null) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.user.setAttention(false);
                mUserInfoBean.fansNum = Math.max(0, mUserInfoBean.fansNum - 1);
                refreshSpaceLayout();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        if (mUserInfoBean != null) {
            if (mUserInfoBean.user != null && mUserInfoBean.user.uid == getLoginAccount().getUid()) {
                mUserInfoBean = getLoginAccount().makeUserInfoBean();
                refreshSpaceLayout();
                refreshAccountPets();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        if (mUserInfoBean != null) {
            if (mUserInfoBean.user != null && mUserInfoBean.user.uid == getLoginAccount().getUid()) {
                mUserInfoBean = getLoginAccount().makeUserInfoBean();
                refreshAccountPets();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (mUserInfoBean != null) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                if (!mUserInfoBean.user.isAttention()) {
                    mUserInfoBean.fansNum = mUserInfoBean.fansNum + 1;
                }
                mUserInfoBean.user.setSpecialAttention(true);
                mUserInfoBean.user.setAttention(true);
                mUserInfoBean.isBlack = 0;
                refreshSpaceLayout();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (mUserInfoBean != null) {
            if (mUserInfoBean.user.uid == event.user.uid) {
                mUserInfoBean.user.setSpecialAttention(false);
            }
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            UserInfoBean userInfoBean = (UserInfoBean) data.getSerializableExtra("user");
            if (userInfoBean != null && mUserInfoBean != null) {
                mUserInfoBean.isBlack = userInfoBean.isBlack;
                mUserInfoBean.user.updateUserNote(userInfoBean.user);
                refreshSpaceLayout();
            }
        }
    }

    /**
     * Matches finished downloads by url against the current cover, so downloads for other urls are
     * ignored. The file is shown from the task's path.
     */
    private DownloadController.DownloadListener mDownloadListener = new DownloadController.BaseDownloadListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            if (mUserInfoBean != null) {
                if (task.getUrl().equals(mUserInfoBean.cover)) {
                    setCover(mUserInfoBean.cover, task.getPath());
                }
            }
        }
    };

    /**
     * One extra button opens the background chooser with the current cover, and dismissal is
     * ignored. It is reached from onClickCover only on your own space.
     */
    public void showUserInfoBackgroundActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_340))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        ChoiceUserInfoBackgroundActivity.launchForResult(UserSpaceActivity.this, mUserInfoBean.cover);
                        UmengStatistics.addStatisticEvent(UmengStatistics.MY_SPACE_CHOICE_USER_BACKGROUND);
                    }
                }).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mUserInfoBean != null) {
            outState.putSerializable("data", mUserInfoBean);
        }
        outState.putLong("userId", mUserId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Posts listener. A cached non-empty page is added as a first page. An empty cache, or none,
     * shows the loading row until the network answers.
     */
    private Listener<GetMyPostsBean> mUserPostsListener = new Listener<GetMyPostsBean>() {
        @Override
        public void onStart(Controller controller) {
        }

        @Override
        public void onCacheComplete(Controller controller, GetMyPostsBean result) {
            if(result != null && result.postList != null && result.postList.size() > 0){
                mAdapter.addUserPosterModel(result,true, UserSpaceActivity.this);
            }else{
                mAdapter.setupLoading(mRecyclerView);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            mAdapter.setupLoading(mRecyclerView);
        }

        @Override
        public void onNext(Controller controller, GetMyPostsBean result) {
            if(result != null){
                if(result.postList != null && result.postList.size() > 0){
                    // Passes whether this response is the first page, so the adapter can tell a
                    // fresh list from an appended page.
                    mAdapter.addUserPosterModel(result, mPostersPageDataLoader.isLoadFirstData(), UserSpaceActivity.this);
                }
                // More pages exist while the page is non-empty and fewer posters are held than
                // result.count. Example: count 45 gives 20 (more), 40 (more), then 45 (end).
                if (result.postList != null && !result.postList.isEmpty() && mAdapter.getPosterBeanListCount() < result.count) {
                    mAdapter.setupLoadHasMore();
                    mPostersPageDataLoader.setLoadMoreEnabled(true);
                    mHasMorePoster = true;
                    // On the first page, if the adapter holds fewer item models than one page, the
                    // next page is requested at once instead of waiting for a scroll.
                    if(mPostersPageDataLoader.isLoadFirstData() && mAdapter.getItemModelsCount() < mPostersPageDataLoader.getPageSize()){
                        mPostersPageDataLoader.loadNextPageData();
                    }
                } else {
                    mPostersPageDataLoader.setLoadMoreEnabled(false);
                    // With no more pages, items already shown get the end footer, and an empty
                    // list gets the empty-state view.
                    if (mAdapter.hasItemModel()) {
                        mAdapter.setupLoadEnd();
                        mHasMorePoster = false;
                    } else {
                        mAdapter.showNoPosterData(mRecyclerView);
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            if(mPostersPageDataLoader.isLoadFirstData()){
                mAdapter.notifyAllNeedPlayLoadModes();
            }

        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // With no models at all, only a toast is shown. Otherwise an error row appears under
            // the existing content.
            if (!mAdapter.hasModels()) {
                ToastUtils.show(getContext(), e.getDetail());
            } else {
                mAdapter.showError(mRecyclerView, getString(R.string.load_failed_try_again));
            }
        }
    };

    /**
     * Article listener. Same flow as the posts listener, but counting article beans against
     * result.count and using the article loader.
     */
    private Listener<GetMomentsPostListBean> mUserArticleListener = new Listener<GetMomentsPostListBean>() {
        @Override
        public void onStart(Controller controller) {
        }

        @Override
        public void onCacheComplete(Controller controller, GetMomentsPostListBean result) {
            if(result != null && result.posts != null && result.posts.size() > 0){
                mAdapter.addArticleModel(result, true, UserSpaceActivity.this);
            }else{
                mAdapter.setupLoading(mRecyclerView);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            mAdapter.setupLoading(mRecyclerView);
        }

        @Override
        public void onNext(Controller controller, GetMomentsPostListBean result) {
            if (result != null) {
                if (result.posts != null && result.posts.size() > 0) {
                    mAdapter.addArticleModel(result,mArticlePageDataLoader.isLoadFirstData(), UserSpaceActivity.this);
                }
                if (result.posts != null && !result.posts.isEmpty() && mAdapter.getArticleBeanListCount() < result.count) {
                    mAdapter.setupLoadHasMore();
                    mArticlePageDataLoader.setLoadMoreEnabled(true);
                    mHasMoreArticle = true;
                    if(mArticlePageDataLoader.isLoadFirstData() && mAdapter.getItemModelsCount() < mArticlePageDataLoader.getPageSize()){
                        mArticlePageDataLoader.loadNextPageData();
                    }
                } else {
                    mArticlePageDataLoader.setLoadMoreEnabled(false);
                    if (mAdapter.hasItemModel()) {
                        mAdapter.setupLoadEnd();
                        mHasMoreArticle = false;
                    } else {
                        mAdapter.showNoPosterData(mRecyclerView);
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            if(mPostersPageDataLoader.isLoadFirstData()){
                mAdapter.notifyAllNeedPlayLoadModes();
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            if (!mAdapter.hasModels()) {
                ToastUtils.show(getContext(), e.getDetail());
            } else {
                mAdapter.showError(mRecyclerView, getString(R.string.load_failed_try_again));
            }
        }
    };

    /**
     * Photo listener. Same paging flow, counting photo beans. It also tells the photo viewer, when
     * one is registered, that pages grew.
     */
    private Listener<GetMyPostsBean> mUserPhotoListener = new Listener<GetMyPostsBean>() {
        @Override
        public void onStart(Controller controller) {
        }

        @Override
        public void onCacheComplete(Controller controller, GetMyPostsBean result) {
            if(result != null && result.postList != null && result.postList.size() > 0){
                mAdapter.addUserPhoto(result, true, UserSpaceActivity.this);
            }else{
                mAdapter.setupLoading(mRecyclerView);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            mAdapter.setupLoading(mRecyclerView);
        }

        @Override
        public void onNext(Controller controller, GetMyPostsBean result) {
            if (result != null) {
                if (result.postList != null && result.postList.size() > 0) {
                    mAdapter.addUserPhoto(result, mPhotoPageDataLoader.isLoadFirstData(), UserSpaceActivity.this);
                    // Without this notice an open photo viewer would keep its old photo count.
                    if (mObserver != null) {
                        mObserver.notifyPageCountChange();
                    }
                }
                if (result.postList != null && !result.postList.isEmpty() && mAdapter.getPhotoBeanListCount() < result.count) {
                    mAdapter.setupLoadHasMore();
                    mPhotoPageDataLoader.setLoadMoreEnabled(true);
                    mHasMorePhoto = true;
                    if(mPhotoPageDataLoader.isLoadFirstData() && mAdapter.getItemModelsCount() < mPhotoPageDataLoader.getPageSize()){
                        mPhotoPageDataLoader.loadNextPageData();
                    }
                } else {
                    mPhotoPageDataLoader.setLoadMoreEnabled(false);
                    if (mAdapter.hasItemModel()) {
                        mAdapter.setupLoadEnd();
                        mHasMorePhoto = false;
                    } else {
                        // The empty state here is the photo variant, unlike the other two tabs.
                        mAdapter.showNoPhotoData(mRecyclerView);
                    }
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            if (!mAdapter.hasModels()) {
                ToastUtils.show(getContext(), e.getDetail());
            } else {
                mAdapter.showError(mRecyclerView, getString(R.string.load_failed_try_again));
            }
        }
    };

    @Override
    public void onClickPet(PetBean petBean) {
        PetSpaceActivity.launch(getActivity(), petBean.id, mUserId, mUserInfoBean.user);
        UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_CLIKC_PET);
    }

    @Override
    public void onClickAddPet() {
        AddPetActivity.launch(getActivity());
        UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_ADD_PET);
    }

    @Override
    public void onPostClick(PosterBean poster) {
        final long id = poster.getId();
        // Each poster type opens its own detail screen. TYPE_MOMENT logs a different statistic
        // depending on whether the post has an article bean, but both open the same screen.
        // Unknown types do nothing.
        switch (poster.type) {
            case PosterBean.PosterType.TYPE_HELP:
                ExpertHelpDetailActivity.launch(getActivity(), id);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 5);
                break;
            case PosterBean.PosterType.TYPE_ADOPT:
                AdoptDetailActivity.launch(getActivity(), id);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 6);
                break;
            case PosterBean.PosterType.TYPE_MATE:
                MateDetailActivity.launch(getActivity(), id);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 7);
                break;
            case PosterBean.PosterType.TYPE_MOMENT:
                if (poster.getMomentPostBean().getArticleBean() == null) {
                    MomentsPostDetailActivity.launch(getActivity(), id);
                    UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 2);
                } else {
                    MomentsPostDetailActivity.launch(getActivity(), id);
                    UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 14);
                }
                break;
            case PosterBean.PosterType.TYPE_SHARE:
                ShareDetailActivity.launch(getActivity(), id);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 1);
                break;
            case PosterBean.PosterType.TYPE_WALK:
                WalkTrackActivity.launchToDetail(getActivity(), id, null);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 8);
                break;
            case PosterBean.PosterType.TYPE_JOIN:
                MomentsDetailActivity.launch(getActivity(), id);
                break;
        }
    }

    @Override
    public void onPostTypeClick(PosterBean poster) {
        // This opens the list or source screen that a post came from. TYPE_MOMENT goes to either
        // the topic or the moment source. TYPE_SHARE returns to the main screen and closes every
        // other activity.
        switch (poster.type) {
            // TYPE_HELP and TYPE_JOIN have no case here, so clicking their type label does
            // nothing.
            case PosterBean.PosterType.TYPE_ADOPT:
                AdoptPetActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 10);
                break;
            case PosterBean.PosterType.TYPE_MATE:
                MatePetActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 11);
                break;
            case PosterBean.PosterType.TYPE_MOMENT:
                MomentPostBean momentPostBean = poster.getMomentPostBean();
                if (momentPostBean.isFromTopic()) {
                    TopicDetailActivity.launch(getActivity(), poster.getMomentPostBean().getSourceId());
                    UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 4);
                } else {
                    MomentsDetailActivity.launch(getActivity(), poster.getMomentPostBean().getSourceId());
                    UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 3);
                }
                break;
            case PosterBean.PosterType.TYPE_SHARE:
                MainActivity.launchToShow(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 12);
                break;
            case PosterBean.PosterType.TYPE_WALK:
                WalkNearListActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_LIST, 13);
                break;
        }
    }

    @Override
    public void onClickCover() {
        if (isMe) {
            showUserInfoBackgroundActionMenu();
        }
    }

    @Override
    public void onClickLike() {
        LikeUserListActivity.launch(getActivity(), mUserId);
        UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_ACTIVE, 1);
    }

    @Override
    public void onClickCharm() {
        GiftReceiveActivity.launch(getActivity(), mUserId);
        UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_GIFT_RECEIVE);
        UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_ACTIVE, 2);
    }

    @Override
    public void onClickAttention() {
        OtherAttentionListActivity.launch(getActivity(), mUserId);
        UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_ACTIVE, 3);
    }

    @Override
    public void onClickFans() {
        UsersListActivity.launch(getActivity(), mUserId, UsersListActivity.TYPE_FANS);
        UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_ACTIVE, 4);
    }

    @Override
    public void onSpecialAttentionClick() {
        registController(UserController.getInstance().specialAdd(getLoginAccount(), this.mUserInfoBean.user, null));
    }

    @Override
    public void onCancelAttentionClick() {
        registController(UserController.getInstance().delFriend(getLoginAccount(), this.mUserInfoBean.user, null));
    }

    @Override
    public void onPhotoClick(PosterBean posterBean, int position) {
        UserPhotoActivity.launch(this,this,position);
    }

    @Override
    public void onUserTabClick(int type) {
        if (mAdapter != null) {
            if (type == UserTabModel.Type.POST && !mAdapter.isPostType()) {
                mAdapter.switchToPost();
                if (!mAdapter.hasPostItems()) {
                    mAdapter.setupLoading();
                    mPostersPageDataLoader.loadFirstPageData(false);
                } else {
                    if (mHasMorePoster) {
                        mAdapter.setupLoadHasMore();
                    } else {
                        mAdapter.setupLoadEnd();
                    }
                }
                mRecyclerView.scrollToPosition(0);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_TAB_POSTER);
            } else if (type == UserTabModel.Type.PHOTO && !mAdapter.isPhotoType()) {
                mAdapter.switchToPhoto();
                if (!mAdapter.hasPhotoItems()) {
                    mAdapter.setupLoading();
                    mPhotoPageDataLoader.loadFirstPageData(false);
                } else {
                    if (mHasMorePhoto) {
                        mAdapter.setupLoadHasMore();
                    } else {
                        mAdapter.setupLoadEnd();
                    }
                }
                mRecyclerView.scrollToPosition(0);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_TAB_PHOTO);
            } else if (type == UserTabModel.Type.ARTICLE && !mAdapter.isArticleType()) {
                mAdapter.switchToArticle();
                if (!mAdapter.hasArticleItems()) {
                    mAdapter.setupLoading();
                    mArticlePageDataLoader.loadFirstPageData(false);
                } else {
                    if (mHasMoreArticle) {
                        mAdapter.setupLoadHasMore();
                    } else {
                        mAdapter.setupLoadEnd();
                    }
                }
                mRecyclerView.scrollToPosition(0);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_TAB_ARTICLE);
            } else {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public int getPhotoCount() {
        return mAdapter == null ? 0 : mAdapter.getPhotoItems().size();
    }

    @Override
    public PosterBean getPoster(int position) {
        final UserPhotoModel photoModel = mAdapter.getPhotoItems().get(position);
        if (photoModel != null && photoModel.getData() != null && photoModel.getData().getImages() != null) {
            return photoModel.getData();
        }
        return null;
    }

    @Override
    public int getImageIndex(int position) {
        final UserPhotoModel photoModel = mAdapter.getPhotoItems().get(position);
        if (photoModel != null && photoModel.getData() != null && photoModel.getData().getImages() != null) {
            return photoModel.getImageIndex();
        }
        return 0;
    }

    @Override
    public void nextPageData() {
        if (mPhotoPageDataLoader.isLoadMoreEnabled()) {
            mPhotoPageDataLoader.loadNextPageData();
        }
    }

    @Override
    public void registerObserver(UserPhotoObserver observer) {
        mObserver = observer;
    }

    @Override
    public void unRegister() {
        mObserver = null;
    }
}
