/*
 * Hosts a ChoiceLocationAMapFragment in R.id.content_view and passes every activity result on to
 * it.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

public class ChoiceLocationActivity extends PetstarActivity {
    private Fragment mFragment;
    private ChoiceLocationAMapFragment mAmapFragment;
    public static final String RESULT_NAME_FROM_CHOOSE = "data";

    /**
     * Nothing is started when activity is null; the result comes back to the caller under
     * requestCode.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ChoiceLocationActivity.class), requestCode);
        }
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_location);
        initFragment();
    }

    private void initFragment() {

        mAmapFragment = ChoiceLocationAMapFragment.newInstance();
        mFragment = mAmapFragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops whatever the container held, and commitAllowingStateLoss lets the commit
        // go through even after state was saved.
        transaction.replace(R.id.content_view, mAmapFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // Results are forwarded whatever their request code, so the fragment also receives codes
        // it did not start.
        if (mFragment != null) {
            mAmapFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
