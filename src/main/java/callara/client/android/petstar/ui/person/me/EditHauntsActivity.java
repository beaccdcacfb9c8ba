/*
 * Edits the account's haunts text: it gives its title to EditProfileTextActivity, reads the stored
 * value with getHaunts and saves through UserController.updateHaunts. Layout, the length limit and
 * the changed-text check all come from the base class.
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
 * Edits the places the user often goes to.
 */
public class EditHauntsActivity extends EditProfileTextActivity {

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditHauntsActivity.class));
        }
    }

    /**
     * Android creates the activity through this no-argument constructor, so the title resource has
     * to be fixed here rather than passed in.
     */
    public EditHauntsActivity() {
        super(R.string.edit_haunts_title);
    }

    @Override
    protected String getSavedText(Account account) {
        return account.getHaunts();
    }

    @Override
    protected Controller saveText(Account account, String text, Listener<Boolean> listener) {
        return UserController.getInstance().updateHaunts(account, text, listener);
    }
}
