/*
 * Keeps a horizontal row's trailing children visible by narrowing the first child. The normal
 * LinearLayout pass runs first. If the children together then want more than the row's width, each
 * child is measured again with a capped width, and layout places them by those narrower measured
 * widths.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row whose first (long) child gives up width so the children after it (the short
 * side) stay visible; the short side keeps its own width but is never squeezed below a minimum.
 */
public class LongToShortView extends LinearLayout {
    private int mShortViewMinWidth;

    public LongToShortView(Context context) {
        super(context);
    }

    public LongToShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the width in pixels below which the short side is not squeezed.
     */
    public void setShortViewMinWidth(int width) {
        mShortViewMinWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This sets the row's own measured size. The passes below change only the children's
        // widths.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        // With no width limit (UNSPECIFIED) or only one child there is nothing to share, so the
        // plain LinearLayout result stands.
        if (getOrientation() != HORIZONTAL || count < 2
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        int avail = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        View longView = getChildAt(0);
        if (longView.getVisibility() == GONE) {
            return;
        }
        // The widths the children want on their own
        int longWant = measureWant(longView, avail, heightMeasureSpec);
        // A wanted width includes the child's horizontal margins. GONE children add nothing.
        int shortWant = 0;
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                shortWant += measureWant(child, avail, heightMeasureSpec);
            }
        }
        if (longWant + shortWant <= avail) {
            return;
        }
        // The short side shrinks only down to its minimum; the long side takes what is left
        int shortWidth = Math.min(shortWant, Math.max(mShortViewMinWidth, avail - longWant));
        int longWidth = Math.max(0, avail - shortWidth);
        measureChildAtMost(longView, longWidth, heightMeasureSpec);
        // Each later short child gets whatever the earlier ones left of shortWidth, never less
        // than 0.
        int left = shortWidth;
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildAtMost(child, left, heightMeasureSpec);
                left = Math.max(0, left - childWidth(child));
            }
        }
    }

    private int measureWant(View child, int avail, int heightMeasureSpec) {
        measureChildAtMost(child, avail, heightMeasureSpec);
        return childWidth(child);
    }

    private int childWidth(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private void measureChildAtMost(View child, int width, int heightMeasureSpec) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int size = Math.max(0, width - lp.leftMargin - lp.rightMargin);
        // A fixed layout width is kept exactly but cut to the room given. MATCH_PARENT and
        // WRAP_CONTENT both become "at most" that room.
        int widthSpec = lp.width >= 0
                ? MeasureSpec.makeMeasureSpec(Math.min(lp.width, size), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        // The child's height follows the row's height spec, less the vertical padding and this
        // child's vertical margins.
        int heightSpec = getChildMeasureSpec(heightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
        child.measure(widthSpec, heightSpec);
    }
}
