/*
 * Shows two gift ranking lists as swipeable pages, with two text tabs above the pager. Each page
 * is a GiftRankFragment that is created once and then kept in a field. Tab taps and page swipes
 * both end in refreshTab, which restyles the tabs so that only the selected one is highlighted.
 * Views and the title bar are set up in onSafeCreate, and the pager adapter is attached later in
 * onSafePostCreate, so the views exist before the adapter and the page listener run. Entering the
 * screen and each page selection are recorded as statistics events.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.gift.fragment.GiftRankFragment;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FixedViewPager;

public class GiftRankActivity extends PetstarActivity {

    /**
     * Starts the screen from the given activity with no extras, so the pager opens at its default
     * first page.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, GiftRankActivity.class);
        context.startActivity(intent);
    }

    private FixedViewPager mViewpager;
    private TextView mCharmSelectView;
    private TextView mPrideSelectView;

    /**
     * Created lazily by loadCharmFragment and loadPrideFragment and null until the adapter first
     * asks for that page, which is why setDisplayPosition checks them before scrolling a list.
     */
    private GiftRankFragment mCharmFragment;
    private GiftRankFragment mPrideFragment;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(callara.client.android.petstar.R.layout.activity_gift_rank);

        // initView must run after setContentView because it looks up views from the inflated
        // layout.
        initView();

        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The pager has no adapter yet and sits at item 0, so this call takes the same-tab branch
        // of setDisplayPosition while both fragment fields are still null.
        setDisplayPosition(0);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Position 0 is the charm list and any other position is the pride list; getCount
                // limits positions to 0 and 1.
                if (position == 0) {
                    return loadCharmFragment();
                } else {
                    return loadPrideFragment();
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        mViewpager.setAdapter(adapter);

        UmengStatistics.addStatisticEvent(UmengStatistics.GIFT_ENTER_RANK);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(callara.client.android.petstar.R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        // The right-hand text opens the gift protocol page in a web view, with the page title
        // taken from a string resource.
        titleBar.setRightView(getString(callara.client.android.petstar.R.string.pet_text_85));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getGiftProtocolUrl(), GiftRankActivity.this.getString(callara.client.android.petstar.R.string.pet_text_2095));
            }
        });
    }

    private void initView() {
        mViewpager = (FixedViewPager) findViewById(callara.client.android.petstar.R.id.gift_switcher);
        mCharmSelectView = (TextView) findViewById(callara.client.android.petstar.R.id.charm_select);
        mPrideSelectView = (TextView) findViewById(callara.client.android.petstar.R.id.pride_select);

        LinearLayout mLayoutSelect = (LinearLayout) findViewById(callara.client.android.petstar.R.id.select_layout);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutSelect.getLayoutParams();
        // The combined title-bar-and-status-bar height minus the title bar height leaves only the
        // extra top space, e.g. 73 minus 48 gives a 25-pixel top margin.
        layoutParams.topMargin = TitleBar.getTitleBarAndStatusBarHeight(getContext()) - TitleBar.getTitleBarHeight(getContext());
        mLayoutSelect.setLayoutParams(layoutParams);

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The statistics value is the page number counted from 1, so the charm page
                // reports 1 and the pride page reports 2.
                if (position == 0) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.GIFT_TOP_CHOICE, 1L);

                } else if (position == 1){
                    UmengStatistics.addStatisticEvent(UmengStatistics.GIFT_TOP_CHOICE, 2L);
                }

                refreshTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mCharmSelectView.setOnClickListener(mOnClickListener);
        mPrideSelectView.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View view) {
            // Both tabs share this listener and are told apart by their view id.
            switch (view.getId()) {
                case callara.client.android.petstar.R.id.charm_select:
                    setDisplayPosition(0);

                    break;
                case callara.client.android.petstar.R.id.pride_select:
                    setDisplayPosition(1);
                    break;
            }
        }
    };

    /**
     * Switches pages without animation and restyles the tabs directly; choosing the page that is
     * already shown instead scrolls that page's list to the top, if its fragment exists.
     */
    private void setDisplayPosition(int position) {
        int currentItem = mViewpager.getCurrentItem();
        if (position != currentItem) {
            mViewpager.setCurrentItem(position, false);
            refreshTab(position);
        } else {
            // Tapping the already selected tab scrolls its list back to the top
            if (position == 0) {
                if (mCharmFragment != null) {
                    mCharmFragment.gotoListTop();
                }
            } else if (position == 1) {
                if (mPrideFragment != null) {
                    mPrideFragment.gotoListTop();
                }
            }
        }
    }

    private void refreshTab(int position) {
        // For position 0 the charm tab gets the vi text color and the rounded white background,
        // and the pride tab gets white text and no background; any other position swaps the two.
        mCharmSelectView.setTextColor(ContextCompat.getColor(BaseApplication.app, position == 0 ? callara.client.android.petstar.R.color.vi : callara.client.android.petstar.R.color.white));
        mPrideSelectView.setTextColor(ContextCompat.getColor(BaseApplication.app, position == 0 ? callara.client.android.petstar.R.color.white : callara.client.android.petstar.R.color.vi));

        mCharmSelectView.setBackgroundDrawable(position == 0 ? ContextCompat.getDrawable(BaseApplication.app, callara.client.android.petstar.R.drawable.corners_ffffff_17_round) : null);
        mPrideSelectView.setBackgroundDrawable(position == 0 ? null : ContextCompat.getDrawable(BaseApplication.app, callara.client.android.petstar.R.drawable.corners_ffffff_17_round));
    }

    /**
     * Builds the fragment only on the first request and reuses it afterwards, passing type 1 in
     * its arguments; loadPrideFragment does the same with type 2.
     */
    private GiftRankFragment loadCharmFragment() {
        if (mCharmFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            mCharmFragment = (GiftRankFragment) Fragment.instantiate(this, GiftRankFragment.class.getName(), bundle);
        }
        return mCharmFragment;
    }

    private GiftRankFragment loadPrideFragment() {
        if (mPrideFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            mPrideFragment = (GiftRankFragment) Fragment.instantiate(this, GiftRankFragment.class.getName(), bundle);
        }
        return mPrideFragment;
    }
}
