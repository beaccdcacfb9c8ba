/*
 * Draws separators between grid cells. getItemOffsets reserves a lineWidth gap to the right of
 * every cell except those in the last column, and below every cell. onDraw fills those gaps before
 * the children are drawn over them. Both methods find the last column by adapter position modulo
 * spanCount, so they agree on which cells get a right gap.
 */
package callara.client.android.uilibrary.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Hairlines between the cells of a tools grid of spanCount columns: lineWidth wide, the
 * vertical ones inset by verticalInset from the cell's top and bottom.
 */
public class ToolsGridItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final int mLineWidth;
    private final int mVerticalInset;
    private final Paint mPaint = new Paint();

    public ToolsGridItemDecoration(int spanCount, int lineWidth, int verticalInset) {
        mSpanCount = spanCount;
        mLineWidth = lineWidth;
        mVerticalInset = verticalInset;
        mPaint.setColor(0xffe7e7e7);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed reports a negative position and gets no right gap.
        if (position >= 0 && position % mSpanCount != mSpanCount - 1) {
            outRect.right = mLineWidth;
        }
        outRect.bottom = mLineWidth;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position >= 0 && position % mSpanCount != mSpanCount - 1) {
                // Capped at a quarter of the cell height, so a large inset on a short cell never
                // shrinks the line to nothing or turns it upside down.
                int inset = Math.min(mVerticalInset, child.getHeight() / 4);
                canvas.drawRect(child.getRight(), child.getTop() + inset, child.getRight() + mLineWidth, child.getBottom() - inset, mPaint);
            }
            // The bottom line runs lineWidth past the cell's right edge, so it also covers the
            // corner where the right and bottom gaps meet.
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight() + mLineWidth, child.getBottom() + mLineWidth, mPaint);
        }
    }
}
