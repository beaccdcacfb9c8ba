/*
 * Shows one review of a moments post as a header row above a paged list of its replies, with an
 * input bar for replying to the review or to a single reply. On start it reads ids and optional
 * beans from the intent and builds the title bar, input bar, list and page loader. It then fetches
 * the review info, and it requests the first reply page only once the network confirms both the
 * post and the review. mMomentPostBean and mMomentPostReviewBean are shared by the header item,
 * the reply rows, the input listener and the event handlers, and new review info replaces them.
 * Replies posted or deleted elsewhere reach the list through event-bus handlers, and finish hands
 * the updated review back to the caller as a result.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.adapteritem.MomentPostReviewReplyItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsPostReviewDetailActivity extends PetstarActivity {

    /**
     * Public request code for callers that start this screen through the result-returning launch
     * overload.
     */
    public static final int REQUESTCODE_FROM_MOMENTS_POST_DETAIL = 0x181;

    /**
     * Result extra keys: finish puts the review bean under the first and the post bean under the
     * second, and refreshes the review's reply list from the adapter before doing so.
     */
    public static final String MOMENTS_POST_REVIEW_BEAN = "MomentsPostReviewBean";
    public static final String MOMENTS_POST_BEAN = "MomentsPostBean";

    /**
     * Intent extra read in onSafeCreate; when it is true, the title bar gets a right button that
     * opens the whole post.
     */
    private static final String IS_SHOW_RIGHT_BUTTON = "isShowRightButton";

    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private CommentInputBar mCommentInputBar;

    /**
     * The single header row instance that onCreateHeadItem hands to the adapter; every info load
     * calls its onUpdateViews, which redraws the review and rebuilds the title bar.
     */
    private MomentsPostReviewHeadItem mMomentsPostReviewHeadItem;

    /**
     * mIsShowKeyboard opens the reply input right after creation. mIsLauchFromPostDetail decides
     * what happens when the review turns out to be deleted: true closes the screen with a toast,
     * and false offers the post through a dialog. mIsLauchFromPostDetail defaults to true when the
     * extra is missing.
     */
    private boolean mIsShowRightButton;
    private boolean mIsShowKeyboard;
    private boolean mIsLauchFromPostDetail;

    /**
     * Ids are read from the intent with -1 as the missing value; postId and postReviewId must both
     * be non-negative, or onSafeCreate closes the screen.
     */
    private long mMomentsId;
    private long mPostId;
    private long mPostReviewId;

    /**
     * Post and review beans start from the intent extras when they are provided, and cached or
     * network info replaces them later. Either may be null until loaded, which is why most
     * handlers check them first.
     */
    private MomentPostBean mMomentPostBean;
    private MomentPostReviewBean mMomentPostReviewBean;

    /**
     * Loads reply pages of 20 through MomentsController and feeds the results to the listener from
     * getGetMomentsPostReviewReplyListListener. Its load-more flag also decides whether the footer
     * shows and whether live reply events are appended.
     */
    private PageDataLoader<GetMomentsPostReviewReplyListBean> mPostReviewsPageDataLoader;
    private PostReviewReptyAdapter mPostReviewReptyAdapter;

    /**
     * The reply page request in flight; each new page request cancels it first, so only one page
     * load runs at a time and a stale page cannot land after a newer one.
     */
    private Controller mLastController;
    /**
     * The review info request in flight; it is cancelled before a refresh starts and on release.
     */
    private Controller mLastReviewInfoController;

    /**
     * Starts the screen with ids only and no result; the header stays empty until
     * getPostReviewInfo returns. isShowDetailButton becomes the flag for the title bar's right
     * button.
     */
    public static void launch(Activity activity, long postId, long postReviewId, boolean isShowDetailButton, boolean isLauchFromPostDetail) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsPostReviewDetailActivity.class)
                    .putExtra("postReviewId", postReviewId)
                    .putExtra("postId", postId)
                    .putExtra("isLauchFromPostDetail", isLauchFromPostDetail)
                    .putExtra(IS_SHOW_RIGHT_BUTTON, isShowDetailButton));
        }
    }

    /**
     * Starts the screen for a result and passes the post and review beans along with their ids, so
     * the title can be drawn and onSafeCheckData can start the reply list before fresh info
     * arrives. Both beans are dereferenced for their ids, so neither may be null. The right button
     * flag is never set here, so the title bar hides that button.
     */
    public static void launch(Activity activity, MomentPostBean momentsPost, MomentPostReviewBean postReview, boolean isShowKeyboard, int requestCode, boolean isLauchFromPostDetail) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MomentsPostReviewDetailActivity.class)
                    .putExtra("postId", momentsPost.id)
                    .putExtra("momentsPost", momentsPost)
                    .putExtra("postReviewId", postReview.id)
                    .putExtra("postReview", postReview)
                    .putExtra("isLauchFromPostDetail", isLauchFromPostDetail)
                    .putExtra("isShowKeyboard", isShowKeyboard),
                    requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mMomentsId = intent.getLongExtra("momentsId", -1);
        mPostId = intent.getLongExtra("postId", -1);
        mPostReviewId = intent.getLongExtra("postReviewId", -1);
        mMomentPostBean = (MomentPostBean) intent.getSerializableExtra("momentsPost");
        mMomentPostReviewBean = (MomentPostReviewBean) intent.getSerializableExtra("postReview");
        mIsShowRightButton = intent.getBooleanExtra(IS_SHOW_RIGHT_BUTTON, false);
        mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);
        mIsLauchFromPostDetail = intent.getBooleanExtra("isLauchFromPostDetail", true);
        // A negative id means the extra was absent, since -1 is the default. Without both ids no
        // request can be built, so the screen closes before any view is inflated.
        if (mPostReviewId < 0 || mPostId < 0) {
            finish();
            return;
        }
        // Init order matters: first the title and input bars, then the list views and header item,
        // then the page loader, which needs the mRecyclerView and mPullToRefreshView created in
        // initView.
        setContentView(R.layout.activity_moments_post_review_detail);
        initTitleBar();
        initInputBar();
        initView();
        initPageLoader();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // This registration pairs with the unregister in onSafeRelease; the two onEventMainThread
        // handlers only receive events between those calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        getPostReviewInfo();
        // When the screen is opened to reply straight away, onClickReviewView opens the input bar.
        // It is posted through the base class's two-argument runOnUiThread with 200 rather than
        // run at once. onClickReviewView does nothing while the post or review bean is still null.
        if (mIsShowKeyboard) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onClickReviewView();
                }

            }, 200);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Starts the first reply page only when a review is known, the adapter holds no replies
        // and no load is running, so repeated checks do not stack requests. Example: when launched
        // with beans and nothing loaded yet, this fetches page one with cache enabled.
        if (mMomentPostReviewBean != null && mPostReviewReptyAdapter.isDataEmpty()) {
            if (!mPostReviewsPageDataLoader.isLoadingData()) {
                mPostReviewsPageDataLoader.loadFirstPageData(true);
            }
        }
    }

    private void getPostReviewInfo() {
        // Cancels any earlier info request first, so a pull-to-refresh during a running load keeps
        // only the latest response.
        cancelController(mLastReviewInfoController);
        registController(mLastReviewInfoController = MomentsController.getInstance().getMomentsPostReviewInfo(getLoginAccount(), mPostReviewId, mPostId, new Listener<GetMomentsPostReviewInfoBean>() {

            // Cached info fills the review at once. The header is redrawn only when the cache also
            // holds the post, because the header's delete and floor-host views compare against the
            // post author.
            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewInfoBean result) {
                //本地缓存
                mMomentPostReviewBean = result.review;
                if (result.post != null) {
                    mMomentPostBean = result.post;
                    mMomentsPostReviewHeadItem.onUpdateViews();
                }
            }

            // With no cache, the loading view shows only when the intent supplied no review bean,
            // so passed-in content is not hidden behind a spinner.
            @Override
            public void onCacheFail(Controller controller) {
                if (mMomentPostReviewBean == null) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostReviewInfoBean result) {
                // A missing post always closes the screen with a toast. A missing review closes it
                // too when mIsLauchFromPostDetail is true; otherwise the post is kept, the review
                // is cleared, and a dialog offers to open the post.
                if (result.post == null || (result.review == null && mIsLauchFromPostDetail)) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
                    finish();
                } else {
                    if (result.review == null) {//点评已被删除，弹窗提示，可跳转到帖子详情
                        mMomentPostBean = result.post;
                        mMomentPostReviewBean = null;
                        mMomentsPostReviewHeadItem.onUpdateViews();
                        showDelReviewDialog();
                    } else {
                        mMomentPostBean = result.post;
                        mMomentPostReviewBean = result.review;
                        mMomentsPostReviewHeadItem.onUpdateViews();
                        // Replies are requested, with cache allowed, only after the network
                        // confirms the review; the request is posted through the base class's
                        // runOnUiThread with 200.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mPostReviewsPageDataLoader.loadFirstPageData(true);
                            }
                        }, 200);
                    }
                }
                // Runs after every branch of a successful response, so the loading view never
                // stays up.
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Stops the pull-to-refresh spinner in every case. If nothing at all is loaded,
                // the loading view shows the error and retries the whole info request on tap;
                // otherwise the content stays and only a toast appears.
                mPullToRefreshView.setRefreshFail();
                if (mMomentPostBean == null && mMomentPostReviewBean == null) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                        @Override
                        public void onClickFailView() {
                            getPostReviewInfo();
                        }

                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }

        }));
    }

    /**
     * Shown when the review is gone but the post exists. The positive button opens the post detail
     * and closes this screen, but only if the post bean is set; the negative button just closes.
     */
    private void showDelReviewDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1307)
                , PetStringUtil.getString(R.string.pet_text_254)
                , PetStringUtil.getString(R.string.pet_text_965)
                , new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mMomentPostBean != null) {
                            MomentsPostDetailActivity.launch(getActivity(), mMomentPostBean.id);
                            finish();
                        }
                    }
                }
                , new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });

    }

    /**
     * Builds the delegate listener that the page loader forwards reply results to. isLoadFirstData
     * decides whether a page replaces or extends the adapter data, so a refresh discards the old
     * replies and later pages append.
     */
    private Listener<GetMomentsPostReviewReplyListBean> getGetMomentsPostReviewReplyListListener() {
        return new Listener<GetMomentsPostReviewReplyListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewReplyListBean result) {
                //本地缓存
                if (result != null) {
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPostReviewReptyAdapter.setData(result.replyList);
                    } else {
                        mPostReviewReptyAdapter.addDatas(result.replyList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostReviewReplyListBean result) {
                if (result != null) {
                    // An empty network page leaves the current list untouched instead of wiping
                    // it.
                    if (result.replyList != null && !result.replyList.isEmpty()) {
                        if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                            mPostReviewReptyAdapter.setData(result.replyList);
                        } else {
                            mPostReviewReptyAdapter.addDatas(result.replyList);
                        }
                    }
                    // Paging continues while the page was non-empty and fewer replies are shown
                    // than result.count. Example: count 35 with a first page of 12 replies enables
                    // load more, and since 12 is below the page size of 20, the next page is
                    // fetched at once. When a page comes back empty or the shown count reaches 35,
                    // load more is switched off and the footer is refreshed.
                    if (result.replyList != null && !result.replyList.isEmpty()
                            && mPostReviewReptyAdapter.getDataCount() < result.count) {
                        // Header and footer are refreshed only when the flag actually changes,
                        // because hasFootView reads this flag.
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                            mPostReviewReptyAdapter.updateHeaderAndFooter();
                        }
                        if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewReptyAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mPostReviewReptyAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Reply page errors only show a toast; the current list and the paging state stay
                // as they were.
                ToastUtils.show(getContext(), error.getDetail());
            }

        };
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back press first; only when its onBackKeyDown returns false does
        // the activity handle the press as usual.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Opens the user's space, choosing the special space screen for users that UserController
     * marks as special; a null user does nothing.
     */
    private void onClickToSpace(UserBean user) {
        if (user != null) {
            if (UserController.getInstance().isSpecialUser(user.uid)) {
                SpecialSpaceActivity.launch(getActivity(), user.uid, user);
            } else {
                UserSpaceActivity.launch(getActivity(), user.uid, user);
            }
        }
    }

    /**
     * Points the input bar at the review itself, with a null reply so the listener uses type 1,
     * sets a hint formatted with the review author's name, and then opens the keyboard. It does
     * nothing until the post, the review and the review author are all loaded.
     */
    private void onClickReviewView() {
        if (mMomentPostBean == null || mMomentPostReviewBean == null) {
            return;
        }
        if (mMomentPostReviewBean.user == null) {
            return;
        }
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), String.format(PetStringUtil.getString(R.string.receive_format), mMomentPostReviewBean.user.getDisplayName()));
        mCommentInputBar.showInputKeyBoard();
    }

    /**
     * Called from onSafeCreate and again from every header update, so the title follows the latest
     * review. For an ordinary author with cell above 0, the title is the cell number followed by a
     * suffix string, e.g. cell 3 gives "3" plus that string. Special users or cell 0 get a fixed
     * title, and the title is left unset while the review or its author is missing.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        if (mMomentPostReviewBean != null && mMomentPostReviewBean.user != null) {
            if (!UserController.getInstance().isSpecialUser(mMomentPostReviewBean.user.uid) && mMomentPostReviewBean.cell > 0) {
                titleBar.setTitleView(mMomentPostReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            } else {
                titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
            }
        }
        // The right button opens the post by mPostId, the id from the intent, which is available
        // even before the post bean loads.
        if (mIsShowRightButton) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_254));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    MomentsPostDetailActivity.launch(getActivity(), mPostId);
                }

            });
        } else {
            titleBar.setRightViewIsGone();
        }
        // Each call sets the listeners again, replacing the earlier ones rather than adding more.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initInputBar() {
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The limit of 500 matches the check in onInputMessage, which shows a toast instead of
        // sending when input is longer.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.requestInputFocus();
        // The default target is the review itself (null reply, type 1) with the generic hint;
        // onInputMessage resets the bar to this target after each send.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, add, remove and update calls on the adapter redraw rows without
        // animation.
        mRecyclerView.setItemAnimator(null);
        // The mask covers the content while the input bar is open; any touch on it closes the bar
        // and is consumed, so it does not reach the list.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }

        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pulling refreshes the review info, and a successful response then reloads the first
        // reply page.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getPostReviewInfo();
            }

        });

        // The header item is created before initPageLoader builds the adapter, because
        // onCreateHeadItem returns this instance.
        mMomentsPostReviewHeadItem = new MomentsPostReviewHeadItem(getActivity(), mRecyclerView);
    }

    private void initPageLoader() {
        // Loader for reply pages with a page size of 20, which the delegate listener compares
        // against; the last argument is 5 on Wi-Fi and 2 otherwise. The first page may use the
        // cache as the loader requests, and later pages never do.
        mPostReviewsPageDataLoader = new PageDataLoader<GetMomentsPostReviewReplyListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostReviewReplyListBean> listener, boolean needCache,
                                               long pageNextNo, int pageNum, int pageSize) {
                // Both overrides share mLastController, so starting any page cancels whichever
                // page request was still running.
                cancelController(mLastController);
                registController(mLastController = MomentsController.getInstance().getPostReviewReptyList(getLoginAccount(),
                        needCache, mPostReviewId, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostReviewReplyListBean> listener,
                                              long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                registController(mLastController = MomentsController.getInstance().getPostReviewReptyList(getLoginAccount(),
                        false, mPostReviewId, pageNextNo, pageSize, listener));
            }

        };
        // The loader drives the pull-to-refresh view and sends its results to the delegate
        // listener; the adapter starts with null data.
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostReviewsPageDataLoader.setDelegateLoadListener(getGetMomentsPostReviewReplyListListener());
        mPostReviewReptyAdapter = new PostReviewReptyAdapter(null);

        mRecyclerView.setAdapter(mPostReviewReptyAdapter);
    }

    @Override
    public void finish() {
        // Whenever a review is known, the caller gets it back with replyList replaced by the
        // adapter's current replies, together with the post bean, so counts and replies changed
        // here can be shown there. This runs on every close path, including right after the review
        // is deleted.
        if (mMomentPostReviewBean != null) {
            Intent data = new Intent();
            mMomentPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
            data.putExtra(MOMENTS_POST_REVIEW_BEAN, mMomentPostReviewBean);
            data.putExtra(MOMENTS_POST_BEAN, mMomentPostBean);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The input bar is closed before it is released. Then the loader is released and both
        // tracked requests are cancelled, so no callback reaches the views afterwards. The null
        // checks cover a screen that closed in onSafeCreate before these objects were built.
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }
        if (mPostReviewsPageDataLoader != null) {
            mPostReviewsPageDataLoader.release();
        }
        cancelController(mLastController);
        cancelController(mLastReviewInfoController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released on destroy, after onSafeRelease has already stopped the loader
        // and the requests.
        releaseCommonAdapter(mPostReviewReptyAdapter);
    }

    /**
     * Reply list adapter with the review header as its head row and a load-more footer. Each row's
     * callbacks read the activity's shared beans, so rows always see the latest post and review.
     */
    public class PostReviewReptyAdapter extends CommonRcvAdapter<MomentsPostReviewReplyBean> {

        protected PostReviewReptyAdapter(List<MomentsPostReviewReplyBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mMomentsPostReviewHeadItem;
        }

        @Override
        public AdapterItem<MomentsPostReviewReplyBean> onCreateItem(int itemViewType) {
            // Rows get the post bean on demand. isLastItem compares the row's data index with the
            // last reply, e.g. with 5 replies only position 4 returns true.
            return new MomentPostReviewReplyItem() {

                @Override
                public MomentPostBean getMomentPostBean() {
                    return mMomentPostBean;
                }

                @Override
                public boolean isLastItem() {
                    return position == PostReviewReptyAdapter.this.getDataCount() - 1;
                }

                @Override
                public void onClickUser(MomentsPostReviewReplyBean model, UserBean user) {
                    onClickToSpace(user);
                }

                @Override
                public void onClickItem(final MomentsPostReviewReplyBean model, int position) {
                    // Tapping the current user's own reply opens an action sheet with a single
                    // delete entry; tapping someone else's reply starts a reply to that reply
                    // instead.
                    if (getLoginAccount().getUid() == model.user.uid) {
                        ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    if (mMomentPostReviewBean == null || mMomentPostBean == null) {
                                        return;
                                    }
                                    // The delete request is sent with no listener, and the row is
                                    // dropped locally without waiting for it. This lowers
                                    // replyCount and refreshes replyList, so finish returns the
                                    // shortened list. The loop stops at the first matching id.
                                    registController(MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(),
                                            mMomentPostBean.id, mMomentPostReviewBean.id, model.id, null));
                                    List<MomentsPostReviewReplyBean> datas = mPostReviewReptyAdapter.getData();
                                    for (int i = 0; i < datas.size(); i++) {
                                        MomentsPostReviewReplyBean data = datas.get(i);
                                        if (data.id == model.id) {
                                            mMomentPostReviewBean.replyCount--;
                                            mPostReviewReptyAdapter.removeData(i);
                                            mMomentPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
                                            break;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }

                        }).show();
                    } else {
                        // InterceptUtils stops visitors here; for everyone else the input bar
                        // targets this reply (type 2) with a hint naming its author.
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model), String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickItem(final MomentsPostReviewReplyBean model, int position) {
                    // Long press on an own reply offers copy and delete, where delete does the
                    // same local removal as the action sheet; replies by others offer copy only.
                    if (getLoginAccount().getUid() == model.user.uid) {
                        new DraviDorDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                        if (i == 0) {//复制
                                            Helper.setPrimaryClip(BaseApplication.app, model.content);
                                        } else if (i == 1) {//删除
                                            if (mMomentPostReviewBean == null || mMomentPostBean == null) {
                                                return;
                                            }
                                            registController(MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(),
                                                    mMomentPostBean.id, mMomentPostReviewBean.id, model.id, null));
                                            List<MomentsPostReviewReplyBean> datas = mPostReviewReptyAdapter.getData();
                                            for (int index = 0; index < datas.size(); index++) {
                                                MomentsPostReviewReplyBean data = datas.get(index);
                                                if (data.id == model.id) {
                                                    mMomentPostReviewBean.replyCount--;
                                                    mPostReviewReptyAdapter.removeData(index);
                                                    mMomentPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }).show();
                    } else {
                        new DraviDorDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }).show();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while more pages exist, some replies are shown and a load is
            // running, so an empty list never shows a lone footer.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

    }

    /**
     * Header row showing the review's author, city, time, cell, content and first image, plus a
     * delete button. It reads the activity's beans at each onUpdateViews, so it must be refreshed
     * after they change.
     */
    private class MomentsPostReviewHeadItem extends AdapterHeadItem {

        /**
         * Opens the review author's space from the avatar or the name, once a review is loaded.
         */
        private OnNotFastClickListener mUserOnClickListener = new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (mMomentPostReviewBean != null) {
                    onClickToSpace(mMomentPostReviewBean.user);
                }
            }

        };
        /**
         * After confirmation, sends the review delete with the current replyCount and no listener,
         * and closes at once; finish then returns the review bean to the caller.
         */
        private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(final View v) {
                getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553),
                        PetStringUtil.getString(R.string.pet_text_ok),
                        PetStringUtil.getString(R.string.cancel),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (mMomentPostReviewBean != null && mMomentPostBean != null) {
                                    registController(MomentsController.getInstance().deleteMomentsPostReview(getLoginAccount(),
                                            mMomentPostBean.id, mMomentPostReviewBean.id, mMomentPostReviewBean.replyCount, null));
                                    finish();
                                }
                            }
                        }, null);
            }

        };
        private ImageView floorHostView;
        private TextView delete;
        private UserAvatarView iconView;
        private TextView nameView;
        private TextView location;
        private TextView timeView;
        private TextView contentView;
        private TextView reviewView;
        private FrescoImageView img;
        private TextView layer;
        private LinearLayout topLayoutView;


        public MomentsPostReviewHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.moments_post_review_detail_head;
        }

        @Override
        public void onBindViews(View root) {
            iconView = (UserAvatarView) root.findViewById(R.id.icon);
            nameView = (TextView) root.findViewById(R.id.name);
            // The name width is capped at the screen width less 180dp; e.g. at density 3 on a
            // 1080px screen, 1080 less 540 leaves 540px.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 180));
            location = (TextView) root.findViewById(R.id.location);
            timeView = (TextView) root.findViewById(R.id.time);
            contentView = (TextView) root.findViewById(R.id.content);
            reviewView = (TextView) root.findViewById(R.id.review);
            img = (FrescoImageView) root.findViewById(R.id.img);
            layer = (TextView) root.findViewById(R.id.layer);
            floorHostView = (ImageView) root.findViewById(R.id.floor_host);
            delete = (TextView) root.findViewById(R.id.delete);
            topLayoutView = (LinearLayout) root.findViewById(R.id.top_layout);
        }

        /**
         * These listeners are set once and read mMomentPostReviewBean at click time, so they
         * follow later updates without being set again.
         */
        @Override
        public void onSetViews() {
            iconView.setOnClickListener(mUserOnClickListener);
            nameView.setOnClickListener(mUserOnClickListener);

            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new DraviDorDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                    // Copies the bean's content string as stored, rather than the
                                    // text formatted for contentView.
                                    Helper.setPrimaryClip(getContext(), mMomentPostReviewBean.content);
                                }
                            }).show();
                    return true;
                }
            });

            reviewView.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    // Visitors are intercepted before the input bar can open.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    onClickReviewView();
                }

            });
            img.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    // A tap opens only the first image, as a WebP url through ShowImagesActivity,
                    // with the author's nick name as the watermark.
                    if (mMomentPostReviewBean.hasImage()) {
                        ImageUrlBean image = mMomentPostReviewBean.imageUrls.get(0);
                        ShowImagesActivity.launchWithWatermark(getActivity(), ImageDisplayer.getWebPPicUrl(image.image), mMomentPostReviewBean.user.nickName);
                    }

                }
            });
        }

        @Override
        public void onUpdateViews() {
            if (mMomentPostReviewBean != null) {
                if (mMomentPostReviewBean.user != null) {
                    iconView.showUser(mMomentPostReviewBean.user);
                    nameView.setText(mMomentPostReviewBean.user.getDisplayName());

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    layer.setVisibility(View.VISIBLE);

                    // The city shows only when it has both a name and a positive cityId. The
                    // layout rule of the top layout changes with it, while its left margin is 51dp
                    // in both cases.
                    if (!TextUtils.isEmpty(mMomentPostReviewBean.user.cityName) && mMomentPostReviewBean.user.cityId > 0) {
                        location.setText(mMomentPostReviewBean.user.cityName);
                        location.setVisibility(View.VISIBLE);
                        params.addRule(RelativeLayout.LEFT_OF);
                    } else {
                        location.setVisibility(View.GONE);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                    }

                    params.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 51);
                    topLayoutView.setLayoutParams(params);

                    // The delete button is offered to the post author and to the review author,
                    // and hidden while the post or its author is unknown. The floor-host icon
                    // marks a review written by the post author.
                    Account loginAccount = AccountManager.getInstance().getLoginAccount();

                    if (mMomentPostBean == null || mMomentPostBean.user == null) {
                        delete.setVisibility(View.GONE);
                    } else {
                        if (mMomentPostBean.user.uid == loginAccount.getUid() || mMomentPostReviewBean.user.uid == loginAccount.getUid()) {
                            delete.setVisibility(View.VISIBLE);
                            delete.setOnClickListener(mDeleteOnClickListener);
                        } else {
                            delete.setVisibility(View.GONE);
                        }
                    }

                    if (mMomentPostBean == null || mMomentPostBean.user == null) {
                        floorHostView.setVisibility(View.GONE);
                    } else {
                        if (mMomentPostBean.user.uid == mMomentPostReviewBean.user.uid) {
                            floorHostView.setVisibility(View.VISIBLE);
                        } else {
                            floorHostView.setVisibility(View.GONE);
                        }
                    }

                }
                if (mMomentPostReviewBean.hasImage()) {
                    img.setVisibility(View.VISIBLE);
                    ImageUrlBean image = mMomentPostReviewBean.imageUrls.get(0);
                    int[] size = image.getSize();
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                    // A missing dimension falls back to a 128dp-wide square. Otherwise, images
                    // wider than the screen less 24dp fill the parent and smaller ones keep their
                    // pixel width, both using the image's own aspect ratio. Example: at density 3
                    // on a 1080px screen the limit is 1008px, so a 1200x800 image fills the width
                    // at ratio 1.5, and a 600x400 image stays 600px wide at ratio 1.5.
                    if (size[0] == 0 || size[1] == 0) {
                        layoutParams.width = ScreenUtils.dp2px(BaseApplication.app, 128);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        img.setAspectRatio(1.0f);

                    } else {
                        if (size[0] > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24)) {
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            layoutParams.width = size[0];
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        img.setAspectRatio(size[0] * 1.0f / size[1]);
                    }

                    img.setLayoutParams(layoutParams);
                    Uri imageUri;
                    // Http urls are converted to their WebP form before parsing; any other string
                    // is parsed as it is. The two 64dp values are passed to
                    // FrescoImageView.setImageURI.
                    if (ResourceUtils.isHttpScheme(image.image)) {
                        imageUri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(image.image));
                    } else {
                        imageUri = UriUtils.parseUri(image.image);
                    }
                    img.setImageURI(imageUri, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
                } else {
                    img.setVisibility(View.GONE);
                }
                // Cell, time and content are redrawn on each update, and the title bar is rebuilt
                // afterwards even when no review is loaded.
                layer.setText(mMomentPostReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
                timeView.setText(PetTimeUtils.timeFormat(mMomentPostReviewBean.reviewTime));
                contentView.setText(Helper.fromHtml(mMomentPostReviewBean.content));
            }
            initTitleBar();
        }

    }

    /**
     * Reply target for the input bar: type 1 replies to the review, and type 2 replies to one
     * reply and carries that reply's id and author. A new instance is passed to
     * mCommentInputBar.init whenever the target changes.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private MomentsPostReviewReplyBean replyBean;

        // 1: 回复点评, 2: 回复某条回复
        private int type = 1;
        private long atUid = 0;
        private long replyId = 0;
        private UserBean atUser;

        /**
         * A null reply, or one with an id of 0 or less, keeps type 1 with atUid and replyId at 0.
         * A reply without a user still becomes type 2, but with atUid 0.
         */
        public CustomCommentInputBarChangeListener(MomentsPostReviewReplyBean replyBean) {
            if (replyBean != null && replyBean.id > 0) {
                type = 2;
                this.replyBean = replyBean;
                replyId = replyBean.id;
                atUser = replyBean.user;
                atUid = atUser == null ? 0 : atUser.uid;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // Showing fades the mask from 0.15 to full alpha and makes it visible as the fade
            // starts. Hiding fades it to 0 and removes it only when the fade ends, while the input
            // bar itself switches at once.
            if (isShow) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 0.15f, 1.0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                });
                objectAnimator.start();
                mCommentInputBar.setVisibility(View.VISIBLE);
            } else {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1.f, 0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                });
                objectAnimator.start();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }

        /**
         * Draft key built from the post id, review id, atUid and replyId, so each reply target
         * keeps its own draft; e.g. a direct answer to review 42 on post 7 gives "7_42_0_0".
         * Returns null until the review and its author are loaded.
         */
        @Override
        public String getSaveKey() {
            if (mMomentPostReviewBean == null || mMomentPostReviewBean.user == null) {
                return null;
            }
            return mMomentPostBean.id + "_" + mMomentPostReviewBean.id + "_" + atUid + "_" + replyId;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Blank or whitespace-only input is ignored, and the target stays as it was.
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }
            if (msg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
            } else {
                // The reply is sent only when the review and its author are loaded, and its
                // listener only reports errors. Either way, the bar then returns to the default
                // review target and hint.
                if (mMomentPostReviewBean != null && mMomentPostReviewBean.user != null) {
                    registController(MomentsController.getInstance().replyMomentsPost(getLoginAccount(),
                            mMomentPostBean.id, mMomentPostReviewBean.id, type, atUid, replyId,
                            msg.toString(), replyBean, new Listener<ReviewMomentsPostBean>() {

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }

                            }));

                }
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
            }
        }

    }

    /**
     * Appends a reply posted from here without reloading the list. It is skipped while more pages
     * remain, so the new reply is not placed ahead of replies not yet loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mPostReviewReptyAdapter == null || mPostReviewsPageDataLoader == null) {
            return;
        }
        if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
            return;
        }
        // A local bean is built from the event's id and message, with the logged-in user as author
        // and the current time. Its atUser is the event reply's atUser for type 2 events, and the
        // review author otherwise.
        MomentsPostReviewReplyBean bean = new MomentsPostReviewReplyBean();
        bean.id = event.resultId;
        bean.user = getLoginAccount().makeUserBean();
        bean.atUser = (event.type == 2 ? event.reviewReplyBean.atUser : mMomentPostReviewBean.user);
        bean.content = event.msg;
        bean.replyTime = System.currentTimeMillis();
        mPostReviewReptyAdapter.addData(bean);
        mMomentPostReviewBean.replyCount += 1;
        if (mMomentPostBean != null) {
            mMomentPostBean.reviewCount += 1;
        }
        // Refreshes the reply that was last before the add, since isLastItem now returns false for
        // it; e.g. growing from 4 to 5 replies updates index 3. Math.max keeps the index at 0 when
        // the list was empty before.
        mPostReviewReptyAdapter.updateItem(Math.max(0, mPostReviewReptyAdapter.getDataCount() - 2));
        mMomentPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
        // Posted through the base class's runOnAsyncThread with 500; scrolls to the index equal to
        // the reply count, toward the end of the list.
        runOnAsyncThread(new Runnable() {

            @Override
            public void run() {
               mRecyclerView.smoothScrollToPosition(mPostReviewReptyAdapter.getDataCount());
            }

        }, 500);
    }

    /**
     * Removes a reply deleted elsewhere, but only when the event names this screen's post and
     * review; the first row with the matching reply id is removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mPostReviewReptyAdapter == null) {
            return;
        }
        if (mMomentPostBean.id != event.momentsPostId || mMomentPostReviewBean.id != event.momentsPostReviewId) {
            return;
        }
        List<MomentsPostReviewReplyBean> monentsReplyList = mPostReviewReptyAdapter.getData();
        int count = monentsReplyList.size();
        for (int i = 0; i < count; i++) {
            MomentsPostReviewReplyBean momentsPostReply = monentsReplyList.get(i);
            if (momentsPostReply.id == event.momentsPostReviewReplyId) {
                mPostReviewReptyAdapter.removeData(i);
                break;
            }
        }
    }

}
