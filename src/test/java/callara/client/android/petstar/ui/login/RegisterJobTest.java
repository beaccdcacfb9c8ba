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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsERig;
import callara.client.android.petstar.ui.login.email.RegisterEmailActivity;
import callara.client.android.petstar.ui.main.MainActivity;

/**
 * J05 register by phone: RegisterActivity asks for an SMS code (/login/getSmsCode) and opens
 * VerificationCodeActivity, which checks the code (/login/checkSmsCode), registers (/login/reg)
 * and opens the main screen as the new user. A wrong code registers nothing. By e-mail,
 * RegisterEmailActivity tells a wrong address on its card and mails a code (/login/getEmailCode).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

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
    public void phoneRegistrationOpensMainAsTheNewUser() throws Exception {
        VerificationCodeActivity verify = askForCode("13900000051");
        JobsARig.type(verify, R.id.verification_code_edit, rig.server.phoneCode("86", "13900000051"));
        JobsARig.click(verify, R.id.verification_submit);

        assertEquals(MainActivity.class.getName(), JobsARig.nextScreen(verify));
        assertFalse(rig.account().isVistor());
        assertEquals("13900000051", rig.account().getUserName());
    }

    @Test
    public void wrongCodeRegistersNothing() throws Exception {
        VerificationCodeActivity verify = askForCode("13900000052");
        String code = rig.server.phoneCode("86", "13900000052");
        JobsARig.type(verify, R.id.verification_code_edit, code.equals("0000") ? "0001" : "0000");
        JobsARig.click(verify, R.id.verification_submit);

        assertEquals("Wrong SMS code", JobsARig.toast());
        assertNull(Shadows.shadowOf(verify).getNextStartedActivity());
        assertTrue(rig.account().isVistor());
    }

    @Test
    public void emailRegistrationOpensMainAsTheNewUser() throws Exception {
        RegisterEmailActivity register = rig.launch(RegisterEmailActivity.class, null);
        EditText password = JobsARig.typeInto(register, "Password", "Secret1");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // a wrong address is told on the card over the form, the card holding its line
        JobsARig.typeInto(register, "E-mail address", "not-an-address");
        JobsARig.clickWord(register, "Register");
        View card = register.findViewById(R.id.top_card_layout);
        assertTrue(card.isShown());
        assertNotNull(JobsERig.find(card, register.getString(R.string.check_email_format)));

        JobsARig.typeInto(register, "E-mail address", "new@pets.example");
        JobsARig.clickWord(register, "Register");
        Intent next = JobsARig.nextIntent(register);
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        VerificationCodeActivity verify = rig.launch(VerificationCodeActivity.class, next);
        JobsARig.typeInto(verify, "Code", rig.server.emailCode("new@pets.example"));
        JobsARig.clickWord(verify, "Confirm");

        assertEquals(MainActivity.class.getName(), JobsARig.nextScreen(verify));
        assertFalse(rig.account().isVistor());
    }

    private VerificationCodeActivity askForCode(String phone) throws Exception {
        RegisterActivity register = rig.launch(RegisterActivity.class, null);
        JobsARig.type(register, R.id.register_phone_edit, phone);
        JobsARig.type(register, R.id.register_password_edit, "Secret1");
        JobsARig.click(register, R.id.register_button);
        Intent next = JobsARig.nextIntent(register);
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        return rig.launch(VerificationCodeActivity.class, next);
    }
}
