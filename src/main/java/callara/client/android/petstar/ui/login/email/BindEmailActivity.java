/*
 * Binds an email address and password to the logged-in account, with the email confirmed by a
 * code. Each input field has a text watcher that sets a flag when the field is non-empty, and
 * setRegisterButtonEnabled combines the three flags to enable the bind button. Focus listeners
 * record which field was left last, so showCardToast can check that field when another one gains
 * focus and slide in a top card with the problem. The send-code button requests an email code and
 * starts a once-per-second countdown kept in mDownTime and mTimer, which also decides when
 * setVerifyButton may redraw that button. Binding checks all fields again, calls accountBind, and
 * on success returns the username as the activity result.
 */
package callara.client.android.petstar.ui.login.email;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BindEmailActivity extends PetstarActivity {

    /**
     * Pending email-code request, kept so that a new send cancels the earlier one before
     * registering its replacement.
     */
    private Controller mGetVerifyObservableController;
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private EditText mVerifyEditText;

    private Button mBindButton;
    private Button mSendVerifyButton;
    private ImageView mCancleView;
    private ImageView mCancleMobileView;
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;

    /**
     * Set by the text watchers: each is true while its field is non-empty. All three must be true
     * for the bind button to be enabled and for a click on it to go ahead.
     */
    private boolean isPasswordEnable;
    private boolean isVerifyEnable;
    private boolean isUsernameEnable;

    /**
     * Seconds left before another code may be requested. While it is above zero, setVerifyButton
     * keeps the send button disabled and shows the count.
     */
    private Timer mTimer;
    private int mDownTime;

    /**
     * Pending bind request. It is cancelled before a new bind starts and on release.
     */
    private Controller mLastController;

    /**
     * Names the field that most recently lost focus. showCardToast reads it when any field gains
     * focus, so the check covers the field just left.
     */
    private enum LostFocus {
        UserName,
        Password,
        Verify
    }

    /**
     * Stays null until some field first loses focus. Until then showCardToast shows nothing.
     */
    private LostFocus mLostFocus;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(final Activity activity) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, BindEmailActivity.class));
        }
    }

    /**
     * On a successful bind the caller receives RESULT_OK with the bound address in the "userName"
     * extra.
     */
    public static void launchForResult(final Activity activity, int requestCode) {
        if (null != activity) {
            activity.startActivityForResult(new Intent(activity, BindEmailActivity.class), requestCode);
        }
    }
    /**
     * Views must be looked up before listeners are attached and the send button is styled.
     * mDownTime is still 0 and the username is empty, so the send button starts disabled and gray.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        initTitleBar();
        initView();
        setListener();
        setVerifyButton();
    }

    private void initView() {
        mBindButton = (Button) findViewById(R.id.bind_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        // All three flags start false, so the bind button starts disabled.
        setRegisterButtonEnabled();
    }

    /**
     * The card slides down from height_25 above its resting place each time this runs, even if it
     * is already visible.
     */
    private void showTopCard(String toast) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(toast);
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    /**
     * Watchers call this on every keystroke. The visibility check skips the animation when the
     * card is not showing. The card becomes GONE only when the slide-up ends.
     */
    private void hideTopCard() {
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            objectAnimator.addListener(new Animator.AnimatorListener() {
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
            objectAnimator.start();
        }
    }

    private void setListener() {
        // Shows or hides the password by swapping the input type. The caret is then set to the
        // length of the trimmed text, which is the end unless the text has leading or trailing
        // spaces.
        CheckBox changePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        changePwdShowModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                }
            }
        });

        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });

        // The flag check repeats the enabled-state rule, so a click does nothing unless all three
        // fields are filled.
        mBindButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(isPasswordEnable && isUsernameEnable && isVerifyEnable){
                    checkVerifyCode();
                }
            }
        });

        // Gaining focus checks the field that was left last. Losing focus records this field and
        // hides its clear icon.
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.UserName;
                    mCancleMobileView.setVisibility(View.GONE);
                }
            }
        });

        // Clearing the text fires EditTextWatcher, which hides this icon and disables the send and
        // bind buttons.
        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });

        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                    if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.Password;
                    mCancleView.setVisibility(View.GONE);
                }
            }
        });

        mVerifyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                } else {
                    mLostFocus = LostFocus.Verify;
                }
            }
        });

        // Only whether the code is present is tracked here. The four-digit numeric rule is checked
        // in checkVerifyCode. Any edit hides the top card.
        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    isVerifyEnable = false;
                } else {
                    isVerifyEnable = true;
                }
                setRegisterButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hideTopCard();
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // The clear icon and the flag both follow whether the password is non-empty.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (TextUtils.isEmpty(charSequence)) {
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }
                setRegisterButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();

                // Strip Chinese characters from the password input
                StringBuilder sb = new StringBuilder();
                // isChinese records whether anything was removed, and setText is called only in
                // that case. setText fires this watcher again, and that second pass finds nothing
                // to strip, so the loop ends. Example: "ab中c" becomes "abc" with the caret at 3.
                boolean isChinese = false;
                for (int i = 0; i < s.length(); i++) {
                    char ch = s.charAt(i);
                    if (AndroidUtils.isChinese(ch)) {
                        isChinese = true;
                    } else {
                        sb.append(ch);
                    }
                }
                if (isChinese) {
                    mPasswordEditText.setText(sb.toString());
                    mPasswordEditText.setSelection(sb.toString().length());
                }
            }
        });
        mUserNameEditText.addTextChangedListener(new EditTextWatcher());

        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });

    }

    /**
     * Works in afterTextChanged. It redraws the send button only when no countdown is running, so
     * typing during a countdown leaves the "N S" label alone.
     */
    private class EditTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            hideTopCard();
            if (mDownTime <= 0) {
                setVerifyButton();
            }
            setRegisterButtonEnabled();
        }
    }

    /**
     * Checks the field last left. Username: spaces are removed, and a non-empty value that is not
     * an email shows the format card. Password: the value is trimmed, a length outside 6 to 16
     * shows pet_text_441, and an inner space within that range shows pet_text_367. Example: "abc"
     * has length 3 and gets pet_text_441. Empty fields and the Verify case show nothing.
     */
    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
            String username = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(username)) {
                if (!ValidationUtils.isEmail(username)) {
                    showTopCard(PetStringUtil.getString(R.string.check_email_format));
                }
            }
        } else if (mLostFocus == LostFocus.Password) {
            String pwd = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(pwd)) {
                if (pwd.length() >= 6 && pwd.length() <= 16) {
                    if (pwd.contains(" ")) {
                        showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                    }
                } else {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                }
            }
        }
    }

    /**
     * The back action finishes the screen without setting a result.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_bind_email));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View paramView) {
                finish();
            }
        });
    }

    /**
     * The address is normalised the same way as in checkVerifyCode (trimmed, spaces removed,
     * lower-cased), so the code is requested for the exact address that gets bound.
     */
    private void sendVerifyCode() {
        final String username = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
        if (!ValidationUtils.isEmail(username)) {
            showTopCard(PetStringUtil.getString(R.string.check_email_format));
        } else {
            hideTopCard();
            // Any code request still pending is cancelled before the new one is registered.
            cancelController(mGetVerifyObservableController);
            registController(mGetVerifyObservableController = BusinessControllers.getInstance().getEmailVerifyCode(getLoginAccount(),
                    3, username,
                    new Listener<Boolean>() {

                        @Override
                        public void onStart(Controller controller) {
                            // The countdown starts in onStart, before the server answers, so
                            // repeated taps are blocked at once.
                            mDownTime = 60;
                            sendVerifyCodeButtonCountDown();
                            setVerifyButton();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            // An HTTP error other than SMS_VERIFY_ERROR sets mDownTime to 0. The
                            // next timer tick then takes it to -1, resets the button and stops the
                            // timer. Non-HTTP errors leave the countdown running.
                            if (e instanceof HttpException && HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                                mDownTime = 0;
                            }
                            if (e instanceof HttpException) {
                                showToast(e.getDetail());
                            } else {
                                showToast(PetStringUtil.getString(R.string.pet_text_961));
                            }
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            // A false result shows no toast.
                            if (result) {
                                showToast(PetStringUtil.getString(R.string.pet_text_863));
                            }
                        }
                    }));
        }
    }

    /**
     * With no countdown, the button shows the send label and is enabled only if the username, with
     * spaces removed, is non-empty. During a countdown it is disabled and gray with a label such
     * as "60 S".
     */
    private void setVerifyButton() {
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            String username = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (TextUtils.isEmpty(username)) {
                mSendVerifyButton.setEnabled(false);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
            } else {
                mSendVerifyButton.setEnabled(true);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
            }
        } else {
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    /**
     * Any earlier timer is cancelled, so only one countdown ticks at a time. Timer runs on its own
     * thread, so each tick is posted to the UI thread. The first tick comes after 100 ms, then one
     * every 1000 ms. Example: starting from 60, the count reaches 0 on the 60th tick, about 59.1
     * seconds later.
     */
    private void sendVerifyCodeButtonCountDown() {
        if (null != mTimer) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Once the timer has been cancelled and set to null, any tick still queued
                        // does nothing.
                        if (null != mTimer) {
                            mDownTime--;
                            if (mDownTime <= 0) {
                                setVerifyButton();
                                mTimer.cancel();
                                mTimer = null;
                            } else {
                                mSendVerifyButton.setText(mDownTime + " S");
                            }
                        }
                    }
                });
            }
        };
        mTimer.schedule(task, 100, 1000);
    }

    /**
     * Checks run in this order: email format, password rule, password spaces, then a code of
     * exactly four digits. Only the first failure is shown, and no request is made. The space rule
     * applies only when the account has no bound phone.
     */
    private void checkVerifyCode() {
        final String username = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
        final String password = mPasswordEditText.getText().toString().trim();
        final String verifyCode = mVerifyEditText.getText().toString().trim();
        if (!ValidationUtils.isEmail(username)) {
            showTopCard(PetStringUtil.getString(R.string.check_email_format));
        } else if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
        } else if (password.contains(" ") && !getLoginAccount().isBindPhone()) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
        } else if (!ValidationUtils.isNumber(verifyCode) || !ValidationUtils.length(verifyCode, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
        } else {
            hideTopCard();
            accountBind(username, verifyCode, password);
        }
    }

    /**
     * The username is passed twice. On success the dialog is dismissed, the username goes back as
     * the result, and the screen finishes.
     */
    private void accountBind(final String username, String authCode, final String password) {
        cancelController(mLastController);

        registController(mLastController = UserController.getInstance().accountBind(getLoginAccount(), 7, username,
                authCode, password, username, "", 0L, "86", new Listener<IdBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), false);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        getDialogModule().dismissDialog();
                        showToast(PetStringUtil.getString(R.string.bind_success));
                        Intent intent = new Intent();
                        intent.putExtra("userName", username);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        // Same rule as when sending a code: an HTTP error other than
                        // SMS_VERIFY_ERROR ends the countdown, so a new code can be requested at
                        // once.
                        if (e instanceof HttpException && HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                            mDownTime = 0;
                        }
                        if (e instanceof HttpException) {
                            showToast(e.getDetail());
                        } else {
                            showToast(PetStringUtil.getString(R.string.pet_text_272));
                        }
                    }
                }));
    }

    /**
     * The pending bind request is cancelled when the activity is released.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    /**
     * The button's background is swapped together with its enabled state, so how it looks always
     * matches whether it is clickable.
     */
    private void setRegisterButtonEnabled() {
        if (isPasswordEnable && isVerifyEnable && isUsernameEnable) {
            mBindButton.setEnabled(true);
            mBindButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mBindButton.setEnabled(false);
            mBindButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    /**
     * All toasts on this screen go through this helper, which uses the activity context.
     */
    private void showToast(CharSequence msg) {
        ToastUtils.show(getContext(), msg);
    }

}
