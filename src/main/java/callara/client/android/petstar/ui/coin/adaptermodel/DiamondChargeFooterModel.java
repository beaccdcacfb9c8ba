/*
 * Epoxy model for the list footer: it inflates item_diamond_charge_footer, finds the clickable
 * view in its holder, and passes taps to the abstract onDiamondClick, which the screen that
 * creates the model implements.
 */
package callara.client.android.petstar.ui.coin.adaptermodel;

import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class DiamondChargeFooterModel extends YCEpoxyModelWithHolder<DiamondChargeFooterModel.DiamondChargeFooterHolder> {

    @Override
    protected DiamondChargeFooterHolder createNewHolder() {
        return new DiamondChargeFooterHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_diamond_charge_footer;
    }

    @Override
    public void bind(DiamondChargeFooterHolder holder) {
        super.bind(holder);
        // The listener is set again on every bind, so a recycled holder always calls back the
        // model it is currently bound to.
        holder.diamondView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onDiamondClick();
            }
        });
    }

    public abstract void onDiamondClick();

    class DiamondChargeFooterHolder extends YCEpoxyHolder {
        View diamondView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            diamondView = itemView.findViewById(R.id.daily_manage);
        }
    }
}
