/*
 * Binds one mating post to a list row. onBindViews looks up the row's views once. onUpdateViews
 * then fills them from the post's mateInfo on each bind and ends by handing the same item and
 * position to showDistance. Each subclass decides there what the distance view shows. The view
 * fields are public so that a subclass can reach the distance view and the other views.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * A mating post in the list: cover picture, the pet's name and breed, the text and the time;
 * the subclass decides whether the distance shows.
 */
public abstract class MateItem extends AdapterItem<MateInfoBean> {
    public FrescoImageView icon;
    public TextView name;
    public TextView content;
    public TextView time;
    public TextView distance;

    @Override
    public int getLayoutResId() {
        return R.layout.item_mate_pet;
    }

    @Override
    public void onBindViews(View itemView) {
        icon = (FrescoImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
        content = (TextView) itemView.findViewById(R.id.content);
        time = (TextView) itemView.findViewById(R.id.time);
        distance = (TextView) itemView.findViewById(R.id.distance);
    }

    @Override
    public void onUpdateViews(MateInfoBean item, int position) {
        super.onUpdateViews(item, position);
        MateDetailBean mate = item.mateInfo;
        // Without mateInfo there is nothing to show, so the row is left as it is and showDistance
        // is not called.
        if (mate == null) {
            return;
        }
        String cover = mate.getImageUrl();
        // Clearing the picture when there is no URL keeps a recycled row from showing the previous
        // post's cover.
        if (cover != null) {
            icon.setImageURI(cover);
        } else {
            icon.setImageDrawable(null);
        }
        PetBean pet = mate.pet;
        if (pet != null) {
            // A pet named Rex of breed Poodle reads "Rex · Poodle"; without a breed only "Rex" is
            // shown.
            name.setText(pet.breed != null ? pet.name + " · " + pet.breed.name : pet.name);
        } else {
            name.setText("");
        }
        content.setText(mate.content);
        // A createTime of 0 or less counts as unset and shows no time.
        time.setText(mate.createTime > 0 ? PetTimeUtils.timeFormat(mate.createTime) : "");
        // This runs after the shared fields are filled, so a subclass can rely on them being set.
        showDistance(item, position);
    }

    public abstract void showDistance(MateInfoBean model, int position);
}
