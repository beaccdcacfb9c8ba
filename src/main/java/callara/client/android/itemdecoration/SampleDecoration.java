/*
 * Reserves space between RecyclerView items and can fill those gaps with a color. getItemOffsets
 * sets horizontal gaps split across the columns of a grid, a bottom gap for every item, and a top
 * gap on the first row when enabled. onDraw paints strips beside and below each visible child in
 * the color resource. Both passes find the column as adapter position modulo span count. Both skip
 * children whose view type is not selected through afterViewType.
 */
package callara.client.android.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SampleDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    private Rect mRect;
    private int mVerticalSpace;
    private int mHorizontalSpace;
    /**
     * Color resource id; 0 means onDraw paints nothing, though getItemOffsets still reserves the
     * gaps.
     */
    private int mColorResId;
    private boolean mIncludeEdge;
    private boolean mIsNeedFirstLine = false;
    /**
     * View types to decorate: null means every type, and an empty array means none.
     */
    private int[] mViewTypes;

    public SampleDecoration(int space) {
        this(space, space, 0, false, false);
    }

    public SampleDecoration(int verticalSpace, int horizontalSpace) {
        this(verticalSpace, horizontalSpace, 0, false, false);
    }

    public SampleDecoration(int verticalSpace, int horizontalSpace, boolean includeEdge, boolean isNeedFirstLine) {
        this(verticalSpace, horizontalSpace, 0, includeEdge, isNeedFirstLine);
    }

    public SampleDecoration(int verticalSpace, int horizontalSpace, int colorId) {
        this(verticalSpace, horizontalSpace, colorId, false, false);
    }

    /**
     * Spaces go straight into pixel rectangles and offsets; the one Paint and Rect are reused on
     * every draw, and the paint color is set per draw.
     */
    public SampleDecoration(int verticalSpace, int horizontalSpace, int colorId, boolean includeEdge, boolean isNeedFirstLine) {
        this.mVerticalSpace = verticalSpace;
        this.mHorizontalSpace = horizontalSpace;
        this.mColorResId = colorId;
        this.mIncludeEdge = includeEdge;
        this.mRect = new Rect();
        this.mPaint = new Paint();
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mIsNeedFirstLine = isNeedFirstLine;
    }

    /**
     * Linear scan of the selected types; protected, so a subclass can choose by other rules.
     */
    protected boolean isNeedDecoration(RecyclerView parent, int viewType) {
        if (mViewTypes != null) {
            for (int type : mViewTypes) {
                if (type == viewType) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Replaces any earlier selection; calling it with no arguments stores an empty array, so no
     * item is decorated.
     */
    public SampleDecoration afterViewType(int... viewType) {
        this.mViewTypes = viewType;
        return this;
    }

    public SampleDecoration needFirstLine() {
        this.mIsNeedFirstLine = true;
        return this;
    }

    /**
     * The id is resolved again on each onDraw, so the new color shows on the next draw.
     */
    public void setColor(int colorResId) {
        this.mColorResId = colorResId;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return;
        }
        if (mColorResId == 0) {
            return;
        }
        // Resolving here, not in the constructor, is why setColor needs no other step.
        refreshPaintColor(parent.getContext());

        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; ++i) {
            View view = parent.getChildAt(i);
            int index = getAdapterViewPosition(parent, view);
            if (index < 0) {
                continue;
            }
            int viewType = parent.getLayoutManager().getItemViewType(view);
            if (!isNeedDecoration(parent, viewType)) {
                continue;
            }
            // With 3 spans, positions 0, 3, 6 are column 0 and 2, 5, 8 the last column; with a
            // linear manager the span count is 1, so every item takes the first branch and gets
            // only an edge strip at most.
            int spanIndex = index % spanCount;
            if (spanIndex == 0) {
                if (isIncludeEdge()) {
                    drawSpaceAtViewLeft(c, view, mRect);
                }
            } else if (spanIndex == spanCount - 1) {
                if (isIncludeEdge()) {
                    drawSpaceAtViewRight(c, view, mRect);
                }
                drawSpaceAtViewLeft(c, view, mRect);
            } else {
                drawSpaceAtViewLeft(c, view, mRect);
            }
            // The bottom strip is drawn for every decorated child, whatever its column.
            drawSpaceAtViewBottom(c, view, mRect);
        }
    }

    private void refreshPaintColor(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, mColorResId));
    }

    /**
     * Writes into mRect but fills drawRect, so the strip lands right of the view only when the
     * caller passes mRect, as onDraw does; it reaches mVerticalSpace below the view to cover the
     * corner.
     */
    public void drawSpaceAtViewRight(Canvas canvas, View view, Rect drawRect) {
        mRect.left = view.getRight();
        mRect.right = mRect.left + mHorizontalSpace;
        mRect.top = view.getTop();
        mRect.bottom = view.getBottom() + mVerticalSpace;

        canvas.drawRect(drawRect, mPaint);
    }

    /**
     * Same as the right strip but mirrored to the view's left edge, also reaching down over the
     * bottom gap.
     */
    public void drawSpaceAtViewLeft(Canvas canvas, View view, Rect drawRect) {
        mRect.right = view.getLeft();
        mRect.left = mRect.right - mHorizontalSpace;
        mRect.top = view.getTop();
        mRect.bottom = view.getBottom() + mVerticalSpace;

        canvas.drawRect(drawRect, mPaint);
    }

    /**
     * Spans only the view's own width; the corners are covered by the side strips.
     */
    public void drawSpaceAtViewBottom(Canvas canvas, View view, Rect drawRect) {
        mRect.left = view.getLeft();
        mRect.right = view.getRight();
        mRect.top = view.getBottom();
        mRect.bottom = mRect.top + mVerticalSpace;

        canvas.drawRect(drawRect, mPaint);
    }

    /**
     * Any layout manager other than the two grid types counts as a single column.
     */
    protected int getSpanCount(RecyclerView parent) {
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * A negative result means the view has no adapter position; both callers skip such views.
     */
    protected int getAdapterViewPosition(RecyclerView parent, View view) {
        return parent.getChildAdapterPosition(view);
    }

    protected boolean isIncludeEdge() {
        return this.mIncludeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = getAdapterViewPosition(parent, view);
        if (position < 0) {
            return;
        }
        int viewType = parent.getLayoutManager().getItemViewType(view);
        if (!isNeedDecoration(parent, viewType)) {
            return;
        }
        int spanCount = getSpanCount(parent);
        // Treats each item as one span wide, laid out in adapter order.
        int spanIndex = position % spanCount;

        if (mIncludeEdge) {
            // 包含左右边缘：每列分摊边缘与列间的间距
            outRect.left = this.mHorizontalSpace - this.mHorizontalSpace * spanIndex / spanCount;
            outRect.right = (spanIndex + 1) * this.mHorizontalSpace / spanCount;
        } else {
            // 不含左右边缘：间距只出现在列与列之间
            outRect.left = this.mHorizontalSpace * spanIndex / spanCount;
            outRect.right = this.mHorizontalSpace - (spanIndex + 1) * this.mHorizontalSpace / spanCount;
        }

        // Top space only on the first row and only when asked for; the bottom space below keeps
        // later rows apart.
        if (isFirstLine(position, spanCount) && this.mIsNeedFirstLine) {
            outRect.top = this.mVerticalSpace;
        }
        outRect.bottom = this.mVerticalSpace;
    }

    private boolean isFirstLine(int position, int spanCount) {
        return position < spanCount;
    }
}
