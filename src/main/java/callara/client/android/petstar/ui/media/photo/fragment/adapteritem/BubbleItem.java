/*
 * Shows one Bubble as a single image cell in an adapter list. onBindViews looks up the icon view
 * once, and onUpdateViews points it at the bubble's icon each time a model is bound, so the lookup
 * must happen first.
 */
package callara.client.android.petstar.ui.media.photo.fragment.adapteritem;

import android.view.View;

import callara.client.android.library.entity.Bubble;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class BubbleItem extends AdapterItem<Bubble> {

    public FrescoImageView icon;

    @Override
    public int getLayoutResId() {
        return R.layout.bubble_item_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
    }

    @Override
    public void onUpdateViews(Bubble model, int index) {
        super.onUpdateViews(model, index);
        // defaultIconName is taken as a file path rather than a URI string, so it is turned into a
        // file URI for the image view.
        icon.setImageURI(UriUtils.newWithFilePath(model.defaultIconName));
    }

    @Override
    public void onClickItem(Bubble model, int index) {

    }

    @Override
    public void onLongClickItem(Bubble model, int index) {

    }
}
