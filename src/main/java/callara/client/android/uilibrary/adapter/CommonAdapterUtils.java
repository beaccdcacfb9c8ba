/*
 * Collects the AdapterItems behind the data rows that the RecyclerView currently has as children,
 * keeping only those of the requested class. Header, count and footer holders are skipped, as are
 * holders without a valid data position.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * Helpers over CommonRcvAdapter lists.
 */
public class CommonAdapterUtils {

    /**
     * The AdapterItems of the data rows now on screen that are instances of tClass.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AdapterItem> List<T> getVisibleItems(RecyclerView recyclerView, CommonRcvAdapter adapter, Class<T> tClass) {
        List<T> items = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            // getAdapterPosition gives -1 for a holder whose row is being removed or is not yet
            // laid out; isDataPosition turns -1 down, along with any position outside the data
            // rows.
            if (holder instanceof CommonRcvAdapter.RcvAdapterItem && adapter.isDataPosition(holder.getAdapterPosition())) {
                AdapterItem item = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                // Filters by runtime class, so a list with two row kinds can return just one of
                // them.
                if (tClass.isInstance(item)) {
                    items.add((T) item);
                }
            }
        }
        return items;
    }
}
