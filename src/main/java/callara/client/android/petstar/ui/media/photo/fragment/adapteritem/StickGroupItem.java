/*
 * Renders one sticker group tab with a square icon, a new-group badge and a selection indicator.
 * Views are looked up once in onBindViews, and onUpdateViews, which relies on them, sets the icon
 * and both visibilities from the bound group. The class is abstract so the owner decides selection
 * through hasSelect, which keeps the selected state out of the model.
 */
package callara.client.android.petstar.ui.media.photo.fragment.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class StickGroupItem extends AdapterItem<StickerGroupBean> {

    public View newFlag;
    public FrescoImageView icon;
    public TextView name;
    public View indicator;

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_group_item_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        newFlag = root.findViewById(R.id.new_flag);
        name = (TextView) root.findViewById(R.id.name);
        icon.setAspectRatio(1);

        indicator = root.findViewById(R.id.indicator);
    }

    @Override
    public void onUpdateViews(StickerGroupBean model, int index) {
        super.onUpdateViews(model, index);
        icon.setImageURI(UriUtils.parseUri(model.icon));
        newFlag.setVisibility(model.isNew() ? View.VISIBLE : View.GONE);

        indicator.setVisibility(hasSelect() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickItem(StickerGroupBean stickerGroupBean, int index) {

    }

    @Override
    public void onLongClickItem(StickerGroupBean stickerGroupBean, int index) {

    }

    /**
     * Asked on every update; true shows the indicator, false hides it with GONE so it takes no
     * space in the layout.
     */
    public abstract boolean hasSelect();
}
