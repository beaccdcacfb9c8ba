/*
 * Shows a list of picture urls as pages of an AutoScrollViewPager, with a CirclePageIndicator laid
 * over its bottom edge. bindData replaces the urls, the adapter and the indicator count together,
 * and decides whether the dots and automatic paging apply. startViewpagerScroll and
 * stopViewpagerScroll let the host pause and resume paging; both check the same stored url array.
 * Each page is a Fresco image built on demand by the inner adapter, and a tap on it reports the
 * whole url array and the page index.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import dravidor.client.android.R;

/**
 * Square pager of a post's pictures with page dots. With two or more pictures it turns the pages
 * by itself while scrolling is started; a tap on a picture hands all urls and its index to the
 * listener.
 */
public class ScrollImageView extends FrameLayout {

    private AutoScrollViewPager mViewPager;
    private CirclePageIndicator mIndicator;

    /**
     * Starts empty rather than null, so the length check in startViewpagerScroll works before any
     * bind.
     */
    private String[] mPicUrls = new String[0];
    private OnClickItemListener mOnClickItemListener;

    public ScrollImageView(Context context) {
        super(context);
        initView();
    }

    public ScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mViewPager = new AutoScrollViewPager(getContext());
        mViewPager.setInterval(5000);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicator = new CirclePageIndicator(getContext());
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = ScreenUtils.dp2px(getContext(), 10);
        addView(mIndicator, indicatorParams);
        // The indicator follows the pager's pages; it stays hidden until bindData finds more than
        // one picture.
        mIndicator.setViewPager(mViewPager);
        mIndicator.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the height follows the width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Both sides are forced to the offered width, so a 1080 px wide slot yields a 1080×1080
        // view whatever height the parent offered.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

    /**
     * Shows the given pictures from the first one; null or empty hides the view.
     */
    public void bindData(List<String> picUrls) {
        // Copies the list into an array, so later changes to the caller's list do not reach the
        // pages.
        mPicUrls = picUrls == null ? new String[0] : picUrls.toArray(new String[picUrls.size()]);
        // Paging is stopped first and restarted below only for two or more pictures, so rebinding
        // to a single picture leaves the pager still.
        mViewPager.stopAutoScroll();
        if (mPicUrls.length == 0) {
            // Dropping the adapter removes the old pages while the view is gone.
            mViewPager.setAdapter(null);
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        mViewPager.setAdapter(new ImagePagerAdapter(mPicUrls));
        // A fresh bind always starts at the first picture, and the indicator is set to match it.
        mViewPager.setCurrentItem(0);
        mIndicator.setCount(mPicUrls.length);
        mIndicator.setCurrentItem(0);
        mIndicator.setVisibility(mPicUrls.length > 1 ? View.VISIBLE : View.GONE);
        if (mPicUrls.length > 1) {
            mViewPager.startAutoScroll();
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mOnClickItemListener = listener;
    }

    public void startViewpagerScroll() {
        if (mPicUrls.length > 1) {
            mViewPager.startAutoScroll();
        }
    }

    public void stopViewpagerScroll() {
        mViewPager.stopAutoScroll();
    }

    /**
     * Pages are created and removed as the pager asks. The page view itself is the key object,
     * which is why isViewFromObject compares identities.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private final String[] mUrls;

        ImagePagerAdapter(String[] urls) {
            mUrls = urls;
        }

        @Override
        public int getCount() {
            return mUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FrescoImageView imageView = new FrescoImageView(container.getContext());
            imageView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER,
                    R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER);
            // The url passes through ImageDisplayer.getWebPPicUrl and UriUtils.parseUri before it
            // is loaded.
            imageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mUrls[position])));
            imageView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnClickItemListener != null) {
                        // The listener gets the adapter's own array, the same one held in mPicUrls
                        // since the last bind, so it can open the full set at the tapped index.
                        mOnClickItemListener.onClickItem(mUrls, position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnClickItemListener {
        void onClickItem(String[] picUrls, int position);
    }
}
