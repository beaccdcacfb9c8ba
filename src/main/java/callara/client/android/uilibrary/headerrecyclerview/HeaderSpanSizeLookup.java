/*
 * Sets span sizes for a grid whose adapter is a HeaderRecyclerViewAdapter. On each call it asks
 * the adapter whether a position is the header or the footer and reads the span count from the
 * layout manager, so it follows later changes to the span count.
 */
package callara.client.android.uilibrary.headerrecyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Gives the header and footer rows of a HeaderRecyclerViewAdapter the full width of the grid and
 * every item one span.
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderRecyclerViewAdapter mAdapter;
    private final GridLayoutManager mLayoutManager;

    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter adapter, GridLayoutManager layoutManager) {
        mAdapter = adapter;
        mLayoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (mAdapter.isHeaderPosition(position) || mAdapter.isFooterPosition(position)) {
            // Taking every span fills the row alone, so the items start a fresh row after the
            // header.
            return mLayoutManager.getSpanCount();
        }
        return 1;
    }
}
