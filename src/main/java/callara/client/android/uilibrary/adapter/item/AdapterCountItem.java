/*
 * Base for the count row under a CommonRcvAdapter's data; the list passed to either constructor is
 * not kept, and only the activity reaches AdapterExtraItem.
 */
package callara.client.android.uilibrary.adapter.item;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

/**
 * The count row (the total under the data) of a CommonRcvAdapter.
 */
public abstract class AdapterCountItem extends AdapterExtraItem {

    public AdapterCountItem(Activity activity, RecyclerView recyclerView) {
        super(activity);
    }

    public AdapterCountItem(Activity activity, ListView listView) {
        super(activity);
    }
}
