package callara.client.android.petstar.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import replacement.server.ReplacementServer;

/**
 * J01 open the app: the launcher opens a visitor session at the server (/login/guestLogin) and goes
 * on to the main screen; with no server it says so and offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobTest {

    private final JobsARig rig = new JobsARig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        // a fresh visitor with no session, as at the first start
        AccountManager.getInstance().logoutToVistor();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void visitorSessionThenMainScreen() throws Exception {
        LauncherActivity launcher = rig.launch(LauncherActivity.class, null);

        assertEquals(MainActivity.class.getName(), JobsARig.nextScreen(launcher));
        assertTrue(launcher.isFinishing());
        assertTrue(rig.account().isVistor());
        assertTrue(rig.server.sessions().find(rig.account().getSessionKey()) != null);
        assertEquals(ReplacementServer.HOST_BIZ, BaseApplication.HOST_BIZ);
    }

    @Test
    public void noServerShowsFailureAndRetry() throws Exception {
        ReplacementServer.stop();
        final LauncherActivity launcher = rig.launch(LauncherActivity.class, null);
        final View retry = launcher.findViewById(R.id.launcher_retry);

        JobsARig.until("the retry button", new JobsARig.Check() {
            @Override
            public boolean ok() {
                return retry.getVisibility() == View.VISIBLE;
            }
        });
        String status = ((TextView) launcher.findViewById(R.id.launcher_status)).getText().toString();
        assertTrue(status, status.startsWith(launcher.getString(R.string.launcher_connect_fail)));
        assertFalse(launcher.isFinishing());
    }
}
