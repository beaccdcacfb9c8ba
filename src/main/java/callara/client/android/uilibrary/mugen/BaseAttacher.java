/*
 * Holds the load-more rule shared by the RecyclerView and AbsListView attachers. A subclass's
 * start() hooks the list's scrolling and passes the last visible position and the row count to
 * checkLoadMore, which asks mCallbacks for the next page. Nothing loads while mLoadMoreEnabled is
 * false, which is its starting value.
 */
package callara.client.android.uilibrary.mugen;

import android.view.View;

import callara.client.android.uilibrary.adapter.IAdapter;

/**
 * Watches a list's scrolling (once start() is called) and asks for more data when the last
 * visible row comes within the load-more offset of the end, unless loading is off or a load is
 * under way. L is the list's scroll listener type; a listener set here hears every scroll too.
 */
public abstract class BaseAttacher<V extends View, L> {
    public static final int DEFAULT_OFFSET = 2;

    protected final V mAdapterView;
    protected final MugenCallbacks mCallbacks;
    /**
     * Filled in by setOnScrollListener, and called by the subclass's listener before the load
     * check.
     */
    protected L mOnScrollListener;
    /** Off until enabled: turning it on starts the watching (PageDataLoader.setLoadMoreEnabled). */
    private boolean mLoadMoreEnabled = false;
    private int mLoadMoreOffset = DEFAULT_OFFSET;

    protected BaseAttacher(V adapterView, MugenCallbacks callbacks) {
        mAdapterView = adapterView;
        mCallbacks = callbacks;
    }

    /**
     * Starts watching the list.
     */
    public abstract BaseAttacher<V, L> start();

    /**
     * The list's adapter, when it is an IAdapter; otherwise null.
     */
    public abstract IAdapter getAdapter();

    public void setOnScrollListener(L onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        mLoadMoreEnabled = loadMoreEnabled;
    }

    public int getLoadMoreOffset() {
        return mLoadMoreOffset;
    }

    public void setLoadMoreOffset(int loadMoreOffset) {
        mLoadMoreOffset = loadMoreOffset;
    }

    /**
     * Asks for more when lastVisible is within the offset of the last of count rows.
     */
    protected void checkLoadMore(int lastVisible, int count) {
        // isLoading() must turn true before onLoadMore returns; otherwise every further scroll
        // event near the end asks again.
        if (!mLoadMoreEnabled || mCallbacks.isLoading() || count == 0) {
            return;
        }
        // With 20 rows and an offset of 2, a load starts once row 17 or later is visible; an
        // offset of 0 waits for the last row.
        if (lastVisible >= count - 1 - mLoadMoreOffset) {
            mCallbacks.onLoadMore();
        }
    }
}
