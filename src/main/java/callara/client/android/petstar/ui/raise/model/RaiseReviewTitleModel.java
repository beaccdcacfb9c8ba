/*
 * A row without data that only inflates the review title layout into a plain YCEpoxyHolder, so
 * there is nothing to bind or update.
 */
package callara.client.android.petstar.ui.raise.model;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class RaiseReviewTitleModel extends YCEpoxyModelWithHolder<YCEpoxyHolder> {

    @Override
    protected YCEpoxyHolder createNewHolder() {
        // The base holder is enough because no child views are looked up.
        return new YCEpoxyHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_review_title_layout;
    }
}
