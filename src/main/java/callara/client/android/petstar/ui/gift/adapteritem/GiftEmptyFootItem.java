/*
 * Footer adapter item that inflates gift_empty_foot_item, stretches itself across every column of
 * a staggered grid and sizes its flag view to a height that subclasses give in dp. onBindViews
 * stores the flag view and onSetViews then reads it, so the bind step must run before the set
 * step.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.utils.ScreenUtils;

public abstract class GiftEmptyFootItem extends AdapterFootItem {
    private View flag;

    public GiftEmptyFootItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public GiftEmptyFootItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gift_empty_foot_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        flag = root.findViewById(R.id.flag);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The cast requires root's layout params to be staggered-grid params or null; null params
        // skip the full-span change.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (lp != null) {
            lp.setFullSpan(true);
            root.setLayoutParams(lp);
        }
        ViewGroup.LayoutParams layoutParams = flag.getLayoutParams();
        // The abstract getFlagHeight value goes through dp2px before it becomes the pixel height
        // of the flag view.
        layoutParams.height = ScreenUtils.dp2px(flag.getContext(), getFlagHeight());
        flag.setLayoutParams(layoutParams);
    }
    
    /**
     * Subclasses return the flag height in dp units.
     */
    public abstract int getFlagHeight();
}
