/*
 * Shows a PetRaceBean as a row with an icon and a name, where the first row uses a fixed local
 * icon.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class AdoptPetFilterRaceItem extends AdapterItem<PetRaceBean> {

  public FrescoImageView icon;
  public TextView name;

    @Override
    public int getLayoutResId() {
        return R.layout.wiki_choice_pet_race_list_item;
    }

    @Override
    public void onClickItem(PetRaceBean model, int position) {

    }

    @Override
    public void onLongClickItem(PetRaceBean model, int position) {

    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        icon = (FrescoImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
    }

    @Override
    public void onUpdateViews(PetRaceBean model, int position) {
        super.onUpdateViews(model, position);
        // Whatever model sits at position 0 gets the local all_breed_icon drawable, and its
        // model.icon is ignored. Every other row loads the URL that
        // ImageDisplayer.getWebP160PicUrl builds from model.icon.
        if(position == 0){
            icon.setImageURI(UriUtils.newWithResourceId(R.drawable.all_breed_icon));
        }else{
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        }
        // The name comes from the model on every row, position 0 included.
        name.setText(model.name);

    }
}
