/*
 * Adds space around RecyclerView rows and, when a colour is set, paints that space. In a
 * GridLayoutManager with more than one span, getItemOffsets splits horizontalSpace across each
 * row's columns and puts verticalSpace above rows; otherwise it puts verticalSpace above or below
 * single rows. onDraw calls getItemOffsets again for each visible child and fills the top and
 * bottom bands it returns, so what is painted matches the space taken. applies() narrows both
 * steps to the view types given through afterViewType.
 */
package callara.client.android.uilibrary.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Spacing between the rows of a list, or the cells of a grid, optionally painted in a colour.
 * With afterViewType only rows of those view types get the space; in a list it goes below them.
 */
public class YCDecoration extends RecyclerView.ItemDecoration {
    /**
     * Set only by divider(); a colour of 0 means nothing is painted.
     */
    private static final int DIVIDER_COLOR = 0xffe7e7e7;

    private final int mHorizontalSpace;
    private final int mVerticalSpace;
    private final boolean mIncludeEdge;
    private final boolean mIncludeTop;
    private boolean mNeedFirstLine;
    private int mColor;
    /**
     * When non-zero, this resource wins over mColor and is resolved on every draw.
     */
    private int mColorRes;
    /**
     * Null means every row gets the space.
     */
    private Set<Integer> mViewTypes;
    private final Paint mPaint = new Paint();
    /**
     * A scratch rect that onDraw reuses, so no rect is allocated per child.
     */
    private final Rect mRect = new Rect();

    /**
     * Vertical space of the given height between the rows.
     */
    public YCDecoration(int space) {
        this(space, space, false, false);
    }

    /**
     * Grid spacing: horizontalSpace between columns, verticalSpace between rows; includeEdge adds
     * the horizontal space at the left and right edges too, includeTop the vertical space above
     * the first row.
     */
    public YCDecoration(int horizontalSpace, int verticalSpace, boolean includeEdge, boolean includeTop) {
        mHorizontalSpace = horizontalSpace;
        mVerticalSpace = verticalSpace;
        mIncludeEdge = includeEdge;
        mIncludeTop = includeTop;
    }

    /**
     * A one-pixel grey line between the rows.
     */
    public static YCDecoration divider() {
        YCDecoration decoration = new YCDecoration(1);
        decoration.mColor = DIVIDER_COLOR;
        return decoration;
    }

    /**
     * Space of the given height painted in the colour resource.
     */
    public static YCDecoration withSpaceAndColor(int space, int colorRes) {
        YCDecoration decoration = new YCDecoration(space);
        decoration.mColorRes = colorRes;
        return decoration;
    }

    /**
     * Also puts the space above the first row.
     */
    public YCDecoration needFirstLine() {
        mNeedFirstLine = true;
        return this;
    }

    /**
     * Only rows of these view types get the space, and in a list it goes below them (after the row).
     */
    public YCDecoration afterViewType(int... viewTypes) {
        mViewTypes = new HashSet<>();
        for (int viewType : viewTypes) {
            mViewTypes.add(viewType);
        }
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed or is not yet bound has NO_POSITION and gets no space.
        if (position == RecyclerView.NO_POSITION || !applies(parent, position)) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager && ((GridLayoutManager) manager).getSpanCount() > 1) {
            int spanCount = ((GridLayoutManager) manager).getSpanCount();
            // The span index and span group come from the grid's SpanSizeLookup, so a full-width
            // row, such as a header from HeaderSpanSizeLookup, counts as column 0 and as a row of
            // its own.
            int column = ((GridLayoutManager) manager).getSpanSizeLookup().getSpanIndex(position, spanCount);
            int row = ((GridLayoutManager) manager).getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
            if (mIncludeEdge) {
                // Each column gives away an equal share, so all cells keep the same width. For
                // spanCount 3 and space 30, columns 0, 1 and 2 get left/right 30/10, 20/20 and
                // 10/30, so each gap between cells is 10 + 20 = 30 and both outer edges get 30.
                outRect.left = mHorizontalSpace - column * mHorizontalSpace / spanCount;
                outRect.right = (column + 1) * mHorizontalSpace / spanCount;
            } else {
                // Without edges the outer sides get 0. For spanCount 3 and space 30, columns 0, 1
                // and 2 get left/right 0/20, 10/10 and 20/0, which still leaves 30 between cells.
                outRect.left = column * mHorizontalSpace / spanCount;
                outRect.right = mHorizontalSpace - (column + 1) * mHorizontalSpace / spanCount;
            }
            // Only the first row (group 0) goes without top space, unless either flag asks for it;
            // includeTop and needFirstLine act the same here.
            if (row > 0 || mIncludeTop || mNeedFirstLine) {
                outRect.top = mVerticalSpace;
            }
            // The list rules below do not apply to grids.
            return;
        }
        // Without afterViewType, every row but the first gets space above it, so the space sits
        // between rows; either flag adds it above position 0 too.
        if (mViewTypes != null) {
            // In afterViewType mode the space goes under each matching row, and above it only when
            // that row is at position 0 and a first-line flag is set.
            outRect.bottom = mVerticalSpace;
            if (position == 0 && (mNeedFirstLine || mIncludeTop)) {
                outRect.top = mVerticalSpace;
            }
        } else if (position > 0 || mNeedFirstLine || mIncludeTop) {
            outRect.top = mVerticalSpace;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Looks up the resource colour on every draw through ContextCompat.
        int color = mColor;
        if (mColorRes != 0) {
            color = ContextCompat.getColor(parent.getContext(), mColorRes);
        }
        // 0 is the default when neither factory set a colour, so plain spacing draws nothing.
        if (color == 0) {
            return;
        }
        mPaint.setColor(color);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !applies(parent, position)) {
                continue;
            }
            // Cleared first, because getItemOffsets sets only some sides and may return early,
            // which would otherwise leave the previous child's values in place.
            mRect.setEmpty();
            getItemOffsets(mRect, child, parent, state);
            // Paints only the top and bottom bands across the child's width; the side gaps in a
            // grid stay unpainted.
            if (mRect.top > 0) {
                canvas.drawRect(child.getLeft(), child.getTop() - mRect.top, child.getRight(), child.getTop(), mPaint);
            }
            if (mRect.bottom > 0) {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mRect.bottom, mPaint);
            }
        }
    }

    private boolean applies(RecyclerView parent, int position) {
        if (mViewTypes == null) {
            return true;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        // The count check keeps getItemViewType from being asked about a position that the adapter
        // no longer has.
        return adapter != null && position < adapter.getItemCount() && mViewTypes.contains(adapter.getItemViewType(position));
    }
}
