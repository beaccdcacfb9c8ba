/*
 * Drives the app inside Robolectric against a ReplacementServer for the job tests, as a JUnit rule
 * whose before and after bracket each test. before starts the server, routes the app's HTTP
 * through it with the http.proxy system properties and opens a visitor session; after undoes this,
 * closing screens first. Tests make users and content either through the app's own controllers
 * (register, login, addPet), whose Listener callbacks a Result records, or directly on the server
 * (user, share). The static helpers rest on until, which advances the paused main looper in small
 * steps while background calls answer, and on depth-first walks of the visible views that find,
 * read and tap what a user would see. sToastsBeforeTap is the one shared state: each tap records
 * the toast count, so toast only accepts toasts shown after it.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import callara.client.android.exception.ClientException;
import callara.client.android.library.AppStateRule;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.message.MessageLooperImpl;
import callara.client.android.library.message.MessageReceiverImpl;
import replacement.server.Accounts;
import replacement.server.Feed;
import replacement.server.ReplacementServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app running against the replacement server, for the job tests. As a rule
 * ({@code @Rule public final AppTestRig rig = new AppTestRig();}) it starts the server, points the
 * app at it through the JVM's proxy settings and opens a visitor session as the launcher does;
 * after the test it closes the screens it launched, logs out and stops the server. It makes users
 * through the app's own controllers, and its static helpers run the main looper until something
 * holds and find and tap what a screen shows, as a user sees it.
 */
public class AppTestRig extends ExternalResource {

    /** The password of the users register makes when the test names none. */
    private static final String PASSWORD = "Secret1";

    /**
     * Set in before and read by register for the verification codes the server issued; null until
     * before runs.
     */
    public ReplacementServer server;
    /**
     * The proxy properties as they were before this test, null when unset; after puts them back.
     */
    private String oldProxyHost;
    private String oldProxyPort;
    /**
     * Every screen launch made, so after can close each one even when a test leaves it open.
     */
    private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();
    /**
     * Toasts shown before the latest tap; static because the tap helpers are static, so it is
     * shared by every rig in the JVM.
     */
    private static int sToastsBeforeTap;

    /** A condition the main looper is run for. */
    public interface Check {
        /**
         * Called on the test thread after each looper step; an exception thrown here ends the wait
         * and fails the test.
         */
        boolean ok() throws Exception;
    }

    @Override
    protected void before() throws Exception {
        // An application object is built only while appLike is null, so later tests keep the one
        // already there; the empty braces make an anonymous subclass.
        if (BaseApplication.appLike == null) {
            new BaseApplication(RuntimeEnvironment.getApplication(), 0, false, 0, 0, null) {
            };
        }
        // start returns the port the server listens on, which the proxy settings below then name.
        int port = ReplacementServer.start(0);
        server = ReplacementServer.get();
        // Saved before being overwritten so after can restore exactly what the JVM had.
        oldProxyHost = System.getProperty("http.proxyHost");
        oldProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Ordered after the proxy settings, so any request this login makes reaches this test's
        // server.
        UserController.getInstance().vistorLoginSync(Account.newAccount(Account.VISTOR_UID));
    }

    @Override
    protected void after() {
        // Screens are closed before the logout and the server stop; a controller the test already
        // finished throws, and that is ignored.
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        launched.clear();
        // Runs what the destroyed screens posted to the main thread before logging out.
        ShadowLooper.idleMainLooper();
        BaseApplication.appLike.logout(null);
        ReplacementServer.stop();
        // Restored last, so later code in the JVM sees its own proxy settings again.
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
    }

    private static void restore(String name, String value) {
        // A null saved value means the property was unset, so it is cleared rather than set to a
        // string.
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    /** Registers a user (a phone number or an e-mail address) with PASSWORD and no avatar; see the next one. */
    public Account register(String user, String nickName) throws Exception {
        return register(user, PASSWORD, nickName, "");
    }

    /**
     * Registers a user by phone number or e-mail address through the app and leaves it logged in
     * (a user logged in before is logged out first, as the app's own screens do).
     */
    public Account register(String user, String password, String nickName, String avatar) throws Exception {
        // A visitor session is left as it is; only a real user is logged out, which opens a fresh
        // visitor session.
        if (!account().isVistor()) {
            logout();
        }
        // The calls below act for a new account object with VISTOR_UID, not for the account
        // AccountManager holds.
        Account visitor = Account.newAccount(Account.VISTOR_UID);
        boolean phone = user.matches("[0-9]+");
        if (phone) {
            // The code is requested and awaited before register, because register reads the code
            // the server issued for this user back through phoneCode or emailCode.
            Result<GetVerifyCodeBean> sms = new Result<GetVerifyCodeBean>();
            BusinessControllers.getInstance().getVerifyCode(visitor, "86", user, 1, 0, sms);
            sms.await();
        } else {
            Result<Boolean> mail = new Result<Boolean>();
            BusinessControllers.getInstance().getEmailVerifyCode(visitor, 1, user, mail);
            mail.await();
        }
        Result<LoginBean> register = new Result<LoginBean>();
        // The code is taken from the server side, so no SMS or mail is needed; "86" is the country
        // code the request above used.
        UserController.getInstance().register(visitor, phone ? 1 : 7, "", user, password, "", 0, "",
                phone ? server.phoneCode("86", user) : server.emailCode(user), "86", nickName, avatar, 1, 0, register);
        // On failure value stays null and the message carries the ClientException that onError
        // recorded.
        assertNotNull("register failed: " + register.await().error, register.value);
        // Cleared after the new user is logged in, since the cache directory belongs to the
        // account account() returns.
        clearHttpCache();
        return account();
    }

    /**
     * Drops the answers the app cached on disk: uids and ids start over with every server, so a
     * cache left by an earlier test would answer this one's calls first.
     */
    private void clearHttpCache() {
        // listFiles returns null when the directory does not exist yet, leaving nothing to drop.
        File[] files = account().getFileStoreManager().getHttpCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Names starting with a dot are kept; everything else is deleted without checking
                // the result of delete.
                if (!file.getName().startsWith(".")) {
                    file.delete();
                }
            }
        }
    }

    /** Logs out and opens a visitor session as the launcher does; returns the uid logged out. */
    public long logout() throws ClientException {
        // Read before logout, since afterwards account() no longer returns this user.
        long uid = account().getUid();
        BaseApplication.appLike.logout(null);
        // account() is read again after the logout, so the visitor login gets the account logout
        // left in AccountManager.
        UserController.getInstance().vistorLoginSync(account());
        return uid;
    }

    /** Logs a user in by e-mail address, as LoginEmailActivity does. */
    public void login(String address, String password) throws Exception {
        Result<Boolean> login = new Result<Boolean>();
        // 7 is the type register uses for e-mail addresses; the call acts for a fresh visitor
        // account.
        UserController.getInstance().login(Account.newAccount(Account.VISTOR_UID), 7, "", address, password, "", 0, "86", "", login);
        // Only Boolean.TRUE passes; a false or null value fails with the recorded error, which may
        // itself be null.
        assertTrue("login failed: " + login.await().error, Boolean.TRUE.equals(login.value));
    }

    public Account account() {
        // The visitor after before or logout, the user after register or login.
        return AccountManager.getInstance().getLoginAccount();
    }

    /** A user made on the server side only. */
    public long user(String nickName) {
        // Made only on the server, so the app knows nothing of it; tests pass the uid to share or
        // compare it with what screens show.
        Accounts.User user = server.accounts().newUser();
        user.nickName = nickName;
        return user.uid;
    }

    /** A text share by uid, kept on the server as /dynamic/post/publish keeps it. */
    public Feed.Entry share(long uid, String content) {
        return share(uid, 0, content);
    }

    /** A text share by uid about the pet petId (0 for none). */
    public Feed.Entry share(long uid, long petId, String content) {
        // Fields the app's publish call sends for a text share, with empty values for the image,
        // link and friend parts.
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
        // Added directly on the server, not through the app, so the app only sees it when a screen
        // next loads the feed.
        return Feed.of(server).add(Feed.TYPE_SHARE, uid, petId, 0, 0, body);
    }

    /** Adds a pet to the logged-in user through PetController (as AddPetActivity does); returns it. */
    public PetBean addPet(String name, long breedId, String birthday) throws Exception {
        Result<Boolean> added = new Result<Boolean>();
        // The picture URL is a fixed string; no file is uploaded for it.
        PetController.getInstance().addPet(account(), name, "http://file.petstar.local/files/pet.jpg", 1, breedId, birthday, null, 0, added);
        assertNotNull("addPet failed: " + added.await().error, added.value);
        return account().getLastPet();
    }

    /** A small real JPEG file (uploads read and scale the image). */
    public static File photo() throws Exception {
        // deleteOnExit removes the temp file when the JVM ends, not after the test.
        File file = File.createTempFile("pet", ".jpg");
        file.deleteOnExit();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // A gradient so the JPEG is not one flat colour: at x=63, y=47 red is 252, green
                // 235, blue 64, each within a byte.
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x40);
            }
        }
        // Written by the JDK's ImageIO, so the file is a real JPEG on disk rather than an Android
        // shadow object.
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Creates and shows a screen (with the intent, or a plain one); it is closed after the test. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // Without an intent a plain one naming cls is made, with no extras.
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        }
        // setup takes the screen through create, start, post-create, resume and visible, so its
        // views exist when launch returns.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Runs the main looper (with short sleeps for the background calls) until check holds or 20 s pass. */
    public static void until(String what, Check check) throws Exception {
        // Measured on the wall clock, since background threads run in real time while the main
        // looper's clock is paused.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // the clock moves on too, so frames (layout) and short delays run
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (check.ok()) {
                return;
            }
            // The real sleep gives background threads time to answer between looper steps.
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition that came true during the final sleep
        // still passes.
        assertTrue("timed out waiting for " + what, check.ok());
    }

    /** As until, naming what the screen shows when it times out. */
    public static void until(String what, Activity screen, Check check) throws Exception {
        // Only the timeout's AssertionError is rewrapped; exceptions thrown by the check pass
        // through unchanged.
        try {
            until(what, check);
        } catch (AssertionError e) {
            // The new error keeps the message and adds the screen's finishing state and texts, but
            // not the original stack trace.
            throw new AssertionError(e.getMessage() + "; " + describe(screen));
        }
    }

    /** Runs the main looper for a while, letting background work answer (for results that are an absence). */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A final idle runs whatever was posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    /** Waits until a visible text under the activity's window equals text. */
    public static void untilText(final Activity activity, final String text) throws Exception {
        until("text \"" + text + "\"", new Check() {
            @Override
            public boolean ok() {
                // An exact match against trimmed texts; shows is the helper that looks for part of
                // a text.
                return texts(activity).contains(text);
            }
        });
    }

    /** Waits until a row of the list shows text, scrolling the list through its rows each turn. */
    public static void untilListText(final RecyclerView list, final String text) throws Exception {
        until("list text \"" + text + "\"", new Check() {
            @Override
            public boolean ok() {
                // An empty or unbound list is never scrolled and is checked once.
                int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
                for (int i = 0; i < count; i++) {
                    // Checked before each scroll, so rows already laid out count: with 3 rows it
                    // checks, scrolls to 0, checks, scrolls to 1, checks, scrolls to 2, then
                    // checks once more after the loop.
                    if (texts(list).contains(text)) {
                        return true;
                    }
                    list.scrollToPosition(i);
                    // a scroll lays the rows out on the next frame or two
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                }
                return texts(list).contains(text);
            }
        });
    }

    /** Runs the main looper until the activity starts another screen; returns its class name. */
    public static String nextScreen(Activity activity) throws Exception {
        // Reads the component of the started intent, so the screen must be started with an
        // explicit class.
        return nextIntent(activity).getComponent().getClassName();
    }

    /** Runs the main looper until the activity starts another screen; returns the intent. */
    public static Intent nextIntent(final Activity activity) throws Exception {
        // A one-slot array, because the anonymous Check can only write through a final reference.
        final Intent[] next = new Intent[1];
        until("a screen started by " + activity.getClass().getSimpleName(), new Check() {
            @Override
            public boolean ok() {
                // getNextStartedActivity takes the intent off the shadow's list, so a second call
                // waits for a later start.
                next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Runs the main looper until a toast shows after the last tap; returns its text. */
    public static String toast() throws Exception {
        until("a toast", new Check() {
            @Override
            public boolean ok() {
                // Counts only toasts shown since beforeTap last ran; with no tap yet in this JVM
                // the base is 0.
                return ShadowToast.shownToastCount() > sToastsBeforeTap;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog the screen shows with its positive button (dialogs are shown through a main-thread post). */
    public static MaterialDialog dialog() throws Exception {
        until("a dialog", new Check() {
            @Override
            public boolean ok() {
                // Any other latest dialog, or a MaterialDialog whose positive button is missing or
                // hidden, keeps the wait going.
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest instanceof MaterialDialog && latest.isShowing()) {
                    View positive = ((MaterialDialog) latest).getActionButton(DialogAction.POSITIVE);
                    return positive != null && positive.getVisibility() == View.VISIBLE;
                }
                return false;
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits until the screen's loading dialog has shown and closed, as a user waits before tapping under it. */
    public static void untilLoaded(Activity screen) throws Exception {
        until("the loading dialog to close", screen, new Check() {
            @Override
            public boolean ok() {
                Dialog latest = ShadowDialog.getLatestDialog();
                // Passes once the latest dialog is closed; a screen that never shows a dialog
                // waits until the timeout.
                return latest != null && !latest.isShowing();
            }
        });
    }

    /** Waits for a dialog and presses its positive button. */
    public static void confirmDialog() throws Exception {
        // dialog() has already ensured the positive button exists and is visible.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The popup window shown last (pickers). */
    public static PopupWindow latestPopup() {
        // Read from the application's shadow, so a popup from any screen counts, and only the most
        // recent one.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Finds by id without checking visibility; a missing view or one that is not an EditText
     * throws.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types into the shown field whose hint is hint (a user finds a field by its hint). */
    public static EditText typeInto(Activity activity, String hint, String text) {
        // Searches the whole window from the decor view, so the field may sit anywhere on the
        // screen.
        EditText field = field(activity.getWindow().getDecorView(), hint);
        assertTrue("no field with the hint " + hint, field != null);
        field.setText(text);
        return field;
    }

    private static EditText field(View view, String hint) {
        // A hidden view hides its children, so the whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A null hint reads as "null" through String.valueOf, so it matches nothing but that word.
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order: when two fields share a hint, the first one found wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = field(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The value of the owner's field of that name, private ones too (for state no screen shows). */
    public static Object fieldOf(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so an inherited field throws
        // NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Whether the view draws anything (its pixels are not all clear). */
    public static boolean draws(View view) {
        // A zero size is answered before drawing, since a bitmap with width or height 0 cannot be
        // created.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Bitmap bitmap = drawn(view);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // 0 is fully transparent black, the content of a new ARGB_8888 bitmap, so any
                // other value means something was drawn.
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view as it draws now, in a bitmap of its size. */
    public static Bitmap drawn(View view) {
        // Sized by the view's laid-out width and height, so the view must already have a size;
        // draws checks that first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour that most of the drawable's opaque pixels have, drawn at its own size. */
    public static int mainColour(Drawable drawable) {
        // Drawables with no intrinsic size report -1, so each side is kept to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        Map<Integer, Integer> counts = new HashMap<>();
        int main = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Only fully opaque pixels count; edges with partial alpha are left out.
                if (Color.alpha(pixel) == 0xFF) {
                    counts.put(pixel, counts.containsKey(pixel) ? counts.get(pixel) + 1 : 1);
                    // main starts at 0, never a counted key because counted pixels have alpha
                    // 0xFF, so the first opaque pixel takes over; after that a colour wins only
                    // with a strictly higher count, so ties keep the earlier one.
                    if (!counts.containsKey(main) || counts.get(pixel) > counts.get(main)) {
                        main = pixel;
                    }
                }
            }
        }
        // Returns 0 when nothing opaque was drawn.
        return main;
    }

    /** The contrast ratio of two colours (1 to 21), as the web's accessibility rules count it. */
    public static double contrast(int one, int other) {
        // Adding 0.05 keeps black from dividing by zero: white gives 1.05 over black's 0.05, a
        // ratio of 21, and two equal colours give 1.
        double a = Color.luminance(one) + 0.05, b = Color.luminance(other) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /** Taps the view with the id as a user does: after the last tap's fast-click interval, its effects run. */
    public static void click(Activity activity, int id) {
        beforeTap();
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, which fails with the
        // view's resource name; a missing id throws instead.
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.performClick());
        // Runs what the click posted to the main thread before returning.
        ShadowLooper.idleMainLooper();
    }

    /** Taps what the screen shows as text, as click does by id. */
    public static void clickText(Activity screen, String text) {
        beforeTap();
        // The failure message lists what the screen shows, to see why no text matched.
        assertTrue("nothing to tap shows \"" + text + "\"; " + describe(screen), clickText(screen.getWindow().getDecorView(), text));
        ShadowLooper.idleMainLooper();
    }

    private static void beforeTap() {
        // Recorded before the clock moves, so toast() waits for a toast shown after this point.
        sToastsBeforeTap = ShadowToast.shownToastCount();
        // the clock moves past OnNotFastClickListener's interval, so a repeated tap counts
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Clicks the first clickable view holding (or above a text view holding) text; false if none. */
    public static boolean clickText(View root, String text) {
        View view = find(root, text);
        // Climbs from the matching text view to the nearest ancestor with a click listener, so a
        // label inside a clickable row taps the row.
        while (view != null && !view.hasOnClickListeners()) {
            // The decor view's parent is not a View, which ends the climb with null.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            return false;
        }
        // The result of performClick is not checked; finding a listener is enough.
        view.performClick();
        return true;
    }

    /** The first visible text view under root whose text (trimmed) equals text, or null. */
    public static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Text is trimmed before comparing, so " Save " on screen matches "Save".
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

    /** Whether some visible text under view holds part. */
    public static boolean shows(View view, String part) {
        // A substring test over each text, unlike the exact matches of find and untilText.
        for (String text : texts(view)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shows(Activity activity, String part) {
        return shows(activity.getWindow().getDecorView(), part);
    }

    /** What a screen shows, for failure messages: finishing state and visible texts. */
    private static String describe(Activity activity) {
        // Only used in failure messages, so it reads the screen as it stands when the wait failed.
        return "finishing=" + activity.isFinishing() + " texts=" + texts(activity);
    }

    /** Every visible text under view, in order. */
    public static List<String> texts(View view) {
        return texts(view, false);
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Every visible text under view, in order; with onScreen only those at least partly on the screen. */
    public static List<String> texts(View view, boolean onScreen) {
        List<String> texts = new ArrayList<String>();
        collect(view, onScreen, texts);
        return texts;
    }

    private static void collect(View view, boolean onScreen, List<String> texts) {
        // A hidden view drops its subtree; with onScreen, a view with no visible rectangle on the
        // screen drops its subtree too.
        if (view == null || view.getVisibility() != View.VISIBLE || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped and the rest trimmed, so only readable text is collected.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        // Parents come before their children, in child index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), onScreen, texts);
            }
        }
    }

    /**
     * Waits until the app's message looper (bound by the app at its start, AppStateReset) has
     * logged the user in to the server's chat socket (82001).
     */
    public static void connectMessageLooper() throws Exception {
        until("the chat socket login", new Check() {
            @Override
            public boolean ok() {
                // Polls the receiver's login flag; nothing here starts the connection.
                return MessageReceiverImpl.getInstance().isLogin();
            }
        });
    }

    /** Back to a visitor and the socket closed: the looper thread then ends by itself. */
    public static void disconnectMessageLooper() {
        AppStateRule.reset();
        MessageLooperImpl.getInstance().disConnect("test ends");
    }

    /** Records a controller's outcome; await runs the main looper until it ends. */
    public static class Result<T> extends Listener<T> {
        /**
         * volatile so the test thread polling in await sees values a controller sets from another
         * thread.
         */
        public volatile T value;
        public volatile ClientException error;
        public volatile boolean done;

        /**
         * Only the last onNext value is kept.
         */
        @Override
        public void onNext(Controller controller, T result) {
            value = result;
        }

        @Override
        public void onComplete(Controller controller) {
            done = true;
        }

        /**
         * An error also ends the wait and leaves value as it was, null if onNext never came.
         */
        @Override
        public void onError(Controller controller, ClientException e) {
            error = e;
            done = true;
        }

        public Result<T> await() throws Exception {
            // Like every until, fails after 20 s if the controller never answers.
            until("the controller's answer", new Check() {
                @Override
                public boolean ok() {
                    return done;
                }
            });
            return this;
        }
    }

    /** A chat socket client for the server's message socket, writing plain frames. */
    public static class ChatClient {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;

        public ChatClient(String session) throws Exception {
            // The session URL is read as host:port and split at the last colon.
            String host = ReplacementServer.get().urls().get("session").getAsString();
            socket = new Socket(host.substring(0, host.lastIndexOf(':')), Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
            // Reads block for at most 20 s, so expect throws SocketTimeoutException rather than
            // hanging when its frame never comes.
            socket.setSoTimeout(20000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            // Logs in at once with the session key; the constructor returns only after the 82001
            // frame arrives, so a new client is ready to send.
            send(81001, "{\"key\":\"" + session + "\",\"plat\":1,\"version\":440,\"type\":1}");
            expect(82001);
        }

        public void send(int id, String json) throws Exception {
            byte[] content = json.getBytes("UTF-8");
            // Each frame is a 10-byte header (byte 0xC1, byte 0, int id, int length) followed by
            // the UTF-8 body, with both ints big-endian as ByteBuffer writes them; a 20-byte body
            // makes a 30-byte frame.
            out.write(ByteBuffer.allocate(10 + content.length).put((byte) 0xC1).put((byte) 0)
                    .putInt(id).putInt(content.length).put(content).array());
            out.flush();
        }

        /** Reads frames until one with the id comes; heartbeat answers and the like are skipped. */
        public JsonObject expect(int id) throws Exception {
            while (true) {
                // The two leading header bytes are read and discarded without checks.
                in.readUnsignedByte();
                in.readUnsignedByte();
                int next = in.readInt();
                // A frame with another id is still read whole and dropped, so the stream stays at
                // a frame boundary.
                byte[] content = new byte[in.readInt()];
                in.readFully(content);
                if (next == id) {
                    String text = new String(content, "UTF-8");
                    // An empty body gives an empty object; any other body must be a JSON object or
                    // parsing throws.
                    return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                }
            }
        }

        public void close() throws Exception {
            // Closing the socket also closes the streams taken from it.
            socket.close();
        }
    }
}
