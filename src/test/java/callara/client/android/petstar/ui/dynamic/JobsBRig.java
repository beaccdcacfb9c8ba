package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.LoginBean;
import replacement.server.Accounts;
import replacement.server.Feed;
import replacement.server.ReplacementServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Test helper of the feed, share, ranking, circle and topic jobs: starts the replacement server, points the app
 * at it, registers and logs in a user through the app's own controllers, makes posts of other
 * users on the server side, launches screens and runs the main looper until a condition holds.
 */
public class JobsBRig {

    public ReplacementServer server;
    public int port;
    private String oldProxyHost;
    private String oldProxyPort;
    private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

    /** A condition the main looper is run for. */
    public interface Check {
        boolean ok();
    }

    public JobsBRig start() throws Exception {
        if (BaseApplication.appLike == null) {
            new BaseApplication(RuntimeEnvironment.getApplication(), 0, false, 0, 0, null) {
            };
        }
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
    }

    /** Registers a user with an e-mail address through the app and leaves it logged in; returns its uid. */
    public long login(String address, String nickName) throws Exception {
        Account visitor = Account.newAccount(Account.VISTOR_UID);
        Result<Boolean> mail = new Result<Boolean>();
        BusinessControllers.getInstance().getEmailVerifyCode(visitor, 1, address, mail);
        mail.await();
        Result<LoginBean> register = new Result<LoginBean>();
        UserController.getInstance().register(visitor, 7, "", address, "Pass1", "", 0, "",
                server.emailCode(address), "86", nickName, "", 1, 0, register);
        assertNotNull("register failed: " + register.await().error, register.value);
        return AccountManager.getInstance().getLoginAccount().getUid();
    }

    /** A user made on the server side only. */
    public long user(String nickName) {
        Accounts.User user = server.accounts().newUser();
        user.nickName = nickName;
        return user.uid;
    }

    /** A text share by uid, kept on the server as /dynamic/post/publish keeps it. */
    public Feed.Entry share(long uid, String content) {
        JsonObject body = new JsonObject();
        body.addProperty("type", 4);
        body.add("imageUrls", new JsonArray());
        body.addProperty("content", content);
        body.addProperty("url", "");
        body.addProperty("attachment", "");
        body.addProperty("imageSize", "");
        body.addProperty("friendName", "");
        body.addProperty("friendNum", 0);
        body.addProperty("address", "");
        body.addProperty("openType", 0);
        body.addProperty("redirectUrl", "");
        return Feed.of(server).add(Feed.TYPE_SHARE, uid, 0, 0, 0, body);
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

    /** Runs the main looper (with short sleeps for the background calls) until check holds or 20 s pass. */
    public static void until(String what, Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // the clock moves on too, so frames (layout) and short delays run
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (check.ok()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, check.ok());
    }

    /** As until, naming what the screen shows when it times out. */
    public static void until(String what, Activity screen, Check check) throws InterruptedException {
        try {
            until(what, check);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; " + describe(screen));
        }
    }

    /** Runs the main looper for a while, for calls whose result is an absence. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** What a screen shows, for failure messages: finishing state and visible texts. */
    public static String describe(Activity activity) {
        return "finishing=" + activity.isFinishing() + " texts=" + texts(activity);
    }

    /** Whether some visible text of the screen holds part. */
    public static boolean shows(Activity activity, String part) {
        for (String text : texts(activity)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Every visible text under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first shown text view under root whose text is text (trimmed), or null. */
    public static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps what the user sees as text: the shown text view itself, or the row holding it. */
    public static void clickText(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on screen; " + describe(screen), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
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
