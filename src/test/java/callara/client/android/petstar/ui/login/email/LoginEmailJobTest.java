package callara.client.android.petstar.ui.login.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.JobsARig;
import callara.client.android.petstar.ui.main.MainActivity;

/**
 * J03 log in with e-mail and password: LoginEmailActivity sends /login/login (type 7) and opens the
 * main screen; after too many wrong passwords (4120) the image-code row appears.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginEmailJobTest {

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
    public void emailLoginOpensMainAsTheUser() throws Exception {
        long uid = rig.emailUser("in@pets.example", "Secret1");
        LoginEmailActivity login = rig.launch(LoginEmailActivity.class, null);
        JobsARig.type(login, R.id.username_edit, "in@pets.example");
        JobsARig.type(login, R.id.password_edit, "Secret1");
        JobsARig.click(login, R.id.login_button);

        assertEquals(MainActivity.class.getName(), JobsARig.nextScreen(login));
        assertEquals(uid, rig.account().getUid());
        assertTrue(BaseApplication.isGetAuthSuccess());
    }

    @Test
    public void repeatedWrongPasswordsAskForTheImageCode() throws Exception {
        rig.emailUser("code@pets.example", "Secret1");
        final LoginEmailActivity login = rig.launch(LoginEmailActivity.class, null);
        final View codeRow = login.findViewById(R.id.verifycode_layout);
        JobsARig.type(login, R.id.username_edit, "code@pets.example");
        JobsARig.type(login, R.id.password_edit, "Wrong11");
        for (int i = 0; i < 3 && codeRow.getVisibility() != View.VISIBLE; i++) {
            final int toasts = ShadowToast.shownToastCount();
            JobsARig.click(login, R.id.login_button);
            JobsARig.until("the login answer", new JobsARig.Check() {
                @Override
                public boolean ok() {
                    return ShadowToast.shownToastCount() > toasts;
                }
            });
        }
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        assertTrue(rig.account().isVistor());
    }
}
