/*
 * Shows a single avatar screen for an icon passed in by the caller. launch puts the icon string
 * into the Intent extra "icon", and onSafeCreate reads it back and wraps it in a fresh UserBean
 * marked as special attention before handing it to the avatar view. The title bar's back button
 * closes the screen.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class AdminSpaceActivity extends PetstarActivity {
    /**
     * Does nothing when activity is null; a null icon is passed through as-is, so the read on the
     * other side gets null.
     */
    public static void launch(Activity activity, String icon) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdminSpaceActivity.class).putExtra("icon",icon));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        String icon = getIntent().getStringExtra("icon");
        setContentView(R.layout.activity_admin_space);

        initTitleBar();
        // The bean is built locally instead of being loaded, so only the icon and the
        // special-attention flag are set before the avatar view renders it.
        UserBean userBean=new UserBean();
        userBean.setIcon(icon);
        userBean.setSpecialAttention(true);
        UserAvatarView iconView=(UserAvatarView) findViewById(R.id.icon);
        iconView.showUser(userBean);

    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        // A tap on the back view finishes this activity, the same as leaving the screen.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

}
