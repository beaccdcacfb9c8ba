/*
 * Extends ListView with a drag switch and a listener that DragSortController calls through the
 * package-private dispatch methods. The controller maps touch points to list positions and then
 * through toDataPosition, so the listener never sees header or footer rows.
 */
package callara.client.android.uilibrary.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place or removed by a click, driven by a
 * DragSortController set as its touch listener. Positions given to the DragSortListener are
 * positions in the adapter's own list, without the header views.
 */
public class DragSortListView extends ListView {

    /**
     * Told about drags, drops and removals, in positions without the header views.
     */
    public interface DragSortListener {
        void drag(int from, int to);

        void drop(int from, int to);

        void remove(int which);
    }

    private DragSortListener mDragSortListener;
    private DragSortController mFloatViewManager;
    /**
     * When false, presses on the drag handle start no drag, while click-remove still works.
     */
    private boolean mDragEnabled = true;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragSortListener(DragSortListener listener) {
        mDragSortListener = listener;
    }

    public void setFloatViewManager(DragSortController manager) {
        mFloatViewManager = manager;
    }

    public DragSortController getFloatViewManager() {
        return mFloatViewManager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /**
     * Turns a list position into an adapter-list position, or -1 for a header, footer or gap.
     */
    int toDataPosition(int listPosition) {
        if (listPosition == INVALID_POSITION) {
            return -1;
        }
        // Example: one header, one footer and getCount 12 give 10 data rows; list position 1
        // becomes 0, and position 11, the footer, gives 10 and so -1.
        int dataPosition = listPosition - getHeaderViewsCount();
        int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return dataPosition >= 0 && dataPosition < dataCount ? dataPosition : -1;
    }

    void dispatchDrag(int from, int to) {
        // Without a listener the gesture still runs but nothing is told.
        if (mDragSortListener != null) {
            mDragSortListener.drag(from, to);
        }
    }

    void dispatchDrop(int from, int to) {
        if (mDragSortListener != null) {
            mDragSortListener.drop(from, to);
        }
    }

    void dispatchRemove(int which) {
        if (mDragSortListener != null) {
            mDragSortListener.remove(which);
        }
    }
}
