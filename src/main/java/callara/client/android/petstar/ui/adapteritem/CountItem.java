/*
 * A footer list item that inflates a count text view and passes its clicks to onClickItem through
 * OnNotFastClickListener. It can be attached to a RecyclerView or a ListView. onClickItem does
 * nothing here, so a subclass overrides it to react.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class CountItem extends AdapterCountItem {
    /**
     * Public so callers can set the count text; it stays null until onBindViews has run.
     */
    public TextView count;

    public CountItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public CountItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_message_count_foot_list_item;
    }

    @Override
    public void onBindViews(View rootView) {
        count = (TextView) rootView.findViewById(R.id.count_text);
        // Clicks are passed on only through onSafeClickNotFast, never directly.
        count.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem();
            }
        });
    }

    @Override
    public void onSetViews() {
        // nothing
    }

    @Override
    public void onUpdateViews() {
        // nothing
    }

    /**
     * Hook for subclasses; the base version ignores the click.
     */
    public void onClickItem() {
        // nothing
    }
}
