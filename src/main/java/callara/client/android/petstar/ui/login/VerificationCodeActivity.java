/*
 * Finishes a registration started on a phone or email register screen. The launch helpers put the
 * register type, country code, account name, password and SSO flag into the intent, and
 * onSafeCreate reads them back into fields used by every request. checkCode sends the typed code
 * to the check for that type. Only a true answer leads to register, which sends the same code
 * again with the registration, and onRegistered then picks the next screen. All requests share
 * mLastController, so each new check or resend cancels the one before.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.sso.SsoActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ValidationUtils;

/**
 * The code sent by SMS or e-mail is typed here and checked (/login/checkSmsCode or
 * /login/checkEmailCode); a good code registers the account (/login/reg, type 1 phone or 7
 * e-mail) and opens the main screen, or returns to the SSO screen.
 */
public class VerificationCodeActivity extends PetstarActivity {

    /**
     * Register types sent to UserController.register as given, and used here to choose between the
     * SMS and the email requests.
     */
    private static final int REGISTER_TYPE_MOBILE = 1;
    private static final int REGISTER_TYPE_EMAIL = 7;
    /**
     * Code purpose sent with both the resend and the check. It equals
     * RegisterActivity.SMS_TYPE_REGISTER, the purpose the first SMS was sent with.
     */
    private static final int CODE_TYPE_REGISTER = 1;

    private static final String EXTRA_TYPE = "registerType";
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_COUNTRY = "countryCode";
    private static final String EXTRA_SSO = "isSso";

    private EditText mCodeEdit;
    private int mRegisterType;
    private String mAccountName;
    private String mPassword;
    private String mCountryCode;
    private boolean isSso;
    private Controller mLastController;

    public static void launchFromEmail(Activity activity, String email, String password) {
        // The email paths pass a fixed "86" as the country code, which register still sends.
        launch(activity, REGISTER_TYPE_EMAIL, "86", email, password, false);
    }

    public static void launchFromEmailAndSso(Activity activity, String email, String password) {
        launch(activity, REGISTER_TYPE_EMAIL, "86", email, password, true);
    }

    public static void launchFromMobile(Activity activity, String countryCode, String phone, String password, boolean isSso) {
        launch(activity, REGISTER_TYPE_MOBILE, countryCode, phone, password, isSso);
    }

    private static void launch(Activity activity, int type, String countryCode, String account, String password, boolean isSso) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, VerificationCodeActivity.class)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_COUNTRY, countryCode)
                    .putExtra(EXTRA_ACCOUNT, account)
                    .putExtra(EXTRA_PASSWORD, password)
                    .putExtra(EXTRA_SSO, isSso));
        }
    }

    @Override
    protected void onSafeCreate(Bundle state) {
        super.onSafeCreate(state);
        setContentView(R.layout.activity_verification_code);
        // A missing type falls back to phone registration.
        mRegisterType = getIntent().getIntExtra(EXTRA_TYPE, REGISTER_TYPE_MOBILE);
        mCountryCode = getIntent().getStringExtra(EXTRA_COUNTRY);
        mAccountName = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mPassword = getIntent().getStringExtra(EXTRA_PASSWORD);
        isSso = getIntent().getBooleanExtra(EXTRA_SSO, false);
        mCodeEdit = (EditText) findViewById(R.id.verification_code_edit);
        ((TextView) findViewById(R.id.verification_target)).setText(
                String.format(PetStringUtil.getString(R.string.verification_code_sent_to), mAccountName));
        findViewById(R.id.verification_submit).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                checkCode();
            }
        });
        findViewById(R.id.verification_resend).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                resendCode();
            }
        });
        findViewById(R.id.verification_back).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void resendCode() {
        // Cancels whatever request came last, a running check or registration included, before
        // asking for a new code.
        cancelController(mLastController);
        if (mRegisterType == REGISTER_TYPE_EMAIL) {
            // The email and SMS resends differ only in the controller call; both toast the same
            // sent message or the server's detail.
            registController(mLastController = BusinessControllers.getInstance().getEmailVerifyCode(getLoginAccount(), CODE_TYPE_REGISTER, mAccountName, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_863));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        } else {
            registController(mLastController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), mCountryCode, mAccountName, CODE_TYPE_REGISTER, 0L, new Listener<GetVerifyCodeBean>() {
                @Override
                public void onNext(Controller controller, GetVerifyCodeBean result) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_863));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        }
    }

    private void checkCode() {
        // Final so the listener can hand the exact checked code to register.
        final String code = mCodeEdit.getText().toString().trim();
        if (ValidationUtils.isEmpty(code)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.input_verifycode));
            return;
        }
        // One listener serves both the email and the SMS check, so the steps after a check are the
        // same for both types.
        Listener<Boolean> listener = new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                // A null answer counts as a wrong code, the same as false.
                if (result != null && result) {
                    // The progress dialog stays open here. register's listener dismisses it on
                    // both outcomes, so one dialog spans the check and the registration.
                    register(code);
                } else {
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.verification_code_wrong));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        };
        // The cancel comes after the empty check, so a blank submit leaves any running request
        // alone.
        cancelController(mLastController);
        // Any register type other than REGISTER_TYPE_EMAIL goes the SMS way.
        if (mRegisterType == REGISTER_TYPE_EMAIL) {
            registController(mLastController = BusinessControllers.getInstance().checkEmailCode(getLoginAccount(), mAccountName, CODE_TYPE_REGISTER, code, 0, listener));
        } else {
            registController(mLastController = BusinessControllers.getInstance().checkVerifyCode(getLoginAccount(), mCountryCode, mAccountName, CODE_TYPE_REGISTER, code, 0L, listener));
        }
    }

    private void register(String code) {
        // No cancelController here because the check that led here has already answered. The field
        // is overwritten, so a later resend or check cancels this registration. Blank strings, 0,
        // 0L and -1 fill the arguments this registration leaves unset.
        registController(mLastController = UserController.getInstance().register(Account.newAccount(0L), mRegisterType, "", mAccountName, mPassword,
                "", 0L, "", code, mCountryCode, "", "", 0, -1, new Listener<LoginBean>() {
                    @Override
                    public void onNext(Controller controller, LoginBean result) {
                        // Dismisses the dialog opened by the check before leaving the screen.
                        getDialogModule().dismissDialog();
                        onRegistered();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }

    /** SSO: back to the SSO screen (with the account-info page when asked); else the main screen. */
    private void onRegistered() {
        if (isSso) {
            SsoActivity.returnTo(getActivity());
            // The global flag is cleared before the launch, so the account-info page opens once
            // each time the flag is set.
            if (BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO) {
                BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = false;
                SubmitAccountInfoActivity.launch(getActivity());
            }
        } else {
            // Opens MainActivity through launchFromRegister, then closes every other screen, the
            // register and code screens included.
            MainActivity.launchFromRegister(getActivity());
            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
        }
    }
}
