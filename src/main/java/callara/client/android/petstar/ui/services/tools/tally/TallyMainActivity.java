/*
 * Hosts the tally screen, which has a detail page and a map page held as the two children of a
 * ViewFlipper, each filled by its own fragment. Two text buttons act as tabs: each one flips the
 * ViewFlipper, swaps the highlight color between the buttons and logs a statistics event. The
 * title bar's right action opens TallyAddActivity for a result, and every result that comes back
 * is forwarded to both fragments. Creation runs in a fixed order: the layout is set first, then
 * the views and fragments are built, then the title bar.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyMapFragment;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class TallyMainActivity extends PetstarActivity {
    public static final int REQUEST_CODE_ADD = 0;

    private ViewFlipper mSwitcher;
    private TextView mDetailBtn;
    private TextView mMapBtn;

    private TallyDetailFragment mDetailFragment;
    private TallyMapFragment mMapFragment;

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TallyMainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initView and initTitleBar, because their findViewById
        // lookups return null until it is inflated.
        setContentView(R.layout.activity_tally_main);
        initView();
        initTitleBar();
    }

    private void initView() {
        mSwitcher = (ViewFlipper) findViewById(R.id.Tally_switcher);
        mDetailBtn = (TextView) findViewById(R.id.Tally_btn_detail);
        mMapBtn = (TextView) findViewById(R.id.Tally_btn_map);

        // Selects the detail tab by showing child 0, highlighting this button and resetting the
        // map button to black. All three user actions log the same event key with different
        // values: 1 for detail, 2 for map and 3 for add.
        mDetailBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mSwitcher.setDisplayedChild(0);
                mMapBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                mDetailBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

                UmengStatistics.addStatisticEvent(UmengStatistics.MY_TALLY_DETAIL, 1L);
            }
        });
        mMapBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mSwitcher.setDisplayedChild(1);
                mMapBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mDetailBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));

                UmengStatistics.addStatisticEvent(UmengStatistics.MY_TALLY_DETAIL, 2L);
            }
        });

        mSwitcher.setDisplayedChild(0);

        // Both fragments are created at once rather than on first flip, so both already exist when
        // an activity result arrives.
        loadTallyDetailFragment();
        loadTallyMapFragment();

        mDetailBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1260));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1343));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The result of the add screen comes back through onSafeActivityResult below,
                // which passes it on to the fragments.
                TallyAddActivity.launchForResult(TallyMainActivity.this.getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.MY_TALLY_DETAIL, 3L);
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Creates and attaches the detail fragment at most once. It returns true only when it
     * committed a transaction, and false if the activity is already destroyed or the fragment
     * already exists. commitAllowingStateLoss lets the commit go through even after the state is
     * saved, at the cost that the change may not be restored.
     */
    private boolean loadTallyDetailFragment(){
        boolean needCommit = false;
        if (!isDestroyedActivity()) {
            if (mDetailFragment == null) {
                mDetailFragment = TallyDetailFragment.newInstance();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes any fragment already held in the detail container before adding
                // this one.
                fragmentTransaction.replace(R.id.Tally_layout_detail, mDetailFragment);
                fragmentTransaction.commitAllowingStateLoss();
                needCommit = true;
            }
        }
        return needCommit;
    }

    /**
     * Follows the same create-once pattern as the detail loader, but targets the map container.
     */
    private boolean loadTallyMapFragment() {
        boolean needCommit = false;
        if (!isDestroyedActivity()) {
            if (mMapFragment == null) {
                mMapFragment = TallyMapFragment.newInstance();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.Tally_layout_map, mMapFragment);
                fragmentTransaction.commitAllowingStateLoss();
                needCommit = true;
            }
        }
        return needCommit;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (mDetailFragment != null) {
            mDetailFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (mMapFragment != null) {
            mMapFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
