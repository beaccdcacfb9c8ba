/*
 * Drives page turns with one Runnable posted on the main-thread Handler. Each run advances a page
 * while auto scroll is on and then reposts itself after the interval. schedule() is the single
 * place that posts, and it always removes a pending run first, so at most one run is queued. Touch
 * handling and detaching only cancel or re-arm that run; mAutoScroll decides whether the loop
 * keeps going.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page every interval while auto scroll is on (after the
 * last page it goes back to the first). A touch pauses it until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {
    public static final int DEFAULT_INTERVAL = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mInterval = DEFAULT_INTERVAL;
    private boolean mAutoScroll;
    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (mAutoScroll && adapter != null && adapter.getCount() > 1) {
                // Wraps from the last page to the first: with 4 pages, item 3 goes to (3 + 1) % 4
                // = 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposts even when no page turned, as with a single page, so scrolling starts on its
            // own once the adapter grows.
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        schedule();
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mNextPage);
    }

    /**
     * Stops for good, for when the view goes away.
     */
    public void releaseAutoScroll() {
        stopAutoScroll();
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isAutoScroll() {
        return mAutoScroll;
    }

    private void schedule() {
        // Clearing first makes repeated calls restart the interval rather than queue extra runs.
        mHandler.removeCallbacks(mNextPage);
        if (mAutoScroll) {
            mHandler.postDelayed(mNextPage, mInterval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A press cancels the pending turn. A release or cancel starts a full interval again.
            mHandler.removeCallbacks(mNextPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the pending run is dropped. mAutoScroll stays set, so the next schedule() call
        // resumes scrolling.
        mHandler.removeCallbacks(mNextPage);
    }
}
