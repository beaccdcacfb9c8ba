/*
 * Row for bought packs that forces buyStatus to 1 before the shared row binding runs.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import callara.client.android.library.bean.FaceBean;

/**
 * A row of the bought sticker packs: already paid for, so the button only downloads.
 */
public abstract class FaceBuyListItem extends FaceListItem {

    /**
     * The flag must be set before super, because super.onUpdateViews calls showButton, which then
     * never takes the gold-price branch.
     */
    @Override
    public void onUpdateViews(FaceBean model, int position) {
        // Everything in this list is bought.
        model.buyStatus = 1;
        super.onUpdateViews(model, position);
    }
}
