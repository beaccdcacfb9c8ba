/*
 * Shows a professional user's task screen: a coin total, a horizontal list of daily tasks, a
 * monthly progress card, a category picker and a toggle that starts or stops taking orders. After
 * creation, onSafePostCreate registers on two event buses, fills the footer badges from a stored
 * task-count body, and calls loadData, whose listener fills mTaskManagerBean from cache and then
 * from the network and redraws the header, footer, daily list and categories. mIsOrdering is the
 * shared ordering flag: loaded results and push events set it and call initWork without animation,
 * while the work and unwork event handlers call startOrder or stopOrder, which animate the icons.
 * Every click branch except the message-notify one needs mTaskManagerBean loaded before it acts,
 * and onSafeRelease undoes the bus registration and releases the share panel.
 */
package callara.client.android.petstar.ui.taskmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.TaskManagerBean;
import callara.client.android.library.bean.TaskManagerLimitBean;
import callara.client.android.library.bean.TaskManagerMonthlyBean;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ProfessionalTaskNumReadedEvent;
import callara.client.android.library.events.ReviewHelpEvent;
import callara.client.android.library.events.prossfessionall.ProssfessionallUnWorkEvent;
import callara.client.android.library.events.prossfessionall.ProssfessionallWorkEvent;
import callara.client.android.library.events.push.ReceivePushProfessionalTaskNumEvent;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.petstar.ui.taskmanager.adapterItem.TaskManagerItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen state lives in the fields below; the daily list, category list and ordering toggle are
 * all rebuilt from the last TaskManagerBean received.
 */
public class TaskManagerActivity extends PetstarActivity {

    /**
     * Compared with mTaskManagerBean.professionalType. Only 1 picks the expert branches; in
     * refreshFooterView, addStatistics, share and getShareWebUrl every other value takes the
     * non-expert branch.
     */
    public static final int PROFESSIONAL_TYPE_EXPERT = 1;
    /**
     * Tested explicitly only by the newTaskLayout click; a type that is neither 1 nor 2 makes that
     * click do nothing.
     */
    public static final int PROFESSIONAL_TYPE_PROFESSIONAL = 2;
    /**
     * Milliseconds, shared by the slide and fade animations of the order icons.
     */
    private static final int ANIMATION_DURATION_TIME = 300;

    /**
     * These view fields are bound by findViewById in initView, which onSafeCreate runs right after
     * setContentView, so none can be used before that.
     */
    LoadingView mLoadingView;

    PullToRefreshView mPullToRefreshView;

    FixedRecyclerView mFixedRecyclerView;

    LinearLayout mDayTaskLayout;

    FixedTextView mGoldTextView;

    RelativeLayout mDayTaskTitle;

    /**
     * Lives inside a ViewStub and stays null until refreshFooterView first inflates the stub for
     * an expert with a positive day count.
     */
    FixedTextView mDayTv;

    private SimpleListView mSimpleListView;

    /**
     * Shown while taking orders. initView gives it a null click listener, which still marks the
     * view clickable, so it takes touches while visible instead of passing them on.
     */
    private View mMaskView;

    FixedTextView mOrderButtonTextView;

    FixedTextView mOrderStatusTextView;

    ImageView mStopOrderIcon;

    ImageView mStartOrderIcon;

    RelativeLayout mNewTaskLayout;

    FixedTextView mTaskNameTv;

    FixedTextView mActiveDesTv;

    FixedTextView mAnswerNumTv;

    FixedTextView mAnswerRemainingNumTv;

    FixedTextView mAcceptedNumTv;

    FixedTextView mAcceptedRemainingNumTv;

    FixedTextView mMessageNotifyTv;

    ImageView mMessageNotifyRedIv;

    FixedTextView mGotoTaskNotifyTv;

    ImageView mGotoTaskNotifyRedIv;

    FixedTextView mRecommentFriendTv;

    private ProgressBar mAnswerProgressBar;

    private ProgressBar mAcceptedProgressBar;

    LinearLayout mTaskCardLayout;

    LinearLayout mMessageNotifyLayout;

    LinearLayout mGotoTaskLayout;

    /**
     * Built with null data in initView and filled by loadData through setData with the sorted
     * daily tasks.
     */
    private TaskAdapter mTaskAdapter;

    private CatetorysAdapter mCetegoryAdapter;

    /**
     * Local copy of the server's work state. Each update compares against result.isWork() or
     * content.isWork() and only redraws on a change.
     */
    private boolean mIsOrdering = false;

    /**
     * Categories the user picked. Taps toggle membership with contains and remove, so matching
     * goes by HelpCategoryBean.equals; the list survives reloads of the category adapter, and
     * onClickOrderButton needs it non-empty to start taking orders.
     */
    private List<HelpCategoryBean> mChooseTypeList = new ArrayList<>();

    /**
     * Each controller field keeps the last request of its kind so the next request of that kind
     * can cancel it before a new one is registered.
     */
    private Controller mLastTaskManagerController;

    private Controller mLastCategoryListController;

    private Controller mWorkController;

    private Controller mUnWorkController;

    /**
     * Latest result from cache or network, null until the first one arrives; most click paths and
     * the refresh helpers check it first.
     */
    private TaskManagerBean mTaskManagerBean;

    /**
     * Rebuilt by share on each tap; onBackKeyDown dismisses its view and onSafeRelease releases
     * it.
     */
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Created on the first share and reused afterwards, with every parameter set again on each
     * call.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;


    /**
     * One listener for the six views wired in initView; it picks the action by view id.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {

            switch (v.getId()) {

                case R.id.gotoTaskLayout: // 去做题按钮
                    // The number passed to addStatistics tells the source apart: 1 here, 3 for the
                    // message entry, 4 for the recommend entry. Nothing is recorded before the
                    // first load.
                    addStatistics(1);
                    if (mTaskManagerBean != null) {
                        // Passes the current professionalType on to the invited-task screen.
                        ProssfessionalInvitedActivity.launch(TaskManagerActivity.this, mTaskManagerBean.professionalType);
                    }
                    break;

                case R.id.order_button: // 接单或停止接单
                    onClickOrderButton();
                    break;

                case R.id.dayTaskTitle: // 每日奖励说明
                    if (mTaskManagerBean != null) {
                        PublicWebViewActivity.launch(getActivity(), mTaskManagerBean.rewardAboutUrl, PetStringUtil.getString(R.string.award_describe));
                    }
                    break;

                // Experts get the monthly task's about page and need monthlyTask non-null; type 2
                // gets the general reward page used by dayTaskTitle too.
                case R.id.newTaskLayout: // 每月领取奖励规则
                    if (mTaskManagerBean != null) {
                        if (mTaskManagerBean.professionalType == TaskManagerActivity.PROFESSIONAL_TYPE_EXPERT) {
                            if (mTaskManagerBean.monthlyTask != null) {
                                PublicWebViewActivity.launch(getActivity(), mTaskManagerBean.monthlyTask.aboutUrl, PetStringUtil.getString(R.string.award_describe));
                            }
                        } else if (mTaskManagerBean.professionalType == TaskManagerActivity.PROFESSIONAL_TYPE_PROFESSIONAL) {
                            PublicWebViewActivity.launch(getActivity(), mTaskManagerBean.rewardAboutUrl, PetStringUtil.getString(R.string.award_describe));
                        }
                    }
                    break;

                case R.id.recommendFriend:
                    // share itself returns without effect until mTaskManagerBean is loaded, though
                    // addStatistics makes the same check first.
                    addStatistics(4);
                    share();
                    break;

                case R.id.messageNotifyLayout:// 点击跳入最近一条和我相关的消息
                    addStatistics(3);
                    // Unlike the other branches this one does not wait for mTaskManagerBean; only
                    // the statistics call above is skipped when it is null.
                    CommentMessagesActivity.launch(TaskManagerActivity.this, 5);
                    break;
            }

        }
    };

    /**
     * A null activity is ignored, so callers need not check first.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, TaskManagerActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds the views before the title bar; bus registration and the first load wait for
     * onSafePostCreate.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);
        initView();
        initTitleBar();
    }

    /**
     * Undoes what onSafePostCreate and share set up: the share panel is released and both buses
     * are unregistered.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registering before loadData means push or work events that arrive while the first
        // request runs still reach this screen.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        // The stored body fills the footer badges at once, before any push arrives; a null result
        // leaves both badges cleared.
        ReceiveProfessionalTaskNumBody savedTaskNum = SystemPreferencesStore.getInstance().getReceiveProfessionalTaskNumBody(getContext(), getLoginAccount());
        refreshFooterInfo(savedTaskNum);

        loadData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceivePushProfessionalTaskNumEvent event) {
        // Events can arrive after the screen is torn down, so views are not touched then.
        if (isDestroyedActivity()) {
            return;
        }
        ReceiveProfessionalTaskNumBody content = event.data;
        // A null body clears both badges; the ordering flag is only changed when a body is
        // present.
        refreshFooterInfo(content);
        // A pushed work state that differs from the local flag redraws the toggle through
        // initWork, without animation.
        if (content != null && mIsOrdering != content.isWork()) {
            mIsOrdering = content.isWork();
            initWork();
        }
    }

    // 清除最近一条和我消息的通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfessionalTaskNumReadedEvent event) {
        // Same teardown guard as the other handlers.
        if (isDestroyedActivity()) {
            return;
        }
        cleanMessageNotifyNum(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReviewHelpEvent event) {
        loadData(false);
    }

    /**
     * Resets only the message entry; the go-to-task badge is left as it is.
     */
    private void cleanMessageNotifyNum(ProfessionalTaskNumReadedEvent event) {
        mMessageNotifyRedIv.setVisibility(View.GONE);
        mMessageNotifyTv.setText(getString(R.string.message_notify));
    }

    /**
     * Each counter is handled on its own: a count of 0 or less hides the red dot and shows the
     * plain label; a positive count shows the dot and formats the count into the label. For
     * example invitedNum 3 and reviewNum 0 give a visible task dot with the formatted text for 3,
     * and a hidden message dot with the plain message label.
     */
    private void refreshFooterInfo(ReceiveProfessionalTaskNumBody content) {
        if (content != null) {
            if (content.invitedNum <= 0) {
                mGotoTaskNotifyRedIv.setVisibility(View.GONE);
                mGotoTaskNotifyTv.setText(getString(R.string.go_task));
            } else {
                mGotoTaskNotifyRedIv.setVisibility(View.VISIBLE);
                mGotoTaskNotifyTv.setText(String.format(PetStringUtil.getString(R.string.gototask_num), content.invitedNum));
            }
            if (content.reviewNum <= 0) {
                mMessageNotifyRedIv.setVisibility(View.GONE);
                mMessageNotifyTv.setText(getString(R.string.message_notify));
            } else {
                mMessageNotifyRedIv.setVisibility(View.VISIBLE);
                mMessageNotifyTv.setText(String.format(PetStringUtil.getString(R.string.message_notify_num), content.reviewNum));

            }
        } else{
            mGotoTaskNotifyRedIv.setVisibility(View.GONE);
            mGotoTaskNotifyTv.setText(getString(R.string.go_task));
            mMessageNotifyRedIv.setVisibility(View.GONE);
            mMessageNotifyTv.setText(getString(R.string.message_notify));
        }
    }

    /**
     * Returns true when it consumed the key by closing a showing share view, and false otherwise,
     * so the first back press only closes the panel.
     */
    public boolean onBackKeyDown() {

        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null
                && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
            return true;
        }

        return false;
    }

    private void initTitleBar() {
        // Back on the left calls onBackPressed; the right icon opens the professional space of the
        // logged-in account's uid.
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.answer_manager));

        titleBar.setRightView(R.drawable.selector_ic_professional_detail);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ProfessionalSpaceActivity.launch(TaskManagerActivity.this, getLoginAccount().getUid());
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mFixedRecyclerView = (FixedRecyclerView) findViewById(R.id.task_list);
        mSimpleListView = (SimpleListView) findViewById(R.id.simple_list_view);
        mDayTaskLayout = (LinearLayout) findViewById(R.id.dayTaskLayout);
        mDayTaskTitle = (RelativeLayout) findViewById(R.id.dayTaskTitle);
        mGoldTextView = (FixedTextView) findViewById(R.id.goldTextView);

        mMaskView = findViewById(R.id.maskview);

        mNewTaskLayout = (RelativeLayout) findViewById(R.id.newTaskLayout);
        mTaskNameTv = (FixedTextView) findViewById(R.id.newTaskName);
        mActiveDesTv = (FixedTextView) findViewById(R.id.party_des);
        mAnswerNumTv = (FixedTextView) findViewById(R.id.answerNum);
        mAnswerRemainingNumTv = (FixedTextView) findViewById(R.id.answerRemainingNum);
        mAcceptedNumTv = (FixedTextView) findViewById(R.id.acceptedNum);
        mAcceptedRemainingNumTv = (FixedTextView) findViewById(R.id.acceptedRemainingNum);

        mMessageNotifyTv = (FixedTextView) findViewById(R.id.messageNotify);
        mMessageNotifyRedIv = (ImageView) findViewById(R.id.messageNotifyRed);

        mGotoTaskNotifyTv = (FixedTextView) findViewById(R.id.gotoTaskNotify);
        mGotoTaskNotifyRedIv = (ImageView) findViewById(R.id.gotoTaskNotifyRed);

        mRecommentFriendTv = (FixedTextView) findViewById(R.id.recommendFriend);
        mAnswerProgressBar = (ProgressBar) findViewById(R.id.answer_progress);
        mAcceptedProgressBar = (ProgressBar) findViewById(R.id.accepted_progress);

        mTaskCardLayout = (LinearLayout) findViewById(R.id.taskCardLayout);
        mMessageNotifyLayout = (LinearLayout) findViewById(R.id.messageNotifyLayout);
        mGotoTaskLayout = (LinearLayout) findViewById(R.id.gotoTaskLayout);

        mOrderButtonTextView = (FixedTextView) findViewById(R.id.order_button);
        mOrderStatusTextView = (FixedTextView) findViewById(R.id.order_status);

        mStopOrderIcon = (ImageView) findViewById(R.id.stop_order_icon);
        mStartOrderIcon = (ImageView) findViewById(R.id.start_order_icon);

        // Daily tasks scroll sideways, separated by the horizontal divider drawable.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFixedRecyclerView.setLayoutManager(linearLayoutManager);
        mFixedRecyclerView.setHasFixedSize(true);
        mFixedRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        // With no item animator, setData swaps the task cards in place without change animations.
        mFixedRecyclerView.setItemAnimator(null);
        mTaskAdapter = new TaskAdapter(null);
        mFixedRecyclerView.setAdapter(mTaskAdapter);

        mOrderButtonTextView.setOnClickListener(mOnClickListener);
        mDayTaskTitle.setOnClickListener(mOnClickListener);

        mNewTaskLayout.setOnClickListener(mOnClickListener);
        mGotoTaskLayout.setOnClickListener(mOnClickListener);

        mRecommentFriendTv.setOnClickListener(mOnClickListener);
        mMessageNotifyLayout.setOnClickListener(mOnClickListener);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh asks with refreshCacheMode false, while the first load and the
                // retry button pass true.
                loadData(false);
            }
        });

        mMaskView.setOnClickListener(null);

        // Categories also lay out sideways, drawn by CatetorysAdapter.
        mSimpleListView.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCetegoryAdapter = new CatetorysAdapter();
        mSimpleListView.setAdapter(mCetegoryAdapter);

        mSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object parent, View view, int position) {
                // The first callback argument carries the tapped item, so it is cast to the
                // category bean.
                HelpCategoryBean cateBean = (HelpCategoryBean) parent;
                if (cateBean != null) {
                    // One tap selects a category and a second tap on it removes it again.
                    if (mChooseTypeList.contains(cateBean)) {
                        mChooseTypeList.remove(cateBean);
                    } else {
                        mChooseTypeList.add(cateBean);
                    }
                    // Setting the same adapter again is the step that redraws the rows, so getView
                    // applies the new selected or unselected styling.
                    mSimpleListView.setAdapter(mCetegoryAdapter);
                }
            }
        });

    }

    /**
     * Only the coin count is shown in the header; nothing changes until a bean is loaded.
     */
    private void refreshHeaderView() {
        if (mTaskManagerBean != null) {
            mGoldTextView.setText(String.valueOf(mTaskManagerBean.coinCount));
        }
    }

    /**
     * Fills the monthly card from monthlyTask, or hides the whole card when it is null.
     */
    private void refreshFooterView() {
        if (mTaskManagerBean != null) {
            TaskManagerMonthlyBean taskManagerMonthlyBean = mTaskManagerBean.monthlyTask;
            if (taskManagerMonthlyBean != null) {
                mTaskCardLayout.setVisibility(View.VISIBLE);
                mAnswerNumTv.setText(String.valueOf(taskManagerMonthlyBean.answerCount));
                mAnswerRemainingNumTv.setText(String.valueOf(taskManagerMonthlyBean.unAnswerCount));
                mAcceptedNumTv.setText(String.valueOf(taskManagerMonthlyBean.acceptedCount));
                mAcceptedRemainingNumTv.setText(String.valueOf(taskManagerMonthlyBean.unAcceptedCount));

                // Each bar's max is done plus remaining, and its progress is the done count:
                // answerCount 3 and unAnswerCount 7 give max 10 and progress 3.
                mAnswerProgressBar.setMax(taskManagerMonthlyBean.answerCount + taskManagerMonthlyBean.unAnswerCount);
                mAnswerProgressBar.setProgress(taskManagerMonthlyBean.answerCount);

                mAcceptedProgressBar.setMax(taskManagerMonthlyBean.acceptedCount + taskManagerMonthlyBean.unAcceptedCount);
                mAcceptedProgressBar.setProgress(taskManagerMonthlyBean.acceptedCount);

                int professionalType = mTaskManagerBean.professionalType;
                if (PROFESSIONAL_TYPE_EXPERT == professionalType) {
                    // A day count of 0 or less leaves the day text as it was, and the stub stays
                    // uninflated if it never was.
                    if (taskManagerMonthlyBean.dayCount > 0) {
                        // ViewStub.inflate may only run once, so the null check on mDayTv keeps
                        // later refreshes from inflating again.
                        if (mDayTv == null) {
                            ViewStub stub = (ViewStub) findViewById(R.id.assess_viewstub);
                            stub.inflate();
                            mDayTv = (FixedTextView) findViewById(R.id.dayTextView);
                        }
                        // Day counts are padded to two digits: 7 shows as "07", 12 as "12".
                        if (taskManagerMonthlyBean.dayCount < 10) {
                            String dayNum = "0" + taskManagerMonthlyBean.dayCount;
                            mDayTv.setText(dayNum);
                        } else {
                            mDayTv.setText(String.valueOf(taskManagerMonthlyBean.dayCount));
                        }
                    }
                } else {
                    // Non-experts see fixed title and description strings instead of the day
                    // counter.
                    mTaskNameTv.setText(PetStringUtil.getString(R.string.month_assess_statistics));
                    mActiveDesTv.setText(PetStringUtil.getString(R.string.award_describe));
                }
            } else {
                mTaskCardLayout.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Sends the request only; the toggle is redrawn later when ProssfessionallWorkEvent or
     * ProssfessionallUnWorkEvent arrives. Failures show the error detail as a toast and leave
     * mIsOrdering unchanged.
     */
    private void onClickOrderButton() {
        if (mTaskManagerBean != null) {
            if (mIsOrdering) { // 当正在接单时，点击停止接单
                // The last argument marks the direction: 2L when stopping here, 1L when starting
                // below.
                UmengStatistics.addStatisticEvent(38033002, mTaskManagerBean.professionalType, 2L);

                cancelController(mUnWorkController);
                registController(mUnWorkController = ProfessionalController.getInstance().setUnWork(getLoginAccount(), new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
            } else { // 当没有接单，点击设为接单时。
                // Starting needs at least one chosen category; with none the user only gets a hint
                // toast.
                if (mChooseTypeList != null && !mChooseTypeList.isEmpty()) {
                    UmengStatistics.addStatisticEvent(38033002, mTaskManagerBean.professionalType, 1L);

                    cancelController(mWorkController);
                    // Joins the chosen types with commas in the order they were picked: types 3
                    // then 5 give "3,5", and a single type gives no comma.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mChooseTypeList.size(); i++) {
                        sb.append(mChooseTypeList.get(i).type);
                        if (i != mChooseTypeList.size() - 1) {
                            sb.append(",");
                        }
                    }
                    registController(mWorkController = ProfessionalController.getInstance().setWork(getLoginAccount(), sb.toString(), new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }));
                } else {
                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.task_cegetory_type_tip));
                }

            }
        }
    }

    /**
     * Confirms a successful start: the toggle switches with animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProssfessionallWorkEvent event) {
        if (isDestroyedActivity()) {
            return;
        }

        startOrder();
    }

    /**
     * Confirms a successful stop and animates the toggle back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProssfessionallUnWorkEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        stopOrder();
    }

    /**
     * Sets the toggle to match mIsOrdering without animation, for state that comes from cache,
     * network or a push rather than from a tap; the button background is not changed here.
     */
    private void initWork() {
        if (mIsOrdering) {// 当前正在接单。设为！
            mMaskView.setVisibility(View.VISIBLE);
            mStartOrderIcon.setVisibility(View.VISIBLE);
            mStopOrderIcon.setVisibility(View.GONE);
            mOrderStatusTextView.setText(PetStringUtil.getString(R.string.order_status_open));
            mOrderButtonTextView.setText(PetStringUtil.getString(R.string.stop_order));
            mOrderButtonTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.stop_order_button), null, null, null);

        } else { // 当前没有接单，设为停止！
            mMaskView.setVisibility(View.GONE);
            mStopOrderIcon.setVisibility(View.VISIBLE);
            mStartOrderIcon.setVisibility(View.GONE);
            mOrderStatusTextView.setText(PetStringUtil.getString(R.string.order_status_stop));
            mOrderButtonTextView.setText(PetStringUtil.getString(R.string.start_order));
            mOrderButtonTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.start_order_button), null, null, null);
        }
    }


    //开始接单！
    private void startOrder() {
        mIsOrdering = true;
        mMaskView.setVisibility(View.VISIBLE);
        mStartOrderIcon.setVisibility(View.VISIBLE);
        mStartOrderIcon.setAnimation(createTranslationAnimation());
        mStopOrderIcon.setVisibility(View.GONE);
        mStopOrderIcon.setAnimation(createAlphaAnimation());
        mOrderStatusTextView.setText(PetStringUtil.getString(R.string.order_status_open));
        mOrderButtonTextView.setText(PetStringUtil.getString(R.string.stop_order));
        mOrderButtonTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.stop_order_button), null, null, null);
        // Button background here and in stopOrder marks which action the button will perform next.
        mOrderButtonTextView.setBackgroundResource(R.drawable.corners_ff7575_bg);
    }

    //停止接单！
    private void stopOrder() {
        mIsOrdering = false;
        mMaskView.setVisibility(View.GONE);
        mStopOrderIcon.setVisibility(View.VISIBLE);
        mStopOrderIcon.setAnimation(createTranslationAnimation());
        mStartOrderIcon.setVisibility(View.GONE);
        mStartOrderIcon.setAnimation(createAlphaAnimation());
        mOrderStatusTextView.setText(PetStringUtil.getString(R.string.order_status_stop));
        mOrderButtonTextView.setText(PetStringUtil.getString(R.string.start_order));
        mOrderButtonTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.start_order_button), null, null, null);
        mOrderButtonTextView.setBackgroundResource(R.drawable.corners_5498fd_5dp_bg);
    }

    /**
     * Slides a view horizontally from 96 dp left of its place to its place over
     * ANIMATION_DURATION_TIME; fillAfter keeps the end position. A new instance is built per call
     * because each icon is given its own.
     */
    public Animation createTranslationAnimation() {
        TranslateAnimation an = new TranslateAnimation(ScreenUtils.dp2px(getContext(), -96.f), 0f, 0f, 0f);
        an.setDuration(ANIMATION_DURATION_TIME);
        an.setFillAfter(true);
        return an;
    }

    /**
     * Fades from fully opaque to transparent over the same duration, holding the transparent end
     * state.
     */
    public Animation createAlphaAnimation() {
        AlphaAnimation an = new AlphaAnimation(1.0f, 0.f);
        an.setDuration(ANIMATION_DURATION_TIME);
        an.setFillAfter(true);
        return an;
    }

    /**
     * Backs mSimpleListView with its own copy of the categories; selection state is read from
     * mChooseTypeList at draw time.
     */
    private class CatetorysAdapter extends BaseAdapter {
        private List<HelpCategoryBean> categoryBeanList = new ArrayList<>();

        /**
         * Null or empty input is ignored, so the previous categories stay on screen; otherwise the
         * list is replaced and the rows redrawn.
         */
        public void setData(List<HelpCategoryBean> cetegorys) {
            if (cetegorys != null && !cetegorys.isEmpty()) {
                categoryBeanList.clear();
                categoryBeanList.addAll(cetegorys);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return categoryBeanList.size();
        }

        @Override
        public HelpCategoryBean getItem(int position) {
            return categoryBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder = null;
            // Rows are recycled: a new row is inflated and tagged with a holder only when no
            // convertView is passed.
            if (null == convertView) {
                // The list is given as parent only for layout parameters; attachToRoot false
                // leaves adding the row to the list.
                convertView = getLayoutInflater().inflate(R.layout.item_task_manager_cetegory_list, mSimpleListView, false);
                itemViewHolder = new ItemViewHolder(convertView);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }

            HelpCategoryBean bean = getItem(position);

            itemViewHolder.name.setText(bean.name);
            // Chosen categories get the highlight colour, a check icon on the right and an
            // outlined background; others get plain text, no icon and a grey outline.
            if (mChooseTypeList.contains(bean)) {
                itemViewHolder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c5498fd));
                itemViewHolder.name.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.choose_icon), null);
                itemViewHolder.layout.setBackgroundResource(R.drawable.corners_storke_5498fd_12dp_bg);
            } else {
                itemViewHolder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                itemViewHolder.name.setCompoundDrawables(null, null, null, null);
                itemViewHolder.layout.setBackgroundResource(R.drawable.corners_stroke_cccccc_12dp_bg);
            }

            return convertView;
        }
    }

    /**
     * Caches the name text and the row layout so recycled rows skip findViewById.
     */
    private class ItemViewHolder {
        public TextView name;
        public RelativeLayout layout;

        public ItemViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.cetegory_name);
            layout = (RelativeLayout) view.findViewById(R.id.cetegory_layout);
        }

    }

    /**
     * Every daily task item is drawn by TaskManagerItem whatever the view type.
     */
    public class TaskAdapter extends CommonRcvAdapter<TaskManagerLimitBean> {

        private TaskAdapter(List<TaskManagerLimitBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<TaskManagerLimitBean> onCreateItem(int viewType) {
            return new TaskManagerItem();
        }
    }

    /**
     * Picks the statistics id by type, expert id for type 1 and the professional id otherwise, and
     * does nothing before a bean is loaded.
     */
    private void addStatistics(int sourceType) {
        if (mTaskManagerBean != null) {
            int statistticsId = 0;
            if (mTaskManagerBean.professionalType == TaskManagerActivity.PROFESSIONAL_TYPE_EXPERT) {
                statistticsId = UmengStatistics.ME_EXPERT_TASK;
            } else {
                statistticsId = UmengStatistics.ME_PROFESSIONAL_TASK;
            }
            UmengStatistics.addStatisticEvent(statistticsId, sourceType);
        }
    }

    /**
     * Replaces any running task-manager request. The listener can deliver a cached bean first and
     * the network bean after it; both paths set the ordering flag, store the bean and redraw the
     * same parts.
     */
    private void loadData(boolean refreshCacheMode) {
        cancelController(mLastTaskManagerController);
        registController(mLastTaskManagerController = ProfessionalController.getInstance().
                getTaskManager(getLoginAccount(), refreshCacheMode, new Listener<TaskManagerBean>() {


                    @Override
                    public void onCacheComplete(Controller controller, TaskManagerBean result) {
                        if (getActivity() == null) {
                            return;
                        }

                        // The flag is compared and redrawn before the new bean is stored, so
                        // initWork only runs when the state really changes.
                        if (mIsOrdering != result.isWork()) { // 缓存中的接单状态。
                            mIsOrdering = result.isWork();
                            initWork();
                        }

                        mTaskManagerBean = result;
                        mLoadingView.setLoading(false);
                        refreshHeaderView();
                        refreshFooterView();
                        if (result != null) {
                            // sortTaskLists returns null for a missing or empty list and can also
                            // return an empty list when no item qualifies.
                            List<TaskManagerLimitBean> limitBeens = sortTaskLists(result.dailyTaskList);
                            // An empty or unusable daily list hides the section. A non-empty
                            // list shows it again.
                            if (limitBeens == null || limitBeens.size() == 0) {
                                mDayTaskLayout.setVisibility(View.GONE);
                            } else {
                                mDayTaskLayout.setVisibility(View.VISIBLE);
                                mTaskAdapter.setData(limitBeens);
                            }
                            // An empty or null category list keeps the categories already shown,
                            // because setData ignores it.
                            mCetegoryAdapter.setData(result.categorys);
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        if (getActivity() == null) {
                            return;
                        }
                        // No cached bean: show the loading state until the network answers.
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }

                    @Override
                    public void onNext(Controller controller, TaskManagerBean result) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (mIsOrdering != result.isWork()) { // 网络数据 接单状态。
                            mIsOrdering = result.isWork();
                            initWork();
                        }
                        mTaskManagerBean = result;
                        mLoadingView.setLoading(false);
                        refreshHeaderView();
                        refreshFooterView();
                        // Ends the pull-to-refresh spinner after network data arrives.
                        if (mPullToRefreshView != null) {
                            mPullToRefreshView.setRefreshComplete();
                        }
                        if (mTaskAdapter != null) {
                            if (result != null) {
                                // Same daily-list rule as the cache path: hide the section for
                                // null or empty, otherwise show it and swap the cards.
                                List<TaskManagerLimitBean> limitBeens = sortTaskLists(result.dailyTaskList);
                                if (limitBeens == null || limitBeens.size() == 0) {
                                    mDayTaskLayout.setVisibility(View.GONE);
                                } else {
                                    mDayTaskLayout.setVisibility(View.VISIBLE);
                                    mTaskAdapter.setData(limitBeens);
                                }

                            }
                            mCetegoryAdapter.setData(result.categorys);
                        }

                    }


                    @Override
                    public void onError(Controller controller, ClientException error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // With data already on screen the error is only a toast; with nothing
                        // loaded yet the full fail view is shown with a retry.
                        if (mTaskManagerBean != null) {
                            ToastUtils.show(getContext(), error.getDetail());
                        } else {
                            mLoadingView.setLoadFailVisible(error.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                public void onClickFailView() {
                                    // Retry repeats the first-load form of the request with
                                    // refreshCacheMode true.
                                    loadData(true);
                                }
                            });
                        }
                        // Also runs on the first-load failure, ending any refresh spinner.
                        mPullToRefreshView.setRefreshFail();
                    }
                }));
    }

    // 排序
    private List<TaskManagerLimitBean> sortTaskLists(List<TaskManagerLimitBean> taskList) {
        // Puts unfinished tasks first, in their original order, and finished tasks after them. A
        // limit of -1 never counts as reached. With one limit the item is finished when
        // finishCount >= limit; with two, both limits must be reached. Items whose limitList is
        // null or has another size are dropped. Example: A (one limit, 5 of 5), B (one limit, 2 of
        // 5), C (limit -1, 10 done) give [B, C, A]. Null or empty input returns null.
        List<TaskManagerLimitBean> sortList = null;
        if (taskList != null && taskList.size() != 0) {
            List<TaskManagerLimitBean> finishedTasks = new ArrayList<>();
            sortList = new ArrayList<>();
            for (TaskManagerLimitBean item : taskList) {
                List<TaskManagerLimitBean.TaskManagerLimitListBean> limits = item.limitList;
                if (limits != null) {
                    if (limits.size() == 1) {
                        TaskManagerLimitBean.TaskManagerLimitListBean firstLimit = limits.get(0);
                        if (firstLimit.finishCount >= firstLimit.limit && firstLimit.limit != -1) {
                            finishedTasks.add(item);
                        } else {
                            sortList.add(item);
                        }
                    } else if (limits.size() == 2) {
                        TaskManagerLimitBean.TaskManagerLimitListBean firstLimit = limits.get(0);
                        TaskManagerLimitBean.TaskManagerLimitListBean secondLimit = limits.get(1);
                        if (secondLimit.finishCount >= secondLimit.limit && secondLimit.limit != -1
                                && firstLimit.limit != -1 && firstLimit.finishCount >= firstLimit.limit) {
                            finishedTasks.add(item);
                        } else {
                            sortList.add(item);
                        }
                    }
                }
            }
            sortList.addAll(finishedTasks);
        }
        return sortList;
    }

    /**
     * Builds and shows the share panel; nothing happens before a bean is loaded.
     */
    private void share() {
        if (mTaskManagerBean != null) {
            String toDravidorTitle;
            String toDravidorDescription;
            String toWeiboDescription;

            // Type 1 takes the professional_* share strings and every other type the expert_*
            // ones, the same pairing getShareWebUrl uses for the links.
            if (mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_EXPERT) {
                toDravidorTitle = PetStringUtil.getString(R.string.professional_accreditation_third_share_title);
            } else {
                toDravidorTitle = PetStringUtil.getString(R.string.expert_accreditation_third_share_title);
            }

            if (mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_EXPERT) {
                toDravidorDescription = PetStringUtil.getString(R.string.professional_accreditation_third_share_content);
            } else {
                toDravidorDescription = PetStringUtil.getString(R.string.expert_accreditation_third_share_content);
            }

            if (mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_EXPERT) {
                toWeiboDescription = PetStringUtil.getString(R.string.professional_accreditation_third_share_weibo_content);
            } else {
                toWeiboDescription = PetStringUtil.getString(R.string.expert_accreditation_third_share_weibo_content);
            }

            String toDravidorImageUrl = ThirdShareModule.LOGO_IMAGE_PATH;
            String toWeiboImageUrl = ThirdShareModule.LOGO_IMAGE_PATH_WEIBO;

            // The builder is kept, but a new panel is built for every tap, and the latest one is
            // what onBackKeyDown and onSafeRelease act on.
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(TaskManagerActivity.this);
            }
            // Each share target gets its own link, built from a per-target source constant.
            mThirdShareBuilder.setDravidorParams(toDravidorTitle, toDravidorDescription, toDravidorImageUrl, getShareWebUrl(WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getOpenWebLink(getShareWebUrl(WebUrlConfig.SHARE_FROM_DRAVIDOR)));
            mThirdShareBuilder.setWeiboParams(toWeiboDescription, getShareWebUrl(WebUrlConfig.SHARE_FROM_WEIBO), toWeiboImageUrl);
            mThirdShareBuilder.setQQParams(toDravidorTitle, toDravidorDescription, toDravidorImageUrl, getShareWebUrl(WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", toDravidorDescription, toDravidorImageUrl, getShareWebUrl(WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(toDravidorTitle, toDravidorDescription, toDravidorImageUrl, getShareWebUrl(WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(toDravidorDescription, " ", toDravidorImageUrl, getShareWebUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(toWeiboDescription, getShareWebUrl(WebUrlConfig.SHARE_FROM_FACEBOOK), toDravidorImageUrl);
            mThirdShareBuilder.setType(4);
            mThirdShareBuilder.setTargetId(0L);

            mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    /**
     * Needs mTaskManagerBean non-null; share only calls it after checking. Type 1 maps to
     * getProfessionalShareWebUrl and every other type to getExpertShareWebUrl.
     */
    private String getShareWebUrl(int from) {
        return mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_EXPERT ? WebUrlConfig.getProfessionalShareWebUrl(from) : WebUrlConfig.getExpertShareWebUrl(from);
    }

}
