/*
 * Base for the header row of a CommonRcvAdapter; the list passed to either constructor is not
 * kept, and only the activity reaches AdapterExtraItem.
 */
package callara.client.android.uilibrary.adapter.item;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

/**
 * The header of a CommonRcvAdapter.
 */
public abstract class AdapterHeadItem extends AdapterExtraItem {

    public AdapterHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity);
    }

    public AdapterHeadItem(Activity activity, ListView listView) {
        super(activity);
    }
}
