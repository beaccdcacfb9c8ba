/*
 * A JUnit rule whose before and after both call reset. reset clears the shared statics through
 * resetStatics and then, if an application exists, logs the account out to a visitor.
 * AppStateReset also calls resetStatics before each application starts, so the statics are emptied
 * then and again around every test that uses the rule.
 */
package callara.client.android.library;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.http.HttpProtocolFactory;

import callara.client.android.utils.ActivitiesHelper;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Test helper: puts the process-wide app state back to that of a fresh install (a visitor, no
 * hosts, not authenticated, no pooled connections) before and after each test. Robolectric makes
 * a new Application for every test but keeps the classes' statics; AppStateReset already drops
 * them before each test's application starts, this rule also does it around the test itself
 * (after a test that logged in, before background work of its own can see the user).
 * {@code @Rule public final AppStateRule appState = new AppStateRule();}
 */
public class AppStateRule extends ExternalResource {

    @Override
    protected void before() {
        reset();
    }

    @Override
    protected void after() {
        reset();
    }

    /** Drops the login user (a new visitor in the current application) and the statics. */
    public static void reset() {
        resetStatics();
        // logoutToVistor is called only once BaseApplication.app is set; before any application
        // exists, only the statics are cleared.
        if (BaseApplication.app != null) {
            AccountManager.getInstance().logoutToVistor();
        }
    }

    /** The statics of BaseApplication and HttpProtocolFactory a new process starts without. */
    static void resetStatics() {
        BaseApplication.setAuthSuccess(false);
        BaseApplication.setLastLoginSessionTime(0);
        BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = false;
        BaseApplication.REGISTER_OPEN_ADD_PET = false;
        BaseApplication.REGISTER_OPEN_RECOMMEND_USER = false;
        BaseApplication.HOST_BIZ = "";
        BaseApplication.HOST_UPLOAD = "";
        BaseApplication.HOST_STATICMAP = "";
        BaseApplication.HOST_WEB = "";
        BaseApplication.HOST_STORE = "";
        BaseApplication.HOST_SHOP = "";
        BaseApplication.HOST_DEVICE = "";
        BaseApplication.HOST_NEWS = "";
        BaseApplication.HOST_MOMENTS = "";
        HttpProtocolFactory factory = HttpProtocolFactory.getInstance();
        // Called only after every HOST_ field is emptied, so whatever the factory refreshes from
        // them sees empty hosts rather than the previous test's.
        factory.refreshHostCache();
        factory.clearHttpProtocolCache();
        // Closes the idle connections in the OkHttp pool, so no test reuses a kept-alive
        // connection to an earlier test's server.
        factory.getOkHttpClient().connectionPool().evictAll();
        // a new process has no activities: earlier tests' activities (never destroyed) would
        // otherwise stay in the app's own stack, e.g. a MainActivity that seems to be running,
        // and count as started, so that the app would seem to be in the foreground
        try {
            Field stack = ActivitiesHelper.class.getDeclaredField("mActivities");
            stack.setAccessible(true);
            // Cleared under the helper instance's monitor, so it does not interleave with code
            // that synchronizes on the same ActivitiesHelper.
            synchronized (ActivitiesHelper.getInstance()) {
                ((List<?>) stack.get(ActivitiesHelper.getInstance())).clear();
            }
            Field started = BaseApplication.class.getDeclaredField("sStartedActivityCount");
            started.setAccessible(true);
            // sStartedActivityCount is static, hence setInt on null; 0 matches the now empty
            // activity stack.
            started.setInt(null, 0);
        } catch (Exception e) {
            throw new IllegalStateException("activities of earlier tests", e);
        }
    }
}
