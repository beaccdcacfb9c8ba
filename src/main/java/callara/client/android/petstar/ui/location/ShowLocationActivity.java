/*
 * Opens a screen that shows a given LocationBean on a map. launch passes the bean as the
 * serializable "location" extra, and onSafeCreate finishes at once if it is missing. Otherwise the
 * bean is packed into a new Bundle under the same key and handed to a ShowLocationMapFragment
 * placed in content_view.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;

public class ShowLocationActivity extends PetstarActivity {

    private LocationBean mLocationBean;
    private Bundle mBundle;

    public static void launch(Activity from, LocationBean location) {
        if (from != null) {
            Intent intent = new Intent(from, ShowLocationActivity.class)
                    .putExtra("location", location);
            from.startActivity(intent);
        }
    }

    @Override
    public void onSafeCreate(Bundle bundle) {
        super.onSafeCreate(bundle);
        mLocationBean = (LocationBean)getIntent().getSerializableExtra("location");
        if (mLocationBean == null) {
            finish();
        } else {
            setContentView(R.layout.activity_show_location);
            init();
        }
    }

    private void init() {
        mBundle = new Bundle();
        mBundle.putSerializable("location", mLocationBean);
        initFragment();
    }

    private void initFragment() {
        ShowLocationMapFragment showLocationMapFragment = ShowLocationMapFragment.newInstance();
        showLocationMapFragment.setArguments(mBundle);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // risk that the fragment is lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_view, showLocationMapFragment)
                .commitAllowingStateLoss();
    }
}
