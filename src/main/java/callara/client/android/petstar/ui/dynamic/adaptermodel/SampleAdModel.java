/*
 * Shows a list of ads in one AdsView row and forwards the ad the user taps to the subclass's
 * onClickItem. The list comes from the constructor or a later setup call and is read only when
 * bind runs.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;

import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;

import java.util.List;

public abstract class SampleAdModel extends YCEpoxyModelWithHolder<SampleAdModel.AdHolder> {
    private List<AdBean> adBean;

    public SampleAdModel(List<AdBean> bean) {
        adBean = bean;
    }

    public abstract void onClickItem(AdBean bean);

    @Override
    protected AdHolder createNewHolder() {
        return new AdHolder();
    }

    class AdHolder extends YCEpoxyHolder {
        private AdsView mAdsView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sample_ads_model;
    }

    @Override
    public void bind(AdHolder holder) {
        super.bind(holder);
        // A null or empty list hides the whole item view instead of binding the AdsView.
        if (adBean != null && !adBean.isEmpty()) {
            holder.mAdsView.bindData(adBean, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    // The argument here is the single tapped ad, which shadows the model's list
                    // field of the same name.
                    onClickItem(adBean);
                }
            });
        } else {
            holder.getItemView().setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list without rebinding; the new ads appear on the next bind.
     */
    public void setup(List<AdBean> data) {
        this.adBean = data;
    }
}
