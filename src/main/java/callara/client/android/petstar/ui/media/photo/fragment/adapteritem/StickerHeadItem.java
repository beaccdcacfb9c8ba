/*
 * Section header for a sticker grid that shows one group's name and stretches across every column
 * of a staggered grid. Layout params are adjusted in onSetViews, and the text is refreshed in
 * onUpdateViews from whatever group the subclass returns.
 */
package callara.client.android.petstar.ui.media.photo.fragment.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

public abstract class StickerHeadItem extends AdapterHeadItem {

    private TextView mStickGroupName;

    public StickerHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.sticker_head_item_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mStickGroupName = (TextView) root.findViewById(R.id.group_name);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // The group header spans all columns of the staggered grid
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        // The cast requires a StaggeredGridLayoutManager; the params can still be null before the
        // view is attached, hence the check.
        if (lp != null) {
            lp.setFullSpan(true);
            root.setLayoutParams(lp);
        }
    }

    @Override
    public void onUpdateViews() {
        // getStickerGroup must not return null here, since its name is read directly.
        mStickGroupName.setText(getStickerGroup().name);

    }

    public abstract StickerGroupInfoBean getStickerGroup();
}
