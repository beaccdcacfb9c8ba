/*
 * Hosts a ForwardMessageUsersListFragment for one list type and relays the chosen user back to
 * whoever started it. The type and request code come from the intent, and a negative type closes
 * the screen early. The fragment is added in post-create. Results from child choice screens go to
 * UserSelectUtil: a plain choice result is copied up, and a third-share result is treated as a
 * fresh selection.
 */
package callara.client.android.petstar.ui.users.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class ForwardMessageUsersListActivity extends PetstarActivity {
    private int mType;

    /**
     * Handed to the fragment; it is 0 unless the launcher put a "requestCode" extra, as
     * startActivityForChoiceUserInType does.
     */
    private int mRequestCode;

    private ForwardMessageUsersListFragment mForwardMessageUsersListFragment;

    /**
     * Does nothing for a null activity. No "requestCode" extra is set here, so mRequestCode falls
     * back to 0 when this entry point is used.
     */
    public static void launchForResult(Activity activity, int requestCode, int type, long messageModelId, String messagePreView) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ForwardMessageUsersListActivity.class).putExtra("type", type).putExtra(UserSelectUtil.KEY_MESSAGE_MODE_ID, messageModelId).putExtra("messagePreview", messagePreView), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Type defaults to TYPE_FANS; a negative type closes the screen before any layout is set.
        mType = getIntent().getIntExtra("type", ForwardMessageUsersListFragment.TYPE_FANS);
        mRequestCode = getIntent().getIntExtra("requestCode", 0);

        if (mType < 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_users_simple_list);
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    /**
     * Only the three ForwardMessageUsersListFragment types create a fragment; other types leave the
     * field null when it is handed to replace.
     */
    private void initData() {
        if (mType == ForwardMessageUsersListFragment.TYPE_FANS) {
            mForwardMessageUsersListFragment = ForwardMessageUsersListFragment.newInstance(ForwardMessageUsersListFragment.TYPE_FANS, mRequestCode);
        } else if (mType == ForwardMessageUsersListFragment.TYPE_ATTENTIONS) {
            mForwardMessageUsersListFragment = ForwardMessageUsersListFragment.newInstance(ForwardMessageUsersListFragment.TYPE_ATTENTIONS, mRequestCode);
        } else if (mType == ForwardMessageUsersListFragment.TYPE_FRIENDS) {
            mForwardMessageUsersListFragment = ForwardMessageUsersListFragment.newInstance(ForwardMessageUsersListFragment.TYPE_FRIENDS, mRequestCode);
        }

        // commitAllowingStateLoss lets the transaction proceed even after the activity's state was
        // saved, at the cost of possibly losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.user_list, mForwardMessageUsersListFragment).commitAllowingStateLoss();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Only types 3 and 2 get their own titles; every other value, including the default type,
        // uses the third string.
        if (mType == 3) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_468));
        } else if (mType == 2) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_300));
        } else {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_301));
        }
        mTitleBar.setRightViewIsGone();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Both branches need RESULT_OK and non-null data; anything else, such as a cancelled
        // child, is ignored and this screen stays open.
        if (requestCode == UserSelectUtil.REQUEST_CODE_CHOICE_USER && resultCode == Activity.RESULT_OK && data != null) {
            UserSelectUtil.onActivityResult(getActivity(), requestCode, resultCode, data);
        } else if (requestCode == UserSelectUtil.REQUEST_CODE_CHOICE_USER_FROM_THIRD_SHARE && resultCode == Activity.RESULT_OK && data != null) {
            // A result without a "user" extra does nothing. Otherwise the user goes through the
            // same confirm-then-return path as a direct tap.
            UserBean user = (UserBean) data.getSerializableExtra("user");
            if (user != null) {
                UserSelectUtil.handleUserSelect(getActivity(), getDialogModule(), user);
            }
        }
    }
}
