/*
 * Adds spacing around the cells of a RecyclerView grid by filling each item's offset rect from its
 * adapter position. The column is the position modulo spanCount, so every item is treated as one
 * span wide and rows fill left to right. Left and right insets come from spacingVertical, split so
 * each column's pair adds up to the same total; top and bottom insets come from spacingHorizontal.
 */
package callara.client.android.uilibrary.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacingHorizontal;
    private int spacingVertical;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacingHorizontal = spacing;
        this.spacingVertical = spacing;
        this.includeEdge = includeEdge;
    }

    public GridSpacingItemDecoration(int spanCount, int spacingHorizontal, int spacingVertical, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacingHorizontal = spacingHorizontal;
        this.spacingVertical = spacingVertical;
        this.includeEdge = includeEdge;
    }

    protected int getSpanCount() {
        return spanCount;
    }

    protected int getSpacingHorizontal() {
        return spacingHorizontal;
    }

    protected int getSpacingVertical() {
        return spacingVertical;
    }

    protected boolean isIncludeEdge() {
        return includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Items with no adapter position, such as one being removed, leave the rect untouched.
        if (position != RecyclerView.NO_POSITION) {
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 30, the columns get left/right of 30/10, 20/20 and
                // 10/30, so both outer edges are 30 and each inner gap is 10+20=30. Integer
                // division truncates, so a spacing not divisible by spanCount can leave gaps a
                // pixel apart.
                outRect.left = spacingVertical - column * spacingVertical / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacingVertical / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset here; every row gets a bottom inset, so rows
                // are separated by one spacingHorizontal.
                if (position < spanCount) { // top edge
                    outRect.top = spacingHorizontal;
                }
                outRect.bottom = spacingHorizontal; // item bottom
            } else {
                // With spanCount 3 and spacing 30, the columns get 0/20, 10/10 and 20/0, so the
                // outer edges are 0 and each inner gap is 30; only rows after the first get a top
                // inset.
                outRect.left = column * spacingVertical / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacingVertical - (column + 1) * spacingVertical / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacingHorizontal; // item top
                }
            }
        }
    }
}
