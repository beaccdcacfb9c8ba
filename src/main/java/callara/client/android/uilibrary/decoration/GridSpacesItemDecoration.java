/*
 * Offsets the cells of a RecyclerView grid so every inner gap is space pixels wide and the outer
 * edges have none, and when a colour is given paints those gaps in onDraw. Positions are assumed
 * to fill the columns left to right, one cell per span.
 */
package callara.client.android.uilibrary.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid of spanCount columns, painted in a colour if one is given.
 */
public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;
    private final int mSpanCount;
    private final Paint mPaint;

    public GridSpacesItemDecoration(int space, int spanCount) {
        // A colour of 0 means no painting: onDraw checks for it and returns.
        this(space, spanCount, 0);
    }

    public GridSpacesItemDecoration(int space, int spanCount, int color) {
        mSpace = space;
        mSpanCount = spanCount;
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % mSpanCount;
        // Example with space 9 and three columns: left offsets 0, 3, 6 and right offsets 6, 3, 0,
        // so each gap between cells is 6 + 3 = 9 and every cell shrinks by the same 6.
        outRect.left = column * mSpace / mSpanCount;
        outRect.right = mSpace - (column + 1) * mSpace / mSpanCount;
        // The first row has no top gap; each later row is separated by space from the row above.
        if (position >= mSpanCount) {
            outRect.top = mSpace;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mPaint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // For each visible child, fills the strip to its right and the strip above it, the
            // latter widened by space on both sides so the corners where gaps cross are covered
            // too.
            canvas.drawRect(child.getRight(), child.getTop() - mSpace, child.getRight() + mSpace, child.getBottom(), mPaint);
            canvas.drawRect(child.getLeft() - mSpace, child.getTop() - mSpace, child.getRight() + mSpace, child.getTop(), mPaint);
        }
    }
}
