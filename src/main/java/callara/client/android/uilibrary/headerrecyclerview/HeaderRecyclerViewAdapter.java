/*
 * Shifts a plain item list by an optional header row at position 0 and an optional footer row at
 * the last position; each is present exactly while its data is non-null. getItemViewType marks
 * each position, onCreateViewHolder routes the type to the matching abstract creator, and
 * onBindViewHolder routes the position to the matching binder, so a subclass only fills in those
 * six methods. Counts and positions are worked out from the current header, items and footer on
 * every call, and nothing is cached.
 */
package callara.client.android.uilibrary.headerrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter with an optional header row, a list of item rows and an optional footer
 * row. The header shows while getHeader() is not null, the footer while getFooter() is not null.
 * Positions handed to the onBind methods and to getItem are adapter positions.
 *
 * @param <VH> view holder type
 * @param <H>  header data
 * @param <T>  item data
 * @param <F>  footer data
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> {

    /**
     * These values are negative, so they cannot clash with non-negative item types that a subclass
     * returns by overriding getItemViewType. Every type other than TYPE_HEADER and TYPE_FOOTER
     * goes to onCreateItemViewHolder.
     */
    protected static final int TYPE_HEADER = -2;
    protected static final int TYPE_ITEM = -1;
    protected static final int TYPE_FOOTER = -3;

    private H mHeader;
    private List<T> mItems = new ArrayList<>();
    private F mFooter;

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // The position passed on is the adapter position, so an item binder reads its data through
        // getItem(position), which removes the header offset.
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A header, three items and a footer give 5: the header at 0, the items at 1 to 3 and the
        // footer at 4.
        int count = mItems.size();
        if (hasHeader()) {
            count++;
        }
        if (hasFooter()) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public H getHeader() {
        return mHeader;
    }

    /**
     * None of the setters notifies the adapter, so the caller must call notifyDataSetChanged or a
     * finer notify after a change, or the RecyclerView keeps showing the old rows.
     */
    public void setHeader(H header) {
        mHeader = header;
    }

    public F getFooter() {
        return mFooter;
    }

    public void setFooter(F footer) {
        mFooter = footer;
    }

    /**
     * Returns the live list, so changes made through it show up in counts and positions at once.
     */
    public List<T> getItems() {
        return mItems;
    }

    /**
     * A null list is taken as an empty one.
     */
    public void setItems(List<T> items) {
        // The given list itself is kept, so changes the caller makes to it later also show up
        // here.
        mItems = items != null ? items : new ArrayList<T>();
    }

    /**
     * The item at an adapter position, or null for the header, the footer or a position out of
     * range.
     */
    public T getItem(int position) {
        // With a header, adapter position 2 is list index 1; without one, the position and the
        // index are equal.
        int index = hasHeader() ? position - 1 : position;
        if (isHeaderPosition(position) || isFooterPosition(position) || index < 0 || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    public boolean hasHeader() {
        return mHeader != null;
    }

    public boolean hasFooter() {
        return mFooter != null;
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isFooterPosition(int position) {
        // Depends on getItemCount, so with a footer and an empty item list the footer is at 0
        // without a header and at 1 with one.
        return hasFooter() && position == getItemCount() - 1;
    }

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract void onBindFooterViewHolder(VH holder, int position);
}
