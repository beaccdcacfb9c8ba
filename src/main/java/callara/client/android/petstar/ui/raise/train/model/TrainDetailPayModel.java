/*
 * Builds the pay prompt on an article's detail screen. It writes the article's coin cost into the
 * train_detail_pay_tip text and sends taps on that text to the abstract onClickPay, which the
 * subclass supplies.
 */
package callara.client.android.petstar.ui.raise.train.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class TrainDetailPayModel extends YCEpoxyModelWithHolder<TrainDetailPayModel.InnerHolder> {
    public RaiseArticleBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.train_detail_pay_model;
    }

    public TrainDetailPayModel(RaiseArticleBean bean) {
        this.model = bean;
    }

    /**
     * Only replaces the bean. The new cost appears only after the model is bound again.
     */
    public void setup(RaiseArticleBean bean) {
        this.model = bean;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);

        // With a null bean, no text or click listener is set during this bind.
        if(model != null) {
            // costCoin fills the placeholder in the train_detail_pay_tip string, so the tip always
            // shows the current bean's price.
            holder.mPayTipView.setText(String.format(PetStringUtil.getString(R.string.train_detail_pay_tip),model.costCoin));
            holder.mPayTipView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickPay();
                }
            });
        }
    }

    class InnerHolder extends YCEpoxyHolder {
        private TextView mPayTipView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mPayTipView = (TextView) itemView.findViewById(R.id.pay_tip);
        }
    }

    public abstract void onClickPay();
}
