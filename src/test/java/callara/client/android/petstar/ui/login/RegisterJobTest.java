/*
 * Runs phone and e-mail registration through their screens against the rig's server. askForCode
 * fills the phone form and clicks register. It checks that the next intent targets the code screen
 * and launches that screen with the same intent, so the intent's contents carry over. The tests
 * then type the code the server issued, or a code sure to differ, and check whether the main
 * screen opens as a non-visitor. The e-mail test first submits a malformed address and expects the
 * error on the top card, then submits a good address and follows the same code path.
 */
package callara.client.android.petstar.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.RegisterEmailActivity;
import callara.client.android.petstar.ui.main.MainActivity;

/**
 * Register by phone: RegisterActivity asks for an SMS code (/login/getSmsCode) and opens
 * VerificationCodeActivity, which checks the code (/login/checkSmsCode), registers (/login/reg)
 * and opens the main screen as the new user. A wrong code registers nothing. By e-mail,
 * RegisterEmailActivity tells a wrong address on its card and mails a code (/login/getEmailCode).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void phoneRegistrationOpensMainAsTheNewUser() throws Exception {
        VerificationCodeActivity verify = askForCode("13900000051");
        // The server returns the code it issued for this country code and number pair.
        AppTestRig.type(verify, R.id.verification_code_edit, rig.server.phoneCode("86", "13900000051"));
        AppTestRig.click(verify, R.id.verification_submit);

        assertEquals(MainActivity.class.getName(), AppTestRig.nextScreen(verify));
        assertFalse(rig.account().isVistor());
        assertEquals("13900000051", rig.account().getUserName());
    }

    @Test
    public void wrongCodeRegistersNothing() throws Exception {
        VerificationCodeActivity verify = askForCode("13900000052");
        String code = rig.server.phoneCode("86", "13900000052");
        // A wrong code is chosen so it can never match: 0000 unless the real code is 0000, in
        // which case 0001.
        AppTestRig.type(verify, R.id.verification_code_edit, code.equals("0000") ? "0001" : "0000");
        AppTestRig.click(verify, R.id.verification_submit);

        // The literal text is compared, so changing the wording of this message breaks the test.
        assertEquals("Wrong SMS code", AppTestRig.toast());
        // No started activity means a wrong code leads nowhere.
        assertNull(Shadows.shadowOf(verify).getNextStartedActivity());
        assertTrue(rig.account().isVistor());
    }

    @Test
    public void emailRegistrationOpensMainAsTheNewUser() throws Exception {
        RegisterEmailActivity register = rig.launch(RegisterEmailActivity.class, null);
        // typeInto returns the field it filled, so the field's masking can be checked.
        EditText password = AppTestRig.typeInto(register, "Password", "Secret1");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // a wrong address is told on the card over the form, the card holding its line
        AppTestRig.typeInto(register, "E-mail address", "not-an-address");
        AppTestRig.clickText(register, "Register");
        View card = register.findViewById(R.id.top_card_layout);
        assertTrue(card.isShown());
        // The error text must be found inside the card view itself, not just somewhere on the
        // screen.
        assertNotNull(AppTestRig.find(card, register.getString(R.string.check_email_format)));

        // The second attempt uses a well-formed address, which must pass the format check.
        AppTestRig.typeInto(register, "E-mail address", "new@pets.example");
        AppTestRig.clickText(register, "Register");
        Intent next = AppTestRig.nextIntent(register);
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        // Launching with the captured intent passes whatever it carries to the code screen.
        VerificationCodeActivity verify = rig.launch(VerificationCodeActivity.class, next);
        AppTestRig.typeInto(verify, "Code", rig.server.emailCode("new@pets.example"));
        // The code typed is the one the server mailed to this address.
        AppTestRig.clickText(verify, "Confirm");

        assertEquals(MainActivity.class.getName(), AppTestRig.nextScreen(verify));
        // Ending up as a non-visitor shows the registration went through.
        assertFalse(rig.account().isVistor());
    }

    /**
     * Shared first half of the phone tests; it fails early if register does not lead to the code
     * screen.
     */
    private VerificationCodeActivity askForCode(String phone) throws Exception {
        RegisterActivity register = rig.launch(RegisterActivity.class, null);
        AppTestRig.type(register, R.id.register_phone_edit, phone);
        AppTestRig.type(register, R.id.register_password_edit, "Secret1");
        AppTestRig.click(register, R.id.register_button);
        Intent next = AppTestRig.nextIntent(register);
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        return rig.launch(VerificationCodeActivity.class, next);
    }
}
