package callara.client.android.library;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.http.HttpProtocolFactory;

import org.junit.rules.ExternalResource;

/**
 * Test helper: puts the process-wide app state back to that of a fresh install (a visitor, no
 * hosts, not authenticated, no pooled connections) before and after each test. Robolectric makes
 * a new Application for every test but keeps the classes' statics, so without it a user logged
 * in by one test is still logged in when the next test's application starts (which then, for
 * example, sends /user/language/update for that user in the background).
 * Use it in every Robolectric test that logs in or loads hosts:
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

    public static void reset() {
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
        if (BaseApplication.app != null) {
            AccountManager.getInstance().logoutToVistor();
        }
        HttpProtocolFactory factory = HttpProtocolFactory.getInstance();
        factory.refreshHostCache();
        factory.clearHttpProtocolCache();
        factory.getOkHttpClient().connectionPool().evictAll();
    }
}
