/*
 * Ties the tab strip to a ViewPager. setViewPager builds one tab per adapter page and registers a
 * page listener. That listener then drives the indicator position and tab styles from the pager's
 * scroll and selection, and forwards every event to an optional delegate. Tab taps go the other
 * way: they move the pager, whose own callbacks then update the strip. setViewPager must come
 * after the adapter is set, and tabs exist only for the pages counted at that call.
 */
package callara.client.android.uilibrary.tabstrip;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A tab strip bound to a ViewPager: one tab per page titled by the adapter's page titles, the
 * indicator following the page scroll, and a tap on a tab moving the pager to that page.
 */
public class PagerSlidingTabStrip extends PagerSlidingTabStripNoViewPager {

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    /**
     * Keeps mCurrentPosition and mCurrentPositionOffset in step with the pager, so onDraw can
     * slide the indicator between tabs while a page is dragged.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // At rest the offset is zeroed, so the indicator sits fully under the current tab, and
            // the strip scrolls to center that tab.
            if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                mCurrentPositionOffset = 0;
                scrollToChild(mPager.getCurrentItem());
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set first.
     */
    public void setViewPager(ViewPager pager) {
        // Unhooks the previous pager so a strip moved to a new pager no longer follows the old
        // one.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(mPageListener);
        mTabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A page without a title gets its 1-based number, so page 0 shows "1".
            addTab(i, title != null ? title : String.valueOf(i + 1));
        }
        mCurrentPosition = pager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTabStyles();
    }

    /**
     * Also told about the pager's page changes.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    @Override
    protected void onTabClick(int position) {
        // Read before the pager moves, so the listener gets the tab that was selected and not the
        // tapped one. Without a pager, the strip's own position and setCurrentItem are used
        // instead.
        int oldPosition = mPager != null ? mPager.getCurrentItem() : mCurrentPosition;
        if (mPager != null) {
            mPager.setCurrentItem(position);
        } else {
            setCurrentItem(position);
        }
        OnTabItemClickListener listener = getOnTabItemClickListener();
        if (listener != null) {
            listener.onTabItemClick(oldPosition, position);
        }
    }
}
