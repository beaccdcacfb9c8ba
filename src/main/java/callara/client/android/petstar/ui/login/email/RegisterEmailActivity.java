/*
 * Runs the email sign-up screen. It collects an email and a password, checks both, asks the
 * business controller to send an email verification code, and on success opens the
 * verification-code screen with the email and password. The text watchers set two flags that drive
 * the register button. The focus listeners record which field last lost focus, so the next focus
 * gain can show a format warning for that field in a sliding top card. Static counters throttle
 * code requests across instances of the screen. The SSO flag read from the launching intent is
 * passed on to every later screen this one opens.
 */
package callara.client.android.petstar.ui.login.email;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.RegisterActivity;
import callara.client.android.petstar.ui.login.VerificationCodeActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.ValidationUtils;

public class RegisterEmailActivity extends PetstarActivity {

    /**
     * Intent extra key read in onSafeCreate; only launchFromSso sets it.
     */
    private static final String IS_SSO = "isSso";

    /**
     * Static, so the count is kept across instances of this screen in the same process. It goes up
     * only in onNext, so failed requests are never counted.
     */
    private static int     sSendVerifyCodeCount = 0;
    /**
     * Zero means no block is active; otherwise it holds the wall-clock time in milliseconds at
     * which the one-minute block ends.
     */
    private static long    sLastSendVerifyCodeTime = 0;

    private boolean   isSso;

    /**
     * Records which field most recently lost focus, so the next focus gain can check that field.
     */
    private enum LostFocus {
        UserName, Password;
    }

    private FrameLayout mTopCardLayout;
    private TextView mToastTip;

    private EditText       mUserNameEditText;
    private EditText       mPasswordEditText;
    private ImageView      mCancleMobileInputView;
    private ImageView      mCanclePwdInputView;
    private CheckBox       mChangePwdShowModeCheckBox;
    private Button         mRegisterButton;

    /**
     * Reflects only whether the password field is non-empty, not whether the password is valid;
     * validity is checked in sendVerifyCode.
     */
    private boolean        isPasswordEnable;
    private LostFocus      mLostFocus;
    private boolean        isUsernameEnable;

    private Controller mLastController;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, RegisterEmailActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void launchFromSso(Activity from) {
        if (from != null) {
            Intent intent = new Intent(from, RegisterEmailActivity.class);
            intent.putExtra(IS_SSO, true);
            from.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window while the password is
        // on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_register_email);

        // Defaults to false when started through launch(), which adds no extra.
        isSso = getIntent().getBooleanExtra(IS_SSO, false);

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // setListener uses the views that initView looked up, so it must run after initView.
        setListener();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_265));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mCanclePwdInputView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileInputView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mChangePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        mRegisterButton = (Button) findViewById(R.id.register_button);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);

        TextView text = (TextView) findViewById(R.id.select_mobile_sign_up);
        text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        text.getPaint().setAntiAlias(true);
        text.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Switches to mobile sign-up in the same SSO mode, then finishes so this screen
                // does not stay on the back stack.
                if(isSso) {
                    RegisterActivity.launchFromSso(getActivity());
                }else {
                    RegisterActivity.launch(getActivity());
                }
                finish();
            }
        });

        // Both flags start false, so the button starts disabled with the pressed background.
        setRegisterButtonEnabled();
    }

    private void setListener() {

        mRegisterButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Repeats the enabled-state condition, so a click only sends a code when both
                // fields hold text.
                if (isPasswordEnable && isUsernameEnable) {
                    sendVerifyCode();
                }
            }
        });

        mUserNameEditText.setOnFocusChangeListener(new LoginUserNameOnFocusChangeListener());
        mPasswordEditText.setOnFocusChangeListener(new LoginPasswordOnFocusChangeListener());

        mUserNameEditText.addTextChangedListener(new EditTextWatcher());
        mPasswordEditText.addTextChangedListener(new LoginPasswordEditTextWatcher());

        mChangePwdShowModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type can move the cursor, so it is set again. The trimmed
                    // length is used, so with "abc  " (length 5) the cursor lands at 3.
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                }
            }
        });

        // Opens the user agreement URL in the shared web view screen, with a localized title.
        getUIModule().setViewInertOnClickListener(R.id.protocol_view, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getUserProtocolUrl(), PetStringUtil.getString(R.string.pet_text_1327));
            }
        });
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setAntiAlias(true);

        mCancleMobileInputView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Clearing the text fires EditTextWatcher, which clears isUsernameEnable, hides
                // this icon and disables the button.
                mUserNameEditText.setText("");
            }
        });

        mCanclePwdInputView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });
    }

    /**
     * Slides the card down from one height_25 above its resting spot to zero offset.
     */
    private void showTopCard(String text) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(text);
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    /**
     * Only animates a visible card, and sets GONE when the animation ends. A cancelled animation
     * leaves the card VISIBLE.
     */
    private void hideTopCard() {
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Called when either field gains focus, and it checks the field that last lost focus. Example:
     * the user types "abc" as the email and taps the password field. The email field's loss sets
     * UserName, then the password field's gain lands here, "abc" fails isEmail, and the
     * email-format card appears. This relies on the losing field's callback running before the
     * gaining field's.
     */
    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
            // Removes every space, not only those at the ends, matching how sendVerifyCode builds
            // the address.
            String userNameText = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(userNameText) && !ValidationUtils.isEmail(userNameText)) {
                showTopCard(PetStringUtil.getString(R.string.check_email_format));
            }
        }else if(mLostFocus == LostFocus.Password){
            String pwd = mPasswordEditText.getText().toString().trim();
            if(!TextUtils.isEmpty(pwd)){
                // The trimmed length must be 6 to 16. "abc12" (5) gets the length message; "abc
                // def" (7) passes the length check and gets the space message.
                if (pwd.length() < 6 || pwd.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                }else{
                    if(pwd.contains(" ")){
                        showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                    }
                }
            }
        }
    }

    /**
     * The background is swapped together with the enabled state, so the button also looks
     * disabled.
     */
    private void setRegisterButtonEnabled() {
        if (isPasswordEnable && isUsernameEnable) {
            mRegisterButton.setEnabled(true);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mRegisterButton.setEnabled(false);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    private class LoginUserNameOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showCardToast();
                if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                    mCancleMobileInputView.setVisibility(View.VISIBLE);
                }
            } else {
                mLostFocus = LostFocus.UserName;
                mCancleMobileInputView.setVisibility(View.GONE);
            }
        }
    }

    private class LoginPasswordOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showCardToast();
                if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                    mCanclePwdInputView.setVisibility(View.VISIBLE);
                }
            } else {
                mLostFocus = LostFocus.Password;
                mCanclePwdInputView.setVisibility(View.GONE);
            }
        }
    }

    private class LoginPasswordEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This watcher updates its flag in onTextChanged, while the email watcher uses
            // afterTextChanged; both end by recomputing the button state.
            if (TextUtils.isEmpty(s)) {
                mCanclePwdInputView.setVisibility(View.GONE);
                isPasswordEnable = false;
            } else {
                mCanclePwdInputView.setVisibility(View.VISIBLE);
                isPasswordEnable = true;
            }
            setRegisterButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit dismisses a warning card that is showing.
            hideTopCard();

            // Strip Chinese characters from the password
            StringBuilder stringBuilder = new StringBuilder();
            boolean hasChinese = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (AndroidUtils.isChinese(c)) {
                    hasChinese = true;
                } else {
                    stringBuilder.append(c);
                }
            }
            // setText fires this watcher again, but the rebuilt text has no Chinese characters, so
            // the second pass does not rewrite it again. Example: "ab中c" becomes "abc" with the
            // cursor at 3.
            if (hasChinese) {
                mPasswordEditText.setText(stringBuilder.toString());
                mPasswordEditText.setSelection(stringBuilder.toString().length());
            }
        }
    }

    private class EditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to the email dismisses the warning card, as in the password watcher.
            hideTopCard();
            if (TextUtils.isEmpty(s)) {
                mCancleMobileInputView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileInputView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            setRegisterButtonEnabled();
        }
    }

    private void sendVerifyCode() {
        // The address is trimmed, stripped of all spaces and lower-cased before validation, and
        // this form is what gets sent and passed on.
        final String emailAddress = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
        final String password = mPasswordEditText.getText().toString().trim();
        if (!ValidationUtils.isEmail(emailAddress)) {
            showTopCard(PetStringUtil.getString(R.string.check_email_format));
            return;
        }

        // A password that fails isPassword gets the length message, the same one showCardToast
        // uses for lengths outside 6 to 16.
        if(!ValidationUtils.isPassword(password)){
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            return;
        }else{
            if(password.contains(" ")){
                showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                return;
            }
        }

        // After three sends, further requests are blocked for one minute
        if(System.currentTimeMillis() >= sLastSendVerifyCodeTime && sLastSendVerifyCodeTime != 0){
            sLastSendVerifyCodeTime = 0;
            sSendVerifyCodeCount = 0;
        }

        // Example: after three successful sends, the fourth click shows the toast and sets the end
        // time to now plus 60,000 ms. Later clicks inside that minute show the toast without
        // moving the end time, because it is only set while it is zero.
        if(sSendVerifyCodeCount >= 3){
            ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_160));
            if(sLastSendVerifyCodeTime == 0){
                sLastSendVerifyCodeTime = System.currentTimeMillis() + 1 * 60 * 1000;
            }
            return;
        }

        UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_REGISTER_ACTIVITY_DONE);
        // Cancels any pending request before a new one is stored in mLastController, so only the
        // latest request's callbacks are expected.
        cancelController(mLastController);
        registController(mLastController = BusinessControllers.getInstance().getEmailVerifyCode(getLoginAccount(), 1, emailAddress, new Listener<Boolean>() {

            @Override
            public void onError(Controller controller, ClientException exception) {
                // Errors are logged and shown to the user but do not increase the send count.
                ExceptionLogUtils.postCatchedException("Register", exception.getDetail(), exception.getException());
                ToastUtils.show(getContext(),exception.getDetail());
                UmengStatistics.addStatisticEvent(UmengStatistics.MOBILE_VERFY_GET_FAIL);
            }

            @Override
            public void onNext(Controller controller, Boolean data) {
                UmengStatistics.addStatisticEvent(UmengStatistics.MOBILE_VERFY_GET_SUCCESS);
                // Counted on any successful response, even when data is false; only a true result
                // opens the verification screen, carrying the SSO mode forward.
                sSendVerifyCodeCount ++;
                if (data) {
                    if(isSso) {
                        VerificationCodeActivity.launchFromEmailAndSso(getActivity(), emailAddress,password);
                    }else {
                        VerificationCodeActivity.launchFromEmail(getActivity(), emailAddress,password);
                    }
                }
            }
        }));
    }
}
