/*
 * Shows a sticker group's name as a header in a staggered grid, stretched across every column.
 */
package callara.client.android.petstar.ui.media.video.preview.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

public abstract class VideoStickerHeadItem extends AdapterHeadItem {

    private TextView mStickGroupName;

    public VideoStickerHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_head_item_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mStickGroupName = (TextView)root.findViewById(R.id.group_name);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The cast assumes the list uses a StaggeredGridLayoutManager. When the params are null,
        // the span change is skipped.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if(layoutParams!=null){
            layoutParams.setFullSpan(true);
            // Setting the params again makes the full-span flag take effect on the view.
            root.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onUpdateViews() {
        // The name is fetched from the subclass on each update.
        mStickGroupName.setText(getStickerGroupName());
    }

    public abstract String getStickerGroupName();
}
