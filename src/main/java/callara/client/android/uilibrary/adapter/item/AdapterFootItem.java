/*
 * Base for the footer row of a CommonRcvAdapter; the list passed to either constructor is not
 * kept, and only the activity reaches AdapterExtraItem.
 */
package callara.client.android.uilibrary.adapter.item;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

/**
 * The footer of a CommonRcvAdapter.
 */
public abstract class AdapterFootItem extends AdapterExtraItem {

    public AdapterFootItem(Activity activity, RecyclerView recyclerView) {
        super(activity);
    }

    public AdapterFootItem(Activity activity, ListView listView) {
        super(activity);
    }
}
