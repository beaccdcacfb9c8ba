/*
 * Runs a password reset for an email account: the user enters an email, requests a verification
 * code, types a new password and a four-digit code, then submits. Text watchers on the three
 * fields keep three flags that decide whether the submit button is enabled. Focus listeners record
 * which field last lost focus, so that showCardToast can check that field once another field gains
 * focus. A code request starts a 60-second countdown from a Timer whose ticks are posted to the UI
 * thread, and setVerifyButton reads mDownTime to pick between the countdown label and the idle
 * send state.
 */
package callara.client.android.petstar.ui.login.email;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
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
import callara.client.android.library.account.Account;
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

public class FindEmailPasswordActivity extends PetstarActivity {
    private Button mFindPwdButton, mSendVerifyButton;
    private CheckBox mChangePwdShowModeCheckBox;
    private EditText mUserNameEditText, mPasswordEditText, mVerifyEditText;
    private ImageView mCancleView, mCancleMobileView;
    /**
     * Each request's controller is kept so that a repeated request can cancel the earlier one and
     * onSafeRelease can cancel both.
     */
    private Controller mGetVerifyController, mFindPasswordController;
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;

    /**
     * Null whenever no countdown is running; the tick code checks for null before touching it.
     */
    private Timer mTimer;
    /**
     * Seconds left before another code may be requested; zero or below means the send button is in
     * its idle state.
     */
    private int mDownTime;
    /**
     * Identifies which input last lost focus, so showCardToast knows which value to check.
     */
    private enum LostFocus {
        UserName, Password, Verify
    }
    /**
     * Stays null until some field first loses focus, so the first focus gain shows no card.
     */
    private LostFocus mLostFocus;

    /**
     * A null caller is ignored and nothing is started.
     */
    public static void launch(Activity from) {
        if (from != null) {
            Intent intent = new Intent(from, FindEmailPasswordActivity.class);
            from.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_email);

        initTitleBar();
        initView();

        // mDownTime is still 0 here, so this takes the idle branch and enables the send button
        // only if the username field already holds non-space text.
        setVerifyButton();
    }

    private void initView() {
        mFindPwdButton = (Button) findViewById(R.id.find_pwd_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mChangePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Listeners are attached only after onSafeCreate has bound every view, because they
        // dereference those fields.
        setListener();
        // All three flags start false, so the submit button begins disabled.
        setButtonEnabled();
    }

    private void setListener() {
        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                sendVerifyCode();
            }
        });

        mFindPwdButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                checkVerifyCode();
            }
        });

        mChangePwdShowModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches move the cursor to the end after switching the input type, so
                // toggling visibility leaves the caret after the last character.
                if (isChecked) {// 密码显示
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                } else {// 密码隐藏
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                }
            }
        });

        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                mUserNameEditText.setText("");
            }
        });
        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                mPasswordEditText.setText("");
            }
        });
        mUserNameEditText.addTextChangedListener(new EditTextWatcher());
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the password dismisses a visible error card.
                hideTopCard();
                if (TextUtils.isEmpty(s)) {
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }
                setButtonEnabled();

                // Removes every character that AndroidUtils.isChinese flags. For example, "ab中c"
                // becomes "abc". The setText call runs this watcher again, but that pass finds
                // nothing to strip, so isChinese stays false and the recursion stops.
                StringBuilder sb = new StringBuilder();
                boolean isChinese = false;
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (!AndroidUtils.isChinese(c)) {
                        sb.append(c);
                    } else {
                        isChinese = true;
                    }
                }
                if (isChinese) {
                    mPasswordEditText.setText(sb.toString());
                    mPasswordEditText.setSelection(sb.toString().length());
                }
            }
        });
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus checks the field that was left last. The clear icon appears only
                // for non-blank text.
                if (hasFocus) {
                    showCardToast();
                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Remembered so that the next focus gain elsewhere checks this field's value.
                    mLostFocus = LostFocus.UserName;
                    mCancleMobileView.setVisibility(View.GONE);
                }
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
        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This flag is set in onTextChanged, while the other two are set in
                // afterTextChanged. Either way, the button state is refreshed on every edit.
                isVerifyEnable = !TextUtils.isEmpty(s);
                setButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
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
    }

    /**
     * Watches the email field. Besides setting its flag and clear icon, it re-renders the send
     * button while no countdown runs, so that button tracks whether an email has been typed.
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
            hideTopCard();
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            // During a countdown the button must keep showing the seconds, so it is left alone.
            if (mDownTime <= 0) {
                setVerifyButton();
            }
            setButtonEnabled();
        }

    }

    /**
     * Draws the send button in one of three states: idle and enabled when the email field has
     * text, idle and gray when it is empty, or gray with the remaining seconds while counting
     * down.
     */
    private void setVerifyButton() {
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            // Spaces are removed first, so a field holding only "   " counts as empty.
            String signUsernane = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (TextUtils.isEmpty(signUsernane)) {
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
            // For example, mDownTime 42 shows "42 S".
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    private void sendVerifyCode() {
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
        if (!ValidationUtils.isEmail(userName)) {
            showTopCard(PetStringUtil.getString(R.string.check_email_format));
        } else {
            // Cancels any code request still in flight before starting a new one.
            cancelController(mGetVerifyController);

            mGetVerifyController = BusinessControllers.getInstance().getEmailVerifyCode(getLoginAccount(), 2, userName,
                    new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // The countdown starts in onStart, before the server answers, so the
                            // button is locked for the whole request.
                            mDownTime = 60;
                            sendVerifyCodeButtonCountDown();
                            setVerifyButton();
                        }

                        @Override
                        public void onError(Controller controller, ClientException clientException) {
                            // An HTTP error with any code other than SMS_VERIFY_ERROR sets
                            // mDownTime to 0. The next timer tick then takes it to -1, restores
                            // the idle button and stops the timer within about a second.
                            // SMS_VERIFY_ERROR and non-HTTP failures leave the countdown running.
                            if (clientException instanceof HttpException && (HttpExceptionFilter.SMS_VERIFY_ERROR != clientException.getCode())) {
                                mDownTime = 0;
                            }

                            // HTTP errors show the server's detail text; anything else shows a
                            // generic message.
                            if (clientException instanceof HttpException) {
                                showToast(clientException.getDetail());
                            } else {
                                showToast(PetStringUtil.getString(R.string.pet_text_961));
                            }
                        }

                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            showToast(PetStringUtil.getString(R.string.pet_text_863));
                        }
                    });
            registController(mGetVerifyController);
        }
    }

    /**
     * Cancels any earlier timer so only one countdown ticks. The first tick comes after 100 ms and
     * later ones every 1000 ms, so starting at 60 the label reads 59 almost at once. Timer runs
     * its tasks on a background thread, so each tick is posted with runOnUiThread before it
     * touches views.
     */
    private void sendVerifyCodeButtonCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A tick already queued when the timer was cleared finds mTimer null and
                        // does nothing.
                        if (mTimer != null) {
                            mDownTime--;
                            // At zero the idle label is restored before the timer is cancelled and
                            // dropped.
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

    private void checkVerifyCode() {
        // The email and the code are normalised the same way as in sendVerifyCode. The password is
        // only trimmed, so leading and trailing spaces are dropped and only inner spaces reach the
        // contains(" ") check.
        final String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
        String password = mPasswordEditText.getText().toString().trim();
        final String verifyCode = mVerifyEditText.getText().toString().trim();

        // The checks run in order and only the first failure is shown: email format, password
        // rule, inner spaces, then the code.
        if (!ValidationUtils.isEmail(userName)) {
            showTopCard(PetStringUtil.getString(R.string.check_email_format));
        } else if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
        } else if (password.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
        } else if (!ValidationUtils.isNumber(verifyCode) || !ValidationUtils.length(verifyCode, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
        } else {
            hideTopCard();

            cancelController(mFindPasswordController);
            // This call builds Account.newAccount(0L) instead of using getLoginAccount(); "86" and
            // 7 are passed as given.
            mFindPasswordController = UserController.getInstance().findPassword(Account.newAccount(0L),
                    userName, password, verifyCode, "86",7, new Listener<Boolean>() {

                        @Override
                        public void onStart(Controller controller) {
                            // Dismissing the progress dialog cancels the request, so backing out
                            // of the dialog stops the reset.
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    cancelController(mFindPasswordController);
                                }
                            });
                        }

                        @Override
                        public void onError(Controller controller, ClientException clientException) {
                            getDialogModule().dismissDialog();
                            // Like the code request, this resets the countdown on HTTP errors
                            // other than SMS_VERIFY_ERROR. If no timer is running, the button is
                            // not redrawn until the email field is edited.
                            if (clientException instanceof HttpException && (HttpExceptionFilter.SMS_VERIFY_ERROR != clientException.getCode())) {
                                mDownTime = 0;
                            }
                            if (clientException instanceof HttpException) {
                                showToast(clientException.getDetail());
                            } else {
                                showToast(PetStringUtil.getString(R.string.pet_text_259));
                            }
                        }

                        @Override
                        public void onNext(Controller controller, Boolean ok) {
                            getDialogModule().dismissDialog();
                            // Only a true result counts as success and closes the screen. A false
                            // result shows the same failure text as a non-HTTP error, and the user
                            // stays on the screen.
                            if (ok) {
                                showToast(PetStringUtil.getString(R.string.pet_text_26));
                                finish();
                            } else {
                                showToast(PetStringUtil.getString(R.string.pet_text_259));
                            }
                        }
                    });
            registController(mFindPasswordController);
        }
    }

    /**
     * The left title-bar view closes the screen, and the right one is hidden.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_829));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    /**
     * Checks the value of the field that last lost focus. An email is flagged only when it is
     * non-empty and not a valid address. A non-empty password is flagged when its trimmed length
     * is outside 6–16, for example "abc" with length 3, or else when it contains an inner space.
     * The code field is never checked here.
     */
    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
            String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
            if (!TextUtils.isEmpty(userName) && !ValidationUtils.isEmail(userName)) {
                showTopCard(PetStringUtil.getString(R.string.check_email_format));
            }
        } else if (mLostFocus == LostFocus.Password) {
            String password = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(password)) {
                if (password.length() < 6 || password.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                } else if (password.contains(" ")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                }
            }
        }
    }

    private void showToast(CharSequence body) {
        ToastUtils.show(getContext(), body);
    }

    /**
     * Slides the card from height_25 above its place down to 0. Each call restarts the animation
     * with the new text.
     */
    private void showTopCard(String body) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(body);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0);
        animator.start();
    }

    /**
     * Runs only while the card is visible. It slides the card up by height_25 and hides it when
     * the animation ends.
     */
    private void hideTopCard() {
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    /**
     * Each flag is true exactly when its field is non-empty; all three start false.
     */
    private boolean isUsernameEnable, isPasswordEnable, isVerifyEnable;

    /**
     * The submit button is enabled only when all three fields hold text; the detailed checks
     * happen later in checkVerifyCode.
     */
    private void setButtonEnabled() {
        if (isPasswordEnable && isVerifyEnable && isUsernameEnable) {
            mFindPwdButton.setEnabled(true);
            mFindPwdButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mFindPwdButton.setEnabled(false);
            mFindPwdButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mGetVerifyController);
        cancelController(mFindPasswordController);
    }
}
