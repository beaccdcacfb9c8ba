/*
 * Footer row for a pet list with no pets; it inflates the no-pet layout and leaves the binding and
 * update hooks empty, so nothing in the row changes with data.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

public class EmptyPetItem extends AdapterFootItem {

    public EmptyPetItem(Activity context, RecyclerView listView) {
        super(context, listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pet_list_item_no_pet;
    }

    @Override
    public void onBindViews(View view) {
    }

    @Override
    public void onSetViews() {
    }

    @Override
    public void onUpdateViews() {
    }
}
