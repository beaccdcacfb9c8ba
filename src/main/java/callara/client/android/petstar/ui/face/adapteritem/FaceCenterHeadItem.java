/*
 * Header row of the face list that holds an AdsView banner, loads face-center ads into it and
 * passes ad taps to the abstract onClickAd. The banner view is only looked up in onBindViews.
 * Until then, the scroll and release methods find it null and do nothing.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.AdsView;

/**
 * Header of the face center: the banner of face center ads.
 */
public abstract class FaceCenterHeadItem extends AdapterHeadItem {

    private AdsView mAdsView;

    public FaceCenterHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_face_center_head;
    }

    @Override
    public void onBindViews(View root) {
        mAdsView = (AdsView) root.findViewById(R.id.banner);
    }

    @Override
    public void onSetViews() {
        // Each tapped AdBean is passed straight to the subclass's onClickAd.
        mAdsView.loadData(AdBean.ADS_TYPE_FACE_CENTER, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean ad) {
                onClickAd(ad);
            }
        });
    }

    public void startViewpagerScroll() {
        if (mAdsView != null) {
            mAdsView.startViewpagerScroll();
        }
    }

    public void stopViewpagerScroll() {
        if (mAdsView != null) {
            mAdsView.stopViewpagerScroll();
        }
    }

    /**
     * Lets the owner free the banner when it is done with it; this is a no-op if the views were
     * never bound.
     */
    public void release() {
        if (mAdsView != null) {
            mAdsView.release();
        }
    }

    public abstract void onClickAd(AdBean adBean);
}
