/*
 * Gates ViewPager's touch handling behind a flag, while setCurrentItem and adapter paging keep
 * working.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off (setCanScroll(false)); pages still change in code.
 */
public class FixedViewPager extends ViewPager {
    private boolean mCanScroll = true;

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is off, super is never called, so the pager neither intercepts nor drags
        // and children get the touches. A change takes effect on the next event.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
