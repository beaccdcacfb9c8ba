/*
 * Footer row for list or recycler adapters that acts as an empty spacer whose height a subclass
 * sets in dp through getFlagHeight. The spacer view is looked up in onBindViews and resized in
 * onSetViews, so binding has to happen first.
 */
package callara.client.android.petstar.ui.setting.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.utils.ScreenUtils;

public abstract class EmptyFootItem extends AdapterFootItem {
    private View flag;

    public EmptyFootItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    public EmptyFootItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gift_empty_foot_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        flag = view.findViewById(R.id.flag);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The dp value is converted to pixels using the spacer's own context before it is applied.
        ViewGroup.LayoutParams lp = flag.getLayoutParams();
        lp.height = ScreenUtils.dp2px(flag.getContext(), getFlagHeight());
        flag.setLayoutParams(lp);
    }

    public abstract int getFlagHeight();

}
