/*
 * Shows a coin-task web page along with a bottom button whose label and action depend on the task
 * type. The type comes in as a long extra, and the type minus one serves as an index into a map of
 * string resources and into the click branches. Each load, and each SynTaskEvent, reloads the page
 * and asks ShopController whether the task is finished. A finished task shows a completed label.
 * An unfinished task gets a button that opens the screen for that task. When the add-pet flow
 * returns a completed task, the activity posts SynTaskEvent and closes.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.event.JumpToMomentsEvent;
import callara.client.android.petstar.ui.event.JumpToRecommendDynamicsEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.walk.WalkPetManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.webview.IWebView;

public class CoinTaskWebViewActivity extends WebViewActivity {

    /**
     * Sent with the add-pet launch and matched in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_COMPLETE_TASK = 1209;

    /**
     * Maps an index (type minus one) to a string resource for the button label. The map is static,
     * so every instance shares it, and initButtonNameArray fills it in onSafeCreate.
     */
    private static final SparseIntArray mButtonNameArray = new SparseIntArray();

    /**
     * mType is the task type from the intent, mIndex is mType - 1, and mUrl is the page loaded on
     * each refresh.
     */
    private int mType;
    private int mIndex;
    private String mUrl;

    private View mTaskButtonShadowView;// 完成任务或完成
    private TextView mTaskButtonView;// 完成任务或完成
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    /**
     * The type is passed as a long and narrowed to int when read back in onSafeCreate.
     */
    public static void launch(Activity activity, long type, String url) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CoinTaskWebViewActivity.class).putExtra("type", type).putExtra("url", url));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing type extra reads as -1, which gives an index of -2. A type of 0 gives an index
        // of -1. Both close the activity below, as does an empty URL.
        mType = (int) getIntent().getLongExtra("type", -1);
        mIndex = mType - 1;
        mUrl = getIntent().getStringExtra("url");
        if (mIndex < 0 || TextUtils.isEmpty(mUrl)) {
            finish();
            // The return skips initButtonNameArray for a closed activity.
            return;
        }

        initButtonNameArray();
    }

    /**
     * Only these eight indices get a button. For example, type 33 gives index 32, which maps to
     * the go_to_walk_pet label and to the walk branch in the click handler.
     */
    private void initButtonNameArray() {
        mButtonNameArray.put(0, R.string.pet_text_372);
        mButtonNameArray.put(1, R.string.pet_text_688);
        mButtonNameArray.put(4, R.string.pet_text_381);
        mButtonNameArray.put(5, R.string.pet_text_19);
        mButtonNameArray.put(6, R.string.pet_text_38);
        mButtonNameArray.put(8, R.string.pet_text_1009);
        mButtonNameArray.put(32, R.string.go_to_walk_pet);
        mButtonNameArray.put(45, R.string.coin_task_shareto);
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_cointask_webview;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
    }

    @Override
    public void onInitView() {
        mTaskButtonView = (TextView) findViewById(R.id.task_button);
        mTaskButtonShadowView = findViewById(R.id.task_button_shadow);
    }

    @Override
    public void onLoadWebView(IWebView webview, LoadingView loadingView) {
        // The handler is added before the first load, so the list returned by onGetCommandHandlers
        // holds it from then on.
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));

        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SynTaskEvent event) {
        loadData();
    }

    private void loadData() {
        loadUrl(mUrl);

        // The finished-state query runs alongside the page load. Its Boolean result arrives in
        // onNext, which sets up the button.
        registController(ShopController.getInstance().isFinishTask(getLoginAccount(), mType, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, final Boolean result) {
                // indexOfKey is negative for an index that is not in the map. For example, type 3
                // gives index 2, which is absent, so the method returns and the button views are
                // left as they were.
                int index = mButtonNameArray.indexOfKey(mIndex);
                if (mIndex < 0 || index <= -1) {
                    return;
                }

                String buttonName = PetStringUtil.getString(mButtonNameArray.get(mIndex));
                // A resource that resolves to empty text also leaves the button untouched.
                if (TextUtils.isEmpty(buttonName)) {
                    return;
                }

                mTaskButtonShadowView.setVisibility(View.VISIBLE);
                mTaskButtonView.setVisibility(View.VISIBLE);
                // A finished task shows the completed label and returns before any listener is
                // attached in this call.
                if (result) {// 完成
                    mTaskButtonView.setTextColor(0xFFCCCCCC);
                    mTaskButtonView.setText(PetStringUtil.getString(R.string.already_completed));
                    return;
                }

                // An unfinished task shows the label mapped to mIndex, and the branches in the
                // click handler match the same keys as the map.
                mTaskButtonView.setTextColor(0xFFF2473D);
                mTaskButtonView.setText(PetStringUtil.getString(mButtonNameArray.get(mIndex)));
                mTaskButtonView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {

                        if (mIndex == 0) {// 完善个人资料
                            AccountInfoActivity.launch(getActivity());
                        } else if (mIndex == 1) {// 添加爱宠
                            // Started for a result with REQUEST_CODE_COMPLETE_TASK, so
                            // onSafeActivityResult can see whether the task was completed.
                            AddPetActivity.launchCompleteTask(getActivity(), REQUEST_CODE_COMPLETE_TASK);
                        } else if (mIndex == 4) {// 添加好友
                            AddFriendActivity.launch(getActivity());
                            UmengStatistics.addStatisticEvent(36028007);
                        } else if (mIndex == 5 || mIndex == 6 || mIndex == 8) {// 发布动态
                            MainActivity.launchToShow(getActivity());
                            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mIndex == 5) {// 广场
                                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToRecommendDynamicsEvent());
                                    } else {// 秀自己
                                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToMomentsEvent());
                                    }
                                }
                            }, 200);
                        } else if (mIndex == 32) {// 溜爱宠
                            // The cast needs the current activity to be a PetstarActivity. The
                            // walk uses the logged-in account from AccountManager.
                            WalkPetManager.getInstance().gotoWalkPet((PetstarActivity) getActivity(), AccountManager.getInstance().getLoginAccount());
                        } else if (mIndex == 45) {// 好友圈分享动态
                            MainActivity.launchToShow(getActivity());
                            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                                }
                            }, 200);
                        }
                    }
                });
            }
        }));
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }

    @Override
    public boolean isInterceptUrlTitle() {
        return false;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onSafeActivityResult(requestCode, resultCode, intent);

        // All three conditions must hold: the matching request code, RESULT_OK and a non-null
        // intent. Only a true completeTask extra then triggers the sync and closes this page.
        if (requestCode == REQUEST_CODE_COMPLETE_TASK && resultCode == Activity.RESULT_OK && intent != null) {
            if (intent.getBooleanExtra("completeTask", false)) {
                // The event is posted before finish, so other subscribers can refresh their task
                // state.
                EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());

                finish();
            }
        }
    }
}
