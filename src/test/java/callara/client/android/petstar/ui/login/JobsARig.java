package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import replacement.server.ReplacementServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Test helper of the start and account jobs (J01-J08): starts the replacement server, points the
 * app at it, opens a visitor session as the launcher does, makes accounts through the app's own
 * controllers, launches screens and runs the main looper until a condition holds. stop() leaves a
 * visitor with no auth, the server stopped and the proxy settings as they were.
 */
public class JobsARig {

    public ReplacementServer server;
    public int port;
    private String oldProxyHost;
    private String oldProxyPort;
    private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

    public interface Check {
        boolean ok();
    }

    public JobsARig start() throws Exception {
        port = ReplacementServer.start(0);
        server = ReplacementServer.get();
        oldProxyHost = System.getProperty("http.proxyHost");
        oldProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        UserController.getInstance().vistorLoginSync(Account.newAccount(Account.VISTOR_UID));
        return this;
    }

    public void stop() {
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        launched.clear();
        ShadowLooper.idleMainLooper();
        ReplacementServer.stop();
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
        AccountManager.getInstance().logoutToVistor();
        BaseApplication.setAuthSuccess(false);
    }

    /** Registers a phone account through the app, then goes back to a visitor session. */
    public long phoneUser(String mobile, String password) throws Exception {
        Account visitor = AccountManager.getInstance().getLoginAccount();
        Result<GetVerifyCodeBean> sms = new Result<GetVerifyCodeBean>();
        BusinessControllers.getInstance().getVerifyCode(visitor, "86", mobile, 1, 0, sms);
        sms.await();
        Result<LoginBean> register = new Result<LoginBean>();
        UserController.getInstance().register(visitor, 1, "", mobile, password, "", 0, "",
                server.phoneCode("86", mobile), "86", "Tester", "", 1, 0, register);
        assertNotNull("register failed: " + register.await().error, register.value);
        return backToVisitor();
    }

    /** Registers an e-mail account through the app, then goes back to a visitor session. */
    public long emailUser(String address, String password) throws Exception {
        Account visitor = AccountManager.getInstance().getLoginAccount();
        Result<Boolean> mail = new Result<Boolean>();
        BusinessControllers.getInstance().getEmailVerifyCode(visitor, 1, address, mail);
        mail.await();
        Result<LoginBean> register = new Result<LoginBean>();
        UserController.getInstance().register(visitor, 7, "", address, password, "", 0, "",
                server.emailCode(address), "86", "Tester", "", 1, 0, register);
        assertNotNull("register failed: " + register.await().error, register.value);
        return backToVisitor();
    }

    /** Logs the e-mail account in through the app, as LoginEmailActivity does. */
    public void loginEmail(String address, String password) throws Exception {
        Result<Boolean> login = new Result<Boolean>();
        UserController.getInstance().login(Account.newAccount(0L), 7, "", address, password, "", 0, "86", "", login);
        assertTrue("login failed: " + login.await().error, Boolean.TRUE.equals(login.value));
    }

    private long backToVisitor() throws ClientException {
        long uid = AccountManager.getInstance().getLoginAccount().getUid();
        BaseApplication.appLike.logout(null);
        UserController.getInstance().vistorLoginSync(AccountManager.getInstance().getLoginAccount());
        return uid;
    }

    public Account account() {
        return AccountManager.getInstance().getLoginAccount();
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        sToastsBeforeClick = ShadowToast.shownToastCount();
        // the clock moves past OnNotFastClickListener's interval, so a repeated click counts
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View view = activity.findViewById(id);
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Types into the shown field whose hint is hint (a user finds a field by its hint). */
    public static EditText typeInto(Activity activity, String hint, String text) {
        EditText field = field(activity.getWindow().getDecorView(), hint);
        assertTrue("no field with the hint " + hint, field != null);
        field.setText(text);
        return field;
    }

    private static EditText field(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = field(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the control that shows word, as click does by id. */
    public static void clickWord(Activity activity, String word) {
        sToastsBeforeClick = ShadowToast.shownToastCount();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue("nothing to tap shows " + word, callara.client.android.petstar.ui.JobsERig.clickText(activity.getWindow().getDecorView(), word));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the activity starts another screen; returns its class name. */
    public static String nextScreen(Activity activity) throws InterruptedException {
        return nextIntent(activity).getComponent().getClassName();
    }

    /** Runs the main looper until the activity starts another screen; returns the intent. */
    public static Intent nextIntent(final Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        until("a screen started by " + activity.getClass().getSimpleName(), new Check() {
            @Override
            public boolean ok() {
                next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static int sToastsBeforeClick;

    /** Runs the main looper until a toast shows after the last click; returns its text. */
    public static String toast() throws InterruptedException {
        until("a toast", new Check() {
            @Override
            public boolean ok() {
                return ShadowToast.shownToastCount() > sToastsBeforeClick;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper (with short sleeps for the background calls) until check holds or 20 s pass. */
    public static void until(String what, Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (check.ok()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, check.ok());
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

        public Result<T> await() throws InterruptedException {
            until("controller", new Check() {
                @Override
                public boolean ok() {
                    return done;
                }
            });
            return this;
        }
    }
}
