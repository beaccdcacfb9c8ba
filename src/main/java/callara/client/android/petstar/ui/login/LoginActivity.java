package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.VerifyCodeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.LoginEmailActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.sso.SsoActivity;
import callara.client.android.sso.SsoEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ValidationUtils;

/**
 * Log in with a phone number and password (login type 1). The country code comes from
 * ChoiceCountryCodeActivity; "86" until one is picked. In SSO mode a successful login returns to
 * the SSO screen instead of opening the main screen. After too many wrong passwords (4119/4120) the
 * image-code row shows and its code goes with each login, as on LoginEmailActivity.
 */
public class LoginActivity extends PetstarActivity {

    public static final int LOGIN_TYPE_MOBILE = 1;

    private static final String EXTRA_SSO = "isSsoLogin";
    private static final int REQUEST_CODE_COUNTRY = 1001;

    private EditText mPhoneEdit;
    private EditText mPasswordEdit;
    private TextView mCountryCodeView;
    private View mVerifyRow;
    private EditText mVerifyEdit;
    private ImageView mVerifyImg;
    private String mCountryCode = "86";
    private boolean isSsoLogin;
    private Controller mLastController;

    public static void launch(Activity activity, boolean isSsoLogin) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class).putExtra(EXTRA_SSO, isSsoLogin));
        }
    }

    @Override
    protected void onSafeCreate(Bundle state) {
        super.onSafeCreate(state);
        setContentView(R.layout.activity_login);
        isSsoLogin = getIntent().getBooleanExtra(EXTRA_SSO, false);
        mPhoneEdit = (EditText) findViewById(R.id.login_phone_edit);
        mPasswordEdit = (EditText) findViewById(R.id.login_password_edit);
        mCountryCodeView = (TextView) findViewById(R.id.login_country_code);
        mVerifyRow = findViewById(R.id.login_verify_row);
        mVerifyEdit = (EditText) findViewById(R.id.login_verify_edit);
        mVerifyImg = (ImageView) findViewById(R.id.login_verify_img);
        mVerifyImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getVerifyCode();
            }
        });
        mCountryCodeView.setText("+" + mCountryCode);
        String lastUserName = AccountManager.getInstance().getLastLoginAccountUserName();
        if (!ValidationUtils.isEmpty(lastUserName)) {
            mPhoneEdit.setText(lastUserName);
        }
        mCountryCodeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_COUNTRY);
            }
        });
        findViewById(R.id.login_button).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                login();
            }
        });
        findViewById(R.id.login_email).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                LoginEmailActivity.launch(getActivity(), isSsoLogin);
            }
        });
        findViewById(R.id.login_register).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isSsoLogin) {
                    RegisterActivity.launchFromSso(getActivity());
                } else {
                    RegisterActivity.launch(getActivity());
                }
            }
        });
        findViewById(R.id.login_back).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_COUNTRY && resultCode == RESULT_OK && data != null) {
            CountryCodeInfoBean bean = (CountryCodeInfoBean) data.getSerializableExtra("result");
            if (bean != null) {
                mCountryCode = bean.getCountryCode();
                mCountryCodeView.setText("+" + mCountryCode);
            }
        }
    }

    private void getVerifyCode() {
        String phone = mPhoneEdit.getText().toString().trim().replaceAll(" ", "");
        registController(UserController.getInstance().getVerifyCode(Account.newAccount(0L), phone, new Listener<VerifyCodeBean>() {
            @Override
            public void onNext(Controller controller, VerifyCodeBean result) {
                if (TextUtils.isEmpty(result.verifyCode)) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.verifycode_fail));
                    return;
                }
                registController(PictureController.getInstance().base64ToBitmap(Account.newAccount(0L), result.verifyCode, new Listener<Bitmap>() {
                    @Override
                    public void onNext(Controller controller, Bitmap result) {
                        mVerifyImg.setImageBitmap(result);
                    }
                }));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.verifycode_fail));
            }
        }));
    }

    private void login() {
        String phone = mPhoneEdit.getText().toString().trim().replaceAll(" ", "");
        String password = mPasswordEdit.getText().toString().trim();
        String verify = mVerifyEdit.getText().toString().trim();
        if (ValidationUtils.isEmpty(phone)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.login_phone_empty));
        } else if (!ValidationUtils.isNumber(phone)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.login_phone_format_error));
        } else if (ValidationUtils.isEmpty(password)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_124));
        } else if (!ValidationUtils.isPassword(password)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
        } else if (mVerifyRow.getVisibility() == View.VISIBLE && ValidationUtils.isEmpty(verify)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.input_verifycode));
        } else {
            cancelController(mLastController);
            registController(mLastController = UserController.getInstance().login(Account.newAccount(0L), LOGIN_TYPE_MOBILE,
                    "", phone, password, "", 0L, mCountryCode, verify, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), false);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            getDialogModule().dismissDialog();
                            onLoginSuccess(getActivity(), isSsoLogin);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), error.getDetail());
                            if (error.getCode() == 4119 || error.getCode() == 4120) {
                                mVerifyEdit.setText("");
                                mVerifyRow.setVisibility(View.VISIBLE);
                                getVerifyCode();
                            }
                        }
                    }));
        }
    }

    /**
     * After a login: back to the SSO screen (SSO mode) or to the main screen with every other
     * screen closed.
     */
    static void onLoginSuccess(Activity activity, boolean isSsoLogin) {
        if (isSsoLogin) {
            Activity ssoActivity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
            if (ssoActivity != null) {
                ActivitiesHelper.getInstance().closeToTarget(ssoActivity);
            } else {
                activity.finish();
            }
            EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
        } else {
            MainActivity.launch(activity);
            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
        }
    }
}
