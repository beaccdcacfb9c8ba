/*
 * Shows a walk's photos in an auto-scrolling pager, with an animated running-pet GIF over a
 * running background view and a button that returns to the map. Photo data comes from the host
 * WalkTrackActivity's WalkBean when the view is built, and later through updataView, which swaps
 * the adapter's list and refreshes the pager. Visibility changes start or stop both the pager's
 * auto-scroll and the background animation. Release stops and then releases auto-scroll.
 */
package callara.client.android.petstar.ui.walk;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.support.FrescoUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.WalkpetRuningBgView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class WalkTrackAmusementFragment extends PetstarFragment {

    private AutoScrollViewPager mViewPager;
    private PhotoAdapter mPhotoAdapter;
    private WalkpetRuningBgView mWalkpetRuningBgView;
    private FrescoImageView mWalkingRunningVeiw;
    /**
     * Read in onSafeViewCreated before initView runs, because the adapter uses it to size every
     * page.
     */
    private int mScreenWidth;

    public static WalkTrackAmusementFragment newInstance() {
        return new WalkTrackAmusementFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walk_tarck_amusement,container,false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
        initView(view);
    }

    private void initView(View view) {
        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.viewPager);
        // Pages advance every 5000 of the pager's interval units, with a 20dp gap between
        // neighbouring pages.
        mViewPager.setInterval(5000);
        mViewPager.setPageMargin(ScreenUtils.dp2px(getContext(), 20));
        // The host must be a WalkTrackActivity or this cast fails; a null WalkBean leaves the
        // adapter with zero pages.
        mPhotoAdapter = new PhotoAdapter(((WalkTrackActivity) getActivity()).getWalkBean());
        mViewPager.setAdapter(mPhotoAdapter);
        RelativeLayout mapModeSwitchBtn = (RelativeLayout) view.findViewById(R.id.map_mode_btn);
        // OnNotFastClickListener filters rapid repeated taps so the switch is requested once; true
        // is passed on to switchToWalkTrackMapFragment.
        mapModeSwitchBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ((WalkTrackActivity) getActivity()).switchToWalkTrackMapFragment(true);
            }
        });
        mWalkpetRuningBgView = (WalkpetRuningBgView) view.findViewById(R.id.walking_bg);
        mWalkingRunningVeiw = (FrescoImageView) view.findViewById(R.id.walking_running);
        Uri uri = FrescoUtils.getUriFromAsset(getContext(),"walking_pet_amusement.gif");
        mWalkingRunningVeiw.setGifImageURI(uri);
    }

    /**
     * setData ignores a null bean and keeps the previous list; notifyDataSetChanged is needed so
     * the pager re-reads getCount and rebuilds its pages.
     */
    public void updataView(WalkBean walkBean){
        mPhotoAdapter.setData(walkBean);
        mPhotoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSafeVisibilityChanged(boolean visible, boolean isInvokeFromSetUserVisibleHint) {
        super.onSafeVisibilityChanged(visible, isInvokeFromSetUserVisibleHint);
        // Both animations run only while the fragment is shown, so a hidden page does not keep
        // scrolling or animating.
        if (visible){
            startViewpagerScroll();
            mWalkpetRuningBgView.start();
        }else {
            stopViewpagerScroll();
            mWalkpetRuningBgView.stop();
        }
    }

    private void stopViewpagerScroll(){
        if (mViewPager != null  && mViewPager.getVisibility() == View.VISIBLE){
            mViewPager.stopAutoScroll();
        }
    }
    /**
     * Used only from onSafeRelease: auto-scroll is stopped first, then released.
     */
    private void releaseViewPagerScroll(){
        if (mViewPager != null){
            mViewPager.stopAutoScroll();
            mViewPager.releaseAutoScroll();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseViewPagerScroll();
    }

    private void startViewpagerScroll(){
        if (mViewPager != null){
            mViewPager.startAutoScroll();
        }
    }

    /**
     * One page per WalkpetImageUrlBean; mRootView and image only ever hold the views of the most
     * recently built page.
     */
    private class PhotoAdapter extends PagerAdapter {

        private List<WalkpetImageUrlBean> mDataList;
        private View mRootView;
        private FrescoImageView image;

        private PhotoAdapter(WalkBean walkBean) {
            if (walkBean != null){
                mDataList = walkBean.getImageUrls();
            }
        }

        public void setData(WalkBean walkBean){
            if (walkBean != null){
                mDataList = walkBean.getImageUrls();
            }
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, so the pager stays empty until data arrives.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated root as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = LayoutInflater.from(container.getContext()).inflate(R.layout.walk_pet_recreation_viewpager_item, container, false);
            mRootView = root.findViewById(R.id.root_layout);
            image = (FrescoImageView)root.findViewById(R.id.image);
            // Square side is the screen width minus 100dp in pixels, e.g. a 1080px screen at 3x
            // density gives 1080 - 300 = 780px.
            int size = mScreenWidth - ScreenUtils.dp2px(getActivity(), 100);
            mRootView.setLayoutParams(new RelativeLayout.LayoutParams(size,size));
            WalkpetImageUrlBean data = mDataList.get(position);
            // A null entry still adds a page, just with no image set.
            if (data != null) {
                Uri uri = UriUtils.parseUri(data.image);
                // Local file URIs load with a 128dp by 128dp size; anything else is passed through
                // getWebPPicUrl before parsing.
                if (uri != null && ResourceUtils.isFileScheme(uri)) {
                    image.setImageURI(uri, ScreenUtils.dp2px(getActivity(), 128), ScreenUtils.dp2px(getActivity(), 128));
                } else {
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(data.image)));
                }
            }
            // The same root view is returned as the key and later removed in destroyItem.
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }
}
