/*
 * Walks the app from LauncherActivity through each screen it starts on its own, up to MAX_SCREENS,
 * in one Robolectric run. For every screen, settle runs the paused main looper until the screen
 * starts another or SETTLE_MILLIS pass, report prints the texts visible on screen and writes a
 * PNG, and the started intent builds the next screen. On a first start the guide is paged through
 * and entered before the walk moves on.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import callara.client.android.petstar.ui.login.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app in Robolectric the way a launcher tap does: the Application comes from the
 * manifest (PetstarApplication -> ProxyApplication -> MessagingApplication -> BaseApplication),
 * LauncherActivity is created (on a first start the user pages through its guide), and every
 * screen the app starts by itself is created in turn. For each screen the visible texts are
 * printed and a PNG is written under target/screens. The device (mounted storage, the system's
 * binding of the manifest's services) is AppStateReset's, as in the tests.
 * Not a unit test (its name keeps it out of surefire): StartAppRunner runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    /** How long the app may take (background threads and server answers) before a screen counts as settled. */
    private static final long SETTLE_MILLIS = Long.getLong("start.settleMillis", 8000);
    /**
     * The walk stops after this many screen numbers even if the app keeps starting screens; the
     * guide's extra report uses one of them.
     */
    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        // start.outDir overrides the folder the PNGs go to.
        File outDir = new File(System.getProperty("start.outDir", "target/screens"));
        outDir.mkdirs();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        for (int screen = 1; screen <= MAX_SCREENS && controller != null; screen++) {
            Activity activity = controller.get();
            Intent next = settle(activity);
            report(activity, screen, outDir);
            View guide = activity.findViewById(R.id.guide_pager);
            // Only when the launcher started nothing by itself and shows the guide; a launcher
            // that moves on skips this.
            if (next == null && guide != null && guide.getVisibility() == View.VISIBLE) {
                // a first start shows the guide: page to its end and tap its enter button, as a user does
                ((ViewPager) guide).setCurrentItem(2, false);
                ShadowLooper.idleMainLooper();
                activity.findViewById(R.id.guide_enter).performClick();
                next = settle(activity);
                // The pre-increment gives the report after the guide its own number: launcher 1,
                // after the guide 2, then the next screen 3.
                report(activity, ++screen, outDir);
            }
            // Ends the walk when nothing was started in time or the intent names no class.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // A started class that is not an Activity throws ClassCastException here.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(cls, next).setup();
        }
    }

    /** Runs the main looper until the screen starts another one or the time is up. */
    private static Intent settle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        while (System.currentTimeMillis() < end) {
            // A full idle each turn, then a real 100 ms sleep so background threads and server
            // answers can arrive.
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // Runs what the screen posted right after starting the next one, before it is
                // reported.
                ShadowLooper.idleMainLooper();
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void report(Activity activity, int screen, File outDir) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = AppTestRig.texts(root, true);
        System.out.println("=== screen " + screen + ": " + activity.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        File file = new File(outDir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        screenshot(activity, file);
        System.out.println("  screenshot: " + file.getPath());
    }

    /** Draws the activity's window as it stands into a PNG (tests call it to look at a screen). */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out falls back to 1080 by 1920, the qualifiers' 360dp by 640dp at
        // the xxhdpi factor of 3.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed even when compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
