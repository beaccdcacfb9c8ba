/*
 * Shows a list of ad beans in an AdsView and forwards each ad click to the subclass's
 * onAdsClicked. The list comes from the constructor or from update, which pushes the new list into
 * the currently bound holder right away.
 */
package callara.client.android.petstar.ui.raise.model;

import android.view.View;

import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;

import java.util.List;

public abstract class RaiseAdsModel extends YCEpoxyModelWithHolder<RaiseAdsModel.RaiseAdsHolder> implements RaiseAdapter.RaiseListModel {

    public static final String TAG1 = "RaiseAdsModel_1";
    public static final String TAG2 = "RaiseAdsModel_2";


    private List<AdBean> mAdBeanList;
    private boolean mHasBind;

    public RaiseAdsModel(List<AdBean> adBeanList) {
        this.mAdBeanList = adBeanList;
    }

    /**
     * getHolder may return null when no view is bound. bindData ignores a null holder, so in that
     * case the list is only stored until the next bind.
     */
    public void update(List<AdBean> adBeanList) {
        this.mAdBeanList = adBeanList;
        bindData(getHolder());
    }

    @Override
    protected RaiseAdsHolder createNewHolder() {
        return new RaiseAdsHolder();
    }

    @Override
    public void bind(RaiseAdsHolder holder) {
        super.bind(holder);
        bindData(holder);
        // On the first bind of the model the data is pushed into the AdsView a second time. Later
        // binds push it once.
        if (!mHasBind) {
            mHasBind = true;
            bindData(holder);
        }
    }

    private void bindData(RaiseAdsHolder holder) {
        if (holder != null) {
            // Each bind installs a fresh click listener that routes the tapped ad to onAdsClicked.
            holder.adsView.bindData(mAdBeanList, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    onAdsClicked(adBean);
                }
            });
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_ad_model;
    }

    protected abstract void onAdsClicked(AdBean adBean);

    class RaiseAdsHolder extends YCEpoxyHolder {

        AdsView adsView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            adsView = (AdsView) itemView.findViewById(R.id.ad_view);
        }
    }
}
