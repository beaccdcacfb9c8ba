/*
 * Grid cell for one gift in a gift catalogue: it shows an icon, a name, a displayed count with a
 * gold or diamond icon, an optional discount figure, a hot or new flag, and an overlay when the
 * gift cannot be sent. All of this state comes from the GiftBean on each onUpdateViews call. Long
 * clicks do nothing.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftInfoItem extends AdapterItem<GiftBean> {
    FrescoImageView giftIconView;
    TextView giftNameView;
    TextView giftNumView;
    TextView unSendAbleView;
    ImageView giftFlagView;
    int viewType;
    TextView discountView;

    View giftDiscountView;

    public GiftInfoItem(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_info_layout_discount;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        giftIconView = (FrescoImageView) itemView.findViewById(R.id.gift_icon);
        giftNameView = (TextView) itemView.findViewById(R.id.gift_name);
        giftNumView = (TextView) itemView.findViewById(R.id.gift_num);
        unSendAbleView = (TextView) itemView.findViewById(R.id.un_send_able);
        discountView = (TextView) itemView.findViewById(R.id.gift_discount);
        giftFlagView = (ImageView) itemView.findViewById(R.id.gift_flag);
        giftDiscountView = itemView.findViewById(R.id.gift_discount_icon);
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
        // The not-sendable overlay is shown whenever canSend() is false and hidden otherwise, so
        // recycled cells are reset.
        unSendAbleView.setVisibility(model.canSend() ? View.GONE : View.VISIBLE);
        giftIconView.setImageURI(UriUtils.parseUri(model.icon));
        giftNameView.setText(model.giftName);
        // consumeType 2 picks the gold icon and 3 the diamond icon; any other value leaves the
        // left drawable as it was.
        if (model.consumeType == 2) {
            ViewUtils.setLeftDrawable(giftNumView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_gold_icon));
        } else if (model.consumeType == 3) {
            ViewUtils.setLeftDrawable(giftNumView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_diamond_icon));
        }
        // The discount marker's visibility follows isDisCountGift on every bind.
        giftDiscountView.setVisibility(model.isDisCountGift() ? View.VISIBLE : View.GONE);
        // discountView may be missing from the layout; when it is null, a discounted gift falls to
        // the else branch and shows only the display count.
        if (model.isDisCountGift() && discountView != null) {
            // For discounted gifts, discountView shows getRealCount and giftNumView shows
            // getDisplayCount, each with a currency icon chosen by the same consumeType rule.
            discountView.setText(String.valueOf(model.getRealCount()));
            giftNumView.setText(String.valueOf(model.getDisplayCount()));
            if (model.consumeType == 2) {
                ViewUtils.setLeftDrawable(discountView, BaseApplication.app.getResources().getDrawable(R.drawable.gift_gold_discount));
            } else if (model.consumeType == 3) {
                ViewUtils.setLeftDrawable(discountView, BaseApplication.app.getResources().getDrawable(R.drawable.gift_diamond_discount));
            }
        } else {
            giftNumView.setText(String.valueOf(model.getDisplayCount()));
        }
        // Hot takes precedence over new: a gift that is both shows only the hot badge, and a gift
        // that is neither hides the flag.
        if (model.isHot()) {
            giftFlagView.setBackgroundResource(R.drawable.gift_hot);
            giftFlagView.setVisibility(View.VISIBLE);
        } else if (model.isNew()) {
            giftFlagView.setBackgroundResource(R.drawable.gift_new);
            giftFlagView.setVisibility(View.VISIBLE);
        } else {
            giftFlagView.setVisibility(View.GONE);
        }
    }

}
