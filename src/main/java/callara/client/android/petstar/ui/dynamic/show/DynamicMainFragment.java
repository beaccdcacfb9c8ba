/*
 * Hosts three child pages in a ViewPager under a row of three title views. Each title's text comes
 * from its page's ITitleFragment.getTitle, and its selected state follows the current page. Title
 * taps, swipes and event-bus jump events all lead to showPage or the page-change listener, which
 * keep the highlighted title in step with the pager. The fragment registers on the common event
 * bus once its view is built and unregisters in onSafeRelease, so the jump handlers only run
 * between those two calls.
 */
package callara.client.android.petstar.ui.dynamic.show;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicFragment;
import callara.client.android.petstar.ui.dynamic.choice.ChoiceShareListFragment;
import callara.client.android.petstar.ui.dynamic.moments.MomentsFragment;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToMomentsEvent;
import callara.client.android.petstar.ui.event.JumpToRecommendDynamicsEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The "show" tab: choice shares, recommended dynamics and moments, paged side by side under a row
 * of titles that each page supplies.
 */
public class DynamicMainFragment extends PetstarFragment {

    /** A page of this tab gives its own title. */
    public interface ITitleFragment {
        String getTitle();
    }

    /**
     * These indexes point into both the pages array and the titleIds array built in
     * onSafeViewCreated, so the order of the three must match in all places.
     */
    public static final int PAGE_CHOICE = 0;
    public static final int PAGE_RECOMMEND = 1;
    public static final int PAGE_MOMENTS = 2;

    /** Feed videos play muted until the user turns the sound on; shared by all feed pages. */
    public static boolean isMute = true;

    private ViewPager mViewPager;
    /**
     * Sized for the three pages. updateTitles walks the whole array, so every slot must be filled
     * before its first call, as onSafeViewCreated does.
     */
    private final TextView[] mTitleViews = new TextView[3];

    public static DynamicMainFragment newInstance() {
        return new DynamicMainFragment();
    }

    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic_main, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The page fragments are created once per view creation and kept in this final array, and
        // the adapter's getItem hands back these same instances.
        final Fragment[] pages = {ChoiceShareListFragment.newInstance(), DynamicFragment.newInstance(), MomentsFragment.newInstance()};
        int[] titleIds = {R.id.dynamic_main_title_choice, R.id.dynamic_main_title_recommend, R.id.dynamic_main_title_moments};
        mViewPager = (ViewPager) view.findViewById(R.id.dynamic_main_pager);
        // A limit equal to the page count keeps all three pages alive while the user switches
        // between them, so none is torn down and rebuilt.
        mViewPager.setOffscreenPageLimit(pages.length);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        for (int i = 0; i < titleIds.length; i++) {
            // The loop index is copied to a final local so the anonymous click listener can
            // capture the page it should open.
            final int page = i;
            mTitleViews[i] = (TextView) view.findViewById(titleIds[i]);
            // The cast requires every page fragment to implement ITitleFragment; a page that does
            // not throws ClassCastException here.
            mTitleViews[i].setText(((ITitleFragment) pages[i]).getTitle());
            mTitleViews[i].setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    showPage(page);
                }
            });
        }
        // Swipes reach the title row only through this listener; taps and jump events go through
        // showPage.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitles(position);
            }
        });
        // The pager starts on item 0, so the choice title is marked before any page change
        // arrives.
        updateTitles(PAGE_CHOICE);
        // The subscription is tied to the view's lifetime and is undone in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Jumps without the slide animation. The null check makes calls made before the view exists a
     * no-op. updateTitles is also called directly here; running it twice for the same page is
     * harmless.
     */
    public void showPage(int page) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(page, false);
            updateTitles(page);
        }
    }

    /**
     * Exactly one title is selected for 0 to 2. For example, selected 1 marks only the recommend
     * title, while any value outside that range clears all three.
     */
    private void updateTitles(int selected) {
        for (int i = 0; i < mTitleViews.length; i++) {
            mTitleViews[i].setSelected(i == selected);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the pager can be touched even if
     * the event was posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToChoiceSharesEvent event) {
        showPage(PAGE_CHOICE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToRecommendDynamicsEvent event) {
        showPage(PAGE_RECOMMEND);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToMomentsEvent event) {
        showPage(PAGE_MOMENTS);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }
}
