/*
 * Adds only a launch entry that starts this subclass, so the inherited screen opens under its own
 * activity class.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;

/**
 * The video autoplay settings opened from the settings page; the screen itself is
 * VideoPlayMessageSettingActivity.
 */
public class VideoPlaySettingActivity extends VideoPlayMessageSettingActivity {

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, VideoPlaySettingActivity.class));
        }
    }
}
