/*
 * Produces a list entry for one of the user's own walk records, showing distance, duration,
 * creation time and up to three pet icons. The walk is fixed in the constructor and applied to the
 * holder's cached views in bind. Subclasses supply onClickPet to handle a tap on a pet icon.
 */
package callara.client.android.petstar.ui.walk.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;

public abstract class WalkRecordModel extends YCEpoxyModelWithHolder<WalkRecordModel.InnerHolder> {

    /**
     * Set once by the constructor. It may be null, and then bind leaves the holder's views as they
     * are.
     */
    private WalkBean model;

    @Override
    public int getDefaultLayout() {
        return R.layout.walk_recordlist_item;
    }

    public WalkRecordModel(WalkBean walkBean) {
        model = walkBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new WalkRecordModel.InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);

        // A null walk skips every step below, so no text, visibility or listener on the holder is
        // changed.
        if(model != null) {
            holder.walkDistance.setText(LocationUtils.covertSelfDistance(model.walkDistance));
            holder.walkTime.setText(PetTimeUtils.timeFormat8(model.walkTime));
            // The creation time uses timeFormat9, unlike the nearby list, which formats it with
            // timeFormatForDynamic.
            holder.createTime.setText(PetTimeUtils.timeFormat9(model.createTime));
            // All icons are reset to GONE before the cumulative size checks, so a reused holder
            // shows exactly min(pets.size(), 3) icons. model.pets must be non-null.
            holder.petsIcons1.setVisibility(View.GONE);
            holder.petsIcons2.setVisibility(View.GONE);
            holder.petsIcons3.setVisibility(View.GONE);
            if (model.pets.size() >= 1) {
                holder.petsIcons1.setVisibility(View.VISIBLE);
                holder.petsIcons1.setImageURI(model.pets.get(0).getSmallIconUri());
                // The pet is looked up from model.pets when tapped, and the row position is not
                // passed.
                holder.petsIcons1.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        onClickPet(model, model.pets.get(0));
                    }
                });
            }
            if (model.pets.size() >= 2) {
                holder.petsIcons2.setVisibility(View.VISIBLE);
                holder.petsIcons2.setImageURI(model.pets.get(1).getSmallIconUri());
                holder.petsIcons2.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        onClickPet(model, model.pets.get(1));
                    }
                });
            }
            if (model.pets.size() >= 3) {
                holder.petsIcons3.setVisibility(View.VISIBLE);
                holder.petsIcons3.setImageURI(model.pets.get(2).getSmallIconUri());
                holder.petsIcons3.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        onClickPet(model, model.pets.get(2));
                    }
                });
            }
        }
    }

    /**
     * Holds the row's views. bindView fills the fields from the layout, and bind then reads them.
     */
    class InnerHolder extends YCEpoxyHolder {

        public TextView createTime;
        private FrescoImageView petsIcons1;
        private FrescoImageView petsIcons2;
        private FrescoImageView petsIcons3;
        public TextView walkDistance;
        public TextView walkTime;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            createTime = (TextView) root.findViewById(R.id.create_time);
            petsIcons1 = (FrescoImageView) root.findViewById(R.id.pet_icon1);
            petsIcons2 = (FrescoImageView) root.findViewById(R.id.pet_icon2);
            petsIcons3 = (FrescoImageView) root.findViewById(R.id.pet_icon3);
            walkDistance = (TextView) root.findViewById(R.id.walk_distance);
            walkTime = (TextView) root.findViewById(R.id.walk_time);
        }
    }

    /**
     * Receives the walk and the tapped pet, which is one of the first three in model.pets.
     */
    public abstract void onClickPet(WalkBean model, PetBean petBean);
}
