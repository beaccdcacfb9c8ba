package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.RegisterEmailActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ValidationUtils;

/**
 * Register with a phone number: the number and a password are entered here, an SMS code is
 * asked for (/login/getSmsCode), and VerificationCodeActivity checks it and registers.
 */
public class RegisterActivity extends PetstarActivity {

    /** SMS code purpose sent with a registration. */
    public static final int SMS_TYPE_REGISTER = 1;

    private static final String EXTRA_SSO = "isSso";
    private static final int REQUEST_CODE_COUNTRY = 1002;

    private EditText mPhoneEdit;
    private EditText mPasswordEdit;
    private TextView mCountryCodeView;
    private String mCountryCode = "86";
    private boolean isSso;
    private Controller mLastController;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RegisterActivity.class));
        }
    }

    public static void launchFromSso(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RegisterActivity.class).putExtra(EXTRA_SSO, true));
        }
    }

    @Override
    protected void onSafeCreate(Bundle state) {
        super.onSafeCreate(state);
        setContentView(R.layout.activity_register);
        isSso = getIntent().getBooleanExtra(EXTRA_SSO, false);
        mPhoneEdit = (EditText) findViewById(R.id.register_phone_edit);
        mPasswordEdit = (EditText) findViewById(R.id.register_password_edit);
        mCountryCodeView = (TextView) findViewById(R.id.register_country_code);
        mCountryCodeView.setText("+" + mCountryCode);
        mCountryCodeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_COUNTRY);
            }
        });
        findViewById(R.id.register_button).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });
        findViewById(R.id.register_email).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isSso) {
                    RegisterEmailActivity.launchFromSso(getActivity());
                } else {
                    RegisterEmailActivity.launch(getActivity());
                }
                finish();
            }
        });
        findViewById(R.id.register_back).setOnClickListener(new OnNotFastClickListener() {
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

    private void sendVerifyCode() {
        final String phone = mPhoneEdit.getText().toString().trim().replaceAll(" ", "");
        final String password = mPasswordEdit.getText().toString().trim();
        if (ValidationUtils.isEmpty(phone)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.login_phone_empty));
        } else if (!ValidationUtils.isNumber(phone)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.login_phone_format_error));
        } else if (!ValidationUtils.isPassword(password)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
        } else {
            cancelController(mLastController);
            registController(mLastController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), mCountryCode, phone,
                    SMS_TYPE_REGISTER, 0L, new Listener<GetVerifyCodeBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                        }

                        @Override
                        public void onNext(Controller controller, GetVerifyCodeBean result) {
                            getDialogModule().dismissDialog();
                            VerificationCodeActivity.launchFromMobile(getActivity(), mCountryCode, phone, password, isSso);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }));
        }
    }
}
