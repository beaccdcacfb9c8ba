/*
 * Reads the "uid" and "name" extras written by launch and titles the screen with the name when
 * there is one. On first creation it places an OtherPetListFragment in R.id.content_view, passing
 * the uid as the fragment's "uid" argument.
 */
package callara.client.android.petstar.ui.pet.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Another user's pets: hosts OtherPetListFragment for the given uid under the user's name.
 */
public class OtherPetListActivity extends PetstarActivity {

    public static void launch(Activity activity, long uid, String name) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, OtherPetListActivity.class).putExtra("uid", uid).putExtra("name", name));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_other_pet_list);
        String name = getIntent().getStringExtra("name");
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // A null or empty name gives the generic title; otherwise the name is put into the format
        // string.
        titleBar.setTitleView(TextUtils.isEmpty(name) ? PetStringUtil.getString(R.string.other_pet_list_title)
                : String.format(PetStringUtil.getString(R.string.other_pet_list_title_of), name));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second list.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // A missing uid extra gives 0, which is passed on as-is.
            args.putLong("uid", getIntent().getLongExtra("uid", 0));
            Fragment fragment = Fragment.instantiate(this, OtherPetListFragment.class.getName(), args);
            // commitAllowingStateLoss does not throw when the activity's state has already been
            // saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_view, fragment).commitAllowingStateLoss();
        }
    }
}
