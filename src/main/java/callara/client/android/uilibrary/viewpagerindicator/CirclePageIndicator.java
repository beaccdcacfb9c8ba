/*
 * Draws one dot per page in a centred row and fills the current one. The count comes from setCount
 * when it is positive, otherwise from the attached pager's adapter; onMeasure and onDraw both read
 * it through getCount. Attaching a pager registers this view as one of its page listeners, and
 * onPageSelected then moves the filled dot. Every page event is also passed on to the listener
 * given to setOnPageChangeListener.
 */
package callara.client.android.uilibrary.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, the current page's dot filled. The dot count is the
 * adapter's page count unless setCount gives one (for pagers that repeat their pages).
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mUnSelRadius;
    /**
     * Dot count set by setCount; 0 or less means the count is taken from the pager's adapter.
     */
    private int mCount;
    /**
     * This may exceed the count; onDraw reduces it modulo the count.
     */
    private int mCurrentItem;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mUnSelRadius = mRadius;
        mPagePaint.setColor(0x88ffffff);
        mFillPaint.setColor(0xffffffff);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the old pager first keeps it from still driving this view after the
        // switch.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Starts from the pager's current page, since no onPageSelected arrives for the page
        // already shown.
        mCurrentItem = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCount(int count) {
        mCount = count;
        // The count changes the measured width, so a new layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        mPagePaint.setColor(color);
        invalidate();
    }

    /**
     * Radius of the dots of the other pages.
     */
    public void setUnSelRadius(float radius) {
        mUnSelRadius = radius;
        invalidate();
    }

    /**
     * An explicit count wins over the adapter's. With neither, the result is 0, and onDraw draws
     * nothing.
     */
    private int getCount() {
        if (mCount > 0) {
            return mCount;
        }
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            return mViewPager.getAdapter().getCount();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each dot is 2r wide, with a 2r gap between dots, all from the selected radius. E.g.
        // density 2 gives r = 6, so 3 dots need 36 + 24 = 60 px plus padding.
        int width = (int) (count * mRadius * 2 + Math.max(0, count - 1) * mRadius * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // A single page shows no dot at all.
        if (count <= 1) {
            return;
        }
        // Dot centres are 4r apart, and the row is centred in the view. With width 60, r = 6 and 3
        // dots: step 24, start (60 - 48) / 2 = 6, centres at 6, 30 and 54.
        float step = mRadius * 4;
        float start = (getWidth() - (count - 1) * step) / 2f;
        float cy = getHeight() / 2f;
        // An item beyond the count, as from a pager that repeats its pages, wraps: item 7 of 3
        // dots fills dot 1.
        int current = mCurrentItem % count;
        for (int i = 0; i < count; i++) {
            if (i == current) {
                canvas.drawCircle(start + i * step, cy, mRadius, mFillPaint);
            } else {
                canvas.drawCircle(start + i * step, cy, mUnSelRadius, mPagePaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentItem = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
