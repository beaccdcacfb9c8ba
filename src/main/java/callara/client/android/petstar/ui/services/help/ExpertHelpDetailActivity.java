/*
 * Shows one expert-help question with its reviews, lets the user post reviews and replies, and
 * handles accept, useful, collect, share, report and delete actions. A launch passes either a help
 * id or a full ExpertHelpBean. onSafeCreate builds the views, and onSafeCheckData calls
 * loadExperHelpData once the adapter is empty. A valid detail result then starts the review
 * PageDataLoader, and its delegate listener builds one flat list of accepted, related, hot and
 * plain reviews in PostReviewAdapter, keeping separator indexes in three int fields. The
 * related-help list is fetched once and spliced in as an extra row.
 * CustomCommentInputBarChangeListener decides whether typed text becomes a new review, a reply to
 * a review or a reply to a reply. finish hands the current bean back to the caller.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.bean.TaskBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ReviewHelpEvent;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetTaskListBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpDetailItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpRelativeItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpReviewItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpertHelpDetailActivity extends PetstarActivity {

    public static final int REQUEST_CODE_FROM_HELP_LIST = 0X160;

    /**
     * Extra key used twice: finish stores the current help bean under it in the result, and
     * onSafeActivityResult reads the updated help bean under it from the review-detail result.
     */
    public static final String EXPER_HELP_BEAN = "ExpertHelpBean";
    /**
     * Boolean extra set only by launchFromRecommend and read in onSafeCreate; absent means false.
     */
    public static final String IS_LAUNCH_FROM_RECOMMEND = "isLaunchFromRecommend";
    /**
     * Boolean extra set only by launchFromProssfessionalInvited; when present, onSafeCreate also
     * reads the two task beans from the same intent.
     */
    public static final String IS_LAUNCH_FROM_ProssfessionalInvited = "isLaunchFromProssfessionalInvited";

    /**
     * When true, tapping a related help in the relative row launches the new detail screen and
     * then finishes this one, so recommended screens replace each other.
     */
    private boolean mIsLaunchFromRecommend;
    /**
     * Invited mode shows the cancel-order view and the timeout banner. It also lets
     * showCommentInputBar open the bar for a user who has a professional bean, and it stops
     * hideCommentInputBar from hiding it for that reason.
     */
    private boolean mIsLaunchProssfessionalInvited;
    /**
     * Read from the "helpId" extra with default 0. When the activity is launched with only a bean,
     * onSafePostCreate overwrites it with the bean's id. Every detail, review, reply and relative
     * request uses it, and so do getActivityKey and getSaveKey.
     */
    private long mHelpId;
    /**
     * Null until a bean arrives in the intent or the detail request returns a result whose user is
     * non-null. A result without a user is never stored, so once this is set, the code reads
     * user.uid from it freely.
     */
    private ExpertHelpBean mExpertHelpBean;
    private TextView mTitleView;
    private TextView mOrderTimeOutView;
    private TextView mCancleOrderView;
    /**
     * Acts both as the adapter's head item and as the loader's loading-view header, so loading,
     * failure and retry states all show inside the list header.
     */
    private ExpertHelpDetailItem mExpertHelpDetailItem;
    private PostReviewAdapter mPostReviewAdapter;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mPostReviewListView;
    /**
     * Pages the review list; the delegate listener from getExpertHelpReviewListListener receives
     * each page.
     */
    private PageDataLoader<GetExpertHelpReviewListBean> mPostReviewsPageDataLoader;
    /**
     * Root content view; showOrderOvertimeView slides it 40dp down to reveal the timeout text and
     * later slides it back to 0.
     */
    private View mRootView;

    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Both task beans are read only in invited mode. showOrderOvertimeView and onInputMessage use
     * them to work out how much answer time is left.
     */
    private GetTaskListBean mGetTaskListBean;
    private TaskBean mTaskBean;
    /**
     * Each of these three controllers is cancelled before a new request of the same kind starts,
     * so at most one detail, one review page and one relative request run at a time. onSafeRelease
     * cancels all three.
     */
    private Controller mGetDetailController;
    private Controller mGetReviewController;
    private Controller mGetRelativeController;
    /**
     * Set once, from the first cache or network result whose helps list is non-empty, and never
     * replaced later. When it is non-null, a first-page network load adds a relative row directly.
     * ExpertHelpRelativeItem receives this list when its view is created.
     */
    private List<ExpertHelpBean> mRelativeHelpList;

    /**
     * 这几个变量控制列表项中分组的显示位置
     */
    private int showSeparationExpertLinePosition = -1;
    /**
     * Each value is an index into the adapter data, and -1 means that separator is hidden. The
     * expert line marks the first accepted review, the hot line marks the first hot review, and
     * the all-answers line marks the first plain review. Every insertion made before one of these
     * indexes must add one to it.
     */
    private int showSeparationHotLinePosition = -1;
    private int showAllAnwserLinePosition = -1;

    /**
     * Plain launch by id. A null context does nothing. The screen loads everything from the
     * server, starting with the cache.
     */
    public static void launch(Activity context, long helpId) {
        if (context != null) {
            context.startActivity(new Intent(context, ExpertHelpDetailActivity.class).putExtra("helpId",
                    helpId));
        }
    }

    /**
     * Launch for a professional invited to answer. The task list bean supplies the timeout lengths
     * and the task bean supplies the task type and creation time used by the countdown.
     */
    public static void launchFromProssfessionalInvited(Activity context, GetTaskListBean getTaskListBean,
            TaskBean taskBean, long helpId) {
        if (context != null) {
            context.startActivity(new Intent(context, ExpertHelpDetailActivity.class)
                    .putExtra("GetTaskListBean", getTaskListBean)
                    .putExtra("TaskBean", taskBean).putExtra("helpId", helpId)
                    .putExtra(IS_LAUNCH_FROM_ProssfessionalInvited, true));
        }
    }

    /**
     * Avoids stacking two screens for the same help. Each open ExpertHelpDetailActivity whose
     * getActivityKey equals the id text is passed to closeToTarget, and the search stops at the
     * first match. For example, with helpId 42, an open screen keyed "42" is passed there and no
     * new activity starts. Only when nothing matches is a new screen started with the recommend
     * flag.
     */
    public static void launchFromRecommend(Activity context, long helpId) {
        if (context != null) {
            boolean isFindSame = false;
            List<Activity> list = ActivitiesHelper.getInstance()
                    .getTargetActivity(ExpertHelpDetailActivity.class);
            if (list != null) {
                for (Activity target : list) {
                    ExpertHelpDetailActivity activity = ((ExpertHelpDetailActivity) target);
                    if (String.valueOf(helpId).equals(activity.getActivityKey())) {
                        ActivitiesHelper.getInstance().closeToTarget(target);
                        isFindSame = true;
                        break;
                    }
                }
            }
            if (!isFindSame) {
                context.startActivity(new Intent(context, ExpertHelpDetailActivity.class).putExtra("helpId", helpId)
                        .putExtra(IS_LAUNCH_FROM_RECOMMEND, true));
            }
        }
    }

    /**
     * Passes the whole bean under "help" so the header can draw at once. The caller gets the
     * possibly updated bean back through finish, under EXPER_HELP_BEAN.
     */
    public static void launchForResult(Activity context, ExpertHelpBean bean, int requestCode) {
        if (context != null) {
            context.startActivityForResult(
                    new Intent(context, ExpertHelpDetailActivity.class).putExtra("help", bean),
                    requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mIsLaunchFromRecommend = getIntent().getBooleanExtra(IS_LAUNCH_FROM_RECOMMEND, false);
        mIsLaunchProssfessionalInvited = getIntent().getBooleanExtra(IS_LAUNCH_FROM_ProssfessionalInvited,
                false);
        // Defaults to 0 when the caller passed only a bean. onSafePostCreate then copies the
        // bean's id here.
        mHelpId = getIntent().getLongExtra("helpId", 0);
        mExpertHelpBean = (ExpertHelpBean) getIntent().getSerializableExtra("help");
        if (mIsLaunchProssfessionalInvited) {
            mGetTaskListBean = (GetTaskListBean) getIntent()
                    .getSerializableExtra("GetTaskListBean");
            mTaskBean = (TaskBean) getIntent().getSerializableExtra("TaskBean");
        }
        // The screen needs either a positive id or a bean. Without both it finishes at once and no
        // views are inflated.
        if (mHelpId <= 0 && mExpertHelpBean == null) {
            finish();
        } else {
            setContentView(R.layout.activity_expert_help_detail);
            // initTitleBar and initInputViews run first. initPageLoader must come after initViews,
            // because it reads the list view, the pull-to-refresh view and the header item that
            // initViews creates.
            initTitleBar();
            initInputViews();
            initViews();
            initPageLoader();
        }
    }

    private void initViews() {
        mTitleView = (TextView) findViewById(R.id.title);
        mOrderTimeOutView = (TextView) findViewById(R.id.order_overtime);
        mRootView = findViewById(R.id.rootView);
        mCancleOrderView = (TextView) findViewById(R.id.cancle_order);
        // The cancel-order view exists only in invited mode.
        if (mIsLaunchProssfessionalInvited) {
            mCancleOrderView.setVisibility(View.VISIBLE);
            mCancleOrderView.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    // Sends giveUp for this help. Only a failure is reported, as a toast; success
                    // needs no handling because the screen closes anyway.
                    ProfessionalController.getInstance().giveUp(getLoginAccount(), mHelpId,
                            new Listener<Boolean>() {

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                    // Finishes right after sending, without waiting for the giveUp result.
                    finish();
                }
            });
        }

        mPostReviewListView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mPostReviewListView.setLayoutManager(new LinearLayoutManager(getContext()));

        // With no item animator, updateItem and notifyDataSetChanged redraw rows in place instead
        // of cross-fading them, so toggles such as useful counts change instantly.
        mPostReviewListView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);

        // A pull refresh reloads the detail without cache. Its onNext then starts a fresh first
        // review page.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadExperHelpData(false);
            }
        });

        // This header item draws the help from getExpertHelpBean, so it always shows the current
        // bean. Every change to the bean elsewhere is followed by onUpdateViews to redraw it.
        mExpertHelpDetailItem = new ExpertHelpDetailItem(getActivity(), mPostReviewListView) {

            @Override
            public void onClickUser() {
                if (mExpertHelpBean != null && mExpertHelpBean.user != null) {
                    UserSpaceActivity.launch(getActivity(), mExpertHelpBean.user.uid,
                            mExpertHelpBean.user);
                }
            }

            @Override
            public ExpertHelpBean getExpertHelpBean() {
                return mExpertHelpBean;
            }

            @Override
            public void onClickPet() {
                // Opens the space of the asker's first pet. The guard checks only that the pets
                // list is non-null.
                if (mExpertHelpBean != null && mExpertHelpBean.user != null
                        && mExpertHelpBean.user.pets != null) {
                    PetSpaceActivity.launch(getActivity(), mExpertHelpBean.user.pets.get(0).id,
                            mExpertHelpBean.user.uid, mExpertHelpBean.user);
                }
            }

            @Override
            public void onLongClickContent() {
                // A long press offers a single copy item; choosing it puts the help content on the
                // clipboard.
                if (mExpertHelpBean != null) {
                    new DraviDorDialogBuilder(getActivity())
                            .items(PetStringUtil.getString(R.string.pet_text_475))
                            .itemsCallback(new MaterialDialog.ListCallback() {

                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i,
                                        CharSequence charSequence) {
                                    Helper.setPrimaryClip(BaseApplication.app, mExpertHelpBean.content);
                                }
                            }).show();
                }
            }

            @Override
            public void onClickLoadFailView() {
                // A retry from the failure view reloads with cache allowed, the same as the first
                // load.
                loadExperHelpData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }

            @Override
            public void onClickImage(String model, int position) {
                if (mExpertHelpBean != null) {
                    // Opens the image viewer on the tapped index. The array it receives is rebuilt
                    // on every tap.
                    ShowImagesActivity.launchToPosition(getActivity(), getHelpImages(), position);
                }
            }

            // Maps each stored image URL through ImageDisplayer.getWebPPicUrl, keeping the same
            // order so the tapped position still matches. A null URL list gives an empty array.
            private String[] getHelpImages() {
                String[] images;
                if (mExpertHelpBean.imageUrls == null) {
                    images = new String[0];
                } else {
                    images = new String[mExpertHelpBean.imageUrls.size()];
                    for (int i = 0; i < images.length; i++) {
                        images[i] = ImageDisplayer.getWebPPicUrl(mExpertHelpBean.imageUrls.get(i));
                    }
                }
                return images;
            }
        };
    }

    /**
     * Shows how much answer time is left in invited mode. Task type 1 uses inviteTimeOut and any
     * other type uses systemTimeOut, and a timeout of 0 shows nothing. The time left is the
     * timeout minus the time since createTime, in milliseconds. For example, a 1,800,000 ms
     * timeout on a task created 600,000 ms ago leaves 1,200,000 ms, which is 1200 s; that is more
     * than 60, so it shows 20 minutes. With 45,000 ms left it shows 45 seconds. The value is
     * computed once and never counts down.
     */
    private void showOrderOvertimeView() {
        if (mGetTaskListBean != null && mTaskBean != null) {
            long ontTime = 0L;
            if (mTaskBean.type == 1) {
                ontTime = mGetTaskListBean.inviteTimeOut;
            } else {
                ontTime = mGetTaskListBean.systemTimeOut;
            }
            if (ontTime != 0) {
                long currentTime = System.currentTimeMillis();
                final long intervalTime = ontTime - (currentTime - mTaskBean.createTime);
                // Nothing shows once the time has run out. onInputMessage checks the same expiry
                // again before anything is sent.
                if (intervalTime > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both queued runnables check isDestroyedActivity, because they can
                            // run after the user has left the screen.
                            if (!isDestroyedActivity()) {
                                long second = intervalTime / 1000;
                                // More than 60 seconds is shown in whole minutes, rounded down; 60
                                // seconds or less is shown in seconds.
                                if (second > 60) {
                                    long minute = (intervalTime / 1000) / 60;
                                    mOrderTimeOutView.setText(String
                                            .format(PetStringUtil.getString(R.string.order_overtime), minute));
                                } else {
                                    mOrderTimeOutView.setText(String.format(
                                            PetStringUtil.getString(R.string.order_overtime_second), second));
                                }
                                // Slides the root down by 40dp over 300 ms to uncover the text.
                                // The nested runnable, queued with 5000, slides it back to 0.
                                ObjectAnimator.ofFloat(mRootView, "translationY", 0,
                                        ScreenUtils.dp2px(getContext(), 40)).setDuration(300).start();
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!isDestroyedActivity()) {
                                            ObjectAnimator
                                                    .ofFloat(mRootView, "translationY",
                                                            ScreenUtils.dp2px(getContext(), 40), 0)
                                                    .setDuration(300).start();
                                        }
                                    }
                                }, 5000);
                            }
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * The loader is built with page size 20, and its last argument is 5 on Wi-Fi and 2 otherwise.
     * Both page callbacks cancel the running review request first, so a refresh can't race a
     * load-more. Only the first page may use the cache; later pages never do. All results go to
     * the delegate listener set below.
     */
    private void initPageLoader() {
        mPostReviewsPageDataLoader = new PageDataLoader<GetExpertHelpReviewListBean>(mPostReviewListView,
                null, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpReviewListBean> listener,
                    boolean needCache, long nextNo, int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                mGetReviewController = ExpertHelpController.getInstance().getReviewList_3_5(getLoginAccount(),
                        needCache, mHelpId, nextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpReviewListBean> listener, long nextNo,
                    int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                mGetReviewController = ExpertHelpController.getInstance().getReviewList_3_5(getLoginAccount(),
                        false, mHelpId, nextNo, pageSize, listener);
            }
        };
        // The header item also serves as the loader's loading view, and the pull-to-refresh view
        // is finished by the loader.
        mPostReviewsPageDataLoader.setDepositLoadingViewHeadItem(mExpertHelpDetailItem);
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostReviewsPageDataLoader.setDelegateLoadListener(getExpertHelpReviewListListener());

        // The adapter starts with no rows. The review listener fills it later through setData or
        // addDatas.
        mPostReviewAdapter = new PostReviewAdapter(null);
        mPostReviewListView.setAdapter(mPostReviewAdapter);
    }

    /**
     * The help id as text. launchFromRecommend compares it to find an open screen for the same
     * help. A screen launched with only a bean reports "0" until onSafePostCreate copies the
     * bean's id.
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mHelpId);
    }

    /**
     * A bean passed in the intent is shown at once, before any request, and mHelpId is synced to
     * it. showCommentInputBar and hideCommentInputBar both consult the cached professional bean.
     * When it is absent, a detail fetch for the login uid starts with no listener.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (mExpertHelpBean != null) {
            mHelpId = mExpertHelpBean.id;
            mTitleView.setText(mExpertHelpBean.title);
            mExpertHelpDetailItem.onUpdateViews();
        }
        ProfessionalBean professionalBean = ProfessionalController.getInstance()
                .getProfessionalBean(getLoginAccount());
        if (professionalBean == null) {
            ProfessionalController.getInstance().getProfessionalDetail(getLoginAccount(), true,
                    getLoginAccount().getUid(), null);
        }
        // The countdown banner is shown only in invited mode.
        if (mIsLaunchProssfessionalInvited) {
            showOrderOvertimeView();
        }
    }

    /**
     * Loads the detail with cache allowed whenever the base class runs this check, but only while
     * no review rows exist and no page load is running. This keeps a filled list from being
     * reloaded.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mPostReviewAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
            loadExperHelpData(true);
        }
    }

    /**
     * The mask consumes every touch it gets and closes the input bar. It becomes visible only
     * while the keyboard is up, as onInputShowStatusChange shows.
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
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // The 500-character limit here matches the length check in onInputMessage.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default target is a new top-level review. This default listener is installed again
        // after every send.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(),
                PetStringUtil.getString(R.string.pet_text_817));
        // The bar starts hidden unconditionally. loadExperHelpData opens it once the detail is
        // known.
        hideCommentInputBar(true);
    }

    /**
     * Fetches the related helps for this help. Whichever of the cache or network result first
     * brings a non-empty list is stored and spliced in at insertPosition, and the null check makes
     * every later result a no-op. insertPosition is the accepted-review count from the first page.
     */
    private void getRelativeListData(final int insertPosition) {
        cancelController(mGetRelativeController);
        mGetRelativeController = ExpertHelpController.getInstance().getRelativeList(getLoginAccount(),
                mHelpId, new Listener<GetExpertHelpListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, GetExpertHelpListBean result) {
                        super.onCacheComplete(controller, result);
                        if (mRelativeHelpList == null && result != null && result.helps != null
                                && !result.helps.isEmpty()) {
                            mRelativeHelpList = result.helps;
                            insertRelateiveListbean(insertPosition);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetExpertHelpListBean result) {
                        if (mRelativeHelpList == null && result != null && result.helps != null
                                && !result.helps.isEmpty()) {
                            mRelativeHelpList = result.helps;
                            insertRelateiveListbean(insertPosition);
                        }
                    }
                });
    }

    /**
     * 插入相关问题
     * 
     * @param acceptedReviewSize
     */
    private void insertRelateiveListbean(int acceptedReviewSize) {
        // Adds a placeholder row with itemType ITEMTYPE_RELATIVE, which getItemType maps to view
        // type 1 and so to ExpertHelpRelativeItem. The argument is the index to insert at. It
        // equals the accepted-review count, so the row sits right after the accepted answers. For
        // example, with 2 accepted reviews the row goes at index 2.
        ExpertHelpReviewBean relativeView = new ExpertHelpReviewBean();
        relativeView.itemType = ExpertHelpReviewBean.ITEMTYPE_RELATIVE;
        List<ExpertHelpReviewBean> allReviewList = mPostReviewAdapter.getData();
        allReviewList.add(acceptedReviewSize, relativeView);

        // The hot and all-answers indexes sit at or after the insertion point, so each shifts by
        // one. The expert index is 0 and is never after the row, so it stays. For example, with 2
        // accepted reviews, a hot line at 2 moves to 3 and an all-answers line at 5 moves to 6.
        if (showSeparationHotLinePosition >= 0) {
            showSeparationHotLinePosition++;
        }

        if (showAllAnwserLinePosition >= 0) {
            showAllAnwserLinePosition++;
        }
        // The list was changed in place through getData, and setData refreshes the adapter with
        // it.
        mPostReviewAdapter.setData(allReviewList);
    }

    /**
     * 插入采纳bean
     * 
     * @param model
     *            当前采纳的bean
     */

    private void insertAcceptReviewBean(ExpertHelpReviewBean model) {
        // A field-by-field copy is inserted at the top, so the accepted review appears both in the
        // accepted section and in its original place. Both rows share one id, which onClickUseful
        // and onInputMessage rely on when they update every matching row.
        ExpertHelpReviewBean acceptedReview = new ExpertHelpReviewBean();
        acceptedReview.id = model.id;
        acceptedReview.user = model.user;
        acceptedReview.content = model.content;
        acceptedReview.reviewTime = model.reviewTime;
        acceptedReview.type = model.type;
        acceptedReview.cell = model.cell;
        acceptedReview.replyCount = model.replyCount;
        acceptedReview.isExpert = model.isExpert;
        acceptedReview.usefulCount = model.usefulCount;
        acceptedReview.isUseful = model.isUseful;
        acceptedReview.replyList = model.replyList;
        List<ExpertHelpReviewBean> allReviewList = mPostReviewAdapter.getData();
        allReviewList.add(0, acceptedReview);
        // Index 0 now holds an accepted review, so the expert line shows above it. Every other
        // separator moves down one, for example a hot line at 3 becomes 4.
        showSeparationExpertLinePosition = 0;

        if (showSeparationHotLinePosition >= 0) {
            showSeparationHotLinePosition++;
        }

        if (showAllAnwserLinePosition >= 0) {
            showAllAnwserLinePosition++;
        }

        mPostReviewAdapter.setData(allReviewList);
    }

    /**
     * Loads the help detail. A result counts as valid only when both the result and its user are
     * non-null. The first valid result stores the bean, redraws the header and title, opens the
     * input bar and starts the first review page. isGetReviewsData belongs to this one request's
     * listener, so each call of this method starts its own review load.
     */
    private void loadExperHelpData(final boolean isNeedCache) {
        cancelController(mGetDetailController);
        mGetDetailController = ExpertHelpController.getInstance().getHelpDetail(getLoginAccount(), mHelpId,
                isNeedCache, new Listener<ExpertHelpBean>() {
                    boolean isGetReviewsData = false;

                    @Override
                    public void onCacheFail(Controller controller) {
                        // A cache miss shows the loading state only when nothing is on screen yet.
                        // A bean already passed in stays visible.
                        if (mExpertHelpBean == null) {
                            mExpertHelpDetailItem.setLoading(true);
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, ExpertHelpBean result) {
                        if (result != null && result.user != null) {
                            mExpertHelpBean = result;
                            mTitleView.setText(mExpertHelpBean.title);
                            mExpertHelpDetailItem.onUpdateViews();
                            // Starts the review load only for the first cache hit. The flag then
                            // stops onNext from loading a second time.
                            if (!isGetReviewsData) {
                                isGetReviewsData = true;
                                showCommentInputBar(false);
                                mPostReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                            }
                        }
                    }

                    @Override
                    public void onNext(Controller controller, ExpertHelpBean result) {
                        if (result != null && result.user != null) {
                            mExpertHelpBean = result;
                            mTitleView.setText(mExpertHelpBean.title);
                            mExpertHelpDetailItem.onUpdateViews();
                            // Here the flag is read but not set. A network result loads reviews
                            // only when no cache result did so first, as on a pull refresh, which
                            // skips the cache.
                            if (!isGetReviewsData) {
                                showCommentInputBar(false);
                                mPostReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                            }
                        } else {
                            // A null or userless result ends the refresh spinner and shows the
                            // no-data text instead of reviews.
                            mPullToRefreshView.setRefreshComplete();
                            mPostReviewsPageDataLoader
                                    .setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mPullToRefreshView.setRefreshFail();
                        // With nothing on screen, the header shows the failure view, whose click
                        // retries. If a bean is already shown, the reviews still load and the
                        // error only appears as a toast.
                        if (mExpertHelpBean == null) {
                            mExpertHelpDetailItem.setLoadedFailed(error.getDetail());
                        } else {
                            showCommentInputBar(false);
                            mPostReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }
                });
    }

    /**
     * A reply (isReply true) always opens the bar. A new review opens it only when the user is not
     * the asker and either has no professional bean, or a uid of 0, or came in through an
     * invitation. For example, an ordinary user viewing someone else's help gets the bar, while
     * the asker does not. isAcceptedExpert is true exactly when the help's author uid equals the
     * login uid.
     */
    private void showCommentInputBar(boolean isReply) {
        ProfessionalBean professionalBean = ProfessionalController.getInstance()
                .getProfessionalBean(getLoginAccount());
        boolean isAcceptedExpert = mExpertHelpBean != null
                && mExpertHelpBean.user.uid == getLoginAccount().getUid();
        if (mCommentInputBar != null) {
            if (isReply || ((professionalBean == null || professionalBean.uid == 0 || mIsLaunchProssfessionalInvited) && !isAcceptedExpert)) {
                mCommentInputBar.setVisibility(View.VISIBLE);
                mCommentInputBar.requestInputFocus();
            }
        }
    }

    /**
     * This is the counterpart of showCommentInputBar. isHideAll hides the bar unconditionally.
     * Otherwise it hides only for the asker, or for a professional with a positive uid who was not
     * invited. onInputShowStatusChange calls it with false when the keyboard closes, so a bar
     * opened for a reply stays visible only for users allowed to write new reviews.
     */
    private void hideCommentInputBar(boolean isHideAll) {
        ProfessionalBean professionalBean = ProfessionalController.getInstance()
                .getProfessionalBean(getLoginAccount());
        boolean isAcceptedExpert = mExpertHelpBean != null
                && mExpertHelpBean.user.uid == getLoginAccount().getUid();
        if (mCommentInputBar != null) {
            if (isHideAll
                    || (isAcceptedExpert || (professionalBean != null && professionalBean.uid > 0 && !mIsLaunchProssfessionalInvited))) {
                mCommentInputBar.hideAll();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A single instance is built for the loader in initPageLoader, so isGetRelativeListData
     * triggers at most one relative fetch for the activity's lifetime. On the first page, rows are
     * built as accepted, then the relative row, then hot, then plain. For example, 2 accepted, 3
     * hot and 10 plain reviews give an expert line at 0, a hot line at 2 and an all-answers line
     * at 5.
     */
    private Listener<GetExpertHelpReviewListBean> getExpertHelpReviewListListener() {
        return new Listener<GetExpertHelpReviewListBean>() {
            boolean isGetRelativeListData = false;

            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpReviewListBean result) {
                int insertRelativePosition = 0;
                List<ExpertHelpReviewBean> allReviewList = new ArrayList<ExpertHelpReviewBean>();
                // Only the first page carries accepted and hot sections; later pages contribute
                // plain reviews only.
                if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                    if (!result.acceptedReviews.isEmpty()) {
                        showSeparationExpertLinePosition = allReviewList.size();
                        allReviewList.addAll(result.acceptedReviews);
                        insertRelativePosition = result.acceptedReviews.size();
                    } else {
                        showSeparationExpertLinePosition = -1;
                    }
                    if (!result.hotReviews.isEmpty()) {
                        showSeparationHotLinePosition = allReviewList.size();
                        allReviewList.addAll(result.hotReviews);
                    } else {
                        showSeparationHotLinePosition = -1;
                    }
                    // The all-answers line shows only when an accepted or hot section sits above
                    // the plain reviews. When neither exists, this index keeps its previous value.
                    if (showSeparationExpertLinePosition >= 0 || showSeparationHotLinePosition >= 0) {
                        showAllAnwserLinePosition = allReviewList.size();
                    }
                }
                if (!result.reviewList.isEmpty()) {
                    allReviewList.addAll(result.reviewList);
                }
                // The cached rows always replace the adapter data, even when an earlier page is
                // already shown.
                mPostReviewAdapter.setData(allReviewList);
                // The related fetch starts after the first rows exist, and the row goes in after
                // the accepted reviews.
                if (!isGetRelativeListData) {
                    isGetRelativeListData = true;
                    getRelativeListData(insertRelativePosition);
                }
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpReviewListBean result) {
                // Any network page ends the header's loading state.
                mExpertHelpDetailItem.setLoading(false);
                int insertRelativePosition = 0;
                List<ExpertHelpReviewBean> allReviewList = new ArrayList<ExpertHelpReviewBean>();
                if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                    if (!result.acceptedReviews.isEmpty()) {
                        showSeparationExpertLinePosition = allReviewList.size();
                        allReviewList.addAll(result.acceptedReviews);
                        insertRelativePosition = result.acceptedReviews.size();
                    } else {
                        showSeparationExpertLinePosition = -1;
                    }
                    // The relative row is added directly only if the related list arrived earlier.
                    // Otherwise getRelativeListData inserts it later, at insertRelativePosition.
                    // Either way it sits between the accepted and hot reviews, and here the hot
                    // index already counts it.
                    if (mRelativeHelpList != null) {
                        ExpertHelpReviewBean relativeView = new ExpertHelpReviewBean();
                        relativeView.itemType = ExpertHelpReviewBean.ITEMTYPE_RELATIVE;
                        allReviewList.add(relativeView);
                    }
                    if (!result.hotReviews.isEmpty()) {
                        showSeparationHotLinePosition = allReviewList.size();
                        allReviewList.addAll(result.hotReviews);
                    } else {
                        showSeparationHotLinePosition = -1;
                    }
                    if (showSeparationExpertLinePosition >= 0 || showSeparationHotLinePosition >= 0) {
                        showAllAnwserLinePosition = allReviewList.size();
                    }
                }
                if (!result.reviewList.isEmpty()) {
                    allReviewList.addAll(result.reviewList);
                }
                // The first page replaces all rows; later pages are appended.
                if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                    mPostReviewAdapter.setData(allReviewList);
                    if (!isGetRelativeListData) {
                        isGetRelativeListData = true;
                        getRelativeListData(insertRelativePosition);
                    }
                } else {
                    mPostReviewAdapter.addDatas(allReviewList);
                }
                // A page with plain reviews means more may follow, so load-more is switched on and
                // the footer refreshed. An empty page switches it off.
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }

                    // If the first page's rows, counting accepted and hot ones, are fewer than the
                    // page size of 20, the next page is fetched at once. For example, 2 accepted
                    // and 5 plain rows make 7, which is less than 20, so the next page loads.
                    if (mPostReviewsPageDataLoader.isLoadFirstData()
                            && mPostReviewAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {

                        mPostReviewsPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }

                }

            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data tip appears only when the finished load left the adapter with no
                // rows.
                if (mPostReviewAdapter.isDataEmpty()) {
                    mPostReviewsPageDataLoader.setUINoDataVisible(PetStringUtil
                            .getString(R.string.moments_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failure with an empty list shows the loader's failure UI. With rows already on
                // screen, only a toast appears.
                if (mPostReviewAdapter.isDataEmpty()) {
                    mPostReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * The input bar gets the back press first. When onBackKeyDown returns true the press is
     * consumed and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_157));
        titleBar.setRightView(R.drawable.selector_ic_more);

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // interceptVistor returning true stops visitors before the action menu opens.
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                showActionMenu();
            }
        });

        // Double-tapping the title scrolls mPostReviewListView back to its top.
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mPostReviewListView;
            }
        });
    }

    /**
     * Does nothing until a bean is loaded. The asker gets delete and share; anyone else gets a
     * collect toggle, share and report. ActionSheet indexes follow the order of the button titles.
     */
    private void showActionMenu() {
        if (mExpertHelpBean != null) {
            if (getLoginAccount().getUid() == mExpertHelpBean.user.uid) {
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48),
                                PetStringUtil.getString(R.string.pet_text_981))
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    // Sends the delete request and finishes immediately. Only a
                                    // failure is reported, as a toast.
                                    ExpertHelpController.getInstance().deleteHelp(getLoginAccount(), mHelpId,
                                            new Listener<Boolean>() {
                                                @Override
                                                public void onError(Controller controller, ClientException error) {
                                                    super.onError(controller, error);
                                                    ToastUtils.show(getContext(), error.getDetail());
                                                }
                                            });
                                    finish();
                                } else if (index == 1) {
                                    if (mExpertHelpBean != null) {
                                        share(mExpertHelpBean);
                                    }
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }).show();
            } else {
                String collectItemStr;
                // The first item's label depends on whether the help is already collected, because
                // that item toggles the state.
                if (mExpertHelpBean.isCollected()) {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_86);
                } else {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_1350);
                }
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(collectItemStr, PetStringUtil.getString(R.string.pet_text_981),
                                PetStringUtil.getString(R.string.pet_text_742))
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    int statisticsType = 0;
                                    // The collected flag flips before the request is sent, so the
                                    // label is already correct the next time the menu opens. The
                                    // statistics type is 2 for cancel and 1 for collect; both
                                    // requests use 1 as their second argument.
                                    if (mExpertHelpBean.isCollected()) {
                                        statisticsType = 2;
                                        mExpertHelpBean.setCollected(false);
                                        registController(UserController.getInstance().cancelCollect(
                                                getLoginAccount(), 1,
                                                mExpertHelpBean.id, new Listener<Boolean>() {

                                                    @Override
                                                    public void onNext(Controller controller, Boolean result) {
                                                        super.onNext(controller, result);
                                                    }

                                                }));
                                    } else {
                                        mExpertHelpBean.setCollected(true);
                                        statisticsType = 1;
                                        registController(UserController.getInstance().collect(getLoginAccount(),
                                                1, mExpertHelpBean.id,
                                                new Listener<Boolean>() {
                                                    @Override
                                                    public void onNext(Controller controller, Boolean result) {
                                                        ToastUtils.show(getContext(), PetStringUtil
                                                                .getString(R.string.pet_text_1422));
                                                    }

                                                }));
                                    }
                                    UmengStatistics.addStatisticEvent(UmengStatistics.HELP_COLLECT,
                                            statisticsType);
                                } else if (index == 1) {
                                    if (mExpertHelpBean != null) {
                                        share(mExpertHelpBean);
                                    }
                                } else if (index == 2) {
                                    if (mExpertHelpBean != null) {
                                        // Opens the report screen with this help's id and 3 as its
                                        // last argument.
                                        ReportActivity.launch(getActivity(), mExpertHelpBean.id,
                                                3);
                                    }
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }).show();
            }
        }
    }

    /**
     * Sets up every share target from one help. The image is the first image URL, or an empty
     * string when there are none. Each platform gets a web URL built from the help id, the author
     * uid and its own SHARE_FROM constant. The builder is reused across shares, while a new panel
     * is built and shown on every call. Errors and completions both go to addShareStatisticsEvent.
     */
    private void share(ExpertHelpBean expertHelpBean) {
        String shareTitle = expertHelpBean.title;
        String shareContent = expertHelpBean.content;
        String imagePath = "";
        if (mExpertHelpBean.imageUrls != null && !mExpertHelpBean.imageUrls.isEmpty()) {
            imagePath = mExpertHelpBean.imageUrls.get(0);
        }
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setDravidorParams(shareTitle, shareContent, imagePath,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid,
                        WebUrlConfig.SHARE_FROM_DRAVIDOR),
                PetLinkConfig.getHelpInfoLink(expertHelpBean.id));
        mThirdShareBuilder.setWeiboParams(shareTitle,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid,
                        WebUrlConfig.SHARE_FROM_WEIBO),
                imagePath);
        mThirdShareBuilder.setQQParams(shareTitle, shareContent, imagePath,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid,
                        WebUrlConfig.SHARE_FROM_QQ));
        // Qzone gets a single space as its first text argument, and WeChat Moments gets one as its
        // second; both calls otherwise take the same title, image and URL as the other targets.
        mThirdShareBuilder.setQzoneParams(" ", shareTitle, imagePath,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid,
                        WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(shareTitle, shareContent, imagePath,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid,
                        WebUrlConfig.SHARE_FROM_WECHAT),
                4);
        mThirdShareBuilder.setWechatMomentsParams(shareTitle, " ", imagePath,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid,
                        WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        mThirdShareBuilder.setFacebookParams(shareTitle,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid,
                        WebUrlConfig.SHARE_FROM_FACEBOOK),
                imagePath);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(expertHelpBean.id);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {

            @Override
            public void onShareError(int shareType) {
                addShareStatisticsEvent(shareType);
            }

            @Override
            public void onShareComplete(int shareType) {
                addShareStatisticsEvent(shareType);
            }

        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Translates the panel's share type into a statistics value: 1 gives 3, 2 gives 1, 3 gives 2,
     * 4 gives 4, 5 gives 5 and 0 gives 8. For example, shareType 2 logs 1. Any other type leaves
     * 0, and no event is logged.
     */
    private void addShareStatisticsEvent(int shareType) {
        int statisticsType = 0;
        if (shareType == 1) {
            statisticsType = 3;
        } else if (shareType == 2) {
            statisticsType = 1;
        } else if (shareType == 3) {
            statisticsType = 2;
        } else if (shareType == 4) {
            statisticsType = 4;
        } else if (shareType == 5) {
            statisticsType = 5;
        } else if (shareType == 0) {
            statisticsType = 8;
        }
        if (statisticsType > 0) {
            UmengStatistics.addStatisticEvent(UmengStatistics.HELP_SHARE, statisticsType);
        }
    }

    /**
     * Removes the first row whose id matches, then lowers the help's review count by one plus the
     * number of replies on that row. For example, a review with 3 replies takes reviewCount from
     * 10 to 6, and the count never goes below 0. An accepted copy at index 0 shares its id with
     * the original, so that copy is the first match.
     */
    private void deleteReviewLocal(ExpertHelpReviewBean model) {
        List<ExpertHelpReviewBean> allReviewList = mPostReviewAdapter.getData();
        ExpertHelpReviewBean deleteBean = null;
        int count = allReviewList.size();
        for (int i = 0; i < count; i++) {
            ExpertHelpReviewBean bean = allReviewList.get(i);
            if (bean.id == model.id) {
                deleteBean = bean;
                mPostReviewAdapter.removeData(i);
                break;
            }
        }
        if (deleteBean != null) {
            int deleteCount = 1;
            if (deleteBean.replyList != null) {
                deleteCount += deleteBean.replyList.size();
            }
            mExpertHelpBean.reviewCount = Math.max(mExpertHelpBean.reviewCount - deleteCount, 0);
            mExpertHelpDetailItem.onUpdateViews();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // REQUESTCODE_FROM_HELP_DETAIL is the request code that onClickMore passes to
        // ExpertHelpReviewDetailActivity. The result carries the edited review and possibly an
        // updated help bean.
        if (requestCode == ExpertHelpReviewDetailActivity.REQUESTCODE_FROM_HELP_DETAIL && resultCode == RESULT_OK) {
            ExpertHelpReviewBean expertHelpReviewBean = (ExpertHelpReviewBean) data
                    .getSerializableExtra("ExpertHelpReviewBean");
            ExpertHelpBean expertHelpBean = (ExpertHelpBean) data.getSerializableExtra(EXPER_HELP_BEAN);
            if (expertHelpReviewBean != null) {
                // A deletion done on the review-detail screen is mirrored here. Otherwise the
                // returned replies and useful state are copied into the matching row.
                boolean isDileteReview = data.getBooleanExtra("isDileteReview", false);
                if (!isDileteReview) {
                    List<ExpertHelpReviewBean> allReviewList = mPostReviewAdapter.getData();
                    ExpertHelpReviewBean acceptedReviewBean = null;
                    // Only the first row with the returned id is updated and redrawn. A null reply
                    // list becomes an empty one, so the item always has a list to render.
                    for (int i = 0, count = allReviewList.size(); i < count; i++) {
                        ExpertHelpReviewBean bean = allReviewList.get(i);
                        if (bean.id == expertHelpReviewBean.id) {
                            bean.replyList = expertHelpReviewBean.replyList;
                            if (bean.replyList == null) {
                                bean.replyList = new ArrayList<ExpertHelpReviewReplyBean>();
                            }
                            bean.replyCount = expertHelpReviewBean.replyCount;
                            bean.isUseful = expertHelpReviewBean.isUseful;
                            bean.usefulCount = expertHelpReviewBean.usefulCount;
                            acceptedReviewBean = bean;
                            mPostReviewAdapter.updateItem(i);
                            break;
                        }
                    }
                    if (expertHelpBean != null) {
                        mExpertHelpBean = expertHelpBean;
                        mExpertHelpDetailItem.onUpdateViews();

                        // When there is no accepted section yet but the returned help is now
                        // accepted, the updated row is copied to the top as the accepted review.
                        if (showSeparationExpertLinePosition == -1 && expertHelpBean.isAccepted()
                                && acceptedReviewBean != null) {
                            insertAcceptReviewBean(acceptedReviewBean);
                        }
                    }

                } else {
                    deleteReviewLocal(expertHelpReviewBean);
                }

            }
        }
    }

    /**
     * Every way of closing, including giveUp and delete, returns RESULT_OK with the current bean
     * whenever one is loaded. When no bean exists, no result is set.
     */
    @Override
    public void finish() {
        if (mExpertHelpBean != null) {
            Intent data = new Intent();
            data.putExtra(EXPER_HELP_BEAN, mExpertHelpBean);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    /**
     * Cancels all three request kinds and releases the input bar, share panel and loader. Each
     * release is null-checked, because onSafeCreate can finish before any of these are created.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mGetDetailController);
        cancelController(mGetReviewController);
        cancelController(mGetRelativeController);
        if (mCommentInputBar != null) {
            mCommentInputBar.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mPostReviewsPageDataLoader != null) {
            mPostReviewsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPostReviewAdapter);
        if (mExpertHelpDetailItem != null) {
            mExpertHelpDetailItem.release();
        }
    }

    /**
     * Head item is always the detail header. Rows are either reviews (view type 0) or the single
     * related-helps row (view type 1). The footer shows only while a load-more request is running.
     */
    public class PostReviewAdapter extends CommonRcvAdapter<ExpertHelpReviewBean> {

        /**
         * Each of these is cancelled before its next request starts, so repeated accept or delete
         * taps send only one request at a time.
         */
        private Controller mLastAcceptReviewController;
        private Controller mDeleteController;

        protected PostReviewAdapter(List<ExpertHelpReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mExpertHelpDetailItem;
        }

        @Override
        public int getItemType(int position, ExpertHelpReviewBean item) {
            // Only ITEMTYPE_RELATIVE gets the related-help view. Every other value renders as a
            // review.
            if (item.itemType != ExpertHelpReviewBean.ITEMTYPE_RELATIVE) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public AdapterItem<ExpertHelpReviewBean> onCreateItem(int viewType) {
            if (viewType == 1) {
                // The related item is given mRelativeHelpList when the view is created. The row is
                // inserted only after the list is stored, so the list is non-null by then.
                return new ExpertHelpRelativeItem(mRelativeHelpList) {

                    @Override
                    public void onSimListItemClick(ExpertHelpBean bean) {
                        ExpertHelpDetailActivity.launch(getActivity(), bean.id);
                        if (mIsLaunchFromRecommend) {
                            finish();
                        }
                    }
                };
            } else {
                return new ExpertHelpReviewItem() {
                    @Override
                    public ExpertHelpBean getExpertHelpBean() {
                        return mExpertHelpBean;
                    }

                    @Override
                    public boolean isShowSeparationExpertLine() {
                        // Each separator check compares this item's position with the stored
                        // index, so the indexes must stay in step with insertions or separators
                        // draw on the wrong rows.
                        return position == showSeparationExpertLinePosition;
                    }

                    @Override
                    public boolean isShowSeparationHotLine() {
                        return position == showSeparationHotLinePosition;
                    }

                    @Override
                    public boolean isShowAllAnwserLine() {
                        return position == showAllAnwserLinePosition;
                    }

                    @Override
                    public void onClickIcon(ExpertHelpReviewBean model) {
                        // An isExpert value of 1 routes the author to the professional space even
                        // if the user bean isn't marked professional.
                        onClickToSpace(model.isExpert == 1, model.user);
                    }

                    @Override
                    public void onClickUser(ExpertHelpReviewReplyBean reply, UserBean userBean) {
                        onClickToSpace(false, userBean);
                    }

                    @Override
                    public void onClickReply(final ExpertHelpReviewBean model, final ExpertHelpReviewReplyBean reply) {
                        // Tapping your own reply offers only delete. Tapping anyone else's opens
                        // the input bar aimed at that reply, with statistics type 2 and the
                        // replied user's name as the hint.
                        if (!InterceptUtils.interceptVistor()) {
                            if (getLoginAccount().getUid() == reply.user.uid) {
                                ActionSheet.createBuilder(ExpertHelpDetailActivity.this, getSupportFragmentManager())
                                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                        .setCancelableOnTouchOutside(true)
                                        .setListener(new ActionSheet.ActionSheetListener() {

                                            @Override
                                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                                if (index == 0) {
                                                    deleteHelpReply(model, reply, position);
                                                }
                                            }

                                            @Override
                                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                            }
                                        }).show();
                            } else {
                                showCommentInputBar(true);
                                mCommentInputBar.init(
                                        new CustomCommentInputBarChangeListener(model,
                                                reply, 2),
                                        String.format(
                                                PetStringUtil.getString(R.string.receive_format),
                                                reply.user.getDisplayName()));
                                mCommentInputBar.showInputKeyBoard();
                            }
                        }
                    }

                    @Override
                    public void onLongClickReply(final ExpertHelpReviewBean model, final ExpertHelpReviewReplyBean reply) {
                        // Someone who is neither the review's author nor the reply's author may
                        // only copy. Either author also gets delete.
                        if (getLoginAccount().getUid() != model.user.uid
                                && getLoginAccount().getUid() != reply.user.uid) {
                            new DraviDorDialogBuilder(getActivity())
                                    .items(PetStringUtil.getString(R.string.pet_text_475))
                                    .itemsCallback(new MaterialDialog.ListCallback() {

                                        @Override
                                        public void onSelection(MaterialDialog materialDialog, View view, int i,
                                                CharSequence charSequence) {
                                            Helper.setPrimaryClip(getContext(), reply.content);
                                        }
                                    }).show();
                        } else {
                            new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475),
                                    PetStringUtil.getString(R.string.pet_text_48))
                                    .itemsCallback(new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog materialDialog, View view, int which,
                                                CharSequence charSequence) {
                                            if (which == 0) {
                                                Helper.setPrimaryClip(getContext(), reply.content);
                                            } else if (which == 1) {
                                                deleteHelpReply(model, reply, position);
                                            }
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onLongClickContent(final ExpertHelpReviewBean model) {
                        new DraviDorDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475))
                                .itemsCallback(new MaterialDialog.ListCallback() {

                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i,
                                            CharSequence charSequence) {
                                        Helper.setPrimaryClip(getContext(), model.content);
                                    }
                                }).show();
                    }

                    @Override
                    public void onClickMore(ExpertHelpReviewBean model) {
                        // The result of the review-detail screen comes back to
                        // onSafeActivityResult under REQUESTCODE_FROM_HELP_DETAIL.
                        ExpertHelpReviewDetailActivity.launch(getActivity(), mExpertHelpBean, model, false,
                                ExpertHelpReviewDetailActivity.REQUESTCODE_FROM_HELP_DETAIL, true);
                    }

                    @Override
                    public void onClickDelete(final ExpertHelpReviewBean model) {
                        if (!InterceptUtils.interceptVistor()) {
                            // The review is deleted only after the user confirms in the dialog.
                            getDialogModule().showTwoBtnDialog(
                                    PetStringUtil.getString(R.string.pet_text_1553),
                                    PetStringUtil.getString(R.string.pet_text_ok),
                                    PetStringUtil.getString(R.string.cancel),
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            deleteReview(model);
                                        }
                                    }, null);
                        }

                    }

                    @Override
                    public void onClickReview(ExpertHelpReviewBean model) {
                        if (!InterceptUtils.interceptVistor()) {
                            // Replying to a review passes no reply bean, so type stays 1 and the
                            // statistics type is 3.
                            showCommentInputBar(true);
                            mCommentInputBar.init(
                                    new CustomCommentInputBarChangeListener(model,
                                            null, 3),
                                    String.format(
                                            PetStringUtil.getString(R.string.receive_format),
                                            model.user.getDisplayName()));
                            mCommentInputBar.showInputKeyBoard();
                        }
                    }

                    @Override
                    public void onClickUseful(final ExpertHelpReviewBean model) {
                        if (!InterceptUtils.interceptVistor()) {
                            if (!InterceptUtils.interceptAvatar()) {
                                List<ExpertHelpReviewBean> allReviewList = mPostReviewAdapter.getData();
                                // Toggles every row with this id, so the accepted copy and the
                                // original stay in step. A full refresh then redraws both.
                                for (ExpertHelpReviewBean bean : allReviewList) {
                                    if (bean.id == model.id) {
                                        clickUsefulIcon(bean);
                                    }
                                }
                                mPostReviewAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onClickAccept(final ExpertHelpReviewBean model) {
                        if (!InterceptUtils.interceptVistor()) {
                            if (!InterceptUtils.interceptAvatar()) {
                                getDialogModule().showTwoBtnDialog(
                                        PetStringUtil.getString(R.string.accept_dialog_title),
                                        PetStringUtil.getString(R.string.pet_text_ok),
                                        PetStringUtil.getString(R.string.cancel),
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                acceptReview(model);
                                            }
                                        }, null);
                            }
                        }
                    }

                };

            }
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is enabled, rows exist and a page load is
            // running.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(),
                    mPostReviewListView);
        }

        /**
         * Updates the row before the server answers, and both requests pass a null listener, so
         * failures are not seen here. For example, 4 useful votes on an unmarked review become 5.
         * Logs 1 for useful and 2 for cancel.
         */
        private void clickUsefulIcon(ExpertHelpReviewBean bean) {
            int type = 0;
            int usefulCount = bean.usefulCount;
            if (bean.isUseful()) {
                type = 2;
                ExpertHelpController.getInstance().cancelUsefulReview(getLoginAccount(), bean.id, null);
                bean.setUseful(false);
                bean.usefulCount = usefulCount - 1;
            } else {
                type = 1;
                ExpertHelpController.getInstance().usefulReview(getLoginAccount(), bean.id, null);
                bean.setUseful(true);
                bean.usefulCount = usefulCount + 1;
            }
            UmengStatistics.addStatisticEvent(UmengStatistics.HELP_USEFUL, type);
        }

        /**
         * The help is marked accepted and the review is copied to the top only after the server
         * confirms. A failure shows the error as a toast.
         */
        private void acceptReview(final ExpertHelpReviewBean model) {
            cancelController(mLastAcceptReviewController);
            registController(
                    mLastAcceptReviewController = ExpertHelpController.getInstance().acceptReview(
                            getLoginAccount(), model.id, new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller controller, Boolean result) {
                                    super.onNext(controller, result);
                                    mExpertHelpBean.setAccepted(true);
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.accept_success));
                                    insertAcceptReviewBean(model);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
        }

        /**
         * Local removal waits for server success, unlike reply deletion.
         */
        private void deleteReview(final ExpertHelpReviewBean model) {
            if (model != null) {
                cancelController(mDeleteController);
                registController(
                        mDeleteController = ExpertHelpController.getInstance().deleteHelpReview(
                                getLoginAccount(), model.id, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        ToastUtils.show(getContext(),
                                                PetStringUtil.getString(R.string.pet_text_1156));
                                        deleteReviewLocal(model);
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        super.onError(controller, error);
                                        ToastUtils.show(getActivity(), error.getDetail());
                                    }
                                }));
            }
        }

        /**
         * Removes the reply locally right away, without waiting for the server. The review's reply
         * count and the help's review count each drop by one, and the help count never goes below
         * 0. position is the row to redraw.
         */
        private void deleteHelpReply(final ExpertHelpReviewBean bean, final ExpertHelpReviewReplyBean reviewReplyBean,
                int position) {
            ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), reviewReplyBean.id,
                    new Listener<Boolean>() {

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                        }

                    });
            bean.replyList.remove(reviewReplyBean);
            bean.replyCount--;
            mPostReviewAdapter.updateItem(position);
            mExpertHelpBean.reviewCount = Math.max(mExpertHelpBean.reviewCount - 1, 0);
            mExpertHelpDetailItem.onUpdateViews();
        }

        private void onClickToSpace(boolean isExpert, UserBean user) {
            if (user != null) {
                // Special users go first, then professionals or reviews flagged as expert, and
                // everyone else goes to the normal user space.
                if (UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), user.uid, user);
                } else if (user.isProfessional() || isExpert) {
                    ProfessionalSpaceActivity.launch(getActivity(), user.uid);
                } else {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            }
        }
    }

    /**
     * Describes where typed text goes. reviewId 0 means a new top-level review. A positive
     * reviewId replies to that review, with type 1, or to a reply in it, with type 2 plus replyId
     * and atUid. statisticsType is 1 for a new review, 3 for a reply to a review and 2 for a reply
     * to a reply, as the callers pass it.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        int type = 1;
        long reviewId = 0;
        long atUid = 0;
        long replyId = 0;
        private int statisticsType = 0;
        UserBean atUser;
        private Controller mLastRevicwController;

        /**
         * Default target: a new top-level review.
         */
        public CustomCommentInputBarChangeListener() {
            statisticsType = 1;
        }

        public CustomCommentInputBarChangeListener(ExpertHelpReviewBean reviewBean,
                ExpertHelpReviewReplyBean replyBean, int statisticsType) {
            reviewId = reviewBean != null ? reviewBean.id : 0;
            this.statisticsType = statisticsType;
            // Only a reply bean with a positive id switches the target to a reply-to-reply and
            // records whom it answers. atUid stays 0 when that reply has no user.
            if (replyBean != null && replyBean.id > 0) {
                type = 2;
                replyId = replyBean.id;
                atUser = replyBean.user;
                atUid = atUser != null ? replyBean.user.uid : 0;
            }

        }

        /**
         * Builds the new reply locally from the server's id. For type 2 it addresses the replied
         * user, otherwise the review's author. It is credited to the professional identity when
         * the user has a professional bean whose uid differs from the asker's. Both the review's
         * reply count and the help's review count go up by one.
         */
        private void addReplyHelp(ExpertHelpReviewBean addBean, long id, int type, CharSequence msg) {
            List<ExpertHelpReviewReplyBean> replyBeanList = addBean.replyList;
            if (replyBeanList == null) {
                replyBeanList = new ArrayList<ExpertHelpReviewReplyBean>();
            }
            ExpertHelpReviewReplyBean bean = new ExpertHelpReviewReplyBean();
            bean.id = id;
            if (type == 2) {
                bean.atUser = atUser;
            } else {
                bean.atUser = addBean.user;
            }

            ProfessionalBean professionalBean = ProfessionalController.getInstance()
                    .getProfessionalBean(getLoginAccount());
            if (professionalBean != null && professionalBean.uid > 0
                    && professionalBean.uid != mExpertHelpBean.user.uid) {
                bean.user = professionalBean.makeUserBean();
            } else {
                bean.user = getLoginAccount().makeUserBean();
            }

            bean.content = msg.toString();
            bean.replyTime = System.currentTimeMillis();
            replyBeanList.add(bean);
            addBean.replyCount++;
            if (mExpertHelpBean != null) {
                mExpertHelpBean.reviewCount++;
                mExpertHelpDetailItem.onUpdateViews();
            }
            addBean.replyList = replyBeanList;
        }

        @Override
        public void onInputShowStatusChange(boolean showKeyBoard) {
            // Showing the keyboard fades the mask in from 0.15 to 1 and makes it visible as the
            // animation starts. Each time the keyboard shows, a review statistics event is logged
            // with this target's type.
            if (showKeyBoard) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                objectAnimator.start();
                UmengStatistics.addStatisticEvent(UmengStatistics.HELP_REVIEW, statisticsType);
            } else {
                // Closing the keyboard re-applies the visibility rule, then fades the mask out and
                // hides it once the fade ends.
                hideCommentInputBar(false);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1, 0);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                objectAnimator.start();
            }
        }

        @Override
        public String getSaveKey() {
            // Combines help, review, replied-user and reply ids, so each input target gets its own
            // key. For example, help 42 with a new review gives "42_0_0_0", and a reply to reply 7
            // by user 9 under review 5 gives "42_5_9_7".
            return String.valueOf(mHelpId) + "_" + reviewId + "_" + atUid + "_" + replyId;
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Blank or whitespace-only input is ignored, and the target stays unchanged.
            if (!TextUtils.isEmpty(msg.toString().trim())) {

                if (mGetTaskListBean != null && mTaskBean != null) {
                    long ontTime = 0L;
                    if (mTaskBean.type == 1) {
                        ontTime = mGetTaskListBean.inviteTimeOut;
                    } else {
                        ontTime = mGetTaskListBean.systemTimeOut;
                    }

                    long currentTime = System.currentTimeMillis();
                    long intervalTime = ontTime - (currentTime - mTaskBean.createTime);
                    // In invited mode, an expired answer time blocks sending. A ReviewHelpEvent
                    // with this help id is posted instead, and the target stays unchanged. A
                    // timeout of 0 never expires.
                    if (ontTime != 0 && intervalTime <= 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.help_time_out));
                        EventBusUtil.getInstance().getCommonEventBus().post(new ReviewHelpEvent(mHelpId));
                        return;
                    }
                }

                if (msg.length() > 500) {
                    ToastUtils.show(
                            getContext(),
                            PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    // A positive reviewId sends a reply; otherwise the text, with spaces filtered,
                    // becomes a new review. Either way, the previous send of this listener is
                    // cancelled first.
                    if (reviewId > 0) {
                        cancelController(mLastRevicwController);
                        registController(
                                mLastRevicwController = ExpertHelpController.getInstance().replyHelp(
                                        getLoginAccount(), mHelpId, reviewId, type, atUid, replyId,
                                        msg.toString(), new Listener<ReviewHelpBean>() {
                                            @Override
                                            public void onNext(Controller controller, ReviewHelpBean result) {
                                                // The reply is added to every row with this review
                                                // id, so an accepted copy shows it as well.
                                                for (int i = 0; i < mPostReviewAdapter.getData().size(); i++) {
                                                    ExpertHelpReviewBean bean = mPostReviewAdapter.getData().get(i);
                                                    if (bean.id == reviewId) {
                                                        addReplyHelp(bean, result.id, type, msg);
                                                    }
                                                }
                                                mPostReviewAdapter.notifyDataSetChanged();
                                                ToastUtils.show(getContext(),
                                                        PetStringUtil.getString(R.string.pet_text_2275));
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                ToastUtils.show(getContext(), error.getDetail());
                                            }

                                        }));
                    } else {
                        cancelController(mLastRevicwController);
                        registController(
                                mLastRevicwController = ExpertHelpController.getInstance().reviewHelp(
                                        getLoginAccount(), mHelpId, StringUtils.filterSpace(msg.toString()),
                                        new Listener<ReviewHelpBean>() {
                                            @Override
                                            public void onNext(Controller controller, ReviewHelpBean result) {
                                                // The new review is appended locally only when
                                                // load-more is off, meaning the end of the list is
                                                // already loaded. Otherwise nothing is added, and
                                                // the toast and cancel-order change are skipped too.
                                                if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                                    ExpertHelpReviewBean bean = new ExpertHelpReviewBean();
                                                    bean.id = result.id;
                                                    ProfessionalBean professionalBean = ProfessionalController
                                                            .getInstance().getProfessionalBean(getLoginAccount());

                                                    // The same rule as addReplyHelp decides whether the
                                                    // review appears under the professional identity or
                                                    // the login account.
                                                    if (professionalBean != null && professionalBean.uid > 0
                                                            && professionalBean.uid != mExpertHelpBean.user.uid) {
                                                        bean.user = professionalBean.makeUserBean();
                                                    } else {
                                                        bean.user = getLoginAccount().makeUserBean();
                                                    }
                                                    bean.content = msg.toString();
                                                    bean.reviewTime = System.currentTimeMillis();
                                                    bean.type = 1;
                                                    bean.cell = result.cell;
                                                    bean.replyList = new ArrayList<ExpertHelpReviewReplyBean>();
                                                    mPostReviewAdapter.addData(bean);
                                                    mExpertHelpDetailItem.setLoading(false);
                                                    if (mExpertHelpBean != null) {
                                                        mExpertHelpBean.reviewCount++;
                                                        mExpertHelpDetailItem.onUpdateViews();
                                                    }

                                                    // After the 500 passed to runOnUiThread, the list
                                                    // scrolls to the position equal to the data count,
                                                    // near the new last row.
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            mPostReviewListView.scrollToPosition(mPostReviewAdapter
                                                                    .getDataCount());
                                                        }
                                                    }, 500);
                                                    ToastUtils.show(getContext(),
                                                            PetStringUtil.getString(R.string.pet_text_2275));
                                                    
                                                    // Once a review is posted, the cancel-order option
                                                    // disappears.
                                                    mCancleOrderView.setVisibility(View.GONE);
                                                    
                                                }
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                super.onError(controller, error);
                                                ToastUtils.show(getContext(), error.getDetail());
                                            }

                                        }));
                    }
                    // Whatever the result, the bar is reset to a new top-level review with the
                    // default hint after any text within the limit. The reset happens right after
                    // sending, before the server answers.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_817));
                }
            }
        }

    }

}
