/*
 * Epoxy model for one purchasable package row, built from a DiamondChargeBean. bind fills in the
 * icon, name and description from the bean, colours the description, and turns the price into a
 * two-decimal amount. Taps anywhere on the row go to the abstract onItemClick, which the screen
 * that creates the model implements.
 */
package callara.client.android.petstar.ui.coin.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DiamondChargeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public abstract class DiamondChargeModel extends YCEpoxyModelWithHolder<DiamondChargeModel.DiamondChargeHolder> {

    private DiamondChargeBean diamondChargeBean;

    public DiamondChargeModel(DiamondChargeBean diamondChargeBean) {
        this.diamondChargeBean = diamondChargeBean;
    }

    @Override
    protected DiamondChargeHolder createNewHolder() {
        return new DiamondChargeHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_diamond_charge_layout;
    }

    @Override
    public void bind(DiamondChargeHolder holder) {
        super.bind(holder);

        holder.icon.setImageURI(UriUtils.parseUri(diamondChargeBean.icon));
        holder.diamondValueView.setText(diamondChargeBean.goodsName);
        holder.diamondContentView.setText(diamondChargeBean.content);
        // The bean's colour string goes to Helper.parseColor along with the R.color.cccccc
        // resource as the fallback argument.
        holder.diamondContentView.setTextColor(Helper.parseColor(diamondChargeBean.color,
                ContextCompat.getColor(BaseApplication.app, R.color.cccccc)));
        // The 0.00 pattern always prints two decimals and a leading zero, so 0.5 shows as 0.50;
        // DecimalFormat built this way uses the default locale's decimal separator.
        DecimalFormat myformat=new DecimalFormat("0.00");
        // The price is divided by 100 for display: 1999 becomes 19.99 and 5 becomes 0.05. Division
        // by 100 always ends, so divide without a scale does not throw, and setScale then rounds
        // half up, for example 123.456 to 123.46.
        BigDecimal bigDecimal = new BigDecimal(diamondChargeBean.price);
        BigDecimal divideValue = bigDecimal.divide(new BigDecimal(100));
        BigDecimal resultValue = divideValue.setScale(2, BigDecimal.ROUND_HALF_UP);
        holder.moneyView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2099),
                myformat.format(resultValue.doubleValue())));
        // Set on each bind so a recycled holder reports this model's bean.
        holder.getItemView().setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onItemClick(diamondChargeBean);
            }
        });
    }

    public abstract void onItemClick(DiamondChargeBean diamondChargeBean);

    class DiamondChargeHolder extends YCEpoxyHolder {
        FrescoImageView icon;
        TextView diamondValueView;
        TextView moneyView;
        TextView diamondContentView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            diamondValueView = (TextView) itemView.findViewById(R.id.diamond_value);
            moneyView = (TextView) itemView.findViewById(R.id.money);
            diamondContentView = (TextView) itemView.findViewById(R.id.diamond_content);
        }
    }
}
