/*
 * Holds the form state shared by LoginActivity and RegisterActivity. A subclass calls initForm
 * from its onSafeCreate before touching the form, because that call sets the layout, reads the SSO
 * flag and binds the phone, password and country-code views. getPhone, getPassword and the country
 * code display would hit a null view without it. The country picker answers through
 * onSafeActivityResult, which updates mCountryCode. Requests go through runAlone and report
 * through a ProgressDialogListener, which shows a dialog from start until the answer or the error.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ValidationUtils;

/**
 * Base of the phone login and phone registration screens: a phone number with its country code
 * (picked on ChoiceCountryCodeActivity, "86" until one is picked), a password, a back view, the
 * SSO flag of the launching intent, and one request at a time under a progress dialog.
 */
abstract class PhoneFormActivity extends PetstarActivity {

    /**
     * Intent key shared by launch and initForm; both sides must use it for the SSO flag to carry
     * over.
     */
    private static final String EXTRA_SSO = "isSso";
    private static final int REQUEST_CODE_COUNTRY = 1001;

    /**
     * Kept without the plus sign, which is added only for display; subclasses send it as is with
     * their requests.
     */
    protected String mCountryCode = "86";
    protected boolean isSso;
    private EditText mPhoneEdit;
    private EditText mPasswordEdit;
    private TextView mCountryCodeView;
    /**
     * Only runAlone sets this, so it is the latest request made through runAlone and is cancelled
     * when the next one starts.
     */
    private Controller mLastController;

    /**
     * A null activity starts nothing. The flag goes under EXTRA_SSO, which initForm reads back.
     */
    static void launch(Activity activity, Class<? extends PhoneFormActivity> screen, boolean isSso) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, screen).putExtra(EXTRA_SSO, isSso));
        }
    }

    /** Shows the layout, finds the form's views and wires the country code picker and the back view. */
    protected void initForm(int layoutId, int phoneId, int passwordId, int countryCodeId, int backId) {
        setContentView(layoutId);
        // Read here, not in onSafeCreate, so isSso stays false in a subclass until initForm has
        // run.
        isSso = getIntent().getBooleanExtra(EXTRA_SSO, false);
        mPhoneEdit = (EditText) findViewById(phoneId);
        mPasswordEdit = (EditText) findViewById(passwordId);
        mCountryCodeView = (TextView) findViewById(countryCodeId);
        mCountryCodeView.setText("+" + mCountryCode);
        mCountryCodeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_COUNTRY);
            }
        });
        findViewById(backId).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and other request codes. A result without a CountryCodeInfoBean
        // under "result" keeps the current code.
        if (requestCode == REQUEST_CODE_COUNTRY && resultCode == RESULT_OK && data != null) {
            CountryCodeInfoBean bean = (CountryCodeInfoBean) data.getSerializableExtra("result");
            if (bean != null) {
                mCountryCode = bean.getCountryCode();
                mCountryCodeView.setText("+" + mCountryCode);
            }
        }
    }

    /** The phone number typed, without spaces. */
    protected String getPhone() {
        // Trims, then removes every inner space: " 138 0013 8000 " becomes "13800138000". Only
        // plain spaces are removed; other whitespace inside the number stays.
        return mPhoneEdit.getText().toString().trim().replaceAll(" ", "");
    }

    protected String getPassword() {
        return mPasswordEdit.getText().toString().trim();
    }

    protected void toast(int textId) {
        ToastUtils.show(getContext(), PetStringUtil.getString(textId));
    }

    /**
     * Toasts the first fault of the phone number and password and returns false, or returns true.
     * An empty password is told with emptyPasswordText.
     */
    protected boolean checkForm(String phone, String password, int emptyPasswordText) {
        // Checks in order: phone empty, phone not numeric, password empty, password invalid. The
        // first hit wins, so a blank phone with a blank password reports only the phone. 0 stands
        // for no fault, which works because Android resource ids are never 0.
        int fault = ValidationUtils.isEmpty(phone) ? R.string.login_phone_empty
                : !ValidationUtils.isNumber(phone) ? R.string.login_phone_format_error
                : ValidationUtils.isEmpty(password) ? emptyPasswordText
                : !ValidationUtils.isPassword(password) ? R.string.pet_text_441 : 0;
        if (fault != 0) {
            toast(fault);
        }
        return fault == 0;
    }

    /** Registers a request in place of the last one, which is cancelled. */
    protected void runAlone(Controller request) {
        // Cancelling before registering leaves at most one runAlone request of this screen alive.
        // On the first call the null last controller is passed to cancelController as is.
        cancelController(mLastController);
        registController(mLastController = request);
    }

    /** Shows a progress dialog while the request runs; a failure is toasted. */
    protected abstract class ProgressDialogListener<T> extends Listener<T> {

        private final int mProgressText;

        protected ProgressDialogListener(int progressText) {
            mProgressText = progressText;
        }

        protected abstract void onAnswer(T result);

        @Override
        public void onStart(Controller controller) {
            getDialogModule().showProgressDialog(PetStringUtil.getString(mProgressText), false);
        }

        @Override
        public void onNext(Controller controller, T result) {
            // Dismissing before onAnswer lets onAnswer open another screen with no dialog left
            // over.
            getDialogModule().dismissDialog();
            onAnswer(result);
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // LoginActivity overrides this and calls super first, so it keeps this dismissal and
            // toast.
            getDialogModule().dismissDialog();
            ToastUtils.show(getContext(), error.getDetail());
        }
    }
}
