/*
 * Adds per-cell spacing to a RecyclerView grid whose adapter position 0 is a full-width header, so
 * the grid cells are counted from position 1.
 */
package callara.client.android.uilibrary.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps between the cells of a grid whose first row is a full-width header; the header gets none.
 */
public class GridItemDecorationWidthHead extends RecyclerView.ItemDecoration {
    private final int mSpace;
    private final int mSpanCount;
    private final boolean mIncludeEdge;

    public GridItemDecorationWidthHead(int space, int spanCount, boolean includeEdge) {
        mSpace = space;
        mSpanCount = spanCount;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Subtracts one to skip the header; the header and views with no adapter position come out
        // negative and get no offsets.
        int position = parent.getChildAdapterPosition(view) - 1;
        if (position < 0) {
            return;
        }
        int column = position % mSpanCount;
        if (mIncludeEdge) {
            // With space 12 and three columns, columns 0, 1 and 2 get left 12, 8, 4 and right 4,
            // 8, 12: every gap and both outer edges are 12, and each cell loses the same 16.
            outRect.left = mSpace - column * mSpace / mSpanCount;
            outRect.right = (column + 1) * mSpace / mSpanCount;
            outRect.top = mSpace;
        } else {
            // Without edges the same numbers give left 0, 4, 8 and right 8, 4, 0, keeping 12
            // between cells and none at the sides; only rows after the first get a top gap.
            outRect.left = column * mSpace / mSpanCount;
            outRect.right = mSpace - (column + 1) * mSpace / mSpanCount;
            if (position >= mSpanCount) {
                outRect.top = mSpace;
            }
        }
    }
}
