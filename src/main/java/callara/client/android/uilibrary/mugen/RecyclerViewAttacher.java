/*
 * Hooks load-more into a RecyclerView through an added scroll listener. The listener forwards each
 * event to the listener stored on the attacher, then checks the last visible position against the
 * layout manager's item count. findLastVisible finds that position for linear, grid, staggered and
 * other layout managers.
 */
package callara.client.android.uilibrary.mugen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import callara.client.android.uilibrary.adapter.IAdapter;

/**
 * Load-more on a RecyclerView.
 */
public class RecyclerViewAttacher extends BaseAttacher<RecyclerView, RecyclerView.OnScrollListener> {
    /**
     * Guards start(): RecyclerView keeps every added scroll listener, so a second call would
     * otherwise add a second check.
     */
    private boolean mStarted;

    public RecyclerViewAttacher(RecyclerView recyclerView, MugenCallbacks callbacks) {
        super(recyclerView, callbacks);
    }

    @Override
    public RecyclerViewAttacher start() {
        if (mStarted) {
            return this;
        }
        mStarted = true;
        mAdapterView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView also calls onScrolled with 0, 0 after a layout that changes the
                // visible range, so the check runs even when the user is not scrolling.
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager != null) {
                    // The layout manager's getItemCount counts every adapter row, including any
                    // header and footer rows.
                    checkLoadMore(findLastVisible(manager), manager.getItemCount());
                }
            }
        });
        return this;
    }

    @Override
    public IAdapter getAdapter() {
        RecyclerView.Adapter adapter = mAdapterView.getAdapter();
        return adapter instanceof IAdapter ? (IAdapter) adapter : null;
    }

    private static int findLastVisible(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            // Also covers GridLayoutManager, which extends LinearLayoutManager; the result is
            // NO_POSITION (-1) when nothing is shown.
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            // Each span reports its own last visible position, and the largest is the last row on
            // screen. Passing null lets the manager create the array.
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        // For any other manager, the last attached child is taken as the last visible one, or -1
        // when there are no children.
        return manager.getChildCount() > 0 ? manager.getPosition(manager.getChildAt(manager.getChildCount() - 1)) : -1;
    }
}
