/*
 * Backs a RecyclerView with a list of models plus optional header, count and footer rows, mapping
 * adapter positions to data indexes by subtracting the header count. The three has*View answers
 * are cached in mHas*, and refreshExtraRows re-reads them. It runs from the data observer on every
 * notifyDataSetChanged, from each insert and remove, and lazily on first use through
 * ensureExtraRows. Inserts and removes use fine-grained notifications only when no cached answer
 * changed; otherwise they fall back to a full refresh. The extra-row items are made by the
 * onCreate*Item hooks when their holders are built, and the header item can also be made early
 * when the list attaches.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterExtraItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * RecyclerView adapter over a list of models, drawn by AdapterItems. Rows are laid out as:
 * header (if hasHeadView), the data, the count row (if hasCountView), the footer (if hasFootView).
 * The has*View answers are read when the data changes through this adapter, on
 * notifyDataSetChanged and on updateHeaderAndFooter; data indexes (getItem, removeData,
 * updateItem, ...) do not count the header.
 */
public abstract class CommonRcvAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IAdapter<T> {
    /**
     * getItemType must never return one of these values, or onCreateViewHolder would build that
     * data row as a header, count or footer.
     */
    public static final int TYPE_HEAD = -10001;
    public static final int TYPE_COUNT = -10002;
    public static final int TYPE_FOOT = -10003;

    private List<T> mData;
    /**
     * These three flags are read only after ensureExtraRows or refreshExtraRows has filled them.
     */
    private boolean mHasHead;
    private boolean mHasCount;
    private boolean mHasFoot;
    // The has*View answers are first read at the first layout, not in the constructor, where a
    // subclass's fields are not set yet.
    private boolean mExtraRowsRead;
    private AdapterHeadItem mHeadItem;
    // The header's views made when the list was set, used by the first header holder.
    private View mHeadView;
    private AdapterFootItem mFootItem;
    private AdapterCountItem mCountItem;

    public CommonRcvAdapter(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        // The observer makes every notifyDataSetChanged, whether from this class or from outside,
        // re-read the has*View answers before the list next asks for counts and types.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshExtraRows();
            }
        });
    }

    public abstract AdapterItem<T> onCreateItem(int itemViewType);

    /**
     * View type of the data row at data index position; 0 unless overridden.
     */
    public int getItemType(int position, T item) {
        return 0;
    }

    /**
     * A subclass that returns true from one of these must also return a non-null item from the
     * matching onCreate*Item, because onCreateViewHolder calls createView on it.
     */
    public boolean hasHeadView() {
        return false;
    }

    public boolean hasFootView() {
        return false;
    }

    public boolean hasCountView() {
        return false;
    }

    public AdapterHeadItem onCreateHeadItem() {
        return null;
    }

    public AdapterFootItem onCreateFootItem() {
        return null;
    }

    public AdapterCountItem onCreateCountItem() {
        return null;
    }

    // ---- data ----

    @Override
    public List<T> getData() {
        return mData;
    }

    @Override
    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return mData.size();
    }

    @Override
    public boolean isDataEmpty() {
        return mData.isEmpty();
    }

    /**
     * Model at data index position, or null outside the data.
     */
    public T getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    public boolean contains(T item) {
        return mData.contains(item);
    }

    /**
     * Replaces the model at data index position and redraws its row.
     */
    public void updateData(int position, T item) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.set(position, item);
        // notifyItemChanged does not re-read the has*View answers, since the row count is
        // unchanged.
        notifyItemChanged(getHeadCount() + position);
    }

    public void addData(T item) {
        mData.add(item);
        // After the add, the new model sits at data index size - 1.
        notifyRangeInserted(mData.size() - 1, 1);
    }

    @Override
    public void addDatas(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = mData.size();
        mData.addAll(data);
        notifyRangeInserted(start, data.size());
    }

    /**
     * Appends the models not already in the data (by equals).
     */
    public void addNoRepeatDatas(List<T> data) {
        if (data == null) {
            return;
        }
        List<T> added = new ArrayList<>();
        for (T item : data) {
            // Checking the added list as well drops repeats inside the incoming list: with data
            // [a] and input [a, b, b], only [b] is appended.
            if (!mData.contains(item) && !added.contains(item)) {
                added.add(item);
            }
        }
        addDatas(added);
    }

    /**
     * Appends the model unless it is already in the data (by equals).
     */
    public void addNoRepeatData(T item) {
        // A null item is ignored here, whereas addData appends nulls.
        if (item != null && !mData.contains(item)) {
            addData(item);
        }
    }

    /**
     * Empties the data (into a new list, the caller's list is left as it is) and redraws.
     */
    public void clearDatas() {
        mData = new ArrayList<T>();
        refreshExtraRows();
        notifyDataSetChanged();
    }

    /**
     * Shows a copy of data in place of the current models.
     */
    public void replaceDatas(List<T> data) {
        mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        refreshExtraRows();
        notifyDataSetChanged();
    }

    public void insertData(int position, T item) {
        // position may equal the data size, which appends at the end.
        if (position < 0 || position > mData.size()) {
            return;
        }
        mData.add(position, item);
        notifyRangeInserted(position, 1);
    }

    public void removeData(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        // If the removal changed whether an extra row shows, a single-row removal would not match
        // the new row count, so the whole list is redrawn instead.
        if (refreshExtraRows()) {
            notifyDataSetChanged();
        } else {
            // The adapter position is the header count plus the data index, e.g. 1 + 2 = 3 for
            // data index 2 under a header.
            notifyItemRemoved(getHeadCount() + position);
        }
    }

    /**
     * Redraws the data row at data index position.
     */
    public void updateItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        notifyItemChanged(getHeadCount() + position);
    }

    /**
     * Asks hasHeadView / hasCountView / hasFootView again and redraws.
     */
    public void updateHeaderAndFooter() {
        notifyDataSetChanged();
    }

    @Override
    public void updateFooter() {
        updateHeaderAndFooter();
    }

    /**
     * True when adapter position is a data row.
     */
    public boolean isDataPosition(int adapterPosition) {
        // With a header, adapter position 0 gives index -1 and is rejected, position 1 is data
        // index 0, and the NO_POSITION value -1 is always rejected.
        int dataIndex = adapterPosition - getHeadCount();
        return dataIndex >= 0 && dataIndex < mData.size();
    }

    /**
     * Drops the extra rows this adapter made, for when the screen goes away.
     */
    public void release() {
        // The data list is kept; onCreateViewHolder makes new extra items if their rows are needed
        // again.
        mHeadItem = null;
        mHeadView = null;
        mFootItem = null;
        mCountItem = null;
    }

    public AdapterHeadItem getHeadItem() {
        return mHeadItem;
    }

    public AdapterFootItem getFootItem() {
        return mFootItem;
    }

    protected int getHeadCount() {
        // Runs first so a caller asking before the first layout still gets the header count from
        // hasHeadView.
        ensureExtraRows();
        return mHasHead ? 1 : 0;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        ensureExtraRows();
        // With a header, three models, a count row and a footer, this gives 1 + 3 + 1 + 1 = 6
        // rows.
        return getHeadCount() + mData.size() + (mHasCount ? 1 : 0) + (mHasFoot ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // For the six-row example, position 0 is the header, positions 1 to 3 are data indexes 0
        // to 2, position 4 (index 3, equal to the size, with a count row) is the count row, and
        // position 5 is the footer.
        int head = getHeadCount();
        if (position < head) {
            return TYPE_HEAD;
        }
        int dataIndex = position - head;
        if (dataIndex < mData.size()) {
            return getItemType(dataIndex, mData.get(dataIndex));
        }
        if (mHasCount && dataIndex == mData.size()) {
            return TYPE_COUNT;
        }
        // Any position past the data and the count row is taken as the footer; the row count only
        // includes a footer when mHasFoot is set.
        return TYPE_FOOT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEAD:
                // The first header holder uses the view made in onAttachedToRecyclerView. Clearing
                // mHeadView afterwards means a later header holder gets a new item and a new view.
                if (mHeadView == null) {
                    mHeadItem = onCreateHeadItem();
                    mHeadView = mHeadItem.createView(parent);
                }
                View headView = mHeadView;
                mHeadView = null;
                return new RcvAdapterHeadItem(headView, mHeadItem);
            case TYPE_COUNT:
                // Each new count or footer holder replaces the stored item, so getFootItem returns
                // the item behind the most recently made footer holder.
                mCountItem = onCreateCountItem();
                return new RcvAdapterCountItem(mCountItem.createView(parent), mCountItem);
            case TYPE_FOOT:
                mFootItem = onCreateFootItem();
                return new RcvAdapterFootItem(mFootItem.createView(parent), mFootItem);
            default:
                AdapterItem<T> item = onCreateItem(viewType);
                return new RcvAdapterItem(item.createView(parent), item);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RcvAdapterItem) {
            // position is an adapter position; subtracting the header count gives the data index
            // that the item and updateViews see.
            int dataIndex = position - getHeadCount();
            ((RcvAdapterItem) holder).getItem().updateViews(mData.get(dataIndex), dataIndex);
        } else if (holder instanceof RcvAdapterExtraItem) {
            ((RcvAdapterExtraItem) holder).extraItem.onUpdateViews();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A header the screen made before the list gets its views here, so the screen can update
        // it before the list first lays out.
        if (hasHeadView()) {
            // Making the header item on attach lets getHeadItem return it, and the screen update
            // it, before the list has laid out any rows.
            mHeadItem = onCreateHeadItem();
            if (mHeadItem != null) {
                mHeadView = mHeadItem.createView(recyclerView);
            }
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // Only the default lookup is replaced; a lookup the screen has set itself is kept, and
            // the extra rows then span whatever it returns.
            if (gridManager.getSpanSizeLookup() instanceof GridLayoutManager.DefaultSpanSizeLookup) {
                // Header, count and footer rows take the whole width of a grid.
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With a span count of 3, a data row takes one cell while the header,
                        // count and footer rows take all 3.
                        return isDataPosition(position) ? 1 : gridManager.getSpanCount();
                    }
                });
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // The layout params type is checked because only StaggeredGridLayoutManager gives its
        // children params that support full span.
        if (holder instanceof RcvAdapterExtraItem && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    /**
     * Re-reads the has*View answers; true when any of them changed.
     */
    private boolean refreshExtraRows() {
        boolean head = hasHeadView();
        boolean count = hasCountView();
        boolean foot = hasFootView();
        // The first call always reports a change, so the first insert or remove after construction
        // falls back to notifyDataSetChanged.
        boolean changed = !mExtraRowsRead || head != mHasHead || count != mHasCount || foot != mHasFoot;
        mExtraRowsRead = true;
        mHasHead = head;
        mHasCount = count;
        mHasFoot = foot;
        return changed;
    }

    private void ensureExtraRows() {
        if (!mExtraRowsRead) {
            refreshExtraRows();
        }
    }

    private void notifyRangeInserted(int dataStart, int count) {
        if (refreshExtraRows()) {
            notifyDataSetChanged();
        } else {
            // With a header, three models inserted at data index 5 are announced at adapter
            // positions 6 to 8.
            notifyItemRangeInserted(getHeadCount() + dataStart, count);
        }
    }

    /**
     * Holder of a data row; getItem() is the AdapterItem drawing it.
     */
    public static class RcvAdapterItem extends RecyclerView.ViewHolder {
        /**
         * Kept as a raw AdapterItem so one holder type serves every model type; the bind code
         * casts it back.
         */
        private final AdapterItem mItem;

        public RcvAdapterItem(View itemView, AdapterItem item) {
            super(itemView);
            mItem = item;
        }

        public AdapterItem getItem() {
            return mItem;
        }
    }

    /**
     * Holder of a header, count or footer row.
     */
    public static class RcvAdapterExtraItem extends RecyclerView.ViewHolder {
        /**
         * Package-private so onBindViewHolder can call onUpdateViews on it each time the row
         * binds.
         */
        final AdapterExtraItem extraItem;

        RcvAdapterExtraItem(View itemView, AdapterExtraItem extraItem) {
            super(itemView);
            this.extraItem = extraItem;
        }
    }

    public static class RcvAdapterHeadItem extends RcvAdapterExtraItem {
        RcvAdapterHeadItem(View itemView, AdapterExtraItem extraItem) {
            super(itemView, extraItem);
        }
    }

    public static class RcvAdapterCountItem extends RcvAdapterExtraItem {
        RcvAdapterCountItem(View itemView, AdapterExtraItem extraItem) {
            super(itemView, extraItem);
        }
    }

    public static class RcvAdapterFootItem extends RcvAdapterExtraItem {
        RcvAdapterFootItem(View itemView, AdapterExtraItem extraItem) {
            super(itemView, extraItem);
        }
    }
}
