package callara.client.android.petstar;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.LoginBean;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import replacement.server.ReplacementServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Shared set-up of the J43-J56 job tests: the replacement server in-process, the app pointed at it
 * through the JVM's proxy setting, and a user logged in through the app's own UserController.
 */
public class JobsFSupport {

    private String oldProxyHost;
    private String oldProxyPort;
    public ReplacementServer server;

    /** Starts the server and logs in as a visitor. */
    public void start() throws Exception {
        int port = ReplacementServer.start(0);
        server = ReplacementServer.get();
        oldProxyHost = System.getProperty("http.proxyHost");
        oldProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        UserController.getInstance().vistorLoginSync(Account.newAccount(Account.VISTOR_UID));
    }

    /** Registers a phone user (phone bound) and leaves it logged in. */
    public Account loginUser(String mobile) throws Exception {
        Account visitor = Account.newAccount(Account.VISTOR_UID);
        Result<GetVerifyCodeBean> sms = new Result<GetVerifyCodeBean>();
        BusinessControllers.getInstance().getVerifyCode(visitor, "86", mobile, 1, 0, sms);
        sms.await();
        Result<LoginBean> register = new Result<LoginBean>();
        UserController.getInstance().register(visitor, 1, "", mobile, "Secret1", "", 0, "",
                server.phoneCode("86", mobile), "86", "Tester" + mobile.substring(mobile.length() - 3), "", 1, 0, register);
        assertNotNull(register.await().value);
        return AccountManager.getInstance().getLoginAccount();
    }

    /** Stops the server, restores the proxy setting and leaves a visitor account. */
    public void stop() {
        ReplacementServer.stop();
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
        if (BaseApplication.appLike != null) {
            BaseApplication.appLike.logout(null);
        } else {
            AccountManager.getInstance().logoutToVistor();
        }
    }

    /** Runs the main looper until the condition holds (bounded). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Runs the main looper for a while so background calls can answer. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void restore(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    /** Records a controller's outcome; await runs the main looper until it ends. */
    public static class Result<T> extends Listener<T> {
        public volatile T value;
        public volatile ClientException error;
        public volatile boolean done;

        @Override
        public void onNext(Controller controller, T result) {
            value = result;
        }

        @Override
        public void onComplete(Controller controller) {
            done = true;
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            error = e;
            done = true;
        }

        public Result<T> await() throws Exception {
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }
}
