/*
 * Shows news category banners in a looping, auto-scrolling pager with a circle indicator, plus a
 * caption that follows the selected page. bindData takes the banner list and the host activity.
 * The adapter's constructor stores the list in this view's mAdBeans field, which the page-change
 * listener, getItem and the pages all read. Tapping a banner opens a news, video or web screen
 * chosen by its showType, marks the news as read and records a statistics event. Auto-scroll
 * starts and stops as the window's visibility and the screen state change.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.ratioview.RatioRelativeLayout;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import dravidor.client.android.R;

@SuppressWarnings("all")
public class AdsViewNews extends RatioRelativeLayout {

    private LayoutInflater mLayoutInflater;

    private LinearLayout mBottomLayout;
    private AutoScrollViewPager mAdViewPager;
    private CirclePageIndicator mCirclePageIndicator;
    private TextView mTvDesc;

    /**
     * Assigned only by the adapter constructor, so it always holds the list of the last adapter
     * built.
     */
    private List<NewsCateBannerBean> mAdBeans;
    /**
     * A weak reference does not keep the activity alive; once it is cleared, banner taps do
     * nothing.
     */
    private WeakReference<Activity> mActivity;

    public AdsViewNews(Context context) {
        super(context);
        initView();
    }

    public AdsViewNews(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.ads_news_layout, this);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Only the unselected dot radius is set here, from a dimension resource.
        mCirclePageIndicator.setUnSelRadius(getResources().getDimension(R.dimen.default_circle_unselect_indicator_radius));

        mTvDesc = (TextView) findViewById(R.id.tv_ad_desc);

        mAdViewPager = (AutoScrollViewPager) findViewById(R.id.ad_view_pager);
        mAdViewPager.setInterval(5000);
        mAdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NewsCateBannerBean newsBanner = null;
                if(mAdBeans !=null){
                    // Maps the large page index back into the list; with 4 banners, page 41 gives
                    // 41 % 4 = 1, the second banner's title. getItem returns null outside the
                    // list, and the caption then keeps its old text.
                    int currentPosition = position % mAdBeans.size();
                    newsBanner = getItem(currentPosition);
                }
                if(newsBanner!=null) {
                    mTvDesc.setText(newsBanner.title);
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A null or empty list hides only the pager and indicator, not this view, and the caption
     * keeps its text. The activity is stored again on every call.
     */
    public void bindData(List<NewsCateBannerBean> newsCateBannerBeen , Activity activity) {
        mActivity = new WeakReference<>(activity);
        if((newsCateBannerBeen == null) || (newsCateBannerBeen!=null && newsCateBannerBeen.isEmpty()) ){
            if (mAdViewPager != null) {
                mAdViewPager.stopAutoScroll();
                mAdViewPager.setAdapter(null);
                mAdViewPager.setVisibility(View.GONE);
            }
            mCirclePageIndicator.setVisibility(View.GONE);
        }else {
            if(mAdViewPager!=null) {
                int size = newsCateBannerBeen.size();
                mAdViewPager.setVisibility(View.VISIBLE);
                mCirclePageIndicator.setVisibility(View.VISIBLE);
                mAdViewPager.setAdapter(new AdsViewPagerAdapter(newsCateBannerBeen));
                // With one banner the indicator is shown but not tied to the pager, and no
                // auto-scroll starts.
                if (size > 1) {
                    mCirclePageIndicator.setViewPager(mAdViewPager);
                    mCirclePageIndicator.setCount(size);
                    // Requests a redraw of the bottom layout after the indicator's page count
                    // changes.
                    mBottomLayout.invalidate();
                    // Starts on a multiple of the size; with 2 banners that is page 20, which maps
                    // to the first banner.
                    mAdViewPager.setCurrentItem(10 * size);
                    mAdViewPager.startAutoScroll();
                }
            }
        }

    }

    /**
     * Returns null for a negative or too-large position or when no list is set.
     */
    public NewsCateBannerBean getItem(int position) {
        return (mAdBeans != null && position >= 0 && position < mAdBeans.size()) ? mAdBeans.get(position) : null;
    }

    private class AdsViewPagerAdapter extends PagerAdapter {

        AdsViewPagerAdapter(List<NewsCateBannerBean> adBeans) {
            mAdBeans = adBeans;
        }

        @Override
        public int getCount() {
            if (mAdBeans == null) {
                return 0;
            }
            return mAdBeans.size() > 1 ? Integer.MAX_VALUE : mAdBeans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View itemView =  mLayoutInflater.inflate(R.layout.adsview_item, view, false);
            // Page indices are reduced here, so bindAdViewData always gets an index from 0 to size
            // - 1; with 5 banners, page 23 becomes index 3.
            bindAdViewData(itemView, position % mAdBeans.size());
            view.addView(itemView);
            return itemView;
        }

        private void bindAdViewData(View view, final int position) {
            FrescoImageView adImageView = (FrescoImageView) view.findViewById(R.id.img);

            // Every banner image uses the fixed ratio 1.94.
            adImageView.setAspectRatio(1.94f);

            if (position >= 0 && position < mAdBeans.size()) {
                final NewsCateBannerBean adBean = mAdBeans.get(position);
                adImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.icon)));
                // Center crop over the eeeeee color, with default_pic_l for both drawable
                // arguments, each centered.
                adImageView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP, R.color.eeeeee,
                        R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER,
                        R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER);

                adImageView.setOnClickListener(new OnNotFastClickListener() {


                            @Override
                            public void onSafeClickNotFast(View v) {
                                // showType 1 opens the news detail, 2 the image-text page, 3 or 4
                                // the video page, 5 or 6 the full-screen web page with redirectUrl
                                // and an empty title, and 7 the web page with the banner's title.
                                // Any other type opens nothing but is still saved as read and
                                // logged.
                                if(mActivity.get()!=null) {
                                    if (adBean.showType == 1) {
                                        NewsDetailActivity.launch(mActivity.get(),
                                                adBean.newsId, false);
                                    } else if (adBean.showType == 2) {
                                        NewsImageTextActivity.launch(mActivity.get(),
                                                adBean.newsId, false);
                                    } else if (adBean.showType == 3 || adBean.showType == 4) {
                                        NewsVideoDetailActivity.launch(mActivity.get(),
                                                adBean.newsId, false);
                                    } else if (adBean.showType == 5 || adBean.showType == 6) {
                                        PublicWebViewFullScreenActivity.launch(
                                                mActivity.get(), adBean.redirectUrl, "");
                                    } else if (adBean.showType == 7) {
                                        PublicWebViewActivity.launch(mActivity.get(),
                                                adBean.redirectUrl, adBean.title);
                                    }

                                    NewsController.getInstance().saveReadNewsId(adBean.newsId, AccountManager.getInstance().getLoginAccount());
                                    // Records the item position, which is always within the
                                    // list because the page position is mapped back by modulo.
                                    UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_BANN_CLICK, position);
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE) {
            startViewpagerScroll();
        } else {
            stopViewpagerScroll();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if(screenState == AdsViewNews.SCREEN_STATE_ON) {
            startViewpagerScroll();
        } else {
            stopViewpagerScroll();
        }
    }

    public void stopViewpagerScroll() {
        // After an empty bindData the pager is GONE, so this and startViewpagerScroll do nothing.
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.stopAutoScroll();
        }
    }

    public void startViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.startAutoScroll();
        }
    }
}
