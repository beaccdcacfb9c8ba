/*
 * Shows the final screen of the account appeal flow. Leaving it, by system back or the title-bar
 * back button, first closes the activities above the topmost OAuthAccountBindActivity through
 * ActivitiesHelper, then runs the normal back handling.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;

public class AccountAppealResultActivity extends PetstarActivity{

    public static void launch(Activity activity) {
        if(activity==null){
            return;
        }
        activity.startActivity(new Intent(activity,AccountAppealResultActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_result);
        initTitleBar();
    }

    @Override
    public void onBackPressed() {
        // Unwinding to the bind screen happens before the default back handling finishes this
        // activity.
        gotoOAuthAccountBindActivity();
        super.onBackPressed();
    }

    private void gotoOAuthAccountBindActivity() {
        Activity acitvity = ActivitiesHelper.getInstance().getTopTargetActivity(OAuthAccountBindActivity.class.getName());
        ActivitiesHelper.getInstance().closeToTarget(acitvity);
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_statement));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Routing through onBackPressed means the title bar and the system back key unwind
                // in the same way.
                onBackPressed();
            }
        });
    }
}
