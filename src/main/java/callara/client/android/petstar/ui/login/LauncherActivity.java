package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.LogUtils;

/**
 * The launcher screen. A saved user account goes straight to the main screen; otherwise a
 * visitor session is opened first (/login/guestLogin). A failure shows the reason and a retry.
 */
public class LauncherActivity extends PetstarActivity {

    private static final String TAG = "LauncherActivity";

    private TextView mStatusText;
    private View mRetryButton;
    /** Set when the server asked for the start screen during the visitor login. */
    private boolean mOpenStartAfterMain;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LauncherActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle state) {
        super.onSafeCreate(state);
        setContentView(R.layout.activity_launcher);
        mStatusText = (TextView) findViewById(R.id.launcher_status);
        mRetryButton = findViewById(R.id.launcher_retry);
        mRetryButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                startSession();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        startSession();
    }

    /**
     * StartActivity.launch asks here instead of opening the start screen under the main screen.
     */
    void openStartAfterMain() {
        mOpenStartAfterMain = true;
    }

    private void startSession() {
        final Account account = AccountManager.getInstance().getLoginAccount();
        if (!account.isVistor()) {
            openMain();
            return;
        }
        mRetryButton.setVisibility(View.GONE);
        mStatusText.setText(PetStringUtil.getString(R.string.launcher_connecting));
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserController.getInstance().vistorLoginSync(account);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openMain();
                        }
                    });
                } catch (final ClientException e) {
                    LogUtils.e(TAG, "visitor login failed", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFail(e.getDetail());
                        }
                    });
                } catch (final RuntimeException e) {
                    LogUtils.e(TAG, "visitor login failed", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFail(null);
                        }
                    });
                }
            }
        });
    }

    private void showFail(String detail) {
        if (isDestroyedActivity()) {
            return;
        }
        String text = PetStringUtil.getString(R.string.launcher_connect_fail);
        if (detail != null && detail.length() > 0) {
            text = text + "\n" + detail;
        }
        mStatusText.setText(text);
        mRetryButton.setVisibility(View.VISIBLE);
    }

    private void openMain() {
        if (isDestroyedActivity()) {
            return;
        }
        MainActivity.launch(getActivity());
        if (mOpenStartAfterMain) {
            mOpenStartAfterMain = false;
            startActivity(StartActivity.getLaunchIntent(getActivity()));
        }
        finish();
    }
}
