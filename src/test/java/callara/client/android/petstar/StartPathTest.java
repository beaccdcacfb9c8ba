/*
 * Checks inside Robolectric that the app starts as the manifest sets it up: the application
 * objects exist, a saved account's stored hosts become the live hosts on login, logout falls back
 * to a visitor, and the launcher goes straight to the main screen. Each test writes into
 * process-wide singletons, so the fields take a snapshot of the hosts and tearDown restores that
 * state after every test.
 */
package callara.client.android.petstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.utils.LocalPreferencesHelper;

/**
 * The start path: the manifest's application chain sets up BaseApplication, a saved login is taken
 * over with its hosts, and the launcher opens the main screen for a returning user's saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Captured when JUnit builds the instance, which it does anew for each test method, so these
     * hold the hosts as they were before that test ran.
     */
    private final String oldHostBiz = BaseApplication.HOST_BIZ;
    private final String oldHostMoments = BaseApplication.HOST_MOMENTS;

    @After
    public void tearDown() {
        // singletons outlive the test: leave a visitor and the hosts as they were
        AccountManager.getInstance().logoutToVistor();
        BaseApplication.setAuthSuccess(false);
        BaseApplication.HOST_BIZ = oldHostBiz;
        BaseApplication.HOST_MOMENTS = oldHostMoments;
        // Rebuilds the HTTP layer's host cache so requests after this test use the restored hosts
        // rather than the ones login installed.
        HttpProtocolFactory.getInstance().refreshHostCache();
    }

    /** A user account as UserController saves one: the uid is set after it is made. */
    private static Account userAccount(long uid) {
        Account account = Account.newAccount(uid);
        account.setUid(uid);
        return account;
    }

    @Test
    public void applicationChainIsUp() {
        assertNotNull(BaseApplication.app);
        assertTrue(BaseApplication.appLike instanceof ProxyApplication);
    }

    @Test
    public void loginTakesOverSavedHostsAndLogoutMakesVisitor() {
        Account account = userAccount(1001L);
        AccountManager.getInstance().saveLoginAccount(account);
        // Hosts are stored per account under the keys biz and circle; login(true) reads them back
        // into HOST_BIZ and HOST_MOMENTS, as the asserts below show, so circle maps to the moments
        // host.
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "biz", "http://127.0.0.1:9/biz");
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "circle", "http://127.0.0.1:9/circle");

        BaseApplication.appLike.login(true);

        assertEquals("http://127.0.0.1:9/biz", BaseApplication.HOST_BIZ);
        assertEquals("http://127.0.0.1:9/circle", BaseApplication.HOST_MOMENTS);
        assertTrue(BaseApplication.isGetAuthSuccess());

        BaseApplication.appLike.logout(null);
        assertFalse(BaseApplication.isGetAuthSuccess());
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    @Test
    public void launcherOpensMainForSavedAccount() {
        AccountManager.getInstance().saveLoginAccount(userAccount(1002L));
        // a returning user: this version has started before, so no guide shows
        new LocalPreferencesHelper(BaseApplication.app, "common").saveOrUpdate("LaunchVersion", BaseApplication.appLike.getBuildCode());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher starts the next screen during setup, so the intent is already queued here;
        // null would mean nothing was started.
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
