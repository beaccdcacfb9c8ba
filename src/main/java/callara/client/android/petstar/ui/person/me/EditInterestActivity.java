/*
 * Screen for editing the signed-in account's interest text. It hands the title resource to
 * EditProfileTextActivity and fills in that parent's two hooks: the text to start from, read from
 * the account, and a save step that passes the edited text to UserController.updateInterest.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;

/**
 * Edits the user's interests.
 */
public class EditInterestActivity extends EditProfileTextActivity {

    /**
     * A null activity starts nothing. No extras are put on the intent, so everything the screen
     * shows comes from the hooks below.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditInterestActivity.class));
        }
    }

    /**
     * The no-argument constructor lets the system create the activity; the only thing it fixes is
     * which title string the parent shows.
     */
    public EditInterestActivity() {
        super(R.string.edit_interest_title);
    }

    @Override
    protected String getSavedText(Account account) {
        return account.getInterest();
    }

    /**
     * Returns the Controller that updateInterest gives back, with the parent's listener passed
     * through unchanged.
     */
    @Override
    protected Controller saveText(Account account, String text, Listener<Boolean> listener) {
        return UserController.getInstance().updateInterest(account, text, listener);
    }
}
