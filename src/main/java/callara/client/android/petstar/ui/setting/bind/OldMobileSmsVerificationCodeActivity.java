/*
 * Runs the SMS check on the account's current phone number, which gates the screen for binding a
 * new one. launch passes the number and account id as extras, and onSafeCreate finishes the screen
 * when either is unusable. Tapping send requests a code and starts a 60-second countdown. A Timer
 * ticks on a background thread and hands each tick to the UI thread. The server's reply lists
 * sender numbers that SMSUtils watches so that an incoming code can fill the input. Next checks a
 * four-digit numeric code with the server and, on success, moves to BindMobileActivity. A
 * clickable tip queries appeal status and routes to one of two appeal screens.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.StateBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OldMobileSmsVerificationCodeActivity extends PetstarActivity {
    /**
     * A null activity is ignored. The extra keys used here must match the ones read back in
     * onSafeCreate.
     */
    public static void launch(Activity activity, String phoneNumber, long accountId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, OldMobileSmsVerificationCodeActivity.class).putExtra("phoneNumber", phoneNumber)
                    .putExtra("accountId", accountId));
        }

    }

    private Button mNextButton;
    private Button mSendVerifyButton;
    private EditText mVerifyEditText;
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;

    /**
     * Holds the request that sends a code. Each new send cancels the previous request first, so
     * only the latest request's callbacks update the countdown.
     */
    private Controller mLastController;
    private Controller mLastCheckVerifyCodeController;

    private SMSUtils mSMSUtils;
    private String mPhoneNumber;
    private long mAccountId;
    private Timer mTimer;
    /**
     * Seconds left before another code may be requested. Zero or below means the send button is
     * active.
     */
    private int mDownTime;
    /**
     * Set by the text watcher whenever the input holds any characters, spaces included. The real
     * format check waits until Next is pressed.
     */
    public boolean mIsVerifyEnable;

    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {

        @Override
        public void onSmsBody(String smsBody) {
            // Autofill happens only when the field is still empty and the body is non-empty. The
            // app name must also appear in the body at an index above zero, so a body that starts
            // with the name is not used.
            if (TextUtils.isEmpty(mVerifyEditText.getText().toString()) && !TextUtils.isEmpty(smsBody) && smsBody.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                // getNumber returns null when the body has no run of four or more digits, so the
                // empty check below covers that case.
                String verifyCode = getNumber(smsBody);
                if (TextUtils.isEmpty(verifyCode)) {
                    return;
                }
                mVerifyEditText.setText(verifyCode);
            }
        }
    };
    private Controller mLastAppealUpdateBindPhoneStatusController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        mAccountId = getIntent().getLongExtra("accountId", 0);
        // Without a number or a positive account id, the screen finishes and skips setContentView.
        if (mPhoneNumber == null || mAccountId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_old_mobile_sms_verify_code);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Registered here and unregistered in onSafeRelease. Listening for a given sender starts
        // only after a send succeeds.
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());

        initTitleBar();
        initView();
        setListener();
    }

    @Override
    protected void onSafeRelease() {
        // mTimer is cancelled and nulled as well. Nulling matters because both MyTimerTask.run and
        // the runnable posted by onTimer return early when mTimer is null.
        super.onSafeRelease();
        if (mSMSUtils != null) {
            mSMSUtils.unregister(getContext());
        }
        cancelController(mLastController);
        cancelController(mLastCheckVerifyCodeController);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void initView() {
        mNextButton = (Button) findViewById(R.id.next_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        TextView mTipView = (TextView) findViewById(R.id.tip);
        TextView mPhoneNumberTip = (TextView) findViewById(R.id.phoneNum);

        mPhoneNumberTip.setText(mPhoneNumber);
        // Both flags start at their defaults: mIsVerifyEnable is false and mDownTime is 0. So Next
        // starts disabled and the send button starts active with its send label.
        setNextButtonEnabled();
        setVerifyButton();

        // Builds the tip as grey lead-in text followed by an underlined, clickable span. Tapping
        // the span starts the appeal-status lookup instead of sending a code.
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        replySpanBuild.append(new SpecialTextUnit(PetStringUtil.getString(R.string.phone_unused), ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
        replySpanBuild.append(new SpecialTextUnit(PetStringUtil.getString(R.string.account_statement))
                .setClickableUnit(new SpecialClickableUnit(mTipView, new OnClickableSpanListener() {
                    @Override
                    public void onClick(TextView tv, String clickableInfo) {
                        getAppealUpdateBindPhoneStatus();
                    }
                }).showUnderline().setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666)));
        mTipView.setText(replySpanBuild.build());
    }

    private void showTopCard(String content) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(content);
        // Slides the card down from height_25 above its resting place to zero offset. The text is
        // set before the slide begins.
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    private void hideTopCard() {
        // Animates only when the card is visible, so the many calls from the text watcher cost
        // nothing while it is hidden. The view becomes GONE only once the slide-up ends.
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    private void setListener() {
        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty input, including an autofilled one, enables Next. Clearing the
                // field disables it again.
                mIsVerifyEnable = !TextUtils.isEmpty(s);
                setNextButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the code hides an error card left by an earlier rejected attempt.
                hideTopCard();
            }
        });

        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });

        mNextButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mIsVerifyEnable) {
                    String verifyStr = mVerifyEditText.getText().toString().trim();
                    // Only trimmed text that passes isNumber and the length check with both bounds
                    // at 4 reaches the server. getNumber accepts runs of 4 to 6 digits, so an
                    // autofilled code can still fail here and show the error card.
                    if (ValidationUtils.isNumber(verifyStr) && ValidationUtils.length(verifyStr, 4, 4)) {
                        checkSmsCode(verifyStr);
                    } else {
                        showTopCard(PetStringUtil.getString(R.string.pet_text_735));
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.old_mobile_sms_titlebar));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void sendVerifyCodeButtonUI() {
        // Starts at 60 and sets the button at once to a disabled "60 S". The first timer tick then
        // moves it to 59 about 100 ms later.
        mDownTime = 60;
        sendVerifyCodeButtonCountDown();
        setVerifyButton();
    }

    private void sendVerifyCode() {
        hideTopCard();
        cancelController(mLastController);
        // onStart starts the countdown before any reply arrives. The error path below decides
        // whether the countdown is cut short.
        registController(mLastController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), "86", mPhoneNumber, 4, mAccountId, new Listener<GetVerifyCodeBean>() {
            @Override
            public void onStart(Controller controller) {
                sendVerifyCodeButtonUI();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // HTTP errors other than 4106 end the countdown
                if (e instanceof HttpException && HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                    // The button is not refreshed here. The next tick lowers 0 to -1, which hits
                    // the zero-or-below branch, restores the send button and stops the timer
                    // within about a second.
                    mDownTime = 0;
                }
                // Server errors show the server's own message. Any other failure is logged and
                // replaced by a generic message.
                if (e instanceof HttpException) {
                    showToast(e.getDetail());
                } else {
                    ExceptionLogUtils.postCatchedException("Register", e.getDetail(), e.getException());
                    showToast(PetStringUtil.getString(R.string.pet_text_961));
                }
            }

            @Override
            public void onNext(Controller controller, GetVerifyCodeBean result) {
                showToast(PetStringUtil.getString(R.string.pet_text_863));
                // sendPhone is a comma-separated list, so "a,b" makes two sender entries. An empty
                // value starts no SMS listening.
                if (!TextUtils.isEmpty(result.sendPhone)) {
                    String[] numbers = result.sendPhone.split(",");
                    List<String> phones = Arrays.asList(numbers);
                    mSMSUtils.startListen(phones, mOnSmsChangeListener);
                }
            }
        }));
    }

    private void getAppealUpdateBindPhoneStatus() {
        // A repeated tap cancels the previous status request before starting a new one. The
        // progress dialog shown in onStart is dismissed on both the success and the error path.
        cancelController(mLastAppealUpdateBindPhoneStatusController);
        registController(mLastAppealUpdateBindPhoneStatusController = UserController.getInstance().appealUpdateBindPhoneStatus(getLoginAccount(), new Listener<StateBean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
            }

            @Override
            public void onNext(Controller controller, StateBean result) {
                getDialogModule().dismissDialog();
                // An appeal in progress opens the appeal result screen. Otherwise the new-mobile
                // appeal flow opens with this account id.
                if (result.isAppealing()) {
                    AccountAppealResultActivity.launch(getActivity());
                } else {
                    AccountAppealNewMobileActivity.launch(getActivity(), mAccountId);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    /**
     * Returns the first run of 4 to 6 consecutive digits, or null if there is none. For example,
     * "code 123456 valid" gives "123456", and an eight-digit run "12345678" gives its first six
     * digits, "123456".
     */
    private String getNumber(String msg) {
        String result = null;
        try {
            String verfiyCode = "\\d{4,6}";
            Pattern pattern = Pattern.compile(verfiyCode);
            Matcher m = pattern.matcher(msg);

            if (m.find()) {
                result = m.group();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setVerifyButton() {
        // The two states: at zero or below, the button is enabled with the send label and active
        // colours. Otherwise it is disabled, grey and shows the remaining seconds, such as "42 S".
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            mSendVerifyButton.setEnabled(true);
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mSendVerifyButton.setBackgroundResource((R.drawable.corners_send_verify_code_btn_bg));
        } else {
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    private void sendVerifyCodeButtonCountDown() {
        // Stops any previous timer so that repeated sends never run two countdowns against the
        // same mDownTime.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The first tick comes after 100 ms, then one tick every 1000 ms, until onTimer or
        // onSafeRelease cancels the timer.
        mTimer.schedule(new MyTimerTask(OldMobileSmsVerificationCodeActivity.this), 100, 1000);
    }

    /**
     * Runs on the Timer's background thread. It returns early when the timer has been cleared or
     * the weakly held activity is gone, and otherwise passes the tick to onTimer.
     */
    private class MyTimerTask extends TimerTask {
        private WeakReference<OldMobileSmsVerificationCodeActivity> activityWeakReference;

        public MyTimerTask(OldMobileSmsVerificationCodeActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mTimer == null || activityWeakReference.get() == null) {
                return;
            }
            activityWeakReference.get().onTimer();
        }
    }

    private void onTimer() {
        if (isDestroyedActivity()) {
            return;
        }
        // Views may only be changed on the UI thread, so each tick is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because onSafeRelease or the countdown's end may
                // have nulled mTimer after this tick was posted.
                if (mTimer != null) {
                    {
                        mDownTime--;
                    }
                    // Reaching zero restores the send button and stops the timer. Any other value
                    // only updates the label.
                    if (mDownTime <= 0) {
                        setVerifyButton();
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    } else {
                        mSendVerifyButton.setText(mDownTime + " S");
                    }
                }
            }
        });
    }

    private void checkSmsCode(String code) {
        cancelController(mLastCheckVerifyCodeController);
        // Cancels an earlier check that is still running, so a second press of Next does not
        // produce two navigations.
        registController(mLastCheckVerifyCodeController = BusinessControllers.getInstance().checkVerifyCode(getLoginAccount(),
                "86", mPhoneNumber, 4, code, mAccountId, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        BindMobileActivity.launch(getActivity(), mAccountId, 2);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }

    private void setNextButtonEnabled() {
        // Both the enabled state and the background follow mIsVerifyEnable, so the two cannot fall
        // out of step.
        mNextButton.setEnabled(mIsVerifyEnable);
        mNextButton.setBackgroundResource(mIsVerifyEnable ? R.drawable.corners_vi_button_selector : R.drawable.corners_vi_background_pressed);
    }

    private void showToast(CharSequence message) {
        ToastUtils.show(getContext(), message);
    }
}
