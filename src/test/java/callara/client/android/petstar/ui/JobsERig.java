package callara.client.android.petstar.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.LoginBean;
import replacement.server.ReplacementServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Test helper of the pet and pet-care jobs (J34-J42): starts the replacement server, points the
 * app at it, registers and logs in a user through the app's own controllers, launches screens
 * and runs the main looper until a condition holds.
 */
public class JobsERig {

    public ReplacementServer server;
    public int port;
    private String oldProxyHost;
    private String oldProxyPort;
    private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

    /** A condition the main looper is run for. */
    public interface Check {
        boolean ok();
    }

    public JobsERig start() throws Exception {
        if (System.getProperty("jobsE.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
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
        AccountManager.getInstance().logoutToVistor();
        BaseApplication.setAuthSuccess(false);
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
        clearHttpCache();
        return AccountManager.getInstance().getLoginAccount().getUid();
    }

    /**
     * Drops the answers the app cached on disk: uids and ids start over with every server, so a
     * cache left by an earlier test would answer this one's calls first.
     */
    public void clearHttpCache() {
        java.io.File[] files = account().getFileStoreManager().getHttpCacheDir().listFiles();
        if (files != null) {
            for (java.io.File file : files) {
                if (!file.getName().startsWith(".")) {
                    file.delete();
                }
            }
        }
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
            // the looper clock moves a frame each turn, so layout passes and short delays run
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (check.ok()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, check.ok());
    }

    /** Runs the main looper for a while, for calls whose result is an absence. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A small real JPEG file (uploads read and scale the image). */
    public static java.io.File photo() throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("pet", ".jpg");
        file.deleteOnExit();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x40);
            }
        }
        javax.imageio.ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Adds a pet to the logged-in user through PetController (as AddPetActivity does); returns it. */
    public callara.client.android.library.bean.PetBean addPet(String name, long breedId, String birthday) throws Exception {
        Result<Boolean> added = new Result<Boolean>();
        callara.client.android.library.controller.PetController.getInstance().addPet(account(), name,
                "http://file.petstar.local/files/pet.jpg", 1, breedId, birthday, null, 0, added);
        assertNotNull("addPet failed: " + added.await().error, added.value);
        return account().getLastPet();
    }

    /** Clicks the first clickable view holding (or above a text view holding) text. */
    public static boolean clickText(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        return true;
    }

    /** The first visible text view under root whose text equals text, or null. */
    public static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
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

    /** Waits for a dialog with a positive button to show (dialogs are posted) and presses it. */
    public static void confirmDialog() throws InterruptedException {
        final com.afollestad.materialdialogs.MaterialDialog[] dialog = new com.afollestad.materialdialogs.MaterialDialog[1];
        until("a dialog to confirm", new Check() {
            @Override
            public boolean ok() {
                android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                if (latest instanceof com.afollestad.materialdialogs.MaterialDialog && latest.isShowing()) {
                    dialog[0] = (com.afollestad.materialdialogs.MaterialDialog) latest;
                    View positive = dialog[0].getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE);
                    return positive != null && positive.getVisibility() == View.VISIBLE;
                }
                return false;
            }
        });
        dialog[0].getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
    }

    /** The popup window shown last (pickers). */
    public static android.widget.PopupWindow latestPopup() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits until a visible text under the activity's window equals text. */
    public static void untilText(final Activity activity, final String text) throws InterruptedException {
        until("text \"" + text + "\"", new Check() {
            @Override
            public boolean ok() {
                return texts(activity).contains(text);
            }
        });
    }

    /** Waits until a row of the list shows text, scrolling the list through its rows each turn. */
    public static void untilListText(final android.support.v7.widget.RecyclerView list, final String text) throws InterruptedException {
        until("list text \"" + text + "\"", new Check() {
            @Override
            public boolean ok() {
                int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
                for (int i = 0; i < count; i++) {
                    if (texts(list).contains(text)) {
                        return true;
                    }
                    list.scrollToPosition(i);
                    // a scroll lays the rows out on the next frame or two
                    ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                return texts(list).contains(text);
            }
        });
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
