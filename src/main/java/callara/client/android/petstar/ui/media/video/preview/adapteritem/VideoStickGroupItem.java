/*
 * Draws one sticker category tab: a square icon from the category's icon URI, a new badge driven
 * by the model, and a selection indicator. On every bind the indicator's state comes from the
 * subclass through hasSelect.
 */
package callara.client.android.petstar.ui.media.video.preview.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.VideoStickerCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class VideoStickGroupItem extends AdapterItem<VideoStickerCategoryBean> {
    public FrescoImageView icon;
    public View newFlag;
    public TextView name;
    public View indicator;

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_group_item_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView)root.findViewById(R.id.icon);
        newFlag = root.findViewById(R.id.new_flag);
        name = (TextView)root.findViewById(R.id.name);
        // Keeps the icon square, like the history head item that uses the same layout.
        icon.setAspectRatio(1.0f);
        indicator = root.findViewById(R.id.indicator);
    }

    @Override
    public void onUpdateViews(VideoStickerCategoryBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(UriUtils.parseUri(model.icon));
        newFlag.setVisibility(model.isNew() ? View.VISIBLE : View.GONE);
        // hasSelect receives no position or model, so the subclass answers from its own state.
        indicator.setVisibility(hasSelect() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickItem(VideoStickerCategoryBean videoStickerCategoryBean, int i) {

    }

    @Override
    public void onLongClickItem(VideoStickerCategoryBean videoStickerCategoryBean, int i) {

    }

    public abstract boolean hasSelect();
}
