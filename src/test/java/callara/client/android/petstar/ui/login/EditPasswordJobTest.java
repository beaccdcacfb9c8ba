package callara.client.android.petstar.ui.login;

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

import callara.client.android.petstar.R;

/**
 * J07 change password: EditPasswordActivity sends /user/updatePassword and closes; the new password
 * then logs in. A wrong old password is refused and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPasswordJobTest {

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
    public void newPasswordLogsIn() throws Exception {
        rig.emailUser("pw@pets.example", "First1");
        rig.loginEmail("pw@pets.example", "First1");
        EditPasswordActivity edit = submit("First1");

        assertEquals(edit.getString(R.string.pet_text_26), JobsARig.toast());
        assertTrue(edit.isFinishing());
        rig.loginEmail("pw@pets.example", "Second2");
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        rig.emailUser("pw2@pets.example", "First1");
        rig.loginEmail("pw2@pets.example", "First1");
        EditPasswordActivity edit = submit("Wrong11");

        JobsARig.toast();
        assertFalse(edit.isFinishing());
        rig.loginEmail("pw2@pets.example", "First1");
    }

    private EditPasswordActivity submit(String oldPassword) {
        EditPasswordActivity edit = rig.launch(EditPasswordActivity.class, null);
        // the fields stand in the order a user fills them, and hide what is typed
        EditText old = JobsARig.typeInto(edit, "Current password", oldPassword);
        EditText fresh = JobsARig.typeInto(edit, "New password (6 to 16 characters)", "Second2");
        EditText again = JobsARig.typeInto(edit, "New password again", "Second2");
        assertTrue(old.getTop() < fresh.getTop() && fresh.getTop() < again.getTop());
        for (EditText field : new EditText[] {old, fresh, again}) {
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        JobsARig.clickWord(edit, edit.getString(R.string.pet_text_1303));
        return edit;
    }
}
