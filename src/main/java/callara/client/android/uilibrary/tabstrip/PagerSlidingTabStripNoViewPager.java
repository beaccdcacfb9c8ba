/*
 * Draws a horizontally scrolling row of equal-width text tabs and paints a colored indicator under
 * the selected one. Selection lives in mCurrentPosition and mCurrentPositionOffset. Every change
 * goes through updateTabStyles, which restyles the tabs and invalidates, and then onDraw. onDraw
 * places the indicator from the tabs' laid-out edges, blending toward the next tab by the offset.
 * Subclasses share addTab, scrollToChild and the two position fields, and can override onTabClick
 * to route taps elsewhere.
 */
package callara.client.android.uilibrary.tabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs with an indicator line under the selected one, not tied to a ViewPager.
 * Tabs share the strip's width equally. A tap selects the tab and tells the OnTabItemClickListener
 * the old and new positions.
 */
public class PagerSlidingTabStripNoViewPager extends HorizontalScrollView {

    /**
     * Told about a tap on a tab, with the previously selected and the tapped position.
     */
    public interface OnTabItemClickListener {
        void onTabItemClick(int oldPosition, int newPosition);
    }

    /**
     * Indicator color used until setIndicatorColor is called.
     */
    private static final int DEFAULT_COLOR = 0xff6da1d7;

    protected final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private final int mTabPadding;
    /**
     * Applied to every tab. The selected tab differs only by its selected state and full opacity.
     */
    private int mTextColor = 0xff666666;
    private int mIndicatorColor = DEFAULT_COLOR;
    /**
     * Index of the selected tab. Setters here pass it through clampPosition, but subclasses assign
     * it directly.
     */
    protected int mCurrentPosition;
    // Fraction of the way the indicator has moved from the current tab to the next one.
    protected float mCurrentPositionOffset;
    private OnTabItemClickListener mOnTabItemClickListener;

    public PagerSlidingTabStripNoViewPager(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripNoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab container to at least the strip's width, so the weighted
        // tabs share the full width when they fit.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator is painted in onDraw.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. At density 3 the indicator is (int) 6.5 = 6 px high
        // and the tab padding is 48 px.
        mIndicatorHeight = (int) (2 * density + 0.5f);
        mTabPadding = (int) (16 * density + 0.5f);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mOnTabItemClickListener = listener;
    }

    protected OnTabItemClickListener getOnTabItemClickListener() {
        return mOnTabItemClickListener;
    }

    /**
     * Replaces the tabs with the titles and selects selectedPosition.
     */
    public void setTabTitles(String[] titles, int selectedPosition) {
        mTabsContainer.removeAllViews();
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                addTab(i, titles[i]);
            }
        }
        // With no titles clampPosition yields 0, and onDraw then draws nothing because there are
        // no tabs.
        mCurrentPosition = clampPosition(selectedPosition);
        mCurrentPositionOffset = 0;
        updateTabStyles();
    }

    /**
     * Selects the tab without telling the listener.
     */
    public void setCurrentItem(int position) {
        if (getTabCount() == 0) {
            return;
        }
        // Out-of-range requests land on the nearest tab, so position 9 with 3 tabs selects tab 2.
        mCurrentPosition = clampPosition(position);
        mCurrentPositionOffset = 0;
        updateTabStyles();
        scrollToChild(mCurrentPosition);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabStyles();
    }

    public int getTabCount() {
        return mTabsContainer.getChildCount();
    }

    protected void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the tab is created, so reordered titles need the tabs
                // rebuilt.
                onTabClick(position);
            }
        });
        // Width 0 with weight 1 splits the container's width equally among the tabs, whatever
        // their text length.
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * Selects the tapped tab and reports it.
     */
    protected void onTabClick(int position) {
        // Captured before setCurrentItem overwrites it, so the listener gets the previously
        // selected tab.
        int oldPosition = mCurrentPosition;
        setCurrentItem(position);
        if (mOnTabItemClickListener != null) {
            mOnTabItemClickListener.onTabItemClick(oldPosition, position);
        }
    }

    protected void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View child = mTabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                tab.setTextColor(mTextColor);
                tab.setSelected(i == mCurrentPosition);
                // Unselected tabs are dimmed to 60% opacity.
                tab.setAlpha(i == mCurrentPosition ? 1f : 0.6f);
            }
        }
        invalidate();
    }

    protected void scrollToChild(int position) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab is centered. A tab at left 300 and width 100 in a 400-wide strip
            // gives 300 - (400 - 100) / 2 = 150. The max keeps tabs near the start from asking for
            // a negative scroll.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    private int clampPosition(int position) {
        // With no tabs, min gives -1 and max lifts it to 0.
        return Math.max(0, Math.min(getTabCount() - 1, position));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // isInEditMode skips the indicator in the layout editor preview.
        if (getTabCount() == 0 || isInEditMode()) {
            return;
        }
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        // getChildAt returns null for an index with no tab, so a position past the last tab draws
        // no indicator.
        if (currentTab == null) {
            return;
        }
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (mCurrentPositionOffset > 0f && nextTab != null) {
            // Linear blend toward the next tab. With offset 0.25, current edges 0..100 and next
            // edges 100..200, the indicator spans 25..125.
            left = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        mIndicatorPaint.setColor(mIndicatorColor);
        int height = getHeight();
        // The bar fills the bottom mIndicatorHeight pixels of the strip.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }
}
