/*
 * Header cell placed before the sticker group tabs, reusing the group tab layout but driven by its
 * subclass instead of a model. It shifts itself right with a left margin, picks one of two
 * drawables by hasContent, shows the indicator by hasSelect, and forwards taps to
 * onClickHistoryGroup. The three abstract methods are its whole link to its owner.
 */
package callara.client.android.petstar.ui.media.photo.fragment.adapteritem;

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

public abstract class StickerGroupHeadItem extends AdapterHeadItem {

    public FrescoImageView icon;
    public View newFlag;
    public TextView name;
    public View indicator;

    public StickerGroupHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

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
        // Taps go through the library OnClickListener and then to onClickHistoryGroup; nothing
        // here changes selection, so the indicator only moves on the next update.
        root.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                onClickHistoryGroup();
            }
        });
    }

    @Override
    public void onSetViews() {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
        // The parent must be a RecyclerView or the cast fails; the 6 dp margin is converted to
        // pixels for the current screen before the base setup runs.
        layoutParams.leftMargin = ScreenUtils.dp2px(root.getContext(), 6);
        super.onSetViews();
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        icon.setImageURI(UriUtils.newWithResourceId(hasContent() ? R.drawable.sticker_history_group_icon : R.drawable.sticker_history_group_icon_no_data));
        indicator.setVisibility(hasSelect() ? View.VISIBLE : View.GONE);
    }

    public abstract void onClickHistoryGroup();

    public abstract boolean hasSelect();

    public abstract boolean hasContent();
}
