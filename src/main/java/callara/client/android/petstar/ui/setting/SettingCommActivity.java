/*
 * Builds the general settings screen from activity_setting_comm: a title-bar back button that
 * finishes it, and two rows that each open their own settings screen. All three clicks go through
 * OnNotFastClickListener's onSafeClickNotFast.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * General settings: the app language and the video autoplay rule.
 */
public class SettingCommActivity extends PetstarActivity {

    public static void launch(Activity activity) {
        // A null activity starts nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, SettingCommActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_comm);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.setting_comm_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The language row opens SettingLanguageActivity; this screen keeps no state and reads
        // nothing back from it.
        findViewById(R.id.language_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                SettingLanguageActivity.launch(getActivity());
            }
        });
        // The video row opens VideoPlaySettingActivity, which takes its whole screen from
        // VideoPlayMessageSettingActivity.
        findViewById(R.id.video_play_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                VideoPlaySettingActivity.launch(getActivity());
            }
        });
    }
}
