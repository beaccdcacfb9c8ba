/*
 * An Epoxy-style list row that shows an ads strip, a swipeable carousel of help entries, and
 * search, publish and "more" buttons. bind reads the current RaiseHelpListBean. It hands the helps
 * to the holder's pager adapter, which splits them into pages of four, or it shows the no-data
 * view when there are none. Each page is inflated on demand, and setView/setType fill each row's
 * title, icon and click target. Every user action ends in one of the abstract on* callbacks, so a
 * concrete subclass decides what clicks do. The row also reports its spacing and background color
 * for the list decoration.
 */
package callara.client.android.petstar.ui.raise.model;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.RaiseHelpBean;
import callara.client.android.library.bean.RaiseHelpListBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract because the five click callbacks are left to the subclass that places this row in the
 * list.
 */
public abstract class RaiseHelpModel extends YCEpoxyModelWithHolder<RaiseHelpModel.InnerHolder> implements IYCModel<RaiseHelpListBean>, RaiseAdapter.RaiseListModel,RaiseMainDecoration.Space {
    public static final String TAG = "RaiseHelpModel";
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * The data read by bind and getData; it may be null, and bind handles that case.
     */
    RaiseHelpListBean mHelpListBean;

    public RaiseHelpModel(RaiseHelpListBean model){
        this.mHelpListBean = model;
    }

    /**
     * Only swaps the reference; the views show the new data the next time bind runs.
     */
    public void update(RaiseHelpListBean model){
        this.mHelpListBean = model;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_help_layout;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public RaiseHelpListBean getData() {
        return mHelpListBean;
    }

    public abstract void onClickAdView(AdBean adBean);
    public abstract void onClickHelp(long helpId);
    public abstract void onClickSearch();
    public abstract void onClickPublish();
    public abstract void onClickMore();


    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // All three checks must pass before paging: a null bean, a null list or an empty list each
        // lead to the no-data view, and in that branch the pager adapter is not touched.
        if(mHelpListBean != null && mHelpListBean.helps != null && !mHelpListBean.helps.isEmpty()){
            holder.mPagerAdapter.setData(mHelpListBean.helps);
            holder.mHelpNoDataView.setVisibility(View.GONE);
            // The indicator is re-attached to the pager on every bind that has helps.
            holder.mCirclePageIndicator .setViewPager(holder.mViewPager);
            holder.mCirclePageIndicator .setCount(3);
        }else{
            holder.mHelpNoDataView.setVisibility(View.VISIBLE);
        }

        // A null mHelpListBean binds no ads, which hides the ads view.
        holder.mAdsView.bindData(mHelpListBean != null ? mHelpListBean.ads : null, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean ads) {
                onClickAdView(ads);
            }
        });


    }

    /**
     * Because InnerHolder is an inner class, the listeners it registers call the abstract methods
     * of the model instance that created the holder.
     */
    class InnerHolder extends YCEpoxyHolder {
        private AdsView mAdsView;
        private TextView mMoreView;
        private View mSearchView;
        private View mPublishView;
        private ViewPager mViewPager;
        private CirclePageIndicator mCirclePageIndicator;
        private MyPagerAdapter mPagerAdapter;
        private View mHelpNoDataView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mAdsView = (AdsView)itemView.findViewById(R.id.ad_view);
            mMoreView = (TextView)itemView.findViewById(R.id.more);
            mSearchView = itemView.findViewById(R.id.search);
            mPublishView = itemView.findViewById(R.id.publish);
            mViewPager = (ViewPager)itemView.findViewById(R.id.viewPager);
            mCirclePageIndicator = (CirclePageIndicator)itemView.findViewById(R.id.indicator);

            // The adapter is attached while still empty; bind fills it later through setData.
            mPagerAdapter = new MyPagerAdapter();
            mViewPager.setAdapter(mPagerAdapter);
            mCirclePageIndicator.setFillColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mCirclePageIndicator.setPageColor(ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7));

            mHelpNoDataView = itemView.findViewById(R.id.help_list_layout);

            // Search, publish and more clicks all go through OnNotFastClickListener, whose
            // onSafeClickNotFast forwards to the matching abstract callback.
            mSearchView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickSearch();
                }
            });

            mPublishView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickPublish();
                }
            });

            mMoreView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickMore();
                }
            });
        }
    }

    /**
     * Each element of mDataList is one page, holding up to four helps in their original order.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<List<RaiseHelpBean>> mDataList = new ArrayList<>();

        // Groups the helps into pages of four
        public void setData(List<RaiseHelpBean> data) {
            mDataList.clear();
            if (data != null) {
                List<RaiseHelpBean> handlingList = null;
                // A page starts at every index divisible by 4 and closes at index 4k+3 or at the
                // last item. For 6 helps, indices 0–3 form page one, and indices 4–5 close at the
                // last index as page two. Null or empty data leaves zero pages.
                for (int i = 0; i < data.size(); ++i) {
                    if ((i % 4) == 0) {
                        handlingList = new ArrayList<>();
                    }
                    if (handlingList != null) {
                        handlingList.add(data.get(i));
                        if ((i % 4) == 3 || i == data.size() - 1) {
                            mDataList.add(handlingList);
                        }
                    }
                }
            }

            // Combined with POSITION_NONE below, this makes ViewPager discard every existing page
            // and rebuild all of them from the new groups.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full re-instantiation after setData, because
            // the page views are not updated in place.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added to the container explicitly, as
            // PagerAdapter requires of instantiateItem.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.raise_help_pager_item, container, false);
            View titleLayout1 =  view.findViewById(R.id.title_layout1);
            View titleLayout2 =  view.findViewById(R.id.title_layout2);
            View titleLayout3 =  view.findViewById(R.id.title_layout3);
            View titleLayout4 =  view.findViewById(R.id.title_layout4);
            TextView title1 =  (TextView)view.findViewById(R.id.title1);
            TextView title2 =  (TextView)view.findViewById(R.id.title2);
            TextView title3 =  (TextView)view.findViewById(R.id.title3);
            TextView title4 =  (TextView)view.findViewById(R.id.title4);

            // The cap leaves 80dp beside each title for the row's other content. On a 1080px-wide
            // screen where 80dp is 240px, the title can be at most 840px wide.
            title1.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)-ScreenUtils.dp2px(BaseApplication.app, 80));
            title2.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)-ScreenUtils.dp2px(BaseApplication.app, 80));
            title3.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)-ScreenUtils.dp2px(BaseApplication.app, 80));
            title4.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)-ScreenUtils.dp2px(BaseApplication.app, 80));

            // Rows past the size of the page's group are not filled and keep whatever the layout
            // defines. The last page of 6 helps fills only rows one and two.
            List<RaiseHelpBean> helpBeanList = mDataList.get(position);
            if (helpBeanList != null) {
                if (helpBeanList.size() > 0) {
                    setView(helpBeanList.get(0),titleLayout1,title1);
                }
                if (helpBeanList.size() > 1) {
                    setView(helpBeanList.get(1),titleLayout2,title2);
                }
                if (helpBeanList.size() > 2) {
                    setView(helpBeanList.get(2),titleLayout3,title3);
                }
                if (helpBeanList.size() > 3) {
                    setView(helpBeanList.get(3),titleLayout4,title4);
                }
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view, so it can be removed directly.
            container.removeView((View) object);
        }

    }

    /**
     * The listener captures this bean, so a click reports the id of the help shown in that row.
     */
    private void setView(final RaiseHelpBean raiseHelpBean,View titleLayout,TextView textView){
        titleLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onClickHelp(raiseHelpBean.id);
            }
        });
        textView.setText(raiseHelpBean.title);
        setType(textView,raiseHelpBean.type);
    }


    /**
     * Types 1 to 4 each put a different icon at the end (right side) of the title; any other value
     * clears all compound drawables. setCompoundDrawables uses each drawable's existing bounds.
     */
    private void setType(TextView textView,int type){
        if(type == 1){
            textView.setCompoundDrawables(null,null,DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_medical),null);
        }
        else if(type == 2){
            textView.setCompoundDrawables(null,null,DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_maintain),null);
        }
        else if(type == 3){
            textView.setCompoundDrawables(null,null,DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_train),null);
        }
        else if(type == 4){
            textView.setCompoundDrawables(null,null,DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_multiple),null);
        }
        else{
            textView.setCompoundDrawables(null,null,null,null);
        }
    }

    @Override
    public int[] spaceAndColor() {
        // Returns two values: a 12dp gap in pixels, then the color SkinManager gives for
        // "skin_bg", with R.color.skin_bg passed along as its second argument.
        return new int[]{ScreenUtils.dp2px(BaseApplication.app,12f), SkinManager.getInstance().getColor("skin_bg",R.color.skin_bg)};
    }
}
