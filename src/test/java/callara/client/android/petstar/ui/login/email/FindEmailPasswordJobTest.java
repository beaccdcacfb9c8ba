package callara.client.android.petstar.ui.login.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.JobsARig;

/**
 * J06 reset a forgotten password: FindEmailPasswordActivity mails a code (/login/getEmailCode type
 * 2) and resets the password with it (/login/resetPassword); the new password then logs in. A
 * wrong code leaves the screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class FindEmailPasswordJobTest {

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
    public void mailedCodeSetsTheNewPassword() throws Exception {
        rig.emailUser("lost@pets.example", "First1");
        FindEmailPasswordActivity find = askForCode("lost@pets.example");
        JobsARig.typeInto(find, "Verification code", rig.server.emailCode("lost@pets.example"));
        JobsARig.clickWord(find, "Reset password");

        assertEquals(find.getString(R.string.pet_text_26), JobsARig.toast());
        assertTrue(find.isFinishing());
        JobsARig.Result<Boolean> login = new JobsARig.Result<Boolean>();
        UserController.getInstance().login(Account.newAccount(0L), 7, "", "lost@pets.example", "Second2", "", 0, "86", "", login);
        assertTrue(login.await().value);
    }

    @Test
    public void wrongCodeKeepsTheScreen() throws Exception {
        rig.emailUser("lost2@pets.example", "First1");
        FindEmailPasswordActivity find = askForCode("lost2@pets.example");
        String code = rig.server.emailCode("lost2@pets.example");
        JobsARig.typeInto(find, "Verification code", code.equals("0000") ? "0001" : "0000");
        JobsARig.clickWord(find, "Reset password");

        JobsARig.toast();
        assertFalse(find.isFinishing());
    }

    private FindEmailPasswordActivity askForCode(String address) throws Exception {
        FindEmailPasswordActivity find = rig.launch(FindEmailPasswordActivity.class, null);
        JobsARig.typeInto(find, "E-mail address", address);
        JobsARig.clickWord(find, "Get code");
        assertEquals(find.getString(R.string.pet_text_863), JobsARig.toast());
        EditText password = JobsARig.typeInto(find, "New password (6 to 16 characters)", "Second2");
        // the new password is hidden as it is typed
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        return find;
    }
}
