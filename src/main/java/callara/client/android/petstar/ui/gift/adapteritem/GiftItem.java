/*
 * Cell in a gift list that switches between an info panel (icon, name, count) and a charm panel
 * (total charm gained), depending on whether its gift matches the subclass's current selection.
 * onUpdateViews reads getSelectGiftBean on each bind, so a change of selection shows only when the
 * adapter rebinds the cells.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftItem extends AdapterItem<GiftBean> {
    View giftInfoView;
    View giftCharmView;
    FrescoImageView giftIconView;
    TextView giftNameView;
    TextView giftNumView;
    TextView giftCharmValueView;
    int viewType;

    public GiftItem(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        giftInfoView = itemView.findViewById(R.id.gift_info_layout);
        giftCharmView = itemView.findViewById(R.id.gift_charm_layout);
        giftIconView = (FrescoImageView) itemView.findViewById(R.id.gift_icon);
        giftNameView = (TextView) itemView.findViewById(R.id.gift_name);
        giftNumView = (TextView) itemView.findViewById(R.id.gift_num);
        giftCharmValueView = (TextView) itemView.findViewById(R.id.gift_charm_value);
    }
    
    @Override
    public void onSetViews() {
        super.onSetViews();
    }

    @Override
    public void onLongClickItem(GiftBean model, int position) {
    }

    @Override
    public void onUpdateViews(GiftBean model, int position) {
        super.onUpdateViews(model, position);
        GiftBean selectGiftBean = getSelectGiftBean();
        giftIconView.setImageURI(UriUtils.parseUri(model.icon));
        giftNameView.setText(model.giftName);
        // giftCount fills the pet_text_2082 format string.
        giftNumView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2082), model.giftCount));
        // The charm shown is count times per-gift charm: giftCount 3 with charmValue 10 gives
        // "+30".
        giftCharmValueView.setText("+" + String.valueOf(model.giftCount * model.charmValue));
        // Selection is matched by giftId, not by object identity; with no selection, every cell
        // shows its info panel.
        if (selectGiftBean != null && model.giftId == selectGiftBean.giftId) {
            // Exactly one of the two panels is visible after each bind.
            giftInfoView.setVisibility(View.GONE);
            giftCharmView.setVisibility(View.VISIBLE);
        } else {
            giftInfoView.setVisibility(View.VISIBLE);
            giftCharmView.setVisibility(View.GONE);
        }
    }

    /**
     * May return null when nothing is selected.
     */
    public abstract GiftBean getSelectGiftBean();
}
