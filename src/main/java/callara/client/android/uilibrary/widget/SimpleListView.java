/*
 * Builds every adapter row as a child view in one pass, in fillRows. All rows are rebuilt whenever
 * anything changes: the adapter, its data (through the registered observer), the divider or either
 * listener. Rows are made with no view to recycle, so each rebuild creates them afresh. Click
 * listeners are attached at build time, with the row's item and position captured.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that lays out every row of its adapter at once, as a LinearLayout (for short lists
 * inside scrolling pages). Rows are rebuilt when the adapter's data changes; an optional divider
 * layout goes between rows.
 */
public class SimpleListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(Object item, View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Object item, View view, int position);
    }

    private ListAdapter mAdapter;
    private int mDividerLayout;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Both change and invalidation rebuild the rows from the adapter as it is now.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public SimpleListView(Context context) {
        super(context);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so that its data changes no longer rebuild this list.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillRows();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Layout put between rows.
     */
    public void setDividerView(int layoutResId) {
        mDividerLayout = layoutResId;
        fillRows();
    }

    /**
     * Listeners are bound to rows when the rows are built, so setting one rebuilds the rows.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        fillRows();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        fillRows();
    }

    private void fillRows() {
        // All children are removed first, dividers included, so a rebuild never leaves stale rows.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (i > 0 && mDividerLayout != 0) {
                // Inflated against this layout for its layout params but not attached, then added
                // here. Dividers go only between rows, never before the first.
                addView(LayoutInflater.from(getContext()).inflate(mDividerLayout, this, false));
            }
            final int position = i;
            final Object item = mAdapter.getItem(i);
            // No convert view is passed, so the adapter must build each row fresh.
            View row = mAdapter.getView(i, null, this);
            if (mOnItemClickListener != null) {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(item, v, position);
                    }
                });
            }
            if (mOnItemLongClickListener != null) {
                row.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemLongClickListener.onItemLongClick(item, v, position);
                        // Returning true consumes the long press, so a click listener does not
                        // also fire.
                        return true;
                    }
                });
            }
            addView(row);
        }
    }
}
