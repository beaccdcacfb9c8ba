/*
 * Adds an optional single header row in front of a subclass's content rows and shifts positions
 * between the two. getItemCount adds one while a header is set, getItemViewType marks position 0
 * as TYPE_HEADER, and onCreateViewHolder/onBindViewHolder route that row to an internal holder and
 * every other row to the subclass, minus one. Setting a different header view refreshes the whole
 * list.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter that can carry one header view at position 0, placed there by
 * PullToZoomRecyclerViewEx. Subclasses give the content rows through getCount, onCreateContentView
 * and onBindView; onBindView gets the row's position among the content rows (the adapter position
 * minus one while a header is set).
 */
public abstract class RecyclerViewHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * View type of the header row; content view types must differ from it.
     */
    public static final int TYPE_HEADER = Integer.MIN_VALUE + 7;

    private final Context mContext;
    /**
     * The header view reference; identity against this decides whether setHeaderView refreshes the
     * list.
     */
    private View mHeaderView;

    public RecyclerViewHeaderAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Puts view at position 0, or removes the header when view is null.
     */
    public void setHeaderView(View view) {
        // Compared by identity, so PullToZoomRecyclerViewEx handing over the same container again
        // causes no refresh.
        if (mHeaderView != view) {
            mHeaderView = view;
            notifyDataSetChanged();
        }
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public boolean hasHeader() {
        return mHeaderView != null;
    }

    /**
     * Number of content rows, without the header.
     */
    public abstract int getCount();

    public abstract VH onCreateContentView(ViewGroup parent, int viewType);

    public abstract void onBindView(VH viewHolder, int position);

    @Override
    public int getItemCount() {
        // Example: a header and 3 content rows give 4 items.
        return getCount() + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        // All content rows share view type 0 unless a subclass overrides this method.
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER && mHeaderView != null) {
            // A view can have only one parent, so the header is detached from any earlier parent,
            // such as a previous holder's RecyclerView, before a new holder wraps it.
            if (mHeaderView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
            }
            // Unchecked cast: the header holder is handed back as VH although it is a
            // HeaderViewHolder.
            return (VH) new HeaderViewHolder(mHeaderView);
        }
        return onCreateContentView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (hasHeader()) {
            if (position == 0) {
                return;
            }
            // The header row has nothing to bind; example: with a header, adapter position 2
            // reaches onBindView as content position 1.
            onBindView(holder, position - 1);
        } else {
            onBindView(holder, position);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
