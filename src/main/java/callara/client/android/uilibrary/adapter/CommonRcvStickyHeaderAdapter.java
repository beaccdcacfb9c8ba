/*
 * Adds sticky group headers to CommonRcvAdapter, for use with StickyRecyclerHeadersDecoration. The
 * decoration passes adapter positions, and each one is turned into a data index by subtracting the
 * header count. getHeaderId maps each data row to its group through getHeaderItemId. The header
 * views are AdapterItems bound to the model of the row they sit over.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * CommonRcvAdapter whose data rows fall into groups with sticky headers (use with
 * StickyRecyclerHeadersDecoration). getHeaderItemId names a row's group; header, count and
 * footer rows have no group header.
 */
public abstract class CommonRcvStickyHeaderAdapter<T> extends CommonRcvAdapter<T>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    public CommonRcvStickyHeaderAdapter(List<T> data) {
        super(data);
    }

    /**
     * The item drawing a group header; it is shown with the group's first model.
     */
    public abstract AdapterItem<T> onCreateStickyHeaderItem();

    /**
     * Group of a model; must not be negative.
     */
    public abstract long getHeaderItemId(T model);

    @Override
    public long getHeaderId(int position) {
        // Header, count and footer rows, and positions outside the list, get -1. That is why
        // getHeaderItemId must not be negative, so that no group id equals it.
        if (!isDataPosition(position)) {
            return -1;
        }
        // Converts the adapter position to a data index before looking up the model, e.g. position
        // 3 under a header reads data index 2.
        return getHeaderItemId(getItem(position - getHeadCount()));
    }

    @Override
    public RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
        AdapterItem<T> item = onCreateStickyHeaderItem();
        // The header is wrapped in RcvAdapterItem like a data row, so onBindStickyHeaderViewHolder
        // can reach its AdapterItem.
        return new RcvAdapterItem(item.createView(parent), item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem returns null outside the data, so a header bound at a non-data position gets a
        // null model.
        int dataIndex = position - getHeadCount();
        ((RcvAdapterItem) holder).getItem().updateViews(getItem(dataIndex), dataIndex);
    }
}
