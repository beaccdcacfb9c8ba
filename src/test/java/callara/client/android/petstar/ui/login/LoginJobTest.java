package callara.client.android.petstar.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;

/**
 * J02 log in with phone number and password: LoginActivity sends /login/login (type 1) and opens
 * the main screen as the user; a wrong password keeps the visitor and says why.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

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
    public void phoneLoginOpensMainAsTheUser() throws Exception {
        long uid = rig.phoneUser("13900000021", "Secret1");
        LoginActivity login = rig.launch(LoginActivity.class, null);
        JobsARig.type(login, R.id.login_phone_edit, "13900000021");
        JobsARig.type(login, R.id.login_password_edit, "Secret1");
        JobsARig.click(login, R.id.login_button);

        assertEquals(MainActivity.class.getName(), JobsARig.nextScreen(login));
        assertEquals(uid, rig.account().getUid());
        assertTrue(BaseApplication.isGetAuthSuccess());
    }

    @Test
    public void wrongPasswordStaysVisitor() throws Exception {
        rig.phoneUser("13900000022", "Secret1");
        LoginActivity login = rig.launch(LoginActivity.class, null);
        JobsARig.type(login, R.id.login_phone_edit, "13900000022");
        JobsARig.type(login, R.id.login_password_edit, "Wrong22");
        JobsARig.click(login, R.id.login_button);

        JobsARig.toast();
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(rig.account().isVistor());
        assertFalse(BaseApplication.isGetAuthSuccess());
    }

    @Test
    public void afterThreeWrongPasswordsTheImageCodeLetsTheUserIn() throws Exception {
        long uid = rig.phoneUser("13900000023", "Secret1");
        final LoginActivity login = rig.launch(LoginActivity.class, null);
        final View codeRow = login.findViewById(R.id.login_verify_row);
        assertEquals(View.GONE, codeRow.getVisibility());
        JobsARig.type(login, R.id.login_phone_edit, "13900000023");
        JobsARig.type(login, R.id.login_password_edit, "Wrong23");
        for (int i = 0; i < 3; i++) {
            final int toasts = ShadowToast.shownToastCount();
            JobsARig.click(login, R.id.login_button);
            JobsARig.until("the login answer", new JobsARig.Check() {
                @Override
                public boolean ok() {
                    return ShadowToast.shownToastCount() > toasts;
                }
            });
        }
        JobsARig.until("the image code", new JobsARig.Check() {
            @Override
            public boolean ok() {
                return ((ImageView) login.findViewById(R.id.login_verify_img)).getDrawable() != null;
            }
        });
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        String code = rig.server.captcha("13900000023");
        assertNotNull(code);

        JobsARig.type(login, R.id.login_password_edit, "Secret1");
        JobsARig.type(login, R.id.login_verify_edit, code);
        JobsARig.click(login, R.id.login_button);

        assertEquals(MainActivity.class.getName(), JobsARig.nextScreen(login));
        assertEquals(uid, rig.account().getUid());
    }
}
