/*
 * Picks the attacher that matches the list type. The returned attacher does nothing until start()
 * is called and load-more is enabled on it.
 */
package callara.client.android.uilibrary.mugen;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * Load-more for lists: attaches to a list and calls MugenCallbacks.onLoadMore when the user
 * scrolls near the end.
 */
public class Mugen {

    public static RecyclerViewAttacher with(RecyclerView recyclerView, MugenCallbacks callbacks) {
        return new RecyclerViewAttacher(recyclerView, callbacks);
    }

    public static AbsListViewAttacher with(AbsListView listView, MugenCallbacks callbacks) {
        return new AbsListViewAttacher(listView, callbacks);
    }
}
