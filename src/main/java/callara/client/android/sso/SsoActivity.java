/*
 * Lets another app obtain a token for the signed-in account. On create it reads the caller's app
 * id and scopes, wires up the confirm and cancel buttons and registers on the common event bus; a
 * missing app id ends the screen at once with an error result. Visitors are sent to email login,
 * and after that login returnTo brings the user back and posts SsoEvent, which refreshes the
 * status text. Confirm fetches the token off the main thread and returns its JSON with RESULT_OK.
 * A ClientException only updates the status text and leaves the screen open.
 */
package callara.client.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.SsoTokenBean;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.LoginEmailActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;

/**
 * Sign-in for another app. The caller passes its "appId" (and "scopes"); a visitor logs in first
 * (LoginEmailActivity in SSO mode, which posts SsoEvent), then the user confirms and the token
 * from /openapi/auth/getToken goes back to the caller as the "token" result (JSON).
 */
public class SsoActivity extends PetstarActivity {

    /**
     * Intent keys shared with calling apps. Changing any of these strings breaks every caller that
     * uses them.
     */
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String RESULT_TOKEN = "token";
    public static final String RESULT_ERROR = "error";

    /**
     * After a sign-in in SSO mode: closes the screens over the SSO screen (only the given one when
     * none is open) and tells it by an SsoEvent.
     */
    public static void returnTo(Activity from) {
        Activity ssoActivity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
        if (ssoActivity != null) {
            ActivitiesHelper.getInstance().closeToTarget(ssoActivity);
        } else {
            from.finish();
        }
        // Posted after the screens are closed, on the common bus where SsoActivity registers. It
        // is posted even when no SSO screen was found.
        EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
    }

    private String mAppId;
    private String mScopes;
    private TextView mStatusText;

    @Override
    protected void onSafeCreate(Bundle state) {
        super.onSafeCreate(state);
        setContentView(R.layout.activity_sso);
        mAppId = getIntent().getStringExtra(EXTRA_APP_ID);
        mScopes = getIntent().getStringExtra(EXTRA_SCOPES);
        mStatusText = (TextView) findViewById(R.id.sso_status);
        findViewById(R.id.sso_confirm).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                requestToken();
            }
        });
        findViewById(R.id.sso_cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Registration happens before the app id check, so the early-exit path is registered too
        // and relies on onSafeRelease for the matching unregister.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        if (TextUtils.isEmpty(mAppId)) {
            finishWithError(PetStringUtil.getString(R.string.sso_no_app));
            return;
        }
        // A visitor is sent straight to login. The status keeps showing the sign-in prompt until
        // SsoEvent arrives.
        if (getLoginAccount().isVistor()) {
            LoginEmailActivity.launch(getActivity(), true);
        }
        showAccount();
    }

    private void showAccount() {
        Account account = getLoginAccount();
        // Shows the sign-in prompt for a visitor; otherwise shows the confirm text with the
        // nickname formatted in.
        mStatusText.setText(account.isVistor() ? PetStringUtil.getString(R.string.sso_need_login)
                : String.format(PetStringUtil.getString(R.string.sso_confirm_account), account.getNickName()));
    }

    /**
     * Runs on the main thread because it updates the TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SsoEvent event) {
        showAccount();
    }

    private void requestToken() {
        final Account account = getLoginAccount();
        // A visitor who presses confirm is sent to login again instead of requesting a token.
        if (account.isVistor()) {
            LoginEmailActivity.launch(getActivity(), true);
            return;
        }
        // The store call returns its result directly, so it runs off the UI thread, and each
        // outcome is posted back with runOnUiThread.
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The current time in milliseconds, as a string, is the first argument. A null
                    // scopes extra is sent as an empty string.
                    SsoTokenBean token = account.getHttpStoreManager().getStore(HttpBusinessStore.class)
                            .getSsoToken(String.valueOf(System.currentTimeMillis()), mAppId, mScopes == null ? "" : mScopes);
                    // The whole SsoTokenBean is serialised, so the caller gets every field Gson
                    // writes, not just one token string.
                    final String json = GsonUtils.getInstance().parse(token);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK, new Intent().putExtra(RESULT_TOKEN, json));
                            finish();
                        }
                    });
                } catch (final ClientException e) {
                    // Only ClientException is caught here. The screen stays open showing its
                    // detail, so the user can confirm again or cancel.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mStatusText.setText(e.getDetail());
                        }
                    });
                }
            }
        });
    }

    private void finishWithError(String error) {
        // Uses RESULT_CANCELED, the same code the cancel button sets, so a caller can only tell
        // the two apart by the RESULT_ERROR extra.
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_ERROR, error));
        finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Matches the register call in onSafeCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }
}
