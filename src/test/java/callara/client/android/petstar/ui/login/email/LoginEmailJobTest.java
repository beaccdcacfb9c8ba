/*
 * Tests e-mail login against the rig's server. The first test registers, logs out and logs in
 * through the screen. It expects the main screen under the original uid and the auth flag set. The
 * second test sends a wrong password up to three times, waiting for a new toast after each click,
 * and stops early once the image-code row shows. The row must then be visible with the account
 * still a visitor.
 */
package callara.client.android.petstar.ui.login.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;

/**
 * Log in with e-mail and password: LoginEmailActivity sends /login/login (type 7) and opens the
 * main screen; after too many wrong passwords (4120) the image-code row appears.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginEmailJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void emailLoginOpensMainAsTheUser() throws Exception {
        rig.register("in@pets.example", "Secret1", "Tester", "");
        // The uid of the registered account, kept to check that the login restores the same user.
        long uid = rig.logout();
        LoginEmailActivity login = rig.launch(LoginEmailActivity.class, null);
        AppTestRig.type(login, R.id.username_edit, "in@pets.example");
        AppTestRig.type(login, R.id.password_edit, "Secret1");
        AppTestRig.click(login, R.id.login_button);

        assertEquals(MainActivity.class.getName(), AppTestRig.nextScreen(login));
        assertEquals(uid, rig.account().getUid());
        assertTrue(BaseApplication.isGetAuthSuccess());
    }

    @Test
    public void repeatedWrongPasswordsAskForTheImageCode() throws Exception {
        rig.register("code@pets.example", "Secret1", "Tester", "");
        rig.logout();
        final LoginEmailActivity login = rig.launch(LoginEmailActivity.class, null);
        final View codeRow = login.findViewById(R.id.verifycode_layout);
        AppTestRig.type(login, R.id.username_edit, "code@pets.example");
        AppTestRig.type(login, R.id.password_edit, "Wrong11");
        // The loop stops as soon as the row is visible, so the row may appear after fewer than
        // three failures; three is only the limit.
        for (int i = 0; i < 3 && codeRow.getVisibility() != View.VISIBLE; i++) {
            // Waiting for the toast count to rise keeps each click from being sent before the
            // previous answer has arrived.
            final int toasts = ShadowToast.shownToastCount();
            AppTestRig.click(login, R.id.login_button);
            AppTestRig.until("the login answer", new AppTestRig.Check() {
                @Override
                public boolean ok() {
                    return ShadowToast.shownToastCount() > toasts;
                }
            });
        }
        // The assertion fails if three refused logins did not bring up the row.
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        assertTrue(rig.account().isVistor());
    }
}
