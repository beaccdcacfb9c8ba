/*
 * Covers the launcher's first and later starts against the rig's server. Before each test the
 * account is reset to a visitor with no session. passGuide moves the guide pager to its last page,
 * idles the looper so the enter button appears, and clicks it. The tests check which screen starts
 * next and that a visitor session exists on the server. They also check that a stopped server
 * leads to a failure status and a retry button, and that a launch ad saved from the configure
 * answer holds the main screen back until its display time has passed.
 */
package callara.client.android.petstar.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.http.bean.ConfigureInfoBean;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import replacement.server.Answer;
import replacement.server.Call;
import replacement.server.Endpoint;
import replacement.server.ReplacementServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

/**
 * Open the app: a first start shows the guide pages while the launcher opens a visitor session
 * at the server (/login/guestLogin), then goes on to the main screen; the next start goes straight
 * there. With no server it says so and offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Before
    public void setUp() throws Exception {
        // a fresh visitor with no session, as at the first start
        AccountManager.getInstance().logoutToVistor();
    }

    @Test
    public void guideOnTheFirstStartThenTheMainScreen() throws Exception {
        LauncherActivity launcher = rig.launch(LauncherActivity.class, null);
        ViewPager guide = (ViewPager) launcher.findViewById(R.id.guide_pager);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Three guide pages, so the last page is index 2, the one passGuide moves to.
        assertEquals(3, guide.getAdapter().getCount());
        Button enter = (Button) launcher.findViewById(R.id.guide_enter);
        // The enter button stays hidden until the last page is reached.
        assertEquals(View.GONE, enter.getVisibility());

        passGuide(launcher);
        assertEquals(MainActivity.class.getName(), AppTestRig.nextScreen(launcher));
        assertTrue(launcher.isFinishing());
        // The account is still a visitor after the guide, and its session key must be one the
        // server holds.
        assertTrue(rig.account().isVistor());
        assertTrue(rig.server.sessions().find(rig.account().getSessionKey()) != null);
        // The app's business host must be the test server's for the launcher's calls to reach it.
        assertEquals(ReplacementServer.HOST_BIZ, BaseApplication.HOST_BIZ);

        // the next start goes straight on to the main screen
        LauncherActivity next = rig.launch(LauncherActivity.class, null);
        // The guide being gone on the second start shows that the first start was recorded.
        assertEquals(View.GONE, next.findViewById(R.id.guide_pager).getVisibility());
        assertEquals(MainActivity.class.getName(), AppTestRig.nextScreen(next));
    }

    /** Swipes to the last guide page and taps its start button. */
    private static void passGuide(LauncherActivity launcher) {
        ((ViewPager) launcher.findViewById(R.id.guide_pager)).setCurrentItem(2);
        // The page change is handled through the main looper; idling it lets the button's
        // visibility update before it is asserted.
        ShadowLooper.idleMainLooper();
        Button enter = (Button) launcher.findViewById(R.id.guide_enter);
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(launcher.getString(R.string.launcher_guide_enter), enter.getText().toString());
        // The click starts the next step; callers then check the next screen or wait for the
        // status.
        enter.performClick();
    }

    @Test
    public void noServerShowsFailureAndRetry() throws Exception {
        // With the server stopped, the session request fails, and the launcher must stay open
        // rather than move on.
        ReplacementServer.stop();
        final LauncherActivity launcher = rig.launch(LauncherActivity.class, null);
        passGuide(launcher);
        final View retry = launcher.findViewById(R.id.launcher_retry);

        // The failure arrives asynchronously, so the test polls until the retry button is shown.
        AppTestRig.until("the retry button", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return retry.getVisibility() == View.VISIBLE;
            }
        });
        String status = ((TextView) launcher.findViewById(R.id.launcher_status)).getText().toString();
        // startsWith allows extra detail after the failure text; the status is passed as the
        // message so a failure shows what was there.
        assertTrue(status, status.startsWith(launcher.getString(R.string.launcher_connect_fail)));
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void theConfiguredAdShowsForItsTimeAtTheNextStart() throws Exception {
        // the configure answer carries a launch ad
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(90, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A real PNG is encoded so the ad can be decoded once it has been downloaded.
        javax.imageio.ImageIO.write(image, "png", png);
        // The file is stored under the path that the ad URL in the configure answer points to.
        rig.server.files().put("ads/launch.png", png.toByteArray());
        // Replacing the configure route makes its answer list one ad, with an empty redirect URL
        // and an empty configure object.
        rig.server.route("/login/getConfigure", new Endpoint(Endpoint.OPEN) {
            @Override
            public Answer handle(Call call) {
                JsonObject bean = new JsonObject();
                bean.addProperty("redirectUrl", "");
                bean.add("configure", new JsonObject());
                JsonArray ads = new JsonArray();
                ads.add(ReplacementServer.HOST_FILES + "/files/ads/launch.png");
                bean.add("ads", ads);
                return Answer.ok(bean);
            }
        });
        LauncherActivity first = rig.launch(LauncherActivity.class, null);
        passGuide(first);
        // The first start still goes straight on to the main screen; the ad is only fetched and
        // saved for later.
        assertEquals(MainActivity.class.getName(), AppTestRig.nextScreen(first));
        // The configure may be saved after the screen change, so the test waits until the stored
        // copy has a non-empty ads list.
        AppTestRig.until("the configure saved", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                ConfigureInfoBean saved = SystemPreferencesStore.getInstance().getLaunchConfigure(RuntimeEnvironment.getApplication());
                return saved != null && saved.ads != null && !saved.ads.isEmpty();
            }
        });

        // the next start shows the ad, and the main screen only after its time
        LauncherActivity next = rig.launch(LauncherActivity.class, null);
        // The saved ad is shown at once on this second start.
        assertEquals(View.VISIBLE, next.findViewById(R.id.launcher_ad).getVisibility());
        // the visitor session opens while the ad shows (the clock stands still meanwhile)
        long end = System.currentTimeMillis() + 20000;
        // Real time bounds this loop at 20 s because the looper clock does not move by itself.
        // Each pass idles the looper and sleeps 20 ms so the session answer can arrive, and
        // mSessionOpen is read by reflection.
        while (!Boolean.TRUE.equals(AppTestRig.fieldOf(next, "mSessionOpen")) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(Boolean.TRUE.equals(AppTestRig.fieldOf(next, "mSessionOpen")));
        // peek does not consume the started intent, so nextScreen below still sees it; null means
        // the main screen has not yet been started.
        assertNull(Shadows.shadowOf(next).peekNextStartedActivity());
        // Advancing the looper by AD_SHOW_MILLIS runs the delayed start of the main screen.
        ShadowLooper.idleMainLooper(LauncherActivity.AD_SHOW_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), AppTestRig.nextScreen(next));
    }

    @Test
    public void withNoServerTheAdGivesWayToRetry() throws Exception {
        // A configure with one ad is saved directly, as a previous start would have saved it, so
        // no server is needed to set it up.
        ConfigureInfoBean configure = new ConfigureInfoBean();
        configure.ads = java.util.Arrays.asList(ReplacementServer.HOST_FILES + "/files/ads/launch.png");
        SystemPreferencesStore.getInstance().saveLaunchConfigure(RuntimeEnvironment.getApplication(), configure);
        ReplacementServer.stop();
        final LauncherActivity launcher = rig.launch(LauncherActivity.class, null);
        passGuide(launcher);
        final View retry = launcher.findViewById(R.id.launcher_retry);
        AppTestRig.until("the retry button", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return retry.getVisibility() == View.VISIBLE;
            }
        });
        // Once retry is shown, the ad view must be hidden.
        assertEquals(View.GONE, launcher.findViewById(R.id.launcher_ad).getVisibility());
    }
}
