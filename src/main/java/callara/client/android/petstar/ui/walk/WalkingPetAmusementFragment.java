/*
 * Shows walk photos in an auto-scrolling pager over an animated background and a looping GIF, and
 * offers a button that returns the hosting WalkingPetActivity to map mode. The activity starts and
 * stops the motion through startAnimation and stopAnimation, and calls updataView after each new
 * photo. The pager's adapter reads the image list from the WalkBean it is given, first the
 * manager's current walk and later the bean passed to updataView.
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

public class WalkingPetAmusementFragment extends PetstarFragment {

    private AutoScrollViewPager mViewPager;
    private PhotoAdapter mPhotoAdapter;

    private int mScreenWidth;

    private WalkpetRuningBgView mWalkpetRuningBgView;

    private FrescoImageView mWalkingRunningVeiw;

    public static WalkingPetAmusementFragment newInstance() {
        return new WalkingPetAmusementFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walking_pet_amusement, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
        initView(view);
    }

    /**
     * Ties animations to visibility so the pager does not auto-scroll and the background does not
     * run while the fragment is hidden.
     */
    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser,
            boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        if (isVisibleToUser) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    /**
     * The background view is null until initView has run, so this call does nothing before the
     * fragment's view exists.
     */
    public void startAnimation() {
        if (mWalkpetRuningBgView != null) {
            startViewpagerScroll();
            mWalkpetRuningBgView.start();
        }
    }

    public void stopAnimation() {
        if (mWalkpetRuningBgView != null) {
            stopViewpagerScroll();
            mWalkpetRuningBgView.stop();
        }
    }

    private void initView(View view) {
        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.viewPager);
        // Pages advance every 5000 ms with a 20 dp gap between neighbouring pages.
        mViewPager.setInterval(5 * 1000);
        mViewPager.setPageMargin(ScreenUtils.dp2px(getContext(), 20));
        mPhotoAdapter = new PhotoAdapter(WalkPetManager.getInstance().getWalkingCacheBean(
                getLoginAccount()));
        mViewPager.setAdapter(mPhotoAdapter);

        RelativeLayout mapModeSwitchBtn = (RelativeLayout) view.findViewById(R.id.map_mode_btn);
        mapModeSwitchBtn.setOnClickListener(new OnNotFastClickListener() {

            // Casts the host activity, so this fragment must be hosted by WalkingPetActivity.
            @Override
            public void onSafeClickNotFast(View view) {
                ((WalkingPetActivity) getActivity()).switchToWalkingMapFragment(true);
            }
        });

        mWalkpetRuningBgView = (WalkpetRuningBgView) view.findViewById(R.id.walking_bg);

        mWalkingRunningVeiw = (FrescoImageView) view.findViewById(R.id.walking_running);
        Uri uri = FrescoUtils.getUriFromAsset(getContext(), "walking_pet_amusement.gif");
        mWalkingRunningVeiw.setGifImageURI(uri);
    }

    private class PhotoAdapter extends PagerAdapter {

        /**
         * Stays null when the walk bean is null, and getCount then reports zero pages.
         */
        private List<WalkpetImageUrlBean> mDataList;
        private View mRootView;
        /**
         * Overwritten by every instantiateItem, so this field and mRootView refer only to the most
         * recently built page.
         */
        private FrescoImageView image;

        private PhotoAdapter(WalkBean walkBean) {
            if (walkBean != null) {
                this.mDataList = walkBean.getImageUrls();
            }
        }

        public void setData(WalkBean walkBean) {
            if (walkBean != null) {
                this.mDataList = walkBean.getImageUrls();
            }
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page is a square whose side is the screen width minus 100 dp, e.g. 1080 px − 300 px
         * = 780 px at three pixels per dp. The inflated root is both added to the container and
         * returned as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.walk_pet_recreation_viewpager_item, container, false);
            mRootView = root.findViewById(R.id.root_layout);
            image = (FrescoImageView) root.findViewById(R.id.image);
            int size = mScreenWidth - ScreenUtils.dp2px(getActivity(), 100);
            mRootView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            WalkpetImageUrlBean data = mDataList.get(position);
            if (data != null) {
                Uri uri = UriUtils.parseUri(data.image);
                // Local file photos load at a 128 dp by 128 dp resize; any other address is loaded
                // through its WebP variant URL.
                if (uri != null && ResourceUtils.isFileScheme(uri)) {
                    image.setImageURI(uri, ScreenUtils.dp2px(getActivity(), 128), ScreenUtils.dp2px(getActivity(), 128));
                } else {
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(data.image)));
                }
            }

            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void stopViewpagerScroll() {
        if (mViewPager != null) {
            mViewPager.stopAutoScroll();
        }
    }

    /**
     * Stops scrolling and then releases the pager's auto-scroll; it runs when the fragment is
     * released.
     */
    public void releaseViewPagerScroll() {
        if (mViewPager != null) {
            mViewPager.stopAutoScroll();
            mViewPager.releaseAutoScroll();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseViewPagerScroll();
    }

    private void startViewpagerScroll() {
        // Auto-scroll starts only when the pager itself is VISIBLE.
        if (mViewPager != null && mViewPager.getVisibility() == View.VISIBLE) {
            mViewPager.startAutoScroll();
        }
    }

    /**
     * Sets a new adapter instead of changing the old one's list, so the pager rebuilds all pages
     * from the bean's current images.
     */
    public void updataView(WalkBean walkBean) {
        mPhotoAdapter = new PhotoAdapter(walkBean);
        mViewPager.setAdapter(mPhotoAdapter);
    }

}
