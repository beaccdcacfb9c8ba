/*
 * Measures and places its children in rows. Each child follows the previous one after an 8 dp gap
 * and starts a new row when it would pass the available width. onMeasure and onLayout run the same
 * wrapping walk, so they must stay in step, and onLayout relies on the sizes measured in
 * onMeasure. Gone children are skipped and get no gap.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new line when a child does not fit.
 */
public class FlowLayout extends ViewGroup {
    private final int mSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is the width left for children inside the padding. In UNSPECIFIED mode the size
        // sets no limit, so nothing wraps during measurement.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 check keeps the first child of a row on that row, even if the child alone
            // is wider than maxWidth.
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            // With maxWidth 200, a gap of 8 and children 100, 90 and 50 wide: x becomes 108, then
            // 108 + 90 = 198 fits and x becomes 206, then 206 + 50 > 200 wraps the third child.
            x += w + mSpacing;
            // x includes a trailing gap, which is subtracted here to get the row's real right
            // edge.
            widest = Math.max(widest, x - mSpacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Inside the loop only a wrap adds a row's height, so the last row's height is added here.
        height += lineHeight;
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width comes from the final bounds rather than the measure spec, so the wrap points
        // follow the width the view actually received.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            // Each child gets exactly its measured size, with no stretching within the row.
            child.layout(left, top, left + w, top + child.getMeasuredHeight());
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
