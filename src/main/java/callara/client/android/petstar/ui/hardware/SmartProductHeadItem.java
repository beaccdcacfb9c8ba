/*
 * A list header that holds an ad carousel and turns ad taps into navigation. onBindViews finds the
 * AdsView, and onSetViews loads it and sets a click handler that first records a banner_click
 * statistics event and then branches on the ad's openType. Subclasses provide getActivity, which
 * is used as the context for every launch. The host calls onResume and onStop to start and stop
 * the carousel's automatic scrolling.
 */
package callara.client.android.petstar.ui.hardware;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.AdsView;

import java.util.Map;

public abstract class SmartProductHeadItem extends AdapterHeadItem {
    /**
     * Stays null until onBindViews runs, which is why onStop and onResume check it before use.
     */
    AdsView mAdsView;

    public SmartProductHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public SmartProductHeadItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_head_smart_product;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mAdsView = (AdsView) root.findViewById(R.id.ad_view);

    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // The click statistics carry the ad's placeType and id. An openType other than 1, 2 or 3
        // is still counted but opens nothing.
        mAdsView.loadData(8, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean adBean) {
                Map<String, Object> params = new ArrayMap<>();
                params.put("place", adBean.placeType);
                params.put("bannerId", adBean.id);
                StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params));
                // openType: 1 = in-app web view, 2 = app command, 3 = external browser
                if (adBean.openType == 1) {
                    PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                } else if (adBean.openType == 2) {
                    // The redirect URL is handed to a new command handler built for the current
                    // activity rather than loaded as a page.
                    new DraviDorCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                } else if (adBean.openType == 3) {
                    PublicWebViewActivity.launchExternal(getActivity(),adBean.redirectUrl);
                }
            }
        });


    }

    /**
     * Called each time an ad is tapped, so the host can return its live activity rather than one
     * held at construction.
     */
    public abstract Activity getActivity();

    /**
     * Safe to call before the views are bound; it does nothing then.
     */
    public void onStop() {
        if (mAdsView != null) {
            mAdsView.stopViewpagerScroll();
        }
    }

    public void onResume() {
        if (mAdsView != null) {
            mAdsView.startViewpagerScroll();
        }
    }
}
