/*
 * Collects a new mobile number and an SMS code for an account appeal, checks them with the server,
 * then hands the number to AccountAppealActivity. The account id comes from the intent extra
 * "accountId" and is sent with both the send-code and check-code requests, each using type 9. Text
 * watchers keep mIsPhoneEnable and mIsVerifyEnable up to date, and together these two flags gate
 * the next button. mDownTime drives a 60-second lockout on the send button, and a Timer counts it
 * down on the UI thread. The country code loads asynchronously after creation and can be replaced
 * from the picker. When the server names sender numbers, SMSUtils listens for the SMS and fills in
 * the code.
 */
package callara.client.android.petstar.ui.setting.bind;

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
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.ChoiceCountryCodeActivity;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountAppealNewMobileActivity extends PetstarActivity {

    /**
     * Passed to the country picker and matched again in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_COUNTRY_CODE      = 0x2001;
    private Button                  mNextButton;
    private Button                  mSendVerifyButton;
    private EditText                mPhoneEditText;
    private EditText                mVerifyEditText;
    private ImageView               mCancelMobileView;
    private TextView                mCountryTextView;
    private TextView                mCodeTextView;
    /**
     * Each flag is true whenever its field is non-empty. The next button is enabled only when both
     * are true; the content itself is validated on submit.
     */
    private boolean                 mIsPhoneEnable;
    private boolean                 mIsVerifyEnable;
    private Timer                   mTimer;
    /**
     * Seconds left before another code can be requested. A value of 0 or less means the send
     * button shows its normal label and state.
     */
    private int                     mDownTime;
    private long                    mAccountId;
    private Controller              mController;
    /**
     * Holds the in-flight request, as mController does for sending. A repeat tap cancels the
     * previous request before starting a new one.
     */
    private Controller              mLastCheckVerifyCodeController;
    private CountryCodeInfoBean     mCountryCodeBean;

    /**
     * A null activity is ignored. The account id travels as a long extra and is read back in
     * onSafeCreate.
     */
    public static void launch(Activity activity,long accountId) {
        if(activity==null){
            return;
        }
        activity.startActivity(new Intent(activity,AccountAppealNewMobileActivity.class).putExtra("accountId",accountId));

    }
    private SMSUtils mSMSUtils;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_new_mobile);
        // If the extra is missing, the account id defaults to 0.
        mAccountId = getIntent().getLongExtra("accountId",0);
        initTitleBar();
        initView();
        setListener();
        // Runs after the views are bound. The phone field starts empty, so the send button starts
        // disabled and gray.
        setVerifyButton();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        mSMSUtils = new SMSUtils();
        // mSMSUtils must exist before a send succeeds, because the success callback in
        // sendVerifyCode uses it to start listening.
        mSMSUtils.register(getContext());
        // mCountryCodeBean stays null until this callback arrives. Send does nothing until then;
        // check dereferences it, so a tap on next before then would throw.
        initCountryCodeInfo();
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_statement));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mNextButton = (Button) findViewById(R.id.bind_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mPhoneEditText = (EditText) findViewById(R.id.phone_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancelMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mCountryTextView = (TextView) findViewById(R.id.counrty_tv);
        mCodeTextView = (TextView) findViewById(R.id.code_tv);
        setRegisterButtonEnabled();
    }

    /**
     * Shows the country name and dialing code from the bean chosen by the account's language. A
     * later picker result overwrites both labels.
     */
    private void initCountryCodeInfo(){
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(), new Listener<CountryCodeInfoBean>() {
            @Override
            public void onNext(Controller controller, final CountryCodeInfoBean result) {
                mCountryCodeBean = result;
                mCountryTextView.setText(mCountryCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCountryCodeBean.countryCode);
            }
        });
    }

    /**
     * Has two states. When idle (mDownTime <= 0), the button is enabled only if the phone field
     * has non-space characters. During a countdown, it is disabled, gray and labelled like "60 S".
     */
    private void setVerifyButton(){
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            // Every space is removed, so "138 0013 8000" is treated as "13800138000".
            String phoneNumber = mPhoneEditText.getText().toString().trim().replaceAll(" ", "");
            if (TextUtils.isEmpty(phoneNumber)) {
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
     * Uses only the two emptiness flags; the number and code formats are checked later in
     * checkVerifyCode.
     */
    private void setRegisterButtonEnabled(){
        if (mIsPhoneEnable && mIsVerifyEnable) {
            mNextButton.setEnabled(true);
            mNextButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mNextButton.setEnabled(false);
            mNextButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    private void setListener() {
        findViewById(R.id.counrty_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_COUNTRY_CODE);
            }
        });
        mCancelMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPhoneEditText.setText("");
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
                // Checks the flags again before submitting, so the request never goes out while
                // either field is empty.
                if (mIsPhoneEnable && mIsVerifyEnable) {
                    checkVerifyCode();
                }
            }
        });
        mVerifyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character at all enables the field; the 4-digit rule is enforced only on
                // submit.
                mIsVerifyEnable = !TextUtils.isEmpty(s);
                setRegisterButtonEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The subclass's phoneNumAfterTextChanged updates the clear icon, the phone flag and both
        // buttons.
        mPhoneEditText.addTextChangedListener(new EditTextWatcher(mPhoneEditText));
    }

    /**
     * The phone number is validated first and shows its own toast on failure. The code must then
     * be exactly 4 digits, so "12345" or "12a4" shows pet_text_735 and sends nothing.
     */
    private void checkVerifyCode(){
        String phoneNumber = mPhoneEditText.getText().toString().trim().replaceAll(" ", "");
        String verifyCode = mVerifyEditText.getText().toString().trim();
        if(phoneNumberValidation(phoneNumber)){
            if (ValidationUtils.isNumber(verifyCode) && ValidationUtils.length(verifyCode, 4, 4)){
                checkSmsCode(verifyCode,phoneNumber);
            } else {
                showToast(PetStringUtil.getString(R.string.pet_text_735));
            }
        }
    }

    private void checkSmsCode(String verifyCode,final String phoneNumber) {
        cancelController(mLastCheckVerifyCodeController);
        // The plus sign is stripped here, so "+86" is sent as "86". On success, the dialog closes,
        // the next screen gets the space-free number, and this screen finishes. On error, the
        // detail is shown as a toast and the user can retry.
        mLastCheckVerifyCodeController = BusinessControllers.getInstance().checkVerifyCode(getLoginAccount(),
                mCountryCodeBean.countryCode.replace("+", ""), phoneNumber, 9, verifyCode,mAccountId,new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        AccountAppealActivity.launch(getActivity(),phoneNumber);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(),error.getDetail());
                    }
                });
        registController(mLastCheckVerifyCodeController);
    }

    private void sendVerifyCode() {
        String phoneNumber = mPhoneEditText.getText().toString().trim().replaceAll(" ", "");
        // Does nothing until the country bean has loaded. phoneNumberValidation shows its own
        // toast for a bad number.
        if(mCountryCodeBean != null && phoneNumberValidation(phoneNumber)){
            cancelController(mController);
            mController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), mCountryCodeBean.getCountryCode(), phoneNumber,
                9,mAccountId, new Listener<GetVerifyCodeBean>() {

                @Override
                public void onStart(Controller controller) {
                    // The lockout starts as soon as the request starts, not when it succeeds, so
                    // the button locks immediately.
                    mDownTime = 60;
                    sendVerifyCodeButtonCountDown();
                    setVerifyButton();
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    // For an HttpException other than SMS_VERIFY_ERROR, mDownTime drops to 0. The
                    // next tick then takes it to -1, restores the button and stops the timer, so
                    // the user can resend within a second. For SMS_VERIFY_ERROR and for non-HTTP
                    // errors, the countdown keeps running.
                    if (e instanceof HttpException) {
                        if (HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode())
                            mDownTime = 0;
                    }
                    if (e instanceof HttpException) {
                        showToast(e.getDetail());
                    } else {
                        showToast(PetStringUtil.getString(R.string.pet_text_961));
                    }
                }

                @Override
                public void onNext(Controller controller, GetVerifyCodeBean result) {
                    // sendPhone is a comma-separated list: for example, "106900,106901" gives two
                    // sender numbers to watch for.
                    if (!TextUtils.isEmpty(result.sendPhone)) {
                        String[] sendPhones = result.sendPhone.split(",");
                        List<String> phones = Arrays.asList(sendPhones);
                        mSMSUtils.startListen(phones, mOnSmsChangeListener);
                    }
                    showToast(PetStringUtil.getString(R.string.pet_text_863));
                }
            });
            registController(mController);
        }
    }

    /**
     * Any earlier timer is cancelled so only one ticks at a time. The first tick comes after 100
     * ms, then one every 1000 ms. Starting from 60, the label goes 59, 58, and so on; on the tick
     * that reaches 0 the button is reset and the timer is dropped.
     */
    private void sendVerifyCodeButtonCountDown() {
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                AccountAppealNewMobileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick already posted to the UI thread can still run after the timer is
                        // cancelled. Once mTimer is null, that tick does nothing.
                        if (mTimer != null) {
                            if (--mDownTime <= 0) {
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

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

    /**
     * Reacts to edits in the phone field through the hook that MobileTextWatcher calls after a
     * change.
     */
    private class EditTextWatcher extends MobileTextWatcher {

        EditTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void phoneNumAfterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancelMobileView.setVisibility(View.GONE);
                mIsPhoneEnable = false;
            } else {
                mCancelMobileView.setVisibility(View.VISIBLE);
                mIsPhoneEnable = true;
            }
            // During a countdown this refresh is skipped, so typing does not overwrite the "N S"
            // label.
            if (mDownTime <= 0)
                setVerifyButton();
            setRegisterButtonEnabled();
        }
    }

    // Fills in the verify code from an incoming SMS that mentions the app name, if the field is still empty
    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {
        @Override
        public void onSmsBody(String body) {
            if (TextUtils.isEmpty(mVerifyEditText.getText().toString())) {
                if (!TextUtils.isEmpty(body)) {
                    if (body.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                        String number = getNumber(body);
                        if (!TextUtils.isEmpty(number)) {
                            mVerifyEditText.setText(number);
                        }
                    }
                }
            }
        }
    };

    /**
     * True only for the exact string "+86". A bean that has not loaded yet counts as not China.
     */
    private boolean getCurrentCodeIsCN() {
        return mCountryCodeBean != null && mCountryCodeBean.countryCode.equals("+86");
    }

    /**
     * Returns the first run of 4 to 6 digits, or null if there is none. For example, "code 482913"
     * gives "482913", and "12345678" gives "123456" because the match stops at six digits.
     */
    private String getNumber(String str) {
        String regEx = "\\d{4,6}";
        Pattern p = null;
        try {
            p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            if (m.find()) {
                return m.group();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For China, the number must be exactly 11 characters and pass the China mobile check; every
     * other country uses the overseas check. A failure shows a toast here, so callers show nothing
     * extra.
     */
    private boolean phoneNumberValidation(String phoneNumber) {
        if (getCurrentCodeIsCN()) {
            if (phoneNumber.length() == 11 && ValidationUtils.isChinaMobileNumberValidation(phoneNumber)) {
              return true;
            }
        }else if (PhoneNumberUtils.isOverseasMobileNumberValidation(phoneNumber)) {
            return true;
        }
        showToast(PetStringUtil.getString(R.string.pet_text_526));
        return false;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOICE_COUNTRY_CODE:
                if (resultCode == RESULT_OK) {
                    // A picked bean replaces the current one and refreshes both labels. A missing
                    // extra leaves things unchanged.
                    CountryCodeInfoBean bean = (CountryCodeInfoBean) data.getSerializableExtra("result");
                    if (bean != null) {
                        mCountryCodeBean = bean;
                        mCountryTextView.setText(mCountryCodeBean.getNameByLanguage(getLoginAccount()));
                        mCodeTextView.setText(mCountryCodeBean.countryCode);
                    }
                }
                break;
        }
    }
}
