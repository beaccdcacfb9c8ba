/*
 * Renders one selectable pet event as a grid cell. bind fills the name and icon and styles them
 * using the subclass's isSelected answer. It then sizes the cell to a fifth of the usable screen
 * width and routes debounced taps to the subclass's onItemClick. The holder looks up its three
 * views once per item view, and bind relies on them being set.
 */
package callara.client.android.petstar.ui.pet.model;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * Subclasses supply the selection state and the click handling; the bean is fixed at construction
 * and read again on every bind.
 */
public abstract class EventModel extends YCEpoxyModelWithHolder<EventModel.EventHolder> {

    private PetEventBean petEventBean;

    public EventModel(PetEventBean petEventBean) {
        this.petEventBean = petEventBean;
    }

    @Override
    protected EventHolder createNewHolder() {
        return new EventHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.event_item;
    }

    @Override
    public void bind(EventHolder holder) {
        super.bind(holder);
        holder.name.setText(petEventBean.name);
        // Selected cells get the event_center background, full icon opacity and blue text.
        // Unselected cells get a null background, 30% opacity and grey text. The background is set
        // in both branches, so a reused holder never keeps an earlier cell's highlight.
        boolean isSelect = isSelected(petEventBean);
        Drawable drawable = null;
        if (isSelect) {
            drawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.event_center);
            holder.icon.setAlpha(1.0f);
            holder.name.setTextColor(0xff6da0db);
        } else {
            holder.icon.setAlpha(0.3f);
            holder.name.setTextColor(0xff999999);
        }
        holder.iconBg.setBackgroundDrawable(drawable);

        // A null or empty icon string leaves whatever image the view already shows.
        if (!TextUtils.isEmpty(petEventBean.icon)) {
            holder.icon.setImageURI(UriUtils.parseUri(petEventBean.icon));
        }
        // five items per row, minus the horizontal padding
        int width = (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 44)) / 5;
        // With a 1080 px screen where 44 dp is 132 px, each cell is (1080 - 132) / 5 = 189 px, and
        // integer division drops any remainder. The existing params object is changed in place.
        holder.getItemView().getLayoutParams().width = width;
        // The listener is replaced on every bind, so a tap always reports the bean of the model
        // that is bound now.
        holder.getItemView().setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onItemClick(petEventBean);
            }
        });
    }

    /**
     * Asked during each bind, so the styling follows its answer every time the cell is bound.
     */
    public abstract boolean isSelected(PetEventBean petEventBean);

    public abstract void onItemClick(PetEventBean petEventBean);

    class EventHolder extends YCEpoxyHolder {

        TextView name;
        FrescoImageView icon;
        View iconBg;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            iconBg = itemView.findViewById(R.id.icon_bg);
        }
    }
}
