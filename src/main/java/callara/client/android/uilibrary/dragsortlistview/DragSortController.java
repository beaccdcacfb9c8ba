/*
 * Turns touch events on a DragSortListView into drag, drop and remove calls. On ACTION_DOWN it
 * finds the data row under the finger and checks whether the press lands on the drag handle or on
 * the click-remove view; ACTION_MOVE then moves the row and ACTION_UP ends the gesture. State for
 * one gesture at a time is kept in fields and reset on up or cancel, and nothing happens unless
 * the controller is installed as the list's touch listener.
 */
package callara.client.android.uilibrary.dragsortlistview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling for a DragSortListView. A press on the drag handle of a row starts a drag: the
 * row follows the finger, drag(from, to) reports each new place it passes and drop(from, to) the
 * place it is let go. A click on the click-remove view of a row calls remove(which).
 */
public class DragSortController implements View.OnTouchListener {

    private final DragSortListView mListView;
    private int mDragHandleId;
    private int mClickRemoveId;
    private boolean mRemoveEnabled;
    private boolean mSortEnabled = true;
    private int mRemoveMode;

    /**
     * Data positions of the dragged row's start and of the last place reported; both are -1 while
     * no drag is running.
     */
    private int mDragFrom = -1;
    private int mDragTo = -1;
    /**
     * The pressed row itself is moved; no copy is drawn, so the row's translationY is what follows
     * the finger.
     */
    private View mDragView;
    /**
     * Touch y at the start of the drag, in list coordinates, from which the row's translation is
     * measured.
     */
    private float mDownY;
    /**
     * Data position whose remove view was pressed and not yet released, or -1.
     */
    private int mRemovePosition = -1;

    public DragSortController(DragSortListView listView) {
        mListView = listView;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        mClickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public boolean isRemoveEnabled() {
        return mRemoveEnabled;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public boolean isSortEnabled() {
        return mSortEnabled;
    }

    /**
     * Only click-remove (mode 0) is supported; the value is kept for the caller.
     */
    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    public int getRemoveMode() {
        return mRemoveMode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any remove press left over from a gesture that ended without an up or
                // cancel reaching this listener.
                mRemovePosition = -1;
                int listPosition = mListView.pointToPosition(x, y);
                int dataPosition = mListView.toDataPosition(listPosition);
                // Headers, footers and empty space start nothing, and the event is left to the
                // list.
                if (dataPosition < 0) {
                    return false;
                }
                // getChildAt takes an index among the visible children, hence the subtraction of
                // the first visible position.
                View row = mListView.getChildAt(listPosition - mListView.getFirstVisiblePosition());
                // The drag handle wins when both views are hit; a drag also needs the list's own
                // drag switch.
                if (mSortEnabled && mListView.isDragEnabled() && hitChild(row, mDragHandleId, x, y)) {
                    startDrag(row, dataPosition, y);
                    return true;
                }
                if (mRemoveEnabled && hitChild(row, mClickRemoveId, x, y)) {
                    mRemovePosition = dataPosition;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDragView != null) {
                    mDragView.setTranslationY(0);
                    // to is -1 over a header, footer or gap, and the last reported place is then
                    // kept.
                    int to = mListView.toDataPosition(mListView.pointToPosition(x, y));
                    // The row moves by the finger's distance from the press: pressed at y 200 and
                    // now at 260, it is drawn 60 pixels lower.
                    mDragView.setTranslationY(y - mDownY);
                    // drag is reported only when the finger reaches a different data row, not on
                    // every move event.
                    if (to >= 0 && to != mDragTo) {
                        mDragTo = to;
                        mListView.dispatchDrag(mDragFrom, to);
                    }
                    return true;
                }
                // While a remove press is pending, moves are consumed so the list's own touch
                // handling does not take the gesture.
                return mRemovePosition >= 0;
            case MotionEvent.ACTION_UP:
                if (mDragView != null) {
                    // Captured before stopDrag resets both fields to -1.
                    int from = mDragFrom;
                    int to = mDragTo;
                    stopDrag();
                    // Dragging away and back to the starting row reports no drop.
                    if (from != to) {
                        mListView.dispatchDrop(from, to);
                    }
                    return true;
                }
                if (mRemovePosition >= 0) {
                    int which = mRemovePosition;
                    mRemovePosition = -1;
                    // The click counts only when it is let go on the same row's remove view.
                    int upPosition = mListView.pointToPosition(x, y);
                    if (mListView.toDataPosition(upPosition) == which) {
                        View upRow = mListView.getChildAt(upPosition - mListView.getFirstVisiblePosition());
                        if (hitChild(upRow, mClickRemoveId, x, y)) {
                            mListView.dispatchRemove(which);
                        }
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                // Computed before the state is reset, so a cancel still reports whether a gesture
                // was in progress.
                boolean handled = mDragView != null || mRemovePosition >= 0;
                stopDrag();
                mRemovePosition = -1;
                return handled;
            default:
                // Other actions, such as extra pointers, are consumed only during a drag.
                return mDragView != null;
        }
    }

    private void startDrag(View row, int position, int y) {
        mDragView = row;
        mDragFrom = position;
        mDragTo = position;
        mDownY = y;
        // Clears the pressed state and dims the row to 0.7 alpha to mark it as dragged; stopDrag
        // restores alpha 1.
        row.setPressed(false);
        row.setAlpha(0.7f);
        // Stops the list and its parents from intercepting the rest of this gesture, for example
        // to scroll.
        mListView.requestDisallowInterceptTouchEvent(true);
    }

    private void stopDrag() {
        if (mDragView != null) {
            mDragView.setTranslationY(0);
            mDragView.setAlpha(1f);
        }
        mDragView = null;
        mDragFrom = -1;
        mDragTo = -1;
    }

    /**
     * Whether list point (x, y) falls on the visible child with the given id inside row.
     */
    private boolean hitChild(View row, int id, int x, int y) {
        // An id of 0 means the view was never set, so nothing can be hit.
        if (row == null || id == 0) {
            return false;
        }
        View child = row.findViewById(id);
        // A handle or remove view that is invisible or gone does not react.
        if (child == null || child.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        child.getHitRect(rect);
        // Offsets the child's rectangle by its parents up to the row, then by the row in the list.
        if (child == row) {
            return rect.contains(x, y);
        }
        View parent = (View) child.getParent();
        while (parent != null && parent != row) {
            // Each level adds its position minus its scroll, carrying the child's rectangle from
            // its parent's coordinates up to the row's.
            rect.offset(parent.getLeft() - parent.getScrollX(), parent.getTop() - parent.getScrollY());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        // Finally shifts by the row's place in the list, matching the list-relative x and y taken
        // from the event.
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y);
    }
}
