/*
 * Shows a web page for the sign-in task of type 19, with a URL built from task progress fetched
 * from the server. onLoadWebView registers the command handler and calls getTaskInfo. That request
 * shows a progress dialog and, on success, stores the progress fields and calls loadData to build
 * and load the URL. Once the page loads, onLoadUrlFinished shows the bottom task button, in grey
 * when today's task is done and otherwise in orange, opening the sign screen. A SynTaskEvent
 * reruns the whole fetch-and-load cycle, and a failed fetch shows a toast and closes the screen.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.sign.SignActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.webview.IWebView;

/**
 * 签到赢宠币活动网页
 */
public class SignTaskWebViewActivity extends WebViewActivity {

    /**
     * Sent both as the task type of the task-info request and as the first argument of the detail
     * URL builder, so the two must stay in step.
     */
    public static final int TASK_TYPE = 19;

    /**
     * Entries are only ever added, in onLoadWebView, and the same list instance is handed out by
     * onGetCommandHandlers.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();
    private TextView mTaskButtonView;
    private View mTaskButtonShadowView;
    /**
     * Non-null only while a task-info request is running, between onStart and onNext or onError;
     * the progress dialog's dismiss listener relies on this to tell a user dismissal from a normal
     * one.
     */
    private Controller mLastSignTaskController;
    private int mFinishTaskCount;
    /**
     * True only when the server sends todayFinish == 1; any other value counts as not yet done.
     */
    private boolean isTodayFinish;
    private int mCoinCount;
    private int mLimit;

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SignTaskWebViewActivity.class));
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_cointask_webview;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    public void onInitView() {
        mTaskButtonView = (TextView) findViewById(R.id.task_button);
        mTaskButtonShadowView = findViewById(R.id.task_button_shadow);
    }

    @Override
    public boolean isInterceptUrlTitle() {
        return false;
    }

    @Override
    public void onLoadWebView(IWebView webview, LoadingView loadingView) {
        // The handler is added before the task info is requested, so it is already in the list
        // when the page that needs it is loaded.
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        getTaskInfo();
    }

    @Override
    public void onLoadUrlFinished(IWebView webview, String url) {
        super.onLoadUrlFinished(webview, url);
        // The task button and its shadow are made visible here, after a page has finished loading.
        mTaskButtonView.setVisibility(View.VISIBLE);
        mTaskButtonShadowView.setVisibility(View.VISIBLE);

        if (isTodayFinish) {
            //今天已经签到完 --置灰
            mTaskButtonView.setText(PetStringUtil.getString(R.string.already_completed));
            mTaskButtonView.setTextColor(0xFFCCCCCC);
        } else {
            //今天还没签到完 --橘色
            mTaskButtonView.setText(PetStringUtil.getString(R.string.pet_text_1194_num));
            mTaskButtonView.setTextColor(0xFFF2473D);
            mTaskButtonView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    //去签到
                    SignActivity.launch(getActivity());
                }
            });
        }
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }

    /**
     * Any earlier request is handed to cancelController before a new one starts, so
     * mLastSignTaskController tracks only the newest request.
     */
    private void getTaskInfo() {
        cancelController(mLastSignTaskController);

        registController(ShopController.getInstance().getTaskInfo(getLoginAccount(), false, TASK_TYPE,
                new Listener<ScoreTaskBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mLastSignTaskController = controller;
                        // If the dialog is dismissed while a request is still running, the request
                        // is cancelled and the activity closes, since the page cannot be built
                        // without the task data.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mLastSignTaskController != null) {
                                    mLastSignTaskController.cancelController();
                                    mLastSignTaskController = null;
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, ScoreTaskBean data) {
                        // The field is cleared before dismissDialog so that, if dismissing runs
                        // the dismiss listener, it sees no running request and does not cancel or
                        // finish.
                        mLastSignTaskController = null;
                        getDialogModule().dismissDialog();

                        mFinishTaskCount = data.finishCount;
                        isTodayFinish = data.todayFinish == 1;
                        mCoinCount = data.coinCount;
                        mLimit = data.limit;
                        loadData();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        mLastSignTaskController = null;
                        getDialogModule().dismissDialog();
                        // On failure no URL is loaded; the error detail is shown and the screen
                        // closes.
                        ToastUtils.show(getContext(), e.getDetail());
                        finish();
                    }
                }));
    }

    private void loadData() {
        // The third argument is finishCount when today is done, else finishCount + 1; for example,
        // finishCount 3 gives 3, 3, limit if already signed today, and 3, 4, limit if not.
        String url = WebUrlConfig.getSignTaskDetailUrl(TASK_TYPE, mFinishTaskCount, (mFinishTaskCount + (isTodayFinish ? 0 : 1)), mLimit);
        loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // finish runs after super whatever the base class does with the press, so back closes this
        // screen.
        super.onBackPressed();
        finish();
    }

    /**
     * Delivered on the main thread, so the refresh can show dialogs and reload the web view
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SynTaskEvent event) {
        getTaskInfo();
    }

}
