/*
 * Footer row that only inflates the add-pet layout; every binding and update hook is left empty,
 * so the row shows its layout as it is.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

public class AddPetItem extends AdapterFootItem {
    public AddPetItem(Activity context, RecyclerView listView) {
        super(context, listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pet_add_list_item;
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
