/*
 * Shows a fixed age-tips row in an Epoxy list. Its content comes entirely from the layout, and the
 * model holds no data.
 */
package callara.client.android.petstar.ui.raise.model;

import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class RaiseAgeTipsModel extends YCEpoxyModelWithHolder<RaiseAgeTipsModel.RaiseAgeTipsHolder> {

    @Override
    protected RaiseAgeTipsHolder createNewHolder() {
        return new RaiseAgeTipsHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_age_tips;
    }

    /**
     * Looks up no views, because nothing in the row changes at bind time.
     */
    class RaiseAgeTipsHolder extends YCEpoxyHolder {


        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);


        }
    }
}
