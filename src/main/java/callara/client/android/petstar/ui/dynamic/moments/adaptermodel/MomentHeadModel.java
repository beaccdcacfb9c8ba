/*
 * Renders the header row of the moments list: an ad banner and a grid of up to six of the user's
 * circles, each section hidden when it has no data. Callers store data with one of the setup
 * overloads. bind then copies that data into the holder's views and routes taps to the three
 * abstract callbacks a subclass supplies. The holder finds its views once in bindView, using
 * parallel id arrays so that slot i of every array refers to the same circle cell. setGuideTipView
 * acts on the currently bound holder, so it changes nothing until a holder exists.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentMineBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MomentHeadModel extends YCEpoxyModelWithHolder<MomentHeadModel.MyChannelHolder> {

    /**
     * Ad entries for the banner; a null or empty list hides the banner section on bind.
     */
    private List<AdBean> mAdListBean;

    /**
     * Circle data, of which only the myCircles list is read here; a null bean or an empty list
     * hides the circle section.
     */
    private MomentsMainCirclesBean mMomentsMainCirclesBean;

    @Override
    protected MyChannelHolder createNewHolder() {
        return new MyChannelHolder();
    }

    /**
     * Returns the span count it is given, so this row covers that many grid columns.
     */
    @Override
    public int getSpanSize(int spanCount, int position, int totalSpanCount) {
        return spanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_headview_item;
    }

    @Override
    public void bind(final MyChannelHolder holder) {
        super.bind(holder);
        // A null or empty ad list collapses the banner with GONE so it takes no space; the divider
        // colour below is read from the skin manager on each bind.
        if (mAdListBean != null && !mAdListBean.isEmpty()) {
            holder.bannerLayout.setVisibility(View.VISIBLE);
            holder.adViewLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
            holder.mAdsView.bindData(mAdListBean, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    onClickAdView(adBean);
                }
            });
        } else {
            holder.bannerLayout.setVisibility(View.GONE);
        }
        // The loop walks all six slots rather than the circle list, so every slot past the list is
        // reset and circles beyond the sixth are never shown. For example, with 4 circles, slots 0
        // to 3 get data and slots 4 and 5 are hidden.
        if (mMomentsMainCirclesBean != null && mMomentsMainCirclesBean.myCircles != null && !mMomentsMainCirclesBean.myCircles.isEmpty()) {
            holder.myMomentLayout.setVisibility(View.VISIBLE);
            holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
            for (int i = 0; i < holder.mLayouts.length; i++) {
                if (i < mMomentsMainCirclesBean.myCircles.size()) {
                    holder.mLayouts[i].setVisibility(View.VISIBLE);
                    // Captured as final so the click listener below reports the circle bound to
                    // this slot.
                    final MomentMineBean momentMineBean = mMomentsMainCirclesBean.myCircles.get(i);
                    holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentMineBean.circle.icon)));
                    holder.mTitles[i].setText(momentMineBean.circle.circleName);
                    // The post count is inserted into the append_post_count format resource.
                    holder.mPostCounts[i].setText(String.format(PetStringUtil.getString(R.string.append_post_count), momentMineBean.postCount));
                    holder.mTitles[i].setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt", R.color.skin_moments_main_txt));
                    holder.mPostCounts[i].setTextColor(SkinManager.getInstance().getColor("skin_moments_content", R.color.skin_moments_content));
                    holder.mLayouts[i].setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            onClickItem(momentMineBean);
                        }
                    });
                } else {
                    // INVISIBLE keeps the empty slot's space so the other cells stay in place. The
                    // listener is cleared so a reused holder does not keep the tap of a circle it
                    // showed before.
                    holder.mLayouts[i].setVisibility(View.INVISIBLE);
                    holder.mLayouts[i].setOnClickListener(null);
                }
            }
        } else {
            holder.myMomentLayout.setVisibility(View.GONE);
        }
        // The title row's tap is wired on every bind, whatever data is present.
        holder.titleLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onClickMore();
            }
        });
    }

    /**
     * Switches the guide tip between the tip text with a leading and a trailing icon and the plain
     * text with only the trailing icon, each in its own colour. It reads the holder through
     * getHolder, so when that returns null the call does nothing and the choice is not kept for a
     * later bind.
     */
    public void setGuideTipView(boolean isShowGuideTip) {
        MyChannelHolder holder = getHolder();
        if (holder != null) {
            if (isShowGuideTip) {
                holder.guideTipView.setText(PetStringUtil.getString(R.string.moment_fragment_guide_tip));
                holder.guideTipView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.moment_guide_icon),
                        null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_point_newpaget), null);
                holder.guideTipView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff7575));
            } else {
                holder.guideTipView.setText(PetStringUtil.getString(R.string.pet_text_99));
                holder.guideTipView.setCompoundDrawables(null, null,
                        DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_point_newpaget), null);
                holder.guideTipView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            }
        }
    }

    /**
     * Replaces only the circle data; the ad list set earlier is kept.
     */
    public void setup(MomentsMainCirclesBean momentsMainCirclesBean) {
        mMomentsMainCirclesBean = momentsMainCirclesBean;
    }

    /**
     * Replaces both sections' data; the views change only on the next bind.
     */
    public void setup(List<AdBean> adBeanList, MomentsMainCirclesBean momentsMainCirclesBean) {
        mAdListBean = adBeanList;
        mMomentsMainCirclesBean = momentsMainCirclesBean;
    }

    public MomentsMainCirclesBean getCirclesBean() {
        return mMomentsMainCirclesBean;
    }

    /**
     * Called with the tapped ad from the banner.
     */
    public abstract void onClickAdView(AdBean adBean);

    public abstract void onClickItem(MomentMineBean momentMineBean);

    public abstract void onClickMore();

    /**
     * Holds the header's views. Each of the four view arrays has six slots to match the six ids in
     * its id array, and bindView fills them by index.
     */
    class MyChannelHolder extends YCEpoxyHolder {
        private View bannerLayout;
        private View myMomentLayout;
        private AdsView mAdsView;
        private View titleLayout;
        private View adViewLine;
        private View bottomLine;
        private TextView guideTipView;
        private LinearLayout[] mLayouts = new LinearLayout[6];
        private FrescoImageView[] mIcons = new FrescoImageView[6];
        private TextView[] mTitles = new TextView[6];
        private TextView[] mPostCounts = new TextView[6];

        private int[] mIconIds = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6};
        private int[] mTitleIds = {R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6};
        private int[] mPostCountIds = {R.id.post_count1, R.id.post_count2, R.id.post_count3, R.id.post_count4, R.id.post_count5,
                R.id.post_count6};
        private int[] mLayoutIds = {R.id.rl_layout1, R.id.rl_layout2, R.id.rl_layout3, R.id.rl_layout4, R.id.rl_layout5,
                R.id.rl_layout6};

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            bannerLayout = itemView.findViewById(R.id.banner_layout);
            myMomentLayout = itemView.findViewById(R.id.my_moment_layout);
            mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
            titleLayout = itemView.findViewById(R.id.title_layout);
            adViewLine = itemView.findViewById(R.id.adview_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            guideTipView = (TextView) itemView.findViewById(R.id.moment_guide_tip);
            // Each loop runs over its id array's length, so adding an id without growing the
            // matching view array would overflow that array.
            for (int i = 0; i < mLayoutIds.length; i++) {
                mLayouts[i] = (LinearLayout) itemView.findViewById(mLayoutIds[i]);
            }
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = (FrescoImageView) itemView.findViewById(mIconIds[i]);
            }
            for (int i = 0; i < mTitleIds.length; i++) {
                mTitles[i] = (TextView) itemView.findViewById(mTitleIds[i]);
            }
            for (int i = 0; i < mPostCountIds.length; i++) {
                mPostCounts[i] = (TextView) itemView.findViewById(mPostCountIds[i]);
            }
        }
    }
}
