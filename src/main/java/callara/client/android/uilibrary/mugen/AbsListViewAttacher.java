/*
 * Hooks load-more into an AbsListView by installing the single scroll listener the list allows.
 * Each scroll event goes first to the listener stored on the attacher and then, when rows are
 * visible, to checkLoadMore with the last visible position. getAdapter looks through the wrapper
 * that a ListView puts around its adapter when it has header or footer views.
 */
package callara.client.android.uilibrary.mugen;

import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import callara.client.android.uilibrary.adapter.IAdapter;

/**
 * Load-more on a ListView or GridView. The attacher takes the list's scroll listener slot; set
 * your own listener on the attacher instead.
 */
public class AbsListViewAttacher extends BaseAttacher<AbsListView, AbsListView.OnScrollListener> {

    public AbsListViewAttacher(AbsListView listView, MugenCallbacks callbacks) {
        super(listView, callbacks);
    }

    @Override
    public AbsListViewAttacher start() {
        // setOnScrollListener replaces any listener already on the list, and calling start() again
        // just installs a new one.
        mAdapterView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (visibleItemCount > 0) {
                    // The last visible position is first + visible − 1: with rows 10 to 14
                    // showing, firstVisibleItem 10 and visibleItemCount 5 give 14. totalItemCount
                    // includes header and footer views.
                    checkLoadMore(firstVisibleItem + visibleItemCount - 1, totalItemCount);
                }
            }
        });
        return this;
    }

    @Override
    public IAdapter getAdapter() {
        ListAdapter adapter = mAdapterView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // A ListView wraps its adapter in a HeaderViewListAdapter once header or footer views
            // are added.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof IAdapter ? (IAdapter) adapter : null;
    }
}
