/*
 * On each start it compares the saved versionCode with the current one to decide whether to show
 * the first-run guide, flag the version guide and unpack assets. It then opens a session and
 * routes to the main screen. Two things gate opening the main screen: an open session
 * (mSessionOpen) and the guide being gone (mGuideShowing). Whichever finishes last calls
 * openMainAfterAd, which also waits out the launch ad. Visitor login runs on a worker thread and
 * returns to the UI thread for onSessionOpen or showFail, and Retry repeats startSession.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ConfigureInfoBean;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideOneFragment;
import callara.client.android.petstar.ui.guide.GuideThreeFragment;
import callara.client.android.petstar.ui.guide.GuideTwoFragment;
import callara.client.android.petstar.ui.guide.GuideVersionActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.LogUtils;

/**
 * The launcher screen. A saved user account goes straight to the main screen; otherwise a
 * visitor session is opened first (/login/guestLogin). A failure shows the reason and a retry.
 * The first start shows the guide pages over it, the first start of a new version opens the
 * version guide over the main screen, and each new version unpacks the bundled assets once. The
 * configure saved by the last start gives the launch ad, shown for AD_SHOW_MILLIS before the main
 * screen opens, and the redirect page; a fresh one is asked for the next start.
 */
public class LauncherActivity extends PetstarActivity {

    private static final String TAG = "LauncherActivity";
    /** The versionCode of the last start, in the "common" preferences. */
    private static final String KEY_LAUNCH_VERSION = "LaunchVersion";
    /** How long the launch ad stays on the screen. */
    static final long AD_SHOW_MILLIS = 3000;

    private TextView mStatusText;
    private View mRetryButton;
    private ViewPager mGuidePager;
    private View mGuideEnter;
    /** Set when the server asked for the start screen during the visitor login. */
    private boolean mOpenStartAfterMain;
    /**
     * True when an earlier start saw a different versionCode, but never on the first recorded
     * start.
     */
    private boolean mNewVersion;
    /**
     * Together with mSessionOpen, decides whether leaveGuide or onSessionOpen opens the main
     * screen.
     */
    private boolean mGuideShowing;
    private boolean mSessionOpen;
    /**
     * Redirect page from the saved configure, opened after the main screen.
     */
    private String mRedirectUrl;
    private View mAdView;
    /** Uptime until which the launch ad is shown; 0 with no ad. */
    private long mAdShownUntil;
    /**
     * Set once a delayed openMain is queued, so a second call during the wait does not queue
     * another.
     */
    private boolean mMainPending;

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
        mGuidePager = (ViewPager) findViewById(R.id.guide_pager);
        mGuideEnter = findViewById(R.id.guide_enter);
        mGuideEnter.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                leaveGuide();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        ConfigureInfoBean configure = SystemPreferencesStore.getInstance().getLaunchConfigure(this);
        if (configure != null) {
            mRedirectUrl = configure.redirectUrl;
            // Only the first ad is shown, and only if its URI is non-empty. The deadline counts
            // from now, so a slow login uses up ad time rather than adding to it.
            if (configure.ads != null && !configure.ads.isEmpty() && !TextUtils.isEmpty(configure.ads.get(0))) {
                FrescoImageView adView = (FrescoImageView) findViewById(R.id.launcher_ad);
                adView.setVisibility(View.VISIBLE);
                adView.setImageURI(configure.ads.get(0));
                mAdView = adView;
                mAdShownUntil = SystemClock.uptimeMillis() + AD_SHOW_MILLIS;
            }
        }
        LocalPreferencesHelper preferences = new LocalPreferencesHelper(this, "common");
        int lastVersion = preferences.getInt(KEY_LAUNCH_VERSION);
        int version = BaseApplication.appLike.getBuildCode();
        // Any change of versionCode, including the first start, unpacks the bundled assets off the
        // UI thread and records the new code right away.
        if (lastVersion != version) {
            runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    ResourceController.getInstance().unZipAssetsRes();
                }
            });
            preferences.saveOrUpdate(KEY_LAUNCH_VERSION, version);
        }
        // For example, last 41 and now 42 gives mNewVersion true and the version guide; last 0
        // gives false and shows the first-run guide instead.
        mNewVersion = lastVersion != 0 && lastVersion != version;
        if (lastVersion == 0) {
            showGuide();
        }
        // The session starts at once, even under the guide, so login runs while the user pages
        // through it.
        startSession();
    }

    /**
     * StartActivity.launch asks here instead of opening the start screen under the main screen.
     */
    void openStartAfterMain() {
        mOpenStartAfterMain = true;
    }

    private void showGuide() {
        mGuideShowing = true;
        mGuidePager.setVisibility(View.VISIBLE);
        mGuidePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Three fixed pages; the enter button appears only on the last one, index 2.
                if (position == 0) {
                    return GuideOneFragment.newInstance();
                } else if (position == 1) {
                    return GuideTwoFragment.newInstance();
                }
                return GuideThreeFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        mGuidePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mGuideEnter.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void leaveGuide() {
        mGuideShowing = false;
        mGuidePager.setVisibility(View.GONE);
        mGuideEnter.setVisibility(View.GONE);
        // If the session is still opening, onSessionOpen opens the main screen later.
        if (mSessionOpen) {
            openMainAfterAd();
        }
    }

    private void startSession() {
        final Account account = AccountManager.getInstance().getLoginAccount();
        // A logged-in user needs no network call; only a visitor account logs in through
        // vistorLoginSync.
        if (!account.isVistor()) {
            onSessionOpen();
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
                            onSessionOpen();
                        }
                    });
                } catch (final ClientException e) {
                    // A ClientException's detail is shown under the failure text; any other
                    // runtime error shows the failure text alone.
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

    private void onSessionOpen() {
        // The async result may arrive after the activity is gone.
        if (isDestroyedActivity()) {
            return;
        }
        mSessionOpen = true;
        // saved by the controller itself, for the next start
        BusinessControllers.getInstance().getConfigure(getLoginAccount(), new Listener<ConfigureInfoBean>() {
        });
        // With the guide still up, leaveGuide opens the main screen instead.
        if (!mGuideShowing) {
            openMainAfterAd();
        }
    }

    /** Opens the main screen once the launch ad has had its time. */
    private void openMainAfterAd() {
        // Example: an ad started at uptime 10000 ends at 13000. A session opening at 11200 waits
        // 1800 ms, while one opening at 13500 gets a negative wait and opens at once.
        long wait = mAdShownUntil - SystemClock.uptimeMillis();
        if (wait <= 0) {
            openMain();
        } else if (!mMainPending) {
            mMainPending = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openMain();
                }
            }, wait);
        }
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
        // the ad would lie over the status and Retry
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
        // Zeroing the deadline lets a later successful retry open the main screen without waiting.
        mAdShownUntil = 0;
    }

    private void openMain() {
        if (isDestroyedActivity()) {
            return;
        }
        // The main screen starts first, and the start screen, version guide and redirect page
        // start after it so they open over it; finish then drops the launcher.
        MainActivity.launch(getActivity());
        if (mOpenStartAfterMain) {
            mOpenStartAfterMain = false;
            startActivity(StartActivity.getLaunchIntent(getActivity()));
        }
        if (mNewVersion) {
            GuideVersionActivity.launch(getActivity());
        }
        if (!TextUtils.isEmpty(mRedirectUrl)) {
            PublicWebViewActivity.launch(getActivity(), mRedirectUrl, null);
        }
        finish();
    }
}
