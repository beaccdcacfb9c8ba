/*
 * Shows one moments post in a single RecyclerView: header models for the post, followed by a paged
 * list of reviews, all driven by the inner Epoxy adapter. Loading runs in a fixed order.
 * onSafeCheckData fetches the post detail, and only when that detail request completes does the
 * page loader fetch the first page of reviews. When that page completes, any jump, reply or
 * keyboard request carried in the launch intent is applied. A single comment input bar serves
 * every review and reply action. EventBus handlers on the main thread patch the cached post bean,
 * the review beans and their models.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.itemdecoration.SampleDecoration;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.DynamicLikesActivity;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleInfoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.MomentsArticleWebModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentLabelModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostDetailTitleModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostInfoModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostLabelModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostRecommendModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostReviewModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.input.PictureCommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.raise.article.model.ArticleWebModel;
import callara.client.android.petstar.ui.raise.model.PullZoomModel;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动态详情使用非listView的页面
 */
public class MomentsPostDetailActivity extends PetstarActivity {

    /**
     * 是否是从推荐的帖子进来的
     */
    private boolean isLaunchFromRecommend = false;

    /**
     * Set only from the network result in the detail listener's onNext, so a cached result alone
     * leaves it null. The action menu, likes, sharing and most event handlers read it, and several
     * of them guard against null.
     */
    private MomentPostBean mMomentPostBean;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private PostReviewAdapter mPostReviewAdapter;
    private PullToRefreshView mPullToRefreshView;

    /**
     * Read from the intent in onSafeCreate. A value at or below zero finishes the activity at
     * once. Its string form is the activity key that every launch helper compares against.
     */
    private long mMomentsPostId;
    /**
     * Set by launchToComment. It is consumed once, after a reviews load completes, and then
     * cleared so that later refreshes do not open the keyboard again.
     */
    private boolean isOpenCommentInputBar;
    private PictureCommentInputBar mCommentInputBar;
    /**
     * Overlay shown behind the open input bar. It fades in when input opens, fades out when input
     * closes, and hides the input on any touch.
     */
    private View mInputMaskView;
    /**
     * Created only in initPullZoomAffection, which runs when the post carries an article with at
     * least one image. For other posts it stays null.
     */
    private YCPullZoomDecoration mPullZoomDecoration;

    /**
     * Id of the review that launchToCommentUser asks to answer. It is -1 when the extra is absent.
     */
    private long mJumpReviewId;
    /**
     * User passed by launchToCommentUser. After the reviews load completes it is used once to open
     * a reply input and then set back to null.
     */
    private UserBean mCommentUser;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Set by launchToCommentPosition. It is consumed after the reviews load by a single posted
     * scroll, then cleared.
     */
    private boolean isJumpToComment;
    /**
     * Total review count from the latest page result. Each review model returns it from
     * getReviewCount, so all models see the same live value.
     */
    private int mPostReviewCount;
    /**
     * Sent to the server as 1 when true and 0 when false on every reviews request. It is toggled
     * from the first entry of the action menu.
     */
    private boolean isOnlyShowOnwer;
    /**
     * Each of the three controller fields holds the latest request of its kind. A new request
     * cancels the previous one first, and onSafeRelease cancels all three.
     */
    private Controller mLastDetailController;
    private Controller mLastReviewsController;
    private Controller mLastLikeController;
    /**
     * Created once in initPageLoader. Its first-page callback passes needCache through, while
     * next-page requests always skip the cache.
     */
    private PageDataLoader<GetMomentsPostReviewListBean> mReviewsPageDataLoader;

    /**
     * Checks whether a running instance already shows this post, meaning its activity key equals
     * the id as a string. If one does, that instance is handed to closeToTarget and no new
     * activity starts. Otherwise a new instance is started with the id. A null activity does
     * nothing.
     */
    public static void launch(Activity activity, long momentsPostId) {
        if (activity != null) {
            List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(MomentsPostDetailActivity.class);
            if (targetActivities != null) {
                for (Activity targetActivity : targetActivities) {
                    MomentsPostDetailActivity mActivity = (MomentsPostDetailActivity) targetActivity;
                    if (mActivity.getActivityKey().equals(String.valueOf(momentsPostId))) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class).putExtra("momentsPostId", momentsPostId));
        }
    }

    /**
     * Same reuse check as launch. The extra flag marks the new instance, so that opening a
     * recommendation from it finishes it. When an instance for the id already exists, the flag is
     * not applied.
     */
    public static void launchFromRecommend(Activity activity, long momentsPostId) {
        if (activity != null) {
            List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(MomentsPostDetailActivity.class);
            if (targetActivities != null) {
                for (Activity targetActivity : targetActivities) {
                    MomentsPostDetailActivity mActivity = (MomentsPostDetailActivity) targetActivity;
                    if (mActivity.getActivityKey().equals(String.valueOf(momentsPostId))) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class)
                    .putExtra("momentsPostId", momentsPostId)
                    .putExtra("isLaunchFromRecommend", true));
        }
    }

    /**
     * Same reuse check as launch. The "comment" extra becomes isOpenCommentInputBar, which opens
     * the keyboard once the reviews load completes. When an instance is reused, no extra is
     * delivered.
     */
    public static void launchToComment(Activity activity, long momentsPostId) {
        if (activity != null) {
            List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(MomentsPostDetailActivity.class);
            if (targetActivities != null) {
                for (Activity targetActivity : targetActivities) {
                    MomentsPostDetailActivity mActivity = (MomentsPostDetailActivity) targetActivity;
                    if (mActivity.getActivityKey().equals(String.valueOf(momentsPostId))) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class).putExtra("momentsPostId", momentsPostId).putExtra("comment", true));
        }
    }

    /**
     * Same reuse check as launch. The "commentPosition" extra becomes isJumpToComment, which makes
     * one scroll down the list after the reviews load completes.
     */
    public static void launchToCommentPosition(Activity activity, long momentsPostId) {
        if (activity != null) {
            List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(MomentsPostDetailActivity.class);
            if (targetActivities != null) {
                for (Activity targetActivity : targetActivities) {
                    MomentsPostDetailActivity mActivity = (MomentsPostDetailActivity) targetActivity;
                    if (mActivity.getActivityKey().equals(String.valueOf(momentsPostId))) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class).putExtra("momentsPostId", momentsPostId).putExtra("commentPosition", true));
        }
    }

    /**
     * Same reuse check as launch. commentUser goes in as a Serializable extra and is read back
     * with getSerializableExtra. reviewId selects the review whose reply input is opened after the
     * reviews load.
     */
    public static void launchToCommentUser(Activity activity, long momentsPostId, UserBean commentUser, long reviewId) {
        if (activity != null) {
            List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(MomentsPostDetailActivity.class);
            if (targetActivities != null) {
                for (Activity targetActivity : targetActivities) {
                    MomentsPostDetailActivity mActivity = (MomentsPostDetailActivity) targetActivity;
                    if (mActivity.getActivityKey().equals(String.valueOf(momentsPostId))) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class).putExtra("momentsPostId", momentsPostId).putExtra("commentUser", commentUser).putExtra("reviewId", reviewId));
        }
    }

    /**
     * Reads every launch extra before building views. Absent extras default to 0 for the id, false
     * for the flags, -1 for reviewId and null for commentUser.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mMomentsPostId = getIntent().getLongExtra("momentsPostId", 0);
        isOpenCommentInputBar = getIntent().getBooleanExtra("comment", false);
        isJumpToComment = getIntent().getBooleanExtra("commentPosition", false);
        mJumpReviewId = getIntent().getLongExtra("reviewId", -1);
        mCommentUser = (UserBean) getIntent().getSerializableExtra("commentUser");
        isLaunchFromRecommend = getIntent().getBooleanExtra("isLaunchFromRecommend", false);
        // An id of zero, which is also the default when the extra is missing, or a negative id
        // leaves nothing to load. The activity finishes without inflating any layout.
        if (mMomentsPostId <= 0) {
            finish();
        } else {
            // The init order matters. initTitleBar creates mTitleBar, which initRecyclerView uses.
            // initView creates mPullToRefreshView, and initRecyclerView creates mRecyclerView;
            // initPageLoader needs both.
            setContentView(R.layout.activity_moments_post_detail);
            initTitleBar();
            initView();
            initInputViews();
            initRecyclerView(mTitleBar);
            initPageLoader(mPullToRefreshView);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The registration is matched by unregister in onSafeRelease. All @Subscribe handlers
        // below run only between these two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The detail is fetched only while the adapter has no models, so a page that is already
        // filled is not fetched again here. This first fetch allows cached data.
        if (mPostReviewAdapter == null || !mPostReviewAdapter.hasModels()) {
            loadMomentsPostBean(true);
        }
    }

    /**
     * The launch helpers compare this key with the target post id to find an instance that already
     * shows the same post.
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mMomentsPostId);
    }

    /**
     * Back closes the page. The right menu is hidden from the start and appears only after the
     * detail request completes.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // A getter is passed because mRecyclerView is still null at this point. initRecyclerView
        // runs later and also sets the view directly.
        mTitleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });
        hideTitleBarRight();
    }

    /**
     * Expects mMomentPostBean to be set, since it reads the article bean. Plain posts get the more
     * icon and the post title here. Article posts keep the layered icons and the title that
     * initPullZoomAffection may have set. The menu opens only when interceptVistor returns false.
     */
    private void showTitleBarRight() {
        if (mMomentPostBean.getArticleBean() == null) {
            mTitleBar.setRightView(R.drawable.selector_ic_more);
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.moment_post_detail_title));
        }
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!InterceptUtils.interceptVistor()) {
                    showActionMenu();
                }
            }
        });
        mTitleBar.setRightViewIsVisible();
    }

    /**
     * Restores the default icon, removes the click listener and hides the view. It is used at
     * start-up and when the detail error shows that the post cannot be displayed.
     */
    private void hideTitleBarRight() {
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setRightViewOnClickListener(null);
        mTitleBar.setRightViewIsGone();
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull reloads the detail without cache. The detail's onComplete then reloads the first
        // reviews page, so one pull refreshes both.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMomentsPostBean(false);
            }
        });
    }

    /**
     * The SampleDecoration is inserted at index 1. It adds 12 dp gaps in the skin background
     * colour after the info view layout and the recommend item layout.
     */
    private void initRecyclerView(TitleBar titleBar) {
        mRecyclerView = (RecyclerView) findViewById(R.id.reviews_list_view);
        // placeholder so the divider decoration below sits at index 1
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        });
        mRecyclerView.addItemDecoration(new SampleDecoration(ScreenUtils.dp2px(getContext(), 12), ScreenUtils.dp2px(getContext(), 12), R.color.skin_bg)
                .afterViewType(R.layout.moment_post_info_view, R.layout.moments_detail_recommend_post_item), 1);
        mRecyclerView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // No item animator and a fixed size, so the frequent notifyModel calls on header models
        // update in place.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        mPostReviewAdapter = new PostReviewAdapter();
        mRecyclerView.setAdapter(mPostReviewAdapter);
        titleBar.setDoubleClickTitleScrollToHeadTop(mRecyclerView);
    }

    /**
     * The null guard builds the loader once. The page size is 20, and the last argument is 5 on
     * Wi-Fi and 2 otherwise. Results reach getPostReviewListListener through the delegate, and the
     * loader drives the pull-to-refresh view.
     */
    private void initPageLoader(PullToRefreshView pullToRefreshView) {
        if (mReviewsPageDataLoader == null) {
            mReviewsPageDataLoader = new PageDataLoader<GetMomentsPostReviewListBean>(mRecyclerView, null, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
                @Override
                protected void onLoadFirstPageData(Listener<GetMomentsPostReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    // Cancelling first means a stale page cannot arrive after a newer request, for
                    // example after the only-owner filter is toggled.
                    cancelController(mLastReviewsController);
                    registController(mLastReviewsController = MomentsController.getInstance()
                            .getMomentsPostReviewList(getLoginAccount(), needCache, mMomentsPostId, isOnlyShowOnwer ? 1 : 0, pageNextNo, pageSize, listener));
                }

                @Override
                protected void onLoadNextPageData(Listener<GetMomentsPostReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastReviewsController);
                    registController(mLastReviewsController = MomentsController.getInstance()
                            .getMomentsPostReviewList(getLoginAccount(), false, mMomentsPostId, isOnlyShowOnwer ? 1 : 0, pageNextNo, pageSize, listener));
                }
            };
            mReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
            mReviewsPageDataLoader.setDelegateLoadListener(getPostReviewListListener());
        }
    }

    /**
     * The mask's touch handler returns true, so while the mask is visible the list behind it gets
     * no touches. Any touch hides the input.
     */
    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (PictureCommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // The 500 limit matches the length check in onInputMessage, which shows a toast instead of
        // sending a longer message.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default listener, with no review and position -1, posts a top-level review and skips
        // the scroll. Every reply action replaces it, and closing the input installs it again.
        mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(-1));
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
        // The input stays hidden until the detail arrives from cache or network.
        hideCommentInputBar();
    }

    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    /**
     * hideAll runs before the view is set to GONE, so the keyboard and panels are closed, not just
     * hidden along with the bar.
     */
    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    /**
     * Carries the target of one input session. With a null reviewBean, or one whose id is not
     * above 0, a top-level review is posted. A reviewBean with a positive id posts a reply to that
     * review, and a replyBean with a positive id turns it into a reply to that reply.
     * mSelectPosition is the adapter position to scroll to when input opens.
     */
    private class CustomPictureCommentInputBarChangeListener implements PictureCommentInputBar.PictureCommentInputBarChangeListener {
        private MomentPostReviewBean reviewBean;
        private MomentsPostReviewReplyBean replyBean;
        private int mSelectPosition;

        private CustomPictureCommentInputBarChangeListener(MomentPostReviewBean reviewBean, MomentsPostReviewReplyBean replyBean, int position) {
            this.reviewBean = reviewBean;
            this.replyBean = replyBean;
            this.mSelectPosition = position;
        }

        /**
         * Leaves both beans null, so a message sent through this listener becomes a top-level
         * review.
         */
        private CustomPictureCommentInputBarChangeListener(int position) {
            this.mSelectPosition = position;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // Only positions above zero scroll. The default -1, and a review not found by the
                // jump logic, leave the list where it is.
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }
                // The mask becomes visible when the fade from 0.15 to full alpha starts, so it
                // blocks touches from the start of the animation.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            } else {
                // When a reply target was set, the draft, hint and picture are cleared. Unsent
                // reply text therefore does not stay in the box for the top-level listener
                // installed on the next line.
                if (reviewBean != null || replyBean != null) {
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                    mCommentInputBar.setChoicePicture(null);
                }
                mCommentInputBar.showPictureBtn();
                mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(-1));
                // The mask is set to GONE only when the fade-out ends. Until then it still blocks
                // touches.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            }
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // A null or whitespace-only message is ignored without any feedback. The length check
            // uses the untrimmed text, so 501 characters including spaces shows a toast and keeps
            // the draft unsent.
            if (msg != null && !TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    // type is 1 for a reply to a review. A replyBean with a positive id makes type
                    // 2 and adds that reply's id and its author's uid. For example, answering
                    // reply 88 by user 5 under review 12 sends review 12, type 2, atUid 5, replyId
                    // 88. Only errors are handled in this listener.
                    if (reviewBean != null && reviewBean.id > 0) {
                        int type = 1;
                        long atUid = 0;
                        long replyId = 0;
                        if (replyBean != null && replyBean.id > 0) {
                            type = 2;
                            replyId = replyBean.id;
                            atUid = replyBean.user.uid;
                        }
                        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DETAIL_REPLY);
                        registController(MomentsController.getInstance()
                                .replyMomentsPost(getLoginAccount(), mMomentsPostId, reviewBean.id, type, atUid,
                                        replyId, msg.toString(), replyBean, new Listener<ReviewMomentsPostBean>() {
                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                ToastUtils.show(getContext(), error.getDetail());
                                            }
                                        }));
                    } else {
                        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DETAIL_REVIEW);
                        // A top-level review sends the chosen picture's path, or null, and the
                        // text after StringUtils.filterSpace. Replies send the raw text and no
                        // picture. onStart clears the chosen picture once the request begins.
                        registController(MomentsController.getInstance()
                                .reviewMomentsPost(getLoginAccount(), mMomentsPostId, mCommentInputBar.getChoicePicture() != null ? mCommentInputBar.getChoicePicture().getPath() : null, StringUtils.filterSpace(msg.toString()),
                                        new Listener<ReviewMomentsPostBean>() {
                                            @Override
                                            public void onStart(Controller controller) {
                                                mCommentInputBar.setChoicePicture(null);
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                ToastUtils.show(getContext(), error.getDetail());
                                            }
                                        }));
                    }
                    // The input is reset as soon as the request is registered, without waiting for
                    // its result. The default listener is then reinstalled, so the next message is
                    // a top-level review unless another action sets a target.
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                    mCommentInputBar.showPictureBtn();
                    mCommentInputBar.setChoicePicture(null);
                    mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(-1));
                }
            }
        }
    }

    //---------------------------------------------------------------

    private void loadMomentsPostBean(boolean isNeedCache) {
        // A new detail request cancels the previous one, so a pull-to-refresh during a slow load
        // keeps only the newest request.
        cancelController(mLastDetailController);
        registController(mLastDetailController = MomentsController.getInstance()
                .getMomentsPostDetail(getLoginAccount(), isNeedCache, mMomentsPostId, getMomentPostListener()));
    }

    /**
     * A cache miss shows the loading view. A cache hit shows the headers and the input at once.
     * onNext stores the network bean and rebuilds the headers. onComplete turns on the menu and
     * the video and starts the reviews. onError picks feedback by how much is already on screen.
     */
    private Listener<MomentPostBean> getMomentPostListener() {
        return new Listener<MomentPostBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                mPostReviewAdapter.setupLoading();
            }

            @Override
            public void onCacheComplete(Controller controller, MomentPostBean result) {
                // Cached data is shown without recommendations, so the recommendation block
                // appears only from a network result.
                result.recommendPostList = null;
                mPostReviewAdapter.addOrUpdateDetailBean(result);
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, MomentPostBean result) {
                // Only here does mMomentPostBean change from the network. The cached bean passed
                // to onCacheComplete is never stored.
                mMomentPostBean = result;
                mPostReviewAdapter.addOrUpdateDetailBean(result);
            }

            @Override
            public void onComplete(Controller controller) {
                showCommentInputBar();
                showTitleBarRight();
                mPostReviewAdapter.setActive();
                // Reviews are requested only after the detail completes, so every detail refresh
                // also reloads the first reviews page, with cache allowed.
                mReviewsPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // An HttpException with code 7102 hides the input and menu, shows a toast, and
                // finishes the page after a 300 ms delay. For other errors: with no network bean
                // yet, the loading model shows a failure view whose click reloads the detail; with
                // a bean but no review items, the input is just shown; otherwise a toast shows the
                // error detail.
                if (error instanceof HttpException && error.getCode() == 7102) {
                    hideCommentInputBar();
                    hideTitleBarRight();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                } else if (mMomentPostBean == null) {
                    mPostReviewAdapter.setupLoadFailure(error.getDetail());
                } else if (!mPostReviewAdapter.hasItemModel()) {
                    showCommentInputBar();
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Registered as the page loader's delegate listener, so it sees every page result, whether
     * first, next or cached.
     */
    private Listener<GetMomentsPostReviewListBean> getPostReviewListListener() {
        return new Listener<GetMomentsPostReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewListBean result) {
                // A cached first page replaces the review list and sets mPostReviewCount. The
                // load-more state is left to the network result that follows.
                if (getActivity() != null) {
                    mPostReviewCount = result.count;
                    mPostReviewAdapter.addPostReviews(result.reviewList, true);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mPostReviewAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostReviewListBean result) {
                if (getActivity() != null) {
                    mPostReviewCount = result.count;
                    // The first page replaces the existing reviews and later pages append to them.
                    mPostReviewAdapter.addPostReviews(result.reviewList, mReviewsPageDataLoader.isLoadFirstData());
                    // Paging stops on an empty page or when the loaded count reaches the server
                    // count. For example, with count 45 and pages of 20, loads of 20 and 40 keep
                    // load-more on, and the third page brings 45, which ends it. If paging stops
                    // with no items at all, the no-data tip is shown.
                    if (result.reviewList == null || result.reviewList.isEmpty() || mPostReviewAdapter.getItemModelsCount() >= result.count) {
                        mReviewsPageDataLoader.setLoadMoreEnabled(false);
                        if (!mPostReviewAdapter.hasItemModel()) {
                            mPostReviewAdapter.setupLoadEnd(getString(R.string.party_review_no_data_tip));
                        } else {
                            mPostReviewAdapter.setupLoadEnd();
                        }
                    } else {
                        mReviewsPageDataLoader.setLoadMoreEnabled(true);
                        mPostReviewAdapter.setupLoadHasMore();
                        // A short first page that the server says is not complete triggers the
                        // next page at once. For example, 12 items with count 30 is under the page
                        // size of 20, so the next page is loaded immediately.
                        if (mReviewsPageDataLoader.isLoadFirstData() && mPostReviewAdapter.getItemModelsCount() < mReviewsPageDataLoader.getPageSize()) {
                            mReviewsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() != null) {
                    // The three intent requests are exclusive and are checked in this order. The
                    // reply-to-user request runs only when that user is not the logged-in account.
                    if (mCommentUser != null && mCommentUser.uid != getLoginAccount().getUid()) {
                        // Returning here leaves mCommentUser set, so a later reviews completion
                        // tries the reply request again.
                        if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        int position = -1;
                        MomentPostReviewBean reviewBean = null;
                        List<MomentPostReviewBean> users = mPostReviewAdapter.getData();
                        for (int i = 0; i < users.size(); i++) {
                            if (users.get(i).id == mJumpReviewId) {
                                reviewBean = users.get(i);
                                position = i;
                                break;
                            }
                        }
                        // The scroll target is position + 1 because the review header label
                        // precedes the first review model. A review that is not found passes -1,
                        // so the input listener skips the scroll. reviewBean stays null when no id
                        // matched, so the input posts a top-level review instead.
                        mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(reviewBean, null, position >= 0 ? position + 1 : -1));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentUser = null;
                    } else if (isJumpToComment) {
                        // The scroll is posted so it runs after the new models are laid out. The
                        // target is the header count plus 6. The flag is cleared so that later
                        // completions do not scroll.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.getLayoutManager().scrollToPosition(mPostReviewAdapter.getHeaderModelsCount() + 6);
                            }
                        });
                        isJumpToComment = false;
                    } else if (isOpenCommentInputBar) {
                        // As in the reply case, an early return keeps the flag set, so the
                        // keyboard request is retried on the next completion.
                        if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        mCommentInputBar.showInputKeyBoard();
                        isOpenCommentInputBar = false;
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The null checks guard against the loader or adapter not existing. With no review
                // items, an inline failure view is shown, using the error detail or a generic text
                // when the detail is empty. Otherwise only a toast is shown, and the loaded
                // reviews stay.
                if (getActivity() != null && mReviewsPageDataLoader != null && mPostReviewAdapter != null) {
                    if (!mPostReviewAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(error.getDetail())) {
                            mPostReviewAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            mPostReviewAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    //---------------------------------------------------------------

    private class PostReviewAdapter extends YCEpoxyAdapter {

        /**
         * Each header model is created on the first detail result that needs it. After that it is
         * set up again and notified, so every kind of header appears at most once. The label
         * models are added once and removed only explicitly.
         */
        private PullZoomModel pullZoomModel;
        private MomentPostDetailTitleModel titleModel;
        private ArticleInfoModel articleInfoModel;
        private MomentsArticleWebModel articleWebModel;
        private MomentPostInfoModel postInfoModel;
        private DynamicSampleVideoModel dynamicSampleVideoModel;
        private DynamicMultiImageModel dynamicMultiImageModel;
        private PostVoteModel postVoteModel;
        private MomentPostRecommendModel recommendModel;
        private MomentLabelModel recommendTextModel;
        private MomentLabelModel reviewTextModel;
        private MomentPostLabelModel tagModel;

        /**
         * The review beans in adapter order, filled alongside the item models by addPostReviews
         * and addPostReview. The jump, activity-result and event handlers search this list by
         * review id.
         */
        private List<MomentPostReviewBean> reviewBeanList;

        private PostReviewAdapter() {
            // The loading model's failure click reloads the detail without cache. That also
            // reloads the reviews when the detail completes.
            super(new LoadingModel() {
                @Override
                public void onClickLoadFailItem() {
                    loadMomentsPostBean(false);
                }
            }, new LoadMoreModel());
            reviewBeanList = new ArrayList<MomentPostReviewBean>();
        }

        @Override
        public void release() {
            // The article web model is released as well, since the base release does not cover it
            // here.
            super.release();
            if (articleWebModel != null) {
                articleWebModel.release();
            }
        }

        private List<MomentPostReviewBean> getData() {
            return reviewBeanList;
        }

        /**
         * Runs once, for an article post with an image. It hides the normal title holder, shows
         * the shadow and disables pull-to-refresh. It hands the title bar background, back icon,
         * more icon, title and shadow to the decoration for gradient changes.
         */
        private void initPullZoomAffection() {
            findViewById(R.id.title_holder).setVisibility(View.GONE);
            View shadowView = findViewById(R.id.shadow);
            shadowView.setVisibility(View.VISIBLE);
            // Pull-to-refresh stays off for the life of this page, so such posts are refreshed
            // only through the failure view or a new launch.
            mPullToRefreshView.setEnabled(false);
            mPullZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.head_layout);
            mPullZoomDecoration.addViewBackgroundColorForGradient(mTitleBar, ContextCompat.getColor(getContext(), R.color.vi));
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
            Drawable inverseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
            // The back icon and the more icon are each two-layer drawables. The same pair of
            // layers is also given to the decoration through addViewDrawableForGradient.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, inverseDrawable});
            mTitleBar.setLeftView(layerDrawable);
            mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(), drawable, inverseDrawable);
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ico_more);
            inverseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ico_more_clean);
            LayerDrawable moreLayerDrawable = new LayerDrawable(new Drawable[]{drawable, inverseDrawable});
            mTitleBar.setRightView("");
            mTitleBar.setRightViewBackground(moreLayerDrawable);
            mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightView(), drawable, inverseDrawable);
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.moment_post_article_detail_title));
            mPullZoomDecoration.addViewForGradient(mTitleBar.getTitleView());
            mPullZoomDecoration.addViewForGradient(findViewById(R.id.shadow), false);
            mRecyclerView.addItemDecoration(mPullZoomDecoration);
            mRecyclerView.addOnItemTouchListener(mPullZoomDecoration);
        }

        ///heads info
        private void addOrUpdateDetailBean(final MomentPostBean momentPostBean) {
            // Handles both cached and network results. Article posts get info and web models.
            // Other posts get a video or multi-image model and an optional vote model. All posts
            // then get tags, the info bar and, for plain posts, recommendations.
            ArticleBean articleBean = momentPostBean.getArticleBean();
            if (articleBean != null && articleBean.imageUrls != null && !articleBean.imageUrls.isEmpty()) {
                // Only the first article image feeds the zoom header. Later results do not change
                // its URL, because the model is built only while pullZoomModel is null.
                final ImageUrlBean imageUrlBean = articleBean.imageUrls.get(0);
                if (pullZoomModel == null) {
                    initPullZoomAffection();
                    pullZoomModel = new PullZoomModel() {
                        @Override
                        public void onBitmapUpdate(Bitmap bitmap, final boolean isDefault) {
                            // A default bitmap is centred, and a loaded bitmap is centre-cropped.
                            // The list is invalidated so the decoration redraws with the new
                            // image.
                            mPullZoomDecoration.setImageBitmap(bitmap, isDefault ? PullZoomDecoration.ScaleType.CENTER : PullZoomDecoration.ScaleType.CENTER_CROP);
                            mRecyclerView.invalidate();
                        }
                    };
                    pullZoomModel.setImageUrl(imageUrlBean.image);
                    addHeaderModel(pullZoomModel);
                }
            }

            // The anonymous callbacks capture the bean of the first call. For example,
            // isShowContent keeps answering from that first bean, even after setup receives newer
            // ones.
            if (titleModel == null) {
                titleModel = new MomentPostDetailTitleModel(momentPostBean) {
                    @Override
                    public void onClickTitleView(MomentPostBean bean) {
                        // Opens the space of the post's author. It expects bean.user to be
                        // non-null.
                        if (getActivity() != null && bean != null) {
                            UmengStatistics.addStatisticEvent(getStasticEventId(), 11L);
                            UserSpaceActivity.launch(getActivity(), bean.user.uid, bean.user);
                        }
                    }

                    @Override
                    public void onClickAttention(MomentPostBean momentPostBean) {
                        if (getActivity() != null && momentPostBean != null && momentPostBean.user != null) {
                            // If either attention flag is set, the relation is cancelled;
                            // otherwise attention is added. Adding also requires interceptAvatar
                            // to return false. The two statistics events are sent in both cases.
                            if (momentPostBean.isSpecialAttention() || momentPostBean.isAttention()) {
                                DynamicUtils.cancelFriendRelationRequest(MomentsPostDetailActivity.this,
                                        getLoginAccount(), momentPostBean.user, getActivity().getApplicationContext());
                            } else {
                                if (InterceptUtils.interceptAvatar()) {
                                    return;
                                }
                                DynamicUtils.addAttentionRequest(MomentsPostDetailActivity.this,
                                        getLoginAccount(), momentPostBean.user, getActivity().getApplicationContext());
                            }
                            UmengStatistics.addStatisticEvent(getStasticEventId(), 13L);
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_POST_DETAIL_ATTENTION);
                        }
                    }

                    @Override
                    public void onClickTopicLink(TopicBean topicLinkBean) {
                        if (getActivity() != null && topicLinkBean != null) {
                            UmengStatistics.addStatisticEvent(getStasticEventId(), 13L);
                            TopicDetailActivity.launch(getActivity(), topicLinkBean.id);
                        }
                    }

                    @Override
                    public boolean isShowContent() {
                        // Article posts hide the title model's content, since the article info and
                        // web models show it instead.
                        if (momentPostBean.getArticleBean() == null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
                addHeaderModel(titleModel);
            } else {
                titleModel.setup(momentPostBean);
                notifyModel(titleModel);
            }

            // Both article models are created on the first result and set up again on later ones.
            if (articleBean != null) {
                if (articleInfoModel == null) {
                    articleInfoModel = new ArticleInfoModel(articleBean);
                    addHeaderModel(articleInfoModel);
                } else {
                    articleInfoModel.setup(articleBean);
                    notifyModel(articleInfoModel);
                }

                if (articleWebModel == null) {
                    articleWebModel = new MomentsArticleWebModel(getActivity(), articleBean);
                    articleWebModel.setLoadListener(new ArticleWebModel.ArticleDetailLoadingListener() {
                        @Override
                        public void onDataLoadComplete() {

                        }

                        @Override
                        public Controller onImageDownLoad(String id, String uriString, Listener<File> listener) {
                            // Each image download is registered with the activity, so it is
                            // cancelled along with the page.
                            Controller controller = PictureController.getInstance().downloadPic(getLoginAccount(), uriString, listener);
                            registController(controller);
                            return controller;
                        }
                    });
                    addHeaderModel(articleWebModel);
                } else {
                    articleWebModel.setup(articleBean);
                    notifyModel(articleWebModel);
                }
            } else {
                // A video post gets the video model, and an image post with images gets the
                // multi-image model. A post that is neither gets no media header.
                if (momentPostBean.isVideo()) {
                    if (dynamicSampleVideoModel == null) {
                        dynamicSampleVideoModel = new DynamicSampleVideoModel(getActivity(), momentPostBean, true,
                                DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Margin)) {
                            @Override
                            public void onClickContent(MediaBean mediaBean) {

                            }

                            @Override
                            public boolean onClickLike(MediaBean mediaBean) {
                                // Only an unliked item sends a request. An already liked item
                                // returns true and sends nothing, so this click never unlikes.
                                if (!mediaBean.isLiked()) {
                                    return clickLike(mediaBean);
                                }
                                return true;
                            }
                        };
                        addHeaderModel(dynamicSampleVideoModel);
                    } else {
                        notifyModel(dynamicSampleVideoModel);
                    }
                } else if (momentPostBean.isImage() && momentPostBean.hasImage()) {
                    if (dynamicMultiImageModel == null) {
                        // The layout is chosen from the image count when the model is first built.
                        dynamicMultiImageModel = new DynamicMultiImageModel(momentPostBean,
                                DynamicMultiImageModel.getDynamicDetailLayoutId(momentPostBean.getImageCount())) {
                            @Override
                            public void onClickImage(MediaBean mediaBean, int index) {
                                UmengStatistics.addStatisticEvent(getStasticEventId(), 7L);
                                if (mediaBean.isImage() && mediaBean.hasImage()) {
                                    ShowImagesActivity.launchToPositionWithWatermark(getActivity(), mediaBean.getImageUrls(), index, mediaBean.getUser().nickName);
                                }
                            }

                            @Override
                            public void onClickContent(MediaBean mediaBean) {

                            }

                            @Override
                            public boolean onClickLike(MediaBean mediaBean) {
                                if (!mediaBean.isLiked()) {
                                    return clickLike(mediaBean);
                                }
                                return true;
                            }
                        };
                        addHeaderModel(dynamicMultiImageModel);
                    } else {
                        dynamicMultiImageModel.setup(momentPostBean);
                        notifyModel(dynamicMultiImageModel);
                    }
                }
                // The vote model is built only when the post has a selected tool bean. A result
                // without one leaves the field null, so a later result that has one still creates
                // it.
                if (postVoteModel == null) {
                    if (momentPostBean.getSelectedToolBean() != null) {
                        postVoteModel = new PostVoteModel(momentPostBean) {
                            @Override
                            public void onClickContent(int toolRelateType, long targetId) {
                                // Only relate type 1 opens a topic page. Other types do nothing on
                                // click.
                                if (toolRelateType == 1) {
                                    UmengStatistics.addStatisticEvent(UmengStatistics.TOPIC_TOOL_VOTE_CLICK_DETAIL_MOMENT_POST_DETAIL, targetId);
                                    TopicDetailActivity.launch(getActivity(), targetId);
                                }
                            }
                        };
                        addHeaderModel(postVoteModel);
                    }
                } else {
                    postVoteModel.setup(momentPostBean);
                    notifyModel(postVoteModel);
                }
            }

            // Tags add the model only when present and non-empty. Once created, the model is set
            // up on every later result, even one whose tag list is empty.
            if (tagModel == null && momentPostBean.tags != null && !momentPostBean.tags.isEmpty()) {
                tagModel = new MomentPostLabelModel(momentPostBean) {
                    @Override
                    public void onClickTag(TagBean tagBean) {
                        // Opens the circle with the chosen tag. Both come from the bean captured
                        // when the model was built.
                        if (momentPostBean.circle != null && tagBean != null) {
                            MomentsDetailActivity.launch(getActivity(), momentPostBean.circle.id, tagBean.tagId);
                        }
                    }
                };
                addHeaderModel(tagModel);
            } else if (tagModel != null) {
                tagModel.setup(momentPostBean);
                notifyModel(tagModel);
            }

            // Plain posts show circle info without a view count, and article posts show the
            // reverse. The delete button is always hidden here.
            if (postInfoModel == null) {
                boolean isShowCircleInfo;
                boolean isShowViewCount;
                if (momentPostBean.getArticleBean() == null) {
                    isShowCircleInfo = true;
                    isShowViewCount = false;
                } else {
                    isShowCircleInfo = false;
                    isShowViewCount = true;
                }
                postInfoModel = new MomentPostInfoModel(momentPostBean, isShowCircleInfo, isShowViewCount) {
                    @Override
                    public void onClickReview() {
                        // The review action just opens the keyboard with whatever listener is
                        // installed. After a closed input, that is the top-level review listener.
                        if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 5L);
                        mCommentInputBar.showInputKeyBoard();
                    }

                    @Override
                    public void onClickContent() {

                    }

                    @Override
                    public void onClickCircle() {
                        // Requires the network bean. The type is read from the captured bean,
                        // while circle type 1 takes the id from mMomentPostBean. Types 1 to 4 each
                        // open a different page, and any other type only records the two events.
                        if (mMomentPostBean != null) {
                            UmengStatistics.addStatisticEvent(getStasticEventId(), 15L);
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_POST_DETAIL_CLICK_MOMENTS);
                            if (momentPostBean.circle != null) {
                                if (momentPostBean.circle.circleType == 1) {
                                    MomentsDetailActivity.launch(getActivity(), mMomentPostBean.circle.id, mMomentPostBean.circle);
                                } else if (momentPostBean.circle.circleType == 2) {
                                    AdoptPetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ADOPT_DETAIL);
                                } else if (momentPostBean.circle.circleType == 3) {
                                    MatePetActivity.launch(getActivity());
                                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_MATE_DETAIL);
                                } else if (momentPostBean.circle.circleType == 4) {
                                    MagazineListActivity.launch(getActivity());
                                }
                            }
                        }
                    }

                    @Override
                    public void onClickLike() {
                        UmengStatistics.addStatisticEvent(getStasticEventId(), 4L);
                        // When the network bean is still null, clickLike returns false and nothing
                        // is sent.
                        clickLike(mMomentPostBean);
                    }

                    @Override
                    public void onClickDelete() {

                    }

                    @Override
                    public boolean isShowDeleteBtn() {
                        return false;
                    }
                };
                addHeaderModel(postInfoModel);
            } else {
                postInfoModel.setup(momentPostBean);
                notifyModel(postInfoModel);
            }
            // Recommendations show only for non-article posts with a non-empty list. Cached
            // results arrive with the list cleared. If a network result has 3 recommendations, the
            // label and model are added. A later result with none removes both and nulls the
            // fields, so a new list builds them again.
            LinkedList<MomentPostBean> recommendList = momentPostBean.recommendPostList;
            if (momentPostBean.getArticleBean() == null && recommendList != null && !recommendList.isEmpty()) {
                if (recommendTextModel == null) {
                    recommendTextModel = new MomentLabelModel(PetStringUtil.getString(R.string.pet_text_749));
                    addHeaderModel(recommendTextModel);
                }
                if (recommendModel != null) {
                    recommendModel.setup(recommendList);
                    notifyModel(recommendModel);
                } else {
                    recommendModel = new MomentPostRecommendModel(recommendList) {
                        @Override
                        public void onClickItem(MomentPostBean mMomentPostBean) {
                            // If this page itself came from a recommendation, it finishes after
                            // opening the next one, so chained recommendations do not stack up
                            // pages.
                            launchFromRecommend(getActivity(), mMomentPostBean.id);
                            if (isLaunchFromRecommend) {
                                finish();
                            }
                        }
                    };
                    addHeaderModel(recommendModel);
                }
            } else if (recommendModel != null) {
                // Both fields are nulled after removal, so the checks above recreate the models
                // when a later result brings recommendations.
                removeModel(recommendModel);
                removeModel(recommendTextModel);
                recommendModel = null;
                recommendTextModel = null;
            }
        }

        /**
         * The label is added before the list is checked, so it appears even for an empty page. A
         * null or empty list changes nothing, even when isReplace is true.
         */
        private void addPostReviews(Collection<MomentPostReviewBean> reviewList, boolean isReplace) {
            addReviewTextModel();
            if (reviewList != null && !reviewList.isEmpty()) {
                List<MomentPostReviewModel> models = new ArrayList<MomentPostReviewModel>();
                for (MomentPostReviewBean momentPostReviewBean : reviewList) {
                    models.add(getPostReviewModel(momentPostReviewBean));
                }
                // The bean list and the item models change together, keeping their indexes aligned
                // for the lookups by id.
                if (isReplace) {
                    reviewBeanList.clear();
                    reviewBeanList.addAll(reviewList);
                    replaceItemModels(models);
                } else {
                    reviewBeanList.addAll(reviewList);
                    addItemModels(models);
                }
            }
        }

        private void addPostReview(MomentPostReviewBean momentPostReviewBean) {
            addReviewTextModel();
            // A new review is appended only when load-more is off, meaning the list already shows
            // its last page, so it lands after every loaded review. The post's review count then
            // rises by one, which requires mMomentPostBean to be set.
            if (momentPostReviewBean != null && !mReviewsPageDataLoader.isLoadMoreEnabled()) {
                reviewBeanList.add(momentPostReviewBean);
                addItemModel(getPostReviewModel(momentPostReviewBean));
                mMomentPostBean.reviewCount++;
                notifyDetailInfoModel();
            }
        }

        /**
         * Created once and added as a header. Its right-hand text opens the likes list for this
         * post, when the network bean and its user are known.
         */
        private void addReviewTextModel() {
            if (reviewTextModel == null) {
                reviewTextModel = new MomentLabelModel(PetStringUtil.getString(R.string.moments_post_review_title), PetStringUtil.getString(R.string.who_liked));
                reviewTextModel.setOnClickRightTextListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        if (mMomentPostBean != null && mMomentPostBean.getUser() != null) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENT_POST_DETAIL, 16L);
                            DynamicLikesActivity.launch(getActivity(), mMomentPostBean.getUser().uid, 2, mMomentsPostId);
                        }
                    }
                });
                addHeaderModel(reviewTextModel);
            }
        }

        /**
         * Each model reads mPostReviewCount and mMomentPostBean from the activity at call time, so
         * later updates to those fields reach every model without rebuilding it.
         */
        private MomentPostReviewModel getPostReviewModel(MomentPostReviewBean momentPostReviewBean) {
            return new MomentPostReviewModel(momentPostReviewBean) {
                @Override
                public int getReviewCount() {
                    return mPostReviewCount;
                }

                @Override
                public MomentPostBean getMomentPostBean() {
                    return mMomentPostBean;
                }

                @Override
                public void onClickUser(MomentPostReviewBean model) {
                    onClickToSpace(model.user);
                }

                @Override
                public void onClickUser(MomentsPostReviewReplyBean reply, UserBean userBean) {
                    onClickToSpace(userBean);
                }

                @Override
                public void onClickReply(final MomentPostReviewBean model, final MomentsPostReviewReplyBean reply) {
                    // Nothing happens when interceptVistor returns true.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    // Tapping your own reply offers delete in an action sheet. Tapping another
                    // user's reply sets up a reply to it, with a hint showing that user's name, no
                    // picture button, and this model's position for the scroll.
                    if (getLoginAccount().getUid() == reply.user.uid) {
                        ActionSheet.createBuilder(MomentsPostDetailActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        if (index == 0) {
                                            deleteMomentsPostReply(model, reply);
                                        }
                                    }
                                }).show();
                    } else {
                        mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(model, reply, PostReviewAdapter.this.getModelPosition(this)));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), reply.user.getDisplayName()));
                        mCommentInputBar.hiddenPictureBtn();
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickReply(final MomentPostReviewBean model, final MomentsPostReviewReplyBean reply) {
                    // The review's author and the reply's author may copy or delete a reply.
                    // Anyone else may only copy.
                    if (getLoginAccount().getUid() == model.user.uid || getLoginAccount().getUid() == reply.user.uid) {
                        new DraviDorDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                        if (i == 0) {
                                            Helper.setPrimaryClip(getContext(), reply.content);
                                        } else if (i == 1) {
                                            deleteMomentsPostReply(model, reply);
                                        }
                                    }
                                }).show();
                    } else {
                        new DraviDorDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                Helper.setPrimaryClip(getContext(), reply.content);
                            }
                        }).show();
                    }
                }

                @Override
                public void onLongClickContent(final MomentPostReviewBean model) {
                    new DraviDorDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                    Helper.setPrimaryClip(getContext(), model.content);
                                }
                            }).show();
                }

                @Override
                public void onClickImage(MomentPostReviewBean model) {
                    // Opens only the first image of the review, as a WebP URL, with the reviewer's
                    // nickname as watermark.
                    if (model.hasImage()) {
                        ImageUrlBean image = model.imageUrls.get(0);
                        ShowImagesActivity.launchWithWatermark(MomentsPostDetailActivity.this.getActivity(), ImageDisplayer.getWebPPicUrl(image.image), model.user.nickName);
                    }
                }

                @Override
                public void onClickMore(MomentPostReviewBean model) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DETAIL_MORE_REPLY);
                    // Opened with the request code that onSafeActivityResult checks, so replies
                    // changed on that page are copied back into this review.
                    MomentsPostReviewDetailActivity.launch(getActivity(), mMomentPostBean, model, false, MomentsPostReviewDetailActivity.REQUESTCODE_FROM_MOMENTS_POST_DETAIL, true);
                }

                @Override
                public void onClickDelete(final MomentPostReviewBean model) {
                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553),
                            PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Deletion runs only after the dialog's confirm button. The
                                    // review's replyCount is passed with its id, and no listener
                                    // is attached here.
                                    registController(MomentsController.getInstance().deleteMomentsPostReview(getLoginAccount(), mMomentsPostId, model.id, model.replyCount, null));
                                }
                            }, null);
                }

                @Override
                public void onClickReview(MomentPostReviewBean model) {
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    // Unlike tapping a reply, this scroll target is the model position plus one.
                    // The new listener makes the next message a reply to this review.
                    mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(model, null, PostReviewAdapter.this.getModelPosition(this) + 1));
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                    mCommentInputBar.hiddenPictureBtn();
                    mCommentInputBar.showInputKeyBoard();
                }
            };
        }

        /**
         * Builds a local reply from the event data: the server id, the logged-in user as author,
         * the current time, and the message text, or an empty string when it is null. A null reply
         * list is replaced by a new one.
         */
        private void addReplyMomentsPost(MomentPostReviewBean addNean, MomentsPostReviewReplyBean momentsPostReviewReplyBean, long id, int type, CharSequence msg) {
            List<MomentsPostReviewReplyBean> list = addNean.replyList == null ? new ArrayList<MomentsPostReviewReplyBean>() : addNean.replyList;
            MomentsPostReviewReplyBean bean = new MomentsPostReviewReplyBean();
            bean.id = id;
            bean.user = getLoginAccount().makeUserBean();
            // Type 2 replies address the replied-to reply's author, which requires
            // momentsPostReviewReplyBean to be non-null. Any other type addresses the review's
            // author.
            bean.atUser = type == 2 ? momentsPostReviewReplyBean.user : addNean.user;
            bean.content = msg == null ? "" : msg.toString();
            bean.replyTime = System.currentTimeMillis();
            list.add(bean);
            // Both counts rise. For example, a review with 3 replies on a post with 10 reviews
            // becomes 4 and 11.
            addNean.replyCount++;
            addNean.replyList = list;
            notifyReviewModel(addNean);
            // The post count is updated only when the network bean exists. The info model then
            // shows the new total.
            if (mMomentPostBean != null) {
                mMomentPostBean.reviewCount++;
                mPostReviewAdapter.notifyDetailInfoModel();
            }
        }

        /**
         * Scans every item model and removes each one whose review id matches. Header models are
         * not review models, so they are never removed here.
         */
        private void removeReview(MomentPostReviewBean momentPostReviewBean) {
            List<EpoxyModel<?>> models = getItemModels();
            for (int i = 0; i < models.size(); i++) {
                EpoxyModel<?> model = models.get(i);
                if (model != null && model instanceof MomentPostReviewModel) {
                    MomentPostReviewModel reviewModel = (MomentPostReviewModel) model;
                    if (reviewModel.getData().id == momentPostReviewBean.id) {
                        removeModel(model);
                    }
                }
            }
        }

        /**
         * Shows the end footer with the review tip. The filter toggle calls it after clearing the
         * items, before the new first page arrives.
         */
        private void setupEnd() {
            mPostReviewAdapter.setupLoadEnd(PetStringUtil.getString(R.string.moments_review_no_data_tip));
        }

        /**
         * Removing the label and nulling the field lets addReviewTextModel add it again on the
         * next review.
         */
        private void removeReviewTextModel() {
            if (reviewTextModel != null) {
                removeModel(reviewTextModel);
                reviewTextModel = null;
            }
        }

        /**
         * Sets up the title model with mMomentPostBean and notifies it. Before the first detail
         * result creates the model, this does nothing.
         */
        private void notifyDetailTitleModel() {
            if (titleModel != null) {
                titleModel.setup(mMomentPostBean);
                notifyModel(titleModel);
            }
        }

        /**
         * Same pattern for the info bar, which shows the counts that the like, reply and delete
         * paths change.
         */
        private void notifyDetailInfoModel() {
            if (postInfoModel != null) {
                postInfoModel.setup(mMomentPostBean);
                notifyModel(postInfoModel);
            }
        }

        /**
         * Only models bound to a currently attached child view are set up and notified. A model
         * that is scrolled out of view is not touched here.
         */
        private void notifyReviewModel(MomentPostReviewBean momentPostReviewBean) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                if (holder != null && holder instanceof EpoxyViewHolder) {
                    EpoxyViewHolder epoxyViewHolder = (EpoxyViewHolder) holder;
                    EpoxyModel<?> model = epoxyViewHolder.getModel();
                    if (model != null && model instanceof MomentPostReviewModel) {
                        MomentPostReviewModel reviewModel = (MomentPostReviewModel) model;
                        if (reviewModel.getData().id == momentPostReviewBean.id) {
                            reviewModel.setup(momentPostReviewBean);
                            notifyModel(model);
                        }
                    }
                }
            }
        }

        /**
         * Posted so that the video model is activated after the pending layout that shows it.
         * Posts without a video skip this.
         */
        private void setActive() {
            if (dynamicSampleVideoModel != null) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        dynamicSampleVideoModel.setActive();
                    }
                });
            }
        }

    }

    /**
     * Returns false for a null item or when either intercept check returns true, and true once a
     * request is sent. The previous like request is cancelled first. The current liked state picks
     * like or unlike.
     */
    private boolean clickLike(MediaBean mediaBean) {
        if (mediaBean != null) {
            if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                return false;
            }
            cancelController(mLastLikeController);
            if (mediaBean.isLiked()) {
                registController(mLastLikeController = DynamicController.getInstance()
                        .unlikeDynamic(getLoginAccount(), mediaBean.getId(), mediaBean.getDynamicType(), null));
            } else {
                registController(mLastLikeController = DynamicController.getInstance()
                        .likeDynamic(getLoginAccount(), mediaBean.getId(), mediaBean.getDynamicType(), null));
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the delete with no listener and updates local state straight away: the reply leaves
     * the review, both counts drop by one, and both models refresh.
     */
    private void deleteMomentsPostReply(final MomentPostReviewBean model, final MomentsPostReviewReplyBean reply) {
        registController(MomentsController.getInstance()
                .deleteMomentsPostReply(getLoginAccount(), mMomentsPostId, model.id, reply.id, null));
        model.replyList.remove(reply);
        model.replyCount--;
        mPostReviewAdapter.notifyReviewModel(model);
        // The post count is floored at zero. For example, a count of 0 stays 0 instead of going to
        // -1.
        mMomentPostBean.reviewCount = Math.max(mMomentPostBean.reviewCount - 1, 0);
        mPostReviewAdapter.notifyDetailInfoModel();
    }

    /**
     * Special users open the special space page, and all others open the normal user space. A null
     * user does nothing.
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
     * A picked image becomes the input bar's chosen picture. onInputMessage sends its path with
     * the next top-level review.
     */
    @Override
    public void onPickerImage(Uri photoUri) {
        super.onPickerImage(photoUri);
        if (mCommentInputBar != null) {
            mCommentInputBar.setChoicePicture(photoUri);
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first, for example by closing an open panel. The page goes
        // back only when the bar does not consume the key.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Only the post's author sees filter, share and delete. Other users see filter, report, gift,
     * collect or uncollect, and share. The index in each listener follows the order of the titles,
     * and cancelling records a statistics event.
     */
    private void showActionMenu() {
        if (mMomentPostBean != null) {
            if (mMomentPostBean.user == null) {
                return;
            }
            if (getLoginAccount().getUid() == mMomentPostBean.user.uid) {
                String ownerStr;
                if (isOnlyShowOnwer) {
                    ownerStr = PetStringUtil.getString(R.string.moment_post_cannel_only_see_owner);
                } else {
                    ownerStr = PetStringUtil.getString(R.string.moment_post_only_see_owner);
                }
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(ownerStr,
                                PetStringUtil.getString(R.string.pet_text_981),
                                PetStringUtil.getString(R.string.pet_text_48))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        if (isCancel) {
                            UmengStatistics.addStatisticEvent(getStasticEventId(), 9L);
                        }
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (mMomentPostBean != null) {
                            // Toggling the filter flips the flag, scrolls to the top and clears
                            // the reviews. It shows the end footer, then reloads the first page
                            // without cache, so a list cached under the other filter is not shown.
                            if (index == 0) {
                                UmengStatistics.addStatisticEvent(getStasticEventId(), 14L);
                                if (isOnlyShowOnwer) {
                                    isOnlyShowOnwer = false;
                                    mRecyclerView.scrollToPosition(0);
                                    mPostReviewAdapter.clearAllItemModel();
                                    mPostReviewAdapter.setupEnd();
                                    mReviewsPageDataLoader.loadFirstPageData(false);
                                } else {
                                    isOnlyShowOnwer = true;
                                    mRecyclerView.scrollToPosition(0);
                                    mPostReviewAdapter.clearAllItemModel();
                                    mPostReviewAdapter.setupEnd();
                                    mReviewsPageDataLoader.loadFirstPageData(false);
                                }
                            } else if (index == 1) {
                                UmengStatistics.addStatisticEvent(getStasticEventId(), 8L);
                                share(mMomentPostBean);
                            } else if (index == 2) {
                                UmengStatistics.addStatisticEvent(getStasticEventId(), 10L);
                                showDeletePostDialog(mMomentPostBean);
                            }
                        }
                    }
                }).show();
            } else {
                String ownerStr;
                if (isOnlyShowOnwer) {
                    ownerStr = PetStringUtil.getString(R.string.moment_post_cannel_only_see_owner);
                } else {
                    ownerStr = PetStringUtil.getString(R.string.moment_post_only_see_owner);
                }
                String collectItemStr;
                if (mMomentPostBean.isCollected()) {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_86);
                } else {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_1350);
                }
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(ownerStr,
                                PetStringUtil.getString(R.string.pet_text_742),
                                PetStringUtil.getString(R.string.pet_text_2101),
                                collectItemStr,
                                PetStringUtil.getString(R.string.pet_text_981))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        if (isCancel) {
                            UmengStatistics.addStatisticEvent(getStasticEventId(), 9L);
                        }
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (mMomentPostBean != null) {
                            if (index == 0) {
                                UmengStatistics.addStatisticEvent(getStasticEventId(), 14L);
                                if (isOnlyShowOnwer) {
                                    isOnlyShowOnwer = false;
                                    mRecyclerView.scrollToPosition(0);
                                    mPostReviewAdapter.clearAllItemModel();
                                    mPostReviewAdapter.setupEnd();
                                    mReviewsPageDataLoader.loadFirstPageData(false);
                                } else {
                                    isOnlyShowOnwer = true;
                                    mRecyclerView.scrollToPosition(0);
                                    mPostReviewAdapter.clearAllItemModel();
                                    mPostReviewAdapter.setupEnd();
                                    mReviewsPageDataLoader.loadFirstPageData(false);
                                }
                            } else if (index == 1) {
                                UmengStatistics.addStatisticEvent(getStasticEventId(), 2L);
                                ReportActivity.launch(getActivity(), mMomentPostBean.id, ReportActivity.REPORT_MOMENTSPOST);
                            } else if (index == 2) {
                                UmengStatistics.addStatisticEvent(getStasticEventId(), 1L);
                                GiftSendActivity.launch((PetstarActivity) getActivity(), mMomentPostBean.user.uid);
                            } else if (index == 3) {
                                UmengStatistics.addStatisticEvent(getStasticEventId(), 12L);
                                // The collected flag flips before the request returns. Type 7 and
                                // the post id are sent, and only collecting shows a toast when the
                                // request succeeds.
                                if (mMomentPostBean.isCollected()) {
                                    mMomentPostBean.setCollected(false);
                                    registController(UserController.getInstance()
                                            .cancelCollect(getLoginAccount(), 7, mMomentPostBean.id, new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean result) {
                                                    super.onNext(controller, result);
                                                }
                                            }));
                                } else {
                                    mMomentPostBean.setCollected(true);
                                    registController(UserController.getInstance()
                                            .collect(getLoginAccount(), 7, mMomentPostBean.id, new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean result) {
                                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));
                                                }
                                            }));
                                }
                            } else if (index == 4) {
                                UmengStatistics.addStatisticEvent(getStasticEventId(), 8L);
                                share(mMomentPostBean);
                            }

                        }
                    }
                }).show();
            }
        }

    }

    /**
     * Returns the post or article event id, chosen by whether the bean carries an article. It
     * returns 0 until the network bean exists.
     */
    private int getStasticEventId() {
        if (mMomentPostBean != null) {
            return mMomentPostBean.getArticleBean() == null ? UmengStatistics.MOMENT_POST_DETAIL : UmengStatistics.MOMENT_ARTICLE_DETAIL;
        }
        return 0;
    }

    private void share(MomentPostBean momentPostBean) {
        // The title is the article title, else the post content, else a formatted line with the
        // author's name, else empty. The content is the article summary, else a fixed text.
        String title = "";
        if (momentPostBean.article != null) {
            title = momentPostBean.article.title;
        } else if (!TextUtils.isEmpty(momentPostBean.content)) {
            title = momentPostBean.content;
        } else if (momentPostBean.user != null) {
            title = String.format(PetStringUtil.getString(R.string.third_share_dynamic_share), momentPostBean.user.getDisplayName());
        }
        String content;
        if (momentPostBean.article != null) {
            content = momentPostBean.article.summary;
        } else {
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }
        // The image is the first article image, else the first post image, else empty.
        String imageUrl = "";
        if (momentPostBean.article != null && momentPostBean.article.imageUrls != null && !momentPostBean.article.imageUrls.isEmpty()) {
            ImageUrlBean imageUrlBean = momentPostBean.article.imageUrls.get(0);
            imageUrl = imageUrlBean.image;
        } else if (momentPostBean.hasImage()) {
            imageUrl = momentPostBean.getImages().get(0).image;
        }
        // The builder is created once and reused, but a new panel is built on every share. Each
        // service gets its own web URL built from the post id, the author's uid and a per-service
        // source constant, which requires the post's user to be set.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setDravidorParams(title, content, imageUrl,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id, momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                PetLinkConfig.getMomentsPostInfoLink(momentPostBean.id));
        mThirdShareBuilder.setWeiboParams(title,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id, momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id, momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id, momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id, momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT),
                4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id, momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        mThirdShareBuilder.setFacebookParams(title,
                WebUrlConfig.getMomentsPostWebUrl(momentPostBean.id, momentPostBean.user.uid, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        // Type 2 and the post id are attached to the builder before the panel is built.
        mThirdShareBuilder.setType(2);
        mThirdShareBuilder.setTargetId(momentPostBean.id);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private void showDeletePostDialog(final MomentPostBean model) {
        new DraviDorDialogBuilder(getActivity())
                .content(PetStringUtil.getString(R.string.moment_delete_post_dialog_title))
                .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Confirming sends the delete with no listener, records the event and
                        // finishes the page at once, without waiting for the result.
                        if (model != null) {
                            registController(DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), model.id, model.topics, null));
                            UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DELETE, model.id, 1L);
                            finish();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // Cancelling records the same event with 2 instead of 1 for the positive
                        // choice.
                        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_DELETE, model.id, 2L);
                    }
                }).show();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, first goes to the input bar.
        if (mCommentInputBar != null) {
            mCommentInputBar.onActivityResult(requestCode, resultCode, data);
        }
        // This request code matches the review detail launch in onClickMore. An empty reply list
        // from there does not erase the local replies, but the reply count is always taken from
        // the result.
        if (requestCode == MomentsPostReviewDetailActivity.REQUESTCODE_FROM_MOMENTS_POST_DETAIL && resultCode == Activity.RESULT_OK) {
            if (mPostReviewAdapter == null) {
                return;
            }
            // Both extras are read as Serializable. The review must be present, since its id is
            // read in the loop.
            MomentPostReviewBean momentPostReviewBean = (MomentPostReviewBean) data.getSerializableExtra("MomentsPostReviewBean");
            MomentPostBean momentPostBean = (MomentPostBean) data.getSerializableExtra("MomentsPostBean");
            final List<MomentPostReviewBean> allReviewList = mPostReviewAdapter.getData();
            for (int i = 0, count = allReviewList.size(); i < count; i++) {
                MomentPostReviewBean bean = allReviewList.get(i);
                if (bean.id != momentPostReviewBean.id) {
                    continue;
                } else {
                    if (momentPostReviewBean.replyList != null && momentPostReviewBean.replyList.size() > 0) {
                        bean.replyList = momentPostReviewBean.replyList;
                    }
                    bean.replyCount = momentPostReviewBean.replyCount;
                    mPostReviewAdapter.notifyReviewModel(bean);
                    break;
                }
            }
            // A returned post bean replaces mMomentPostBean. Only the info model is refreshed, so
            // the title model keeps showing the older bean until its next refresh.
            if (momentPostBean != null) {
                mMomentPostBean = momentPostBean;
                mPostReviewAdapter.notifyDetailInfoModel();
            }
        }
    }

    /**
     * Cancels all pending requests and releases the input bar, share panel and loader. The adapter
     * itself is released later, in onSafeDestroy.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Matches the registration in onSafePostCreate, so no event reaches this page after
        // release.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastDetailController);
        cancelController(mLastReviewsController);
        cancelController(mLastLikeController);
        if (mCommentInputBar != null) {
            mCommentInputBar.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the adapter and, through its release, the article web model.
        if (mPostReviewAdapter != null) {
            mPostReviewAdapter.release();
        }
    }

    /**
     * Finds the review by id and appends a local reply through addReplyMomentsPost. The whole
     * adapter is then refreshed, and the success toast shows even when no review matched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (isDestroyedActivity() || mPostReviewAdapter == null) {
            return;
        }
        List<MomentPostReviewBean> monentsList = mPostReviewAdapter.getData();
        for (MomentPostReviewBean momentsPostReview : monentsList) {
            if (momentsPostReview.id == event.reviewId) {
                mPostReviewAdapter.addReplyMomentsPost(momentsPostReview, event.reviewReplyBean, event.resultId, event.type, event.msg);
                break;
            }
        }
        mPostReviewAdapter.notifyDataSetChanged();
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
    }

    /**
     * Ignores events for other posts and events without a bean. It also ignores events while more
     * pages remain, matching the rule in addPostReview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (isDestroyedActivity() || mPostReviewAdapter == null || event.bean == null || mMomentsPostId != event.momentsPostId || mReviewsPageDataLoader.isLoadMoreEnabled()) {
            return;
        }
        mPostReviewAdapter.addPostReview(event.bean);
        mPostReviewAdapter.setupLoadEnd();
        mReviewsPageDataLoader.setUILoading(false);
        // The scroll waits 200 ms so the new model is laid out. It checks that an adapter is still
        // attached before scrolling.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView.getAdapter() != null) {
                    // The scroll goes to the last row, the header count plus the item count. For
                    // example, 8 headers and 20 reviews scroll to position 28.
                    mRecyclerView.getLayoutManager().scrollToPosition(mPostReviewAdapter.getHeaderModelsCount() + mPostReviewAdapter.getItemModelsCount());
                }
            }
        }, 200);
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
    }

    /**
     * Removes the matching review, subtracts the event's count from the post total with a floor of
     * zero, and refreshes the title model. When no review items remain, the review label is
     * removed as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (isDestroyedActivity() || mPostReviewAdapter == null || mMomentsPostId != event.momentsPostId) {
            return;
        }
        List<MomentPostReviewBean> monentsList = mPostReviewAdapter.getData();
        for (int i = 0, count = monentsList.size(); i < count; i++) {
            MomentPostReviewBean momentsPostReview = monentsList.get(i);
            if (momentsPostReview.id == event.momentsPostReviewId) {
                mPostReviewAdapter.removeReview(monentsList.get(i));
                // For example, a total of 3 with an event count of 5 becomes 0, not -2.
                mMomentPostBean.reviewCount = Math.max(0, mMomentPostBean.reviewCount - event.count);
                mPostReviewAdapter.notifyDetailTitleModel();
                break;
            }
        }
        if (!mPostReviewAdapter.hasItemModel()) {
            mPostReviewAdapter.removeReviewTextModel();
        }
    }

    /**
     * Checks the post id on mMomentPostBean, so it expects the network bean to be set. It removes
     * the first matching reply of the matching review and stops after that review.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (isDestroyedActivity() || mPostReviewAdapter == null || mMomentPostBean.id != event.momentsPostId) {
            return;
        }
        List<MomentPostReviewBean> monentsList = mPostReviewAdapter.getData();
        for (int i = 0, count = monentsList.size(); i < count; i++) {
            MomentPostReviewBean momentsPostReview = monentsList.get(i);
            if (momentsPostReview.id == event.momentsPostReviewId) {
                List<MomentsPostReviewReplyBean> monentsReplyList = momentsPostReview.replyList;
                if (monentsReplyList != null) {
                    for (int j = 0, countTmp = monentsReplyList.size(); j < countTmp; j++) {
                        MomentsPostReviewReplyBean momentsPostReply = monentsReplyList.get(j);
                        if (momentsPostReply.id == event.momentsPostReviewReplyId) {
                            // Removing by index inside the loop is followed by an immediate
                            // return, so the loop never continues over the shortened list.
                            monentsReplyList.remove(j);
                            momentsPostReview.replyCount = Math.max(0, momentsPostReview.replyCount - 1);
                            mPostReviewAdapter.notifyReviewModel(momentsPostReview);
                            return;
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * The four attention handlers each set one attention flag on the post bean when the event's
     * user is the post's author, then refresh the title model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() != null && mMomentPostBean != null && mPostReviewAdapter != null && mMomentPostBean.user != null) {
            if (event.user.uid == mMomentPostBean.user.uid) {
                mMomentPostBean.setAttention(true);
                mPostReviewAdapter.notifyDetailTitleModel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() != null && mMomentPostBean != null && mPostReviewAdapter != null && mMomentPostBean.user != null) {
            if (mMomentPostBean.user.uid == event.user.uid) {
                mMomentPostBean.setSpecialAttention(true);
                mPostReviewAdapter.notifyDetailTitleModel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() != null && mMomentPostBean != null && mPostReviewAdapter != null && mMomentPostBean.user != null) {
            if (mMomentPostBean.user.uid == event.user.uid) {
                mMomentPostBean.setSpecialAttention(false);
                mPostReviewAdapter.notifyDetailTitleModel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() != null && mMomentPostBean != null && mPostReviewAdapter != null && mMomentPostBean.user != null) {
            if (event.user.uid == mMomentPostBean.user.uid) {
                mMomentPostBean.setAttention(false);
                mPostReviewAdapter.notifyDetailTitleModel();
            }
        }
    }

    /**
     * Updates the author's note on the post when the event's user is the author. It then scans the
     * reviews and updates only the first review written by that user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getActivity() != null && mMomentPostBean != null && mPostReviewAdapter != null) {
            if (mMomentPostBean.user.uid == event.user.uid) {
                mMomentPostBean.user.updateUserNote(event.user);
                mPostReviewAdapter.notifyDetailTitleModel();
            }
            // The loop stops at the first match, so other reviews by the same user keep the old
            // note until they are refreshed another way.
            List<MomentPostReviewBean> reviews = mPostReviewAdapter.getData();
            for (int i = 0; i < reviews.size(); i++) {
                MomentPostReviewBean sb = reviews.get(i);
                if (sb.user.uid == event.user.uid) {
                    sb.user.updateUserNote(event.user);
                    mPostReviewAdapter.notifyReviewModel(sb);
                    break;
                }
            }
        }
    }

    /**
     * Applies only when both the dynamic type and the target id match this post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() != null && mMomentPostBean != null && mPostReviewAdapter != null
                && event.dynamicType == mMomentPostBean.getDynamicType() && event.targetId == mMomentPostBean.id) {
            // A like sets the flag and adds one. An unlike clears the flag and subtracts one with
            // a floor of zero, so a count of 0 stays 0.
            if (event.isLike) {
                mMomentPostBean.isLike = 1;
                mMomentPostBean.likeNum++;
            } else {
                mMomentPostBean.isLike = 0;
                mMomentPostBean.likeNum = Math.max(0, mMomentPostBean.likeNum - 1);
            }
            mPostReviewAdapter.notifyDetailInfoModel();
        }
    }
}
