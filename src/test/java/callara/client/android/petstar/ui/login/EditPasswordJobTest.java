/*
 * Checks the change-password screen end to end against the rig's server. Each test registers a
 * user, logs out and logs in again so a session exists, then calls submit(). submit() launches the
 * screen, types the old password and the same new password twice, checks that the three fields are
 * stacked top to bottom and masked, and taps the submit button. A success must toast, finish the
 * screen and let the new password log in. A wrong old password must leave the screen open and the
 * first password still valid.
 */
package callara.client.android.petstar.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;

/**
 * Change password: EditPasswordActivity sends /user/updatePassword and closes; the new password
 * then logs in. A wrong old password is refused and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPasswordJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void newPasswordLogsIn() throws Exception {
        // Registering, logging out and logging in again leaves a logged-in session before the
        // screen opens.
        rig.register("pw@pets.example", "First1", "Tester", "");
        rig.logout();
        rig.login("pw@pets.example", "First1");
        EditPasswordActivity edit = submit("First1");

        // The expected text is read from resources, so this check follows whatever pet_text_26
        // holds.
        assertEquals(edit.getString(R.string.pet_text_26), AppTestRig.toast());
        assertTrue(edit.isFinishing());
        // Logging in with the new password shows that the server stored the change.
        rig.login("pw@pets.example", "Second2");
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        rig.register("pw2@pets.example", "First1", "Tester", "");
        rig.logout();
        rig.login("pw2@pets.example", "First1");
        EditPasswordActivity edit = submit("Wrong11");

        // Only the arrival of a toast is required here; its wording is not compared.
        AppTestRig.toast();
        assertFalse(edit.isFinishing());
        // The first password still logging in shows that the refused request changed nothing on
        // the server.
        rig.login("pw2@pets.example", "First1");
    }

    private EditPasswordActivity submit(String oldPassword) {
        EditPasswordActivity edit = rig.launch(EditPasswordActivity.class, null);
        // the fields stand in the order a user fills them, and hide what is typed
        EditText old = AppTestRig.typeInto(edit, "Current password", oldPassword);
        // Each field is located by the text passed to typeInto, so changing that visible text
        // changes the lookup.
        EditText fresh = AppTestRig.typeInto(edit, "New password (6 to 16 characters)", "Second2");
        EditText again = AppTestRig.typeInto(edit, "New password again", "Second2");
        // Strictly rising tops mean old, new and repeat stand in that order from top to bottom.
        assertTrue(old.getTop() < fresh.getTop() && fresh.getTop() < again.getTop());
        for (EditText field : new EditText[] {old, fresh, again}) {
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        // The submit button is found by the text of the pet_text_1303 resource.
        AppTestRig.clickText(edit, edit.getString(R.string.pet_text_1303));
        return edit;
    }
}
