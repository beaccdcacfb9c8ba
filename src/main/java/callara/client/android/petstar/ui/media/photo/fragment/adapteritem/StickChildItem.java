/*
 * Renders one sticker as a square image cell. The icon view is found and fixed to a 1:1 aspect
 * ratio when views are bound, then reloaded from the sticker's icon string on every update; clicks
 * and long clicks do nothing.
 */
package callara.client.android.petstar.ui.media.photo.fragment.adapteritem;

import android.view.View;

import callara.client.android.library.bean.StickerBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class StickChildItem extends AdapterItem<StickerBean> {

    public FrescoImageView icon;

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_item_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        icon.setAspectRatio(1);
    }

    @Override
    public void onUpdateViews(StickerBean model, int index) {
        super.onUpdateViews(model, index);
        // Unlike BubbleItem, the icon here is a URI string that is parsed, not a file path.
        icon.setImageURI(UriUtils.parseUri(model.icon));
    }

    @Override
    public void onClickItem(StickerBean stickerBean, int index) {

    }

    @Override
    public void onLongClickItem(StickerBean stickerBean, int index) {

    }
}
