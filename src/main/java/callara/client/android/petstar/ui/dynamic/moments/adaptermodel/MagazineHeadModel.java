/*
 * Epoxy model for a full-width banner carousel. It keeps its own copy of the banners and hands
 * them, with the activity from getActivity(), to the holder's AdsViewNews, which then starts
 * scrolling. bind() pushes data only to a fresh or different holder, update() swaps the data and
 * rebinds, and release() stops the scroll so that the next bind starts it again.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.app.Activity;
import android.view.View;

import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsViewNews;

import java.util.ArrayList;
import java.util.List;

public abstract class MagazineHeadModel extends YCEpoxyModelWithHolder<MagazineHeadModel.MagazineHeadHolder> {

    /**
     * Never null, because a null constructor argument becomes an empty list.
     */
    private List<NewsCateBannerBean> mBannerBeans;

    private boolean hasBind;

    /**
     * Compared by identity in bind() to tell a recycled or new holder apart from the one already
     * showing the banners.
     */
    private MagazineHeadHolder mBoundHolder;

    public MagazineHeadModel(List<NewsCateBannerBean> bannerBeanList) {
        if (bannerBeanList != null) {
            mBannerBeans = new ArrayList<>(bannerBeanList);
        } else {
            mBannerBeans = new ArrayList<>();
        }
    }

    @Override
    public void bind(MagazineHeadHolder holder) {
        super.bind(holder);
        // Binds the carousel on the first bind to a holder and after release(); later binds to the same
        // holder keep the running carousel instead of resetting it. New data has to go through update().
        if (!hasBind || mBoundHolder != holder) {
            hasBind = true;
            mBoundHolder = holder;
            bindData(holder);
        }
    }

    /**
     * A null list throws from the ArrayList constructor before the old data is replaced. With no
     * current holder, only the stored copy changes.
     */
    public void update(List<NewsCateBannerBean> bannerBeanList) {
        mBannerBeans = new ArrayList<>(bannerBeanList);
        bindData(getHolder());
    }

    /**
     * The null check lets update() run before any holder exists. The pager scroll is restarted on
     * every rebind.
     */
    private void bindData(MagazineHeadHolder holder) {
        if (holder != null) {
            holder.mAdsView.bindData(mBannerBeans, getActivity());
            holder.mAdsView.startViewpagerScroll();
        }
    }

    @Override
    public void release() {
        super.release();
        if (getHolder() != null) {
            getHolder().mAdsView.stopViewpagerScroll();
        }
        // The next bind(), even to the same holder, rebinds and restarts the scroll stopped above.
        hasBind = false;
    }

    @Override
    protected MagazineHeadHolder createNewHolder() {
        return new MagazineHeadHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_magazine_head_layout;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    protected abstract Activity getActivity();

    static class MagazineHeadHolder extends YCEpoxyHolder {

        AdsViewNews mAdsView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mAdsView = itemView.findViewById(R.id.ad_view);
        }
    }
}
