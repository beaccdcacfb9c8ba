/*
 * Reserves room before every item except the first and paints the divider drawable into that room,
 * under the items. getItemOffsets and onDraw use the same rule, adapter position greater than 0,
 * so the painted area matches the reserved one. Any orientation value other than
 * LinearLayoutManager.HORIZONTAL is treated as vertical.
 */
package callara.client.android.uilibrary.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the items of a list, across (VERTICAL) or down (HORIZONTAL); the
 * drawable's intrinsic size is the gap.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final int mOrientation;

    public ListDividerDecoration(Context context, int orientation, int drawableRes) {
        // When this is null, both callbacks return at once and the list shows no gaps.
        mDivider = ContextCompat.getDrawable(context, drawableRes);
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and views with no adapter position, which is negative, get no gap, so the
        // list starts flush.
        if (mDivider == null || parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = mDivider.getIntrinsicWidth();
        } else {
            outRect.top = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                int right = child.getLeft();
                // The divider fills the gap just left of the child, spanning the child's height.
                mDivider.setBounds(right - mDivider.getIntrinsicWidth(), child.getTop(), right, child.getBottom());
            } else {
                int bottom = child.getTop();
                // The divider fills the gap just above the child, spanning the child's width.
                mDivider.setBounds(child.getLeft(), bottom - mDivider.getIntrinsicHeight(), child.getRight(), bottom);
            }
            mDivider.draw(canvas);
        }
    }
}
