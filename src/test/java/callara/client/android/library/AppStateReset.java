package callara.client.android.library;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Test helper, for every Robolectric test (registered in
 * src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin):
 * before each test's Application is created, the process-wide app state a new process would not
 * have is dropped. Robolectric makes a new Application (with empty preferences) for every test
 * but keeps the classes' statics, so a user logged in by one test would otherwise still be the
 * login account when the next test's application starts (which then, for instance, sends
 * /user/language/update for that user in the background, with that test's proxy setting).
 */
public class AppStateReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (BaseApplication.app == null) {
            // no application ran yet in this sandbox: nothing to drop
            return;
        }
        AppStateRule.resetStatics();
        // the login account is read again from the new application's (empty) preferences; the
        // old application's preferences are not touched (they would be cached for the new one)
        try {
            Field account = AccountManager.class.getDeclaredField("mLoginAccount");
            account.setAccessible(true);
            synchronized (AccountManager.getInstance()) {
                account.set(AccountManager.getInstance(), (Account) null);
            }
        } catch (Exception e) {
            throw new IllegalStateException("AccountManager.mLoginAccount", e);
        }
    }
}
