/*
 * Shows the account entry screen with four ways out: phone login, email login, registration and
 * looking around. Callers build its intent through getLaunchIntent, which can carry a code and a
 * detail. onSafePostCreate reads these once the screen exists and shows either the appeal dialog
 * or a plain message. Looking around and the back key both end on the main screen, launching one
 * only when none is open.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.LoginEmailActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;

/**
 * The start screen a visitor sees when an action needs an account: log in by phone or email,
 * register, or go on looking around. After a logout it shows why (code 4103 = disabled account,
 * with an appeal).
 */
public class StartActivity extends PetstarActivity {

    /**
     * Intent keys read in onSafePostCreate. Only the three-argument getLaunchIntent sets the code,
     * so the appeal dialog can come only from that overload.
     */
    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_DETAIL = "detail";

    public static Intent getLaunchIntent(Activity activity) {
        return new Intent(activity, StartActivity.class);
    }

    public static Intent getLaunchIntent(Activity activity, String detail) {
        return getLaunchIntent(activity).putExtra(EXTRA_DETAIL, detail);
    }

    public static Intent getLaunchIntent(Activity activity, int code, String detail) {
        return getLaunchIntent(activity).putExtra(EXTRA_CODE, code).putExtra(EXTRA_DETAIL, detail);
    }

    /**
     * Over the launcher the start screen waits until the main screen is open, so it stays on top.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        // The launcher opens this screen itself through openStartAfterMain instead of a direct
        // start.
        if (activity instanceof LauncherActivity) {
            ((LauncherActivity) activity).openStartAfterMain();
            return;
        }
        activity.startActivity(getLaunchIntent(activity));
    }

    @Override
    protected void onSafeCreate(Bundle state) {
        super.onSafeCreate(state);
        setContentView(R.layout.activity_start);
        findViewById(R.id.start_login_phone).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // false: logins started from here are never in SSO mode, so a successful login
                // opens the main screen.
                LoginActivity.launch(getActivity(), false);
            }
        });
        findViewById(R.id.start_login_email).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                LoginEmailActivity.launch(getActivity(), false);
            }
        });
        findViewById(R.id.start_register).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                RegisterActivity.launch(getActivity());
            }
        });
        findViewById(R.id.start_look_around).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                lookAround();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // A missing code reads as 0 and a missing detail as null; together they lead to no dialog
        // at all.
        final int code = getIntent().getIntExtra(EXTRA_CODE, 0);
        final String detail = getIntent().getStringExtra(EXTRA_DETAIL);
        if (code == HttpExceptionFilter.ACCOUNT_UNENABLE) {
            // The detail is parsed only when the dialog's callback fires, not when the dialog
            // opens.
            getDialogModule().showTwoBtnDialog(
                    PetStringUtil.getString(R.string.account_unenable_error_tip),
                    PetStringUtil.getString(R.string.account_unenable_appeal),
                    PetStringUtil.getString(R.string.account_unenable_cancel),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The detail carries the uid and the appeal code as JSON
                            try {
                                // Needs an int "uid" and a string "code". A missing key or a
                                // detail that is not JSON throws, and the catch below then opens
                                // nothing.
                                JSONObject jsonObject = new JSONObject(detail);
                                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAccountAppealWebUrl(jsonObject.getInt("uid"), jsonObject.getString("code")), "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
        } else if (!TextUtils.isEmpty(detail)) {
            // Any other logout reason that comes with a detail is shown as plain text with one OK
            // button.
            getDialogModule().showOneButtonDialog(detail, PetStringUtil.getString(R.string.pet_text_ok), null);
        }
    }

    /** Back to the app as a visitor: the main screen if open, otherwise a new one. */
    private void lookAround() {
        // Checking first reuses a running main screen instead of stacking a second one.
        if (!ActivitiesHelper.getInstance().hasActivity(MainActivity.class)) {
            MainActivity.launch(getActivity());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like looking around, so leaving this screen always lands on a main screen.
        lookAround();
    }
}
