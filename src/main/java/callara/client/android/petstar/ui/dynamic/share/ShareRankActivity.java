/*
 * Shows a two-page rank screen in a ViewPager: a day rank fragment at position 0 and the history
 * rank fragment at position 1. Two text tabs below the title bar switch between them. Tab clicks
 * go through setDisplayPosition and swipes go through onPageSelected, and both restyle the tabs
 * with refreshTab. The starting page comes from the "showTab" extra and is applied in a posted
 * runnable. The history page loads lazily: the adapter keeps a reference to that fragment, and
 * selecting position 1 calls its initData.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class ShareRankActivity extends PetstarActivity {

    /**
     * Page positions matching RankFragmentAdapter, meant as the showTab argument of launch.
     */
    public static int TAP_DAY = 0;
    public static int TAP_HISTORY = 1;

    /**
     * The charm view selects page 0 and the pride view selects page 1.
     */
    private TextView mCharmSelectView;
    private TextView mPrideSelectView;

    private ViewPager mViewPager;

    private RankFragmentAdapter mRankFragmentAdapter;

    /**
     * Set by the adapter for position 1. It stays null until the pager creates that page, which is
     * why onPageSelected checks it.
     */
    private ShareHistoryRankFragment mShareHistoryRankFragment;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShareRankActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, int showTab) {
        if (activity != null) {
            // onSafeCreate reads the extra with a default of 0. The launch without a tab therefore
            // opens the day page.
            Intent intent = new Intent(activity, ShareRankActivity.class).putExtra("showTab", showTab);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_square_share_rank);

        initView();

        mRankFragmentAdapter = new RankFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mRankFragmentAdapter);

        // Posted so the page switch runs after the adapter is set and the current setup has
        // finished. Jumping to a different page fires onPageSelected, which restyles the tabs and,
        // for position 1, starts the history load.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (ShareRankActivity.this.getIntent() != null){
                    mViewPager.setCurrentItem(ShareRankActivity.this.getIntent().getIntExtra("showTab",0), false);
                }
            }
        });
    }

    private void initView() {
        initTitleBar();
        LinearLayout selectLayout = (LinearLayout) findViewById(R.id.select_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectLayout.getLayoutParams();
        // The top margin is the combined title-bar-and-status-bar height minus the title bar
        // height alone.
        layoutParams.topMargin = TitleBar.getTitleBarAndStatusBarHeight(getContext()) - TitleBar.getTitleBarHeight(getContext());
        selectLayout.setLayoutParams(layoutParams);

        mCharmSelectView = (TextView) findViewById(R.id.charm_select);
        mPrideSelectView = (TextView) findViewById(R.id.pride_select);

        mCharmSelectView.setOnClickListener(mOnClickListener);
        mPrideSelectView.setOnClickListener(mOnClickListener);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshTab(position);

                // Each selection of the history page calls initData. That method returns early
                // once rows exist or a load is running, so repeated swipes do not refetch.
                if (position == 1 && mShareHistoryRankFragment != null) mShareHistoryRankFragment.initData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void refreshTab(int position) {
        // Position 0 gives the charm tab ff606a text on a rounded white background and leaves the
        // pride tab white with no background. Any other position swaps the two.
        mCharmSelectView.setTextColor(ContextCompat.getColor(BaseApplication.app, position == 0 ? R.color.ff606a : R.color.white));
        mPrideSelectView.setTextColor(ContextCompat.getColor(BaseApplication.app, position == 0 ? R.color.white : R.color.ff606a));

        mCharmSelectView.setBackgroundDrawable(position == 0 ? ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_ffffff_17_round) : null);
        mPrideSelectView.setBackgroundDrawable(position == 0 ? null : ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_ffffff_17_round));
    }

    private void setDisplayPosition(int position) {
        // Selecting the page already shown does nothing. On a change, onPageSelected also calls
        // refreshTab, so the direct call repeats the same styling.
        if (position != mViewPager.getCurrentItem()) {
            mViewPager.setCurrentItem(position, false);

            refreshTab(position);
        }
    }

    public class RankFragmentAdapter extends FragmentPagerAdapter {
        /**
         * The array length sets the page count to two. Its order must match the positions used in
         * getItem.
         */
        private final String TITLES[] = {
                PetStringUtil.getString(R.string.pet_text_57),
                PetStringUtil.getString(R.string.pet_text_855)
        };

        public RankFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            PetstarFragment fragment;

            // Position 0 gets a day rank fragment built with argument 0. Every other position gets
            // the history fragment.
            if (position == 0) {
                fragment = ShareDayRankFragment.newInstance(0);
            } else {
                // The reference is kept so onPageSelected can call initData on it. getItem runs
                // only when the FragmentManager has no fragment for that position, so a fragment
                // restored by the system sets this field in instantiateItem instead.
                mShareHistoryRankFragment = ShareHistoryRankFragment.newInstance();
                fragment = mShareHistoryRankFragment;

            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The cast relies on getItem putting a ShareHistoryRankFragment at position 1.
            if (position == 1) mShareHistoryRankFragment = (ShareHistoryRankFragment) item;
            return item;
        }
    }

    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // The tab ids map to pages 0 and 1. Clicks from any other view are ignored.
            switch (v.getId()) {
                case R.id.charm_select:
                    setDisplayPosition(0);
                    break;
                case R.id.pride_select:
                    setDisplayPosition(1);
                    break;
            }
        }
    };
}
