/*
 * Epoxy list row that shows a pet race's icon, name and a raising-age text. createNewHolder and
 * getDefaultLayout give Epoxy the holder and layout, and bind copies the current petRaceBean into
 * the holder's cached views.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class RaiseAgeModel extends YCEpoxyModelWithHolder<RaiseAgeModel.InnerHolder> {

    public PetRaceBean petRaceBean;

    public RaiseAgeModel(PetRaceBean bean) {
        this.petRaceBean = bean;
    }

    /**
     * Only swaps the bean. The views change on the next bind, so the row must be rebound for the
     * new data to show.
     */
    public void upData(PetRaceBean bean) {
        this.petRaceBean = bean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.activity_raise_age_item;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // The icon is requested as the 160 WebP variant from ImageDisplayer before it is parsed
        // into a URI.
        holder.mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(petRaceBean.icon)));
        holder.mName.setText(petRaceBean.name);
        // Zero or a negative petLife counts as unset and shows the not-set text.
        if (petRaceBean.petLife <= 0) {
            holder.mRaiseAge.setText(PetStringUtil.getString(R.string.not_set));
        } else if (petRaceBean.petLife >= 12) {
            // Integer division by 12, so a petLife of 30 is formatted as 2, while 11 falls to the
            // branch below and is shown as 11.
            holder.mRaiseAge.setText(String.format(PetStringUtil.getString(R.string.pet_text_1189), petRaceBean.petLife / 12));
        } else {
            holder.mRaiseAge.setText(String.format(PetStringUtil.getString(R.string.pet_text_1127), petRaceBean.petLife));
        }
    }

    /**
     * Looks up the three views once when the holder is created, so bind only sets their contents.
     */
    class InnerHolder extends YCEpoxyHolder {
        public FrescoImageView mIcon;
        public TextView mName;
        public TextView mRaiseAge;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mIcon = (FrescoImageView) itemView.findViewById(R.id.icon);
            mName = (TextView) itemView.findViewById(R.id.name);
            mRaiseAge = (TextView) itemView.findViewById(R.id.raise_age);
        }

    }

}
