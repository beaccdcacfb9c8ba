/*
 * Shows the mall screen by setting its layout on create. Each time it post-resumes, it builds a
 * mall fragment with a true argument and puts it in the mall_view container under the tag "mall".
 */
package callara.client.android.petstar.ui.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

public class MallActivity extends PetstarActivity {

    private MallFragment mMallFragment;

    public static void launch(final Activity activity) {
        // A null activity makes launch do nothing.
        if(activity != null) {
            activity.startActivity(new Intent(activity, MallActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_mall);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // This runs on every post-resume, and each run creates a new fragment instance and passes
        // it to addFragment.
        mMallFragment = MallFragment.newInstance(true);
        addFragment(R.id.mall_view, mMallFragment, "mall");
    }

}
