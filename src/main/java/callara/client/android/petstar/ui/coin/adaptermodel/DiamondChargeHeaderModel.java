/*
 * Epoxy model for the list header that shows one int as text. The value comes first from the
 * constructor, setup replaces it, and bind writes it into the holder's value TextView.
 */
package callara.client.android.petstar.ui.coin.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class DiamondChargeHeaderModel extends YCEpoxyModelWithHolder<DiamondChargeHeaderModel.DiamondChargeHeaderHolder> {

    private int value;

    public DiamondChargeHeaderModel(int value) {
        this.value = value;
    }

    /**
     * Only stores the new value; the caller must notify the adapter so that bind runs again and
     * shows it.
     */
    public void setup(int value){
        this.value = value;
    }

    @Override
    protected DiamondChargeHeaderHolder createNewHolder() {
        return new DiamondChargeHeaderHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_diamond_charge_header;
    }

    @Override
    public void bind(DiamondChargeHeaderHolder holder) {
        super.bind(holder);

        holder.mValueView.setText(String.valueOf(value));
    }

    class DiamondChargeHeaderHolder extends YCEpoxyHolder {
        TextView mValueView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mValueView = (TextView) itemView.findViewById(R.id.value);
        }
    }

}
