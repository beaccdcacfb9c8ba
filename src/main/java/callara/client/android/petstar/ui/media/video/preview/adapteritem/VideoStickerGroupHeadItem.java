/*
 * Adds a history entry at the head of the sticker category row, built on the same layout as the
 * category tabs. Its icon switches between two drawables depending on whether the subclass reports
 * history content. Its indicator follows hasSelect, and a tap anywhere on the row is passed to
 * onClickHistoryGroup.
 */
package callara.client.android.petstar.ui.media.video.preview.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class VideoStickerGroupHeadItem extends AdapterHeadItem {
    public FrescoImageView icon;
    public View newFlag;
    public TextView name;
    public View indicator;

    public VideoStickerGroupHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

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
        icon.setAspectRatio(1.0f);
        indicator = root.findViewById(R.id.indicator);
        // The listener is attached to the root view once, at bind time, so each tap on the head
        // item reaches onClickHistoryGroup.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                onClickHistoryGroup();
            }
        });
    }

    @Override
    public void onSetViews() {
        // Root must already carry RecyclerView layout params. The 6 dp left margin is converted to
        // pixels and set before the base class applies its own view setup.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) root.getLayoutParams();
        lp.leftMargin = ScreenUtils.dp2px(root.getContext(), 6.0f);
        super.onSetViews();
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        icon.setImageURI(UriUtils.newWithResourceId(hasContent() ? R.drawable.sticker_history_group_icon : R.drawable.sticker_history_group_icon_no_data));
        indicator.setVisibility(hasSelect() ? View.VISIBLE : View.GONE);
    }

    public abstract boolean hasContent();

    public abstract void onClickHistoryGroup();

    public abstract boolean hasSelect();
}
