package callara.client.android.petstar.ui.login.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.JobsARig;

/**
 * J04 third-party login: the WeChat button of LoginEmailActivity checks for the WeChat client
 * first; on this host none is installed, so the screen explains that and starts no login.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginJobTest {

    private final JobsARig rig = new JobsARig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void wechatWithoutClientSaysSo() throws Exception {
        LoginEmailActivity login = rig.launch(LoginEmailActivity.class, null);
        JobsARig.click(login, R.id.weichat_login_button);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.pet_text_289), dialog.getContentView().getText().toString());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(rig.account().isVistor());
    }
}
