/*
 * Tests phone-number login against the rig's server. Each test registers an account, logs out to a
 * visitor, types the number and password into the login screen and clicks the button. A right
 * password must open the main screen under the uid that logout returned and set the auth flag. A
 * wrong one must toast, start nothing and keep the visitor. The third test fails three times,
 * waiting for a new toast each time, then expects the image-code row with a loaded image, reads
 * the code from the server and logs in with it.
 */
package callara.client.android.petstar.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;

/**
 * Log in with phone number and password: LoginActivity sends /login/login (type 1) and opens
 * the main screen as the user; a wrong password keeps the visitor and says why.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void phoneLoginOpensMainAsTheUser() throws Exception {
        rig.register("13900000021", "Secret1", "Tester", "");
        // logout returns the registered account's uid, kept so the test can check that the login
        // restores the same user.
        long uid = rig.logout();
        LoginActivity login = rig.launch(LoginActivity.class, null);
        AppTestRig.type(login, R.id.login_phone_edit, "13900000021");
        AppTestRig.type(login, R.id.login_password_edit, "Secret1");
        AppTestRig.click(login, R.id.login_button);

        assertEquals(MainActivity.class.getName(), AppTestRig.nextScreen(login));
        assertEquals(uid, rig.account().getUid());
        // The auth flag is set only on the successful path.
        assertTrue(BaseApplication.isGetAuthSuccess());
    }

    @Test
    public void wrongPasswordStaysVisitor() throws Exception {
        rig.register("13900000022", "Secret1", "Tester", "");
        rig.logout();
        LoginActivity login = rig.launch(LoginActivity.class, null);
        AppTestRig.type(login, R.id.login_phone_edit, "13900000022");
        AppTestRig.type(login, R.id.login_password_edit, "Wrong22");
        AppTestRig.click(login, R.id.login_button);

        AppTestRig.toast();
        // No started activity means the wrong password led to no screen change.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(rig.account().isVistor());
        // A refused login must leave the auth flag unset.
        assertFalse(BaseApplication.isGetAuthSuccess());
    }

    @Test
    public void afterThreeWrongPasswordsTheImageCodeLetsTheUserIn() throws Exception {
        rig.register("13900000023", "Secret1", "Tester", "");
        long uid = rig.logout();
        final LoginActivity login = rig.launch(LoginActivity.class, null);
        final View codeRow = login.findViewById(R.id.login_verify_row);
        // The code row starts hidden; only failed logins bring it up.
        assertEquals(View.GONE, codeRow.getVisibility());
        AppTestRig.type(login, R.id.login_phone_edit, "13900000023");
        AppTestRig.type(login, R.id.login_password_edit, "Wrong23");
        for (int i = 0; i < 3; i++) {
            // The toast count is read before each click, and the wait ends when it rises, so each
            // answer is in before the next click is made.
            final int toasts = ShadowToast.shownToastCount();
            AppTestRig.click(login, R.id.login_button);
            AppTestRig.until("the login answer", new AppTestRig.Check() {
                @Override
                public boolean ok() {
                    return ShadowToast.shownToastCount() > toasts;
                }
            });
        }
        // The image arrives after the third answer, so the test waits for its drawable rather than
        // only for the row.
        AppTestRig.until("the image code", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return ((ImageView) login.findViewById(R.id.login_verify_img)).getDrawable() != null;
            }
        });
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        // The server is asked for the captcha it issued for this number; a non-null value shows
        // one was issued.
        String code = rig.server.captcha("13900000023");
        assertNotNull(code);

        // The right password now goes together with the image code.
        AppTestRig.type(login, R.id.login_password_edit, "Secret1");
        AppTestRig.type(login, R.id.login_verify_edit, code);
        AppTestRig.click(login, R.id.login_button);

        assertEquals(MainActivity.class.getName(), AppTestRig.nextScreen(login));
        // The uid matching the registered one shows the same account logged in.
        assertEquals(uid, rig.account().getUid());
    }
}
