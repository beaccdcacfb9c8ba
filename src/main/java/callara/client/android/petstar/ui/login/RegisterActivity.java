/*
 * Collects the phone number and password for a phone registration and asks for an SMS code. On
 * success it passes the number, country code, password and SSO flag to VerificationCodeActivity,
 * which does the rest. The email link swaps this screen for the email registration screen in the
 * same SSO mode.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.RegisterEmailActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Register with a phone number: the number and a password are entered here, an SMS code is
 * asked for (/login/getSmsCode), and VerificationCodeActivity checks it and registers.
 */
public class RegisterActivity extends PhoneFormActivity {

    /** SMS code purpose sent with a registration. */
    public static final int SMS_TYPE_REGISTER = 1;

    /**
     * Both launchers go through PhoneFormActivity.launch; only the SSO flag differs.
     */
    public static void launch(Activity activity) {
        launch(activity, RegisterActivity.class, false);
    }

    public static void launchFromSso(Activity activity) {
        launch(activity, RegisterActivity.class, true);
    }

    @Override
    protected void onSafeCreate(Bundle state) {
        super.onSafeCreate(state);
        initForm(R.layout.activity_register, R.id.register_phone_edit, R.id.register_password_edit,
                R.id.register_country_code, R.id.register_back);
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
                // Finishing removes this screen, so going back from email registration does not
                // return here.
                finish();
            }
        });
    }

    private void sendVerifyCode() {
        // Final copies are taken before the request, so the values handed to
        // VerificationCodeActivity are the ones that were checked and sent, even if the fields
        // change meanwhile.
        final String phone = getPhone();
        final String password = getPassword();
        // pet_text_441 is also checkForm's text for an invalid password, so an empty password and
        // a malformed one get the same toast.
        if (checkForm(phone, password, R.string.pet_text_441)) {
            // runAlone cancels an earlier code request still running, so only the latest request
            // can open the next screen.
            runAlone(BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), mCountryCode, phone,
                    SMS_TYPE_REGISTER, 0L, new ProgressDialogListener<GetVerifyCodeBean>(R.string.pet_text_480) {
                        @Override
                        protected void onAnswer(GetVerifyCodeBean result) {
                            VerificationCodeActivity.launchFromMobile(getActivity(), mCountryCode, phone, password, isSso);
                        }
                    }));
        }
    }
}
