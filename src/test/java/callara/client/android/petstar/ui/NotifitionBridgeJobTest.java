package callara.client.android.petstar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.JobsFSupport;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J56: a notification click opens the app under its target screen; a push's youchong:// link is
 * routed through the command handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifitionBridgeJobTest {

    private final JobsFSupport support = new JobsFSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void notificationOpensTheLauncherThenItsTarget() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putLong("mateId", 7);
        Intent intent = NotifitionBridgeActivity.getLauncherIntent(BaseApplication.app,
                MateDetailActivity.class.getName(), bundle);
        NotifitionBridgeActivity bridge = Robolectric.buildActivity(NotifitionBridgeActivity.class, intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(bridge);
        // the app is not running: the launcher comes first, the target half a second later
        assertEquals(LauncherActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent target = shadow.getNextStartedActivity();
        assertEquals(MateDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(7, target.getLongExtra("mateId", 0));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void pushLinkIsRoutedToItsScreen() throws Exception {
        Intent intent = NotifitionBridgeActivity.getDraviDorIntent(BaseApplication.app, "youchong://adopt/list",
                "1", "system", "42");
        NotifitionBridgeActivity bridge = Robolectric.buildActivity(NotifitionBridgeActivity.class, intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(bridge);
        assertEquals(LauncherActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent target = shadow.getNextStartedActivity();
        assertEquals(AdoptPetActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(bridge.isFinishing());
    }
}
