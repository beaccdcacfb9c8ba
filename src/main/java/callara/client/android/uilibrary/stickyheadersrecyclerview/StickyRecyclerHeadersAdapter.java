/*
 * Feeds the decoration the group id of every row and creates and binds header holders. The
 * decoration makes one holder per id and binds it with the position of the first row that asks for
 * that header.
 */
package callara.client.android.uilibrary.stickyheadersrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall into groups, each drawn under a header that sticks to the top.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Group of the row at adapter position; rows with the same id share a header. A negative id
     * means the row has no header.
     */
    long getHeaderId(int position);

    VH onStickyCreateHeaderViewHolder(ViewGroup parent);

    void onBindStickyHeaderViewHolder(VH holder, int position);
}
