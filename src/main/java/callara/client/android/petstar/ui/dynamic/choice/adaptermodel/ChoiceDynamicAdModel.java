/*
 * An Epoxy list model that shows an ad carousel and passes ad taps to the subclass through
 * onClickAd. The scroll and checkData calls reach the AdsView through the currently bound holder,
 * and they do nothing while getHolder returns null.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.view.View;

import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;

public abstract class ChoiceDynamicAdModel extends YCEpoxyModelWithHolder<ChoiceDynamicAdModel.ChoiceDynamicAdHolder> {

    @Override
    protected ChoiceDynamicAdHolder createNewHolder() {
        return new ChoiceDynamicAdHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_ad_model;
    }

    @Override
    public void bind(ChoiceDynamicAdHolder holder) {
        super.bind(holder);
        // Ads are requested only when the view has none, so rebinding a recycled row does not
        // reload them.
        if (!holder.adView.hasData()) {
            holder.adView.loadData(1, true, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    onClickAd(adBean);
                }
            });
        }
    }

    public void startScrollView() {
        // When no holder is bound this call is skipped, and so are stopScrollView and checkData.
        if(getHolder()!=null){
            getHolder().adView.startViewpagerScroll();
        }
    }

    public void stopScrollView(){
        if(getHolder()!=null){
            getHolder().adView.stopViewpagerScroll();
        }
    }

    public void checkData(){
        if(getHolder()!=null) {
            getHolder().adView.checkData();
        }
    }

    /**
     * Subclasses decide what tapping an ad does.
     */
    abstract public void onClickAd(AdBean adBean);

    /**
     * Caches the AdsView found under R.id.ad_view in share_ad_model.
     */
    class ChoiceDynamicAdHolder extends YCEpoxyHolder {
        private AdsView adView;

        @Override
        protected void bindView(View itemView) {
            adView = (AdsView) itemView.findViewById(R.id.ad_view);
        }
    }
}
