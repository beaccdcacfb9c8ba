/*
 * Drives the phone login form. onSafeCreate builds the shared phone form through initForm, then
 * the image-code views, and wires the buttons. login validates the input, sends one login request
 * through runAlone and, on success, leaves through onLoginSuccess. A login error with either of
 * the two verify-code error codes reveals the image-code row and calls getVerifyCode, which
 * fetches a new code image in two chained requests. From then on the row stays visible, so every
 * later login must carry a typed code.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.VerifyCodeBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.LoginEmailActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.sso.SsoActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ValidationUtils;

/**
 * Log in with a phone number and password (login type 1). In SSO mode a successful login returns
 * to the SSO screen instead of opening the main screen. After too many wrong passwords (4119/4120)
 * the image-code row shows and its code goes with each login, as on LoginEmailActivity.
 */
public class LoginActivity extends PhoneFormActivity {

    /**
     * Login type passed to UserController.login for a phone-and-password login.
     */
    public static final int LOGIN_TYPE_MOBILE = 1;

    private View mVerifyRow;
    private EditText mVerifyEdit;
    private ImageView mVerifyImg;

    public static void launch(Activity activity, boolean isSsoLogin) {
        launch(activity, LoginActivity.class, isSsoLogin);
    }

    @Override
    protected void onSafeCreate(Bundle state) {
        super.onSafeCreate(state);
        // Must come before the findViewById calls below, because initForm sets the content view.
        // It also reads isSso from the intent, which the email and register buttons pass on.
        initForm(R.layout.activity_login, R.id.login_phone_edit, R.id.login_password_edit,
                R.id.login_country_code, R.id.login_back);
        mVerifyRow = findViewById(R.id.login_verify_row);
        mVerifyEdit = (EditText) findViewById(R.id.login_verify_edit);
        mVerifyImg = (ImageView) findViewById(R.id.login_verify_img);
        mVerifyImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getVerifyCode();
            }
        });
        // Prefills the phone field with the last account's user name; when none is stored the
        // field keeps what the layout gives it.
        String lastUserName = AccountManager.getInstance().getLastLoginAccountUserName();
        if (!ValidationUtils.isEmpty(lastUserName)) {
            ((EditText) findViewById(R.id.login_phone_edit)).setText(lastUserName);
        }
        findViewById(R.id.login_button).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                login();
            }
        });
        findViewById(R.id.login_email).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                LoginEmailActivity.launch(getActivity(), isSso);
            }
        });
        findViewById(R.id.login_register).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                launch(getActivity(), RegisterActivity.class, isSso);
            }
        });
    }

    private void getVerifyCode() {
        // Two chained requests: the first returns the code image as a base64 string in verifyCode,
        // and the second turns it into a Bitmap for mVerifyImg. Both go through registController,
        // not runAlone, so fetching an image never cancels a running login.
        registController(UserController.getInstance().getVerifyCode(Account.newAccount(0L), getPhone(), new Listener<VerifyCodeBean>() {
            @Override
            public void onNext(Controller controller, VerifyCodeBean result) {
                // An empty string means no image arrived, so this toasts and keeps the old image
                // rather than decoding nothing.
                if (TextUtils.isEmpty(result.verifyCode)) {
                    toast(R.string.verifycode_fail);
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
                toast(R.string.verifycode_fail);
            }
        }));
    }

    private void login() {
        String phone = getPhone();
        String password = getPassword();
        // Read before validation. It is sent with every login whatever the row's visibility, but
        // it is required only while the row is visible.
        String verify = mVerifyEdit.getText().toString().trim();
        // checkForm toasts the first fault itself; pet_text_124 is the empty-password message on
        // this screen.
        if (!checkForm(phone, password, R.string.pet_text_124)) {
            return;
        }
        if (mVerifyRow.getVisibility() == View.VISIBLE && ValidationUtils.isEmpty(verify)) {
            toast(R.string.input_verifycode);
            return;
        }
        // runAlone cancels a login still in flight, so only the newest request reports back. The
        // remaining arguments are passed empty ("" and 0L).
        runAlone(UserController.getInstance().login(Account.newAccount(0L), LOGIN_TYPE_MOBILE,
                "", phone, password, "", 0L, mCountryCode, verify, new ProgressDialogListener<Boolean>(R.string.pet_text_490) {
                    @Override
                    protected void onAnswer(Boolean result) {
                        onLoginSuccess();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // super dismisses the progress dialog and toasts the server's detail. The
                        // lines below only add the image-code step for the two verify-code error
                        // codes.
                        super.onError(controller, error);
                        if (error.getCode() == HttpExceptionFilter.ACCOUNT_VERIFYDODE_ERROR || error.getCode() == HttpExceptionFilter.ACCOUNT_PASSWORD_ERROR_MORE) {
                            // Clears the old typed code because a new image is fetched right after
                            // and replaces the one it was typed for.
                            mVerifyEdit.setText("");
                            mVerifyRow.setVisibility(View.VISIBLE);
                            getVerifyCode();
                        }
                    }
                }));
    }

    /**
     * After a login: back to the SSO screen (SSO mode) or to the main screen with every other
     * screen closed.
     */
    private void onLoginSuccess() {
        if (isSso) {
            SsoActivity.returnTo(getActivity());
        } else {
            MainActivity.launch(getActivity());
            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
        }
    }
}
