/*
 * Shows two rows, each with a check mark, and starts with the mark that matches the login
 * account's gender value. Tapping a row moves the mark to it. If the value differs from the
 * account's current one, an update goes through UserController and its Controller is handed to
 * registController. The screen then closes without waiting for the reply. A failed update only
 * shows the error's detail as a toast.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Lets the user pick male (1) or female (2). A changed choice is sent and the screen closes.
 */
public class EditGenderActivity extends PetstarActivity {

    /**
     * These values are compared with Account.getGender() and passed to updateGender. Any other
     * stored value, such as 0, leaves both marks hidden.
     */
    private static final int GENDER_BOY = 1;
    private static final int GENDER_GIRL = 2;

    /**
     * Check marks for the two rows: after a tap exactly one is visible, and when the account holds
     * neither 1 nor 2 none is.
     */
    private ImageView mBoyCheck;
    private ImageView mGirlCheck;

    /**
     * A null activity is ignored, so callers need no check of their own.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditGenderActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gender);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.edit_gender_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mBoyCheck = (ImageView) findViewById(R.id.boy_check);
        mGirlCheck = (ImageView) findViewById(R.id.girl_check);
        findViewById(R.id.boy_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                choose(GENDER_BOY);
            }
        });
        findViewById(R.id.girl_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                choose(GENDER_GIRL);
            }
        });
        // The initial state comes from the account as it is when the screen is created, not from
        // any earlier choice made on this screen.
        int gender = getLoginAccount().getGender();
        mBoyCheck.setVisibility(gender == GENDER_BOY ? View.VISIBLE : View.GONE);
        mGirlCheck.setVisibility(gender == GENDER_GIRL ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks are set first and the comparison uses the account's stored value. For example, with
     * stored gender 2, tapping the girl row sends nothing and only closes, while tapping the boy
     * row sends 1.
     */
    private void choose(int gender) {
        mBoyCheck.setVisibility(gender == GENDER_BOY ? View.VISIBLE : View.GONE);
        mGirlCheck.setVisibility(gender == GENDER_GIRL ? View.VISIBLE : View.GONE);
        if (gender != getLoginAccount().getGender()) {
            // The controller stores the value at once and puts the old one back on failure.
            registController(UserController.getInstance().updateGender(getLoginAccount(), gender, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        }
        // finish runs on both paths, whether or not a request was started, and does not wait for
        // the update's result.
        finish();
    }
}
