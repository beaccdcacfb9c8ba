/*
 * Tests password reset by mailed code. Each test registers an account and logs out. askForCode
 * then enters the address, taps Get code, expects the code-sent toast and types a masked new
 * password. The first test types the code the server mailed and taps reset. It expects a toast, a
 * finished screen and a direct login with the new password through UserController. The second test
 * types a code sure to differ and expects the screen to stay open.
 */
package callara.client.android.petstar.ui.login.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;

/**
 * Reset a forgotten password: FindEmailPasswordActivity mails a code (/login/getEmailCode type
 * 2) and resets the password with it (/login/resetPassword); the new password then logs in. A
 * wrong code leaves the screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class FindEmailPasswordJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void mailedCodeSetsTheNewPassword() throws Exception {
        rig.register("lost@pets.example", "First1", "Tester", "");
        rig.logout();
        FindEmailPasswordActivity find = askForCode("lost@pets.example");
        AppTestRig.typeInto(find, "Verification code", rig.server.emailCode("lost@pets.example"));
        AppTestRig.clickText(find, "Reset password");

        // The same pet_text_26 success text as for a password change is expected here.
        assertEquals(find.getString(R.string.pet_text_26), AppTestRig.toast());
        assertTrue(find.isFinishing());
        // Result collects the callback's value, and await blocks until the login answers.
        AppTestRig.Result<Boolean> login = new AppTestRig.Result<Boolean>();
        // The login goes through the controller rather than a screen, with type 7 as for e-mail
        // login, on a new account of uid 0; a true value shows the new password is accepted.
        UserController.getInstance().login(Account.newAccount(0L), 7, "", "lost@pets.example", "Second2", "", 0, "86", "", login);
        assertTrue(login.await().value);
    }

    @Test
    public void wrongCodeKeepsTheScreen() throws Exception {
        rig.register("lost2@pets.example", "First1", "Tester", "");
        rig.logout();
        FindEmailPasswordActivity find = askForCode("lost2@pets.example");
        String code = rig.server.emailCode("lost2@pets.example");
        // A code chosen so it can never match the real one: 0000 unless the real code is 0000, in
        // which case 0001.
        AppTestRig.typeInto(find, "Verification code", code.equals("0000") ? "0001" : "0000");
        AppTestRig.clickText(find, "Reset password");

        AppTestRig.toast();
        // The screen must stay open after a refused code so the user can try again.
        assertFalse(find.isFinishing());
    }

    private FindEmailPasswordActivity askForCode(String address) throws Exception {
        FindEmailPasswordActivity find = rig.launch(FindEmailPasswordActivity.class, null);
        AppTestRig.typeInto(find, "E-mail address", address);
        AppTestRig.clickText(find, "Get code");
        // The pet_text_863 toast confirms the code request was answered before the new password is
        // typed.
        assertEquals(find.getString(R.string.pet_text_863), AppTestRig.toast());
        EditText password = AppTestRig.typeInto(find, "New password (6 to 16 characters)", "Second2");
        // the new password is hidden as it is typed
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        return find;
    }
}
