/*
 * Adds equal spacing between the items of a horizontal RecyclerView and at both ends.
 */
package callara.client.android.petstar.ui.media.video.preview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a horizontal list: each item gets the space on its left, and the last one also on
 * its right.
 */
public class HorizontalDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public HorizontalDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = mSpace;
        // NO_POSITION, seen for example while an item is being removed, never counts as last.
        // Example: 3 items with space 8 each get 8 on the left, and the third also gets 8 on the
        // right.
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.right = mSpace;
        }
    }
}
