/*
 * Shows a looping, auto-scrolling ad banner that stays hidden until at least one ad is bound.
 * Callers set an ads type and a click listener. Then loadData or checkData asks a business
 * controller for that type's ad list for the logged-in account. Either controller callback passes
 * the list to bindData, which copies it, builds a pager adapter, and shows or hides the view.
 * While attached to a window, the view listens on the message event bus, and a ReceiveAdEvent of
 * the same type reloads from cache only. release detaches the adapter, drops the list and clears
 * the controller listeners.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.ReceiveAdEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.ratioview.RatioRelativeLayout;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.R;

@SuppressWarnings("all")
public class AdsView extends RatioRelativeLayout {

    /**
     * Kept as a field so the page adapter inflates every page with the same inflater.
     */
    private LayoutInflater mLayoutInflater;

    private AutoScrollViewPager mAdViewPager;
    private CirclePageIndicator mCirclePageIndicator;

    /**
     * Created lazily on the first request. It holds each registered controller so release can
     * clear all their listeners in one call.
     */
    private ControllerUtils mControllerUtils;

    /**
     * Null before the first bind and after release, and an empty list after a bind with no ads;
     * hasData and checkData treat both cases alike.
     */
    private List<AdBean> mAdBeans;
    /**
     * Zero or negative means no type is set, and loadData then requests nothing.
     */
    private int mAdsType;

    /**
     * Read when an ad is tapped, not when its page is built, so a later bindData or release
     * changes which listener gets the tap, or leaves none.
     */
    private OnAdsViewClickListener mOnAdsViewClickListener;

    public AdsView(Context context) {
        super(context);
        initView();
    }

    public AdsView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        // Inflates with this view as parent, so the pager and indicator below are found among its
        // children.
        mLayoutInflater.inflate(R.layout.ads_layout, this);

        mAdViewPager = (AutoScrollViewPager) findViewById(R.id.ad_view_pager);
        mAdViewPager.setInterval(5000);

        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        initCirclePageIndicator();

        // Hidden from the start; only bindData with a non-empty list makes the view visible.
        setVisibility(View.GONE);
    }

    private void initCirclePageIndicator() {
        mCirclePageIndicator.setFillColor(ContextCompat.getColor(BaseApplication.app,R.color
                .ccffffff));
        mCirclePageIndicator.setPageColor(ContextCompat.getColor(BaseApplication.app,R.color
                .c4dffffff));
    }

    /**
     * Requests only when a type is set and the logged-in account is not a visitor; otherwise
     * nothing happens and the view keeps its state. Each call registers a new controller with
     * mControllerUtils. Both callbacks pass the list, or null when the bean or its list is
     * missing, to bindData, so an empty answer hides the view.
     */
    private void loadData(boolean isOnlyCache) {
        if (mAdsType > 0) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (!account.isVistor()) {
                if (mControllerUtils == null) {
                    mControllerUtils = new ControllerUtils();
                }
                mControllerUtils.registController(BusinessControllers.getInstance().getAdverts(account, true, isOnlyCache, mAdsType, new Listener<AdListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, AdListBean adListBean) {
                        if (adListBean != null && adListBean.ads != null) {
                            bindData(adListBean.ads, mOnAdsViewClickListener);
                        } else {
                            bindData(null, mOnAdsViewClickListener);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, AdListBean adListBean) {
                        if (adListBean != null && adListBean.ads != null) {
                            bindData(adListBean.ads, mOnAdsViewClickListener);
                        } else {
                            bindData(null, mOnAdsViewClickListener);
                        }
                    }
                }));
            }
        }
    }

    /**
     * Requests only when nothing is bound, for example after an empty answer or a release; a view
     * already showing ads is left alone. The request is not limited to cache.
     */
    public void checkData() {
        if (mAdBeans == null || mAdBeans.isEmpty()) {
            loadData(false);
        }
    }

    /**
     * Same check as checkData(), with the cache-only choice passed through.
     */
    public void checkData(boolean isOnlyCache) {
        if (mAdBeans == null || mAdBeans.isEmpty()) {
            loadData(isOnlyCache);
        }
    }

    /**
     * Unlike checkData, requests again even while ads are shown.
     */
    public void refreshData() {
        loadData(false);
    }

    public boolean hasData() {
        return mAdBeans != null && !mAdBeans.isEmpty();
    }

    public void loadData(int adsType, OnAdsViewClickListener onAdsViewClickListener) {
        setTypeAndListener(adsType, onAdsViewClickListener);
        loadData(false);
    }

    public void loadData(int adsType, boolean isOnlyCache, OnAdsViewClickListener onAdsViewClickListener) {
        setTypeAndListener(adsType, onAdsViewClickListener);
        loadData(isOnlyCache);
    }

    /**
     * Only stores the values. A later checkData, refreshData or matching ReceiveAdEvent uses them.
     */
    public void setTypeAndListener(int adsType, OnAdsViewClickListener onAdsViewClickListener) {
        mAdsType = adsType;
        mOnAdsViewClickListener = onAdsViewClickListener;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the pager; null becomes
     * an empty list. The listener is replaced on every call, including with null.
     */
    public void bindData(List<AdBean> beans, OnAdsViewClickListener onAdsViewClickListener) {
        if (beans != null) {
            mAdBeans = new ArrayList<AdBean>(beans);
        } else {
            mAdBeans = new ArrayList<AdBean>();
        }

        mOnAdsViewClickListener = onAdsViewClickListener;

        if (mAdBeans.isEmpty()) {
            // Stops scrolling and drops the adapter, so no old pages remain behind the hidden
            // view.
            if (mAdViewPager != null) {
                mAdViewPager.stopAutoScroll();
                mAdViewPager.setAdapter(null);
            }
            setVisibility(View.GONE);
        } else {
            int size = mAdBeans.size();
            mAdViewPager.setAdapter(new AdsViewPagerAdapter(mAdBeans));
            // With one ad the adapter has a single page, and neither the indicator nor auto-scroll
            // is set up. With 3 ads the pager starts at page 30; 30 % 3 = 0 shows the first ad,
            // with 30 pages of room to swipe back.
            if (size > 1) {
                mCirclePageIndicator.setViewPager(mAdViewPager);
                mCirclePageIndicator.setCount(size);
                mAdViewPager.setCurrentItem(10 * size);
                mAdViewPager.startAutoScroll();
            }

            setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter holds this same list instance, so it is removed before the list is cleared.
     * Afterwards hasData is false and checkData requests again with the kept type.
     */
    public void release() {
        if (mAdViewPager != null) {
            mAdViewPager.releaseAutoScroll();
            mAdViewPager.setAdapter(null);
        }

        if (mAdBeans != null) {
            mAdBeans.clear();
            mAdBeans = null;
        }

        if (mControllerUtils != null) {
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }

        mOnAdsViewClickListener = null;
    }

    public void stopViewpagerScroll() {
        // Acts only while the pager itself is visible.
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.stopAutoScroll();
        }
    }

    /**
     * Unlike stopViewpagerScroll, this ignores the pager's visibility and also releases
     * auto-scroll.
     */
    public void releaseViewPagerScroll(){
        if (mAdViewPager != null){
            mAdViewPager.stopAutoScroll();
            mAdViewPager.releaseAutoScroll();
        }
    }

    public void startViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.startAutoScroll();
        }
    }

    /**
     * Pages are inflated per position and removed on destroy. With two or more ads, positions
     * wrap around the list, so the pager can loop in both directions.
     */
    private class AdsViewPagerAdapter extends PagerAdapter {

        private List<AdBean> mAdBeans;

        AdsViewPagerAdapter(List<AdBean> adBeans) {
            mAdBeans = adBeans;
        }

        @Override
        public int getCount() {
            // For example, 0 ads give 0 pages, 1 ad gives 1 page, and 2 or more give
            // Integer.MAX_VALUE pages.
            return mAdBeans == null ? 0 : (mAdBeans.size() > 1 ? Integer.MAX_VALUE : mAdBeans.size());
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
            // Inflated without attaching, then added explicitly; the returned view is the key that
            // isViewFromObject compares.
            View itemView = mLayoutInflater.inflate(R.layout.adsview_item, view, false);
            bindAdViewData(itemView, position);
            view.addView(itemView);
            return itemView;
        }

        private void bindAdViewData(View view, int position) {
            FrescoImageView adImageView = (FrescoImageView) view.findViewById(R.id.img);

            // The modulo maps a page index back into the list; with 3 ads, page 31 shows index 1.
            if (position >= 0 && !mAdBeans.isEmpty()) {
                final AdBean adBean = mAdBeans.get(position % mAdBeans.size());
                // Both drawable arguments resolve to face_banner_background for
                // ADS_TYPE_FACE_CENTER and to default_pic_l for any other type, each centered. The
                // loaded image itself uses focus crop over the eeeeee color.
                adImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.color.eeeeee,
                        (mAdsType == AdBean.ADS_TYPE_FACE_CENTER) ? R.drawable.face_banner_background : R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER,
                        (mAdsType != AdBean.ADS_TYPE_FACE_CENTER) ? R.drawable.default_pic_l : R.drawable.face_banner_background, ScalingUtils.ScaleType.CENTER);
                adImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.imageUrl)));

                // adBean is fixed per page; the listener field is looked up only at tap time.
                adImageView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (mOnAdsViewClickListener != null) {
                            mOnAdsViewClickListener.onClick(adBean);
                        }
                    }
                });
            }
        }
    }

    public interface OnAdsViewClickListener {
        void onClick(AdBean bean);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so events arrive only while the view
        // is attached.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    /**
     * Reloads from cache only when the event's type equals this view's type. An event of type 0
     * matching an unset type still loads nothing, because loadData requires a type above zero.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(ReceiveAdEvent receiveAdEvent) {
        if (getContext()==null){
            return;
        }
        if (receiveAdEvent.adsType==mAdsType){
            loadData(true);
        }
    }
}
