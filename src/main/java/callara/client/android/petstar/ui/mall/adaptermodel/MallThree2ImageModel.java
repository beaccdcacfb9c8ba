/*
 * Renders a mall home-page section as three square images in a horizontal row, with two vertical
 * dividers between them. bind hides the root view when no bean was given. Otherwise it sets the
 * spacer, adds or removes the title view, and then fills the three slots from the bean's scenes. A
 * single shared listener turns the tapped view's id into index 0, 1 or 2 for the subclass's
 * onClickGoodsItem. Slot widths are fixed once per holder in bindView.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.view.MallItemTitleView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * 用于首页展示3张图片的模版 三张小图横向
 * 正方形：ratioWidth=1 ratioHeight=1
 */
public abstract class MallThree2ImageModel extends YCEpoxyModelWithHolder<MallThree2ImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;//首页集合数据写在这里
    private int mSpeNum = -1;
    /**
     * Shared by all three icons. Its id-to-index chain must match mIconIds in the holder. Taps on
     * any other id are ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.icon1) {
                onClickGoodsItem(mMallScenesBean, 0);
            } else if (v.getId() == R.id.icon2) {
                onClickGoodsItem(mMallScenesBean,1);
            }else if (v.getId() == R.id.icon3) {
                onClickGoodsItem(mMallScenesBean,2);
            }
        }
    };

    public MallThree2ImageModel(MallScenesBean ScenesBean) {
        this.mMallScenesBean = ScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_three_imgs_horizontal;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        if (null == mMallScenesBean) {
            holder.mRootView.setVisibility(View.GONE);
        } else {
            holder.mRootView.setVisibility(View.VISIBLE);
            setSpacingView(holder);
            //三角，分类
            setTitleView(holder);
            //item
            setData(holder);
        }
    }

    /**
     * When scenes is null or empty it returns before touching the slots, so their visibility,
     * images and listeners stay as they were. Scenes past the third are ignored.
     */
    private void setData(InnerHolder holder) {
        List<MallScenes> MallScenes = mMallScenesBean.scenes;
        if (null == MallScenes || MallScenes.isEmpty()) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            // Slots past the scene count are hidden and get no listener.
            if (i < MallScenes.size()) {
                MallScenes ScenesBean = MallScenes.get(i);
                // Visibility is set back to VISIBLE because a recycled holder may have hidden this
                // slot on an earlier bind.
                holder.mIcons[i].setVisibility(View.VISIBLE);
                holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ScenesBean.icon)));
                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(ScenesBean.icon));
                holder.mIcons[i].setOnClickListener(mOnClickListener);
            } else {
                // INVISIBLE rather than GONE keeps the slot's width, so the filled slots stay in
                // their positions.
                holder.mIcons[i].setVisibility(View.INVISIBLE);
                holder.mIcons[i].setOnClickListener(null);
            }
            // Both dividers are coloured on every bind, even when fewer than three scenes are
            // present. The colour comes from the bean's color, with the ce0e0e0 resource passed to
            // Helper.parseColor as the default.
            if (i < 2) {
                holder.mDividers[i].setBackgroundColor(Helper.parseColor(mMallScenesBean.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
            }
        }
    }

    /**
     * Used only to build the title view in setTitleView.
     */
    public abstract Activity getCurrentActivity();

    public abstract void onClickGoodsItem(MallScenesBean model, int index);

    /**
     * mIconIds and mDividerIds are index-aligned with mIcons and mDividers, so entry i in each
     * array names the same slot.
     */
    class InnerHolder extends YCEpoxyHolder {

        private View mRootView;
        private View mSpeView;
        private MallItemTitleView mMallItemTitleView;
        private LinearLayout mRootLayout;
        private View[] mDividers = new View[2];
        private FrescoImageView[] mIcons = new FrescoImageView[3];
        private int[] mIconIds = new int[]{R.id.icon1, R.id.icon2, R.id.icon3};
        private int[] mDividerIds = new int[]{R.id.divider1, R.id.divider2};

        protected void bindView(View view) {
            super.bindView(view);
            mRootView = view;
            mSpeView = view.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            //竖条分割线
            for (int i = 0; i < mDividers.length; i++) {
                mDividers[i] = view.findViewById(mDividerIds[i]);
            }
            // The first slot takes a full third of the screen and the other two take a third minus
            // 1. On a 1080 px screen that is 360, 359 and 359, which leaves 2 px of the row's
            // width unused by the images.
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = ((FrescoImageView) view.findViewById(mIconIds[i]));
                mIcons[i].setAspectRatio(1.0f);
                if(i==0){
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 3;
                }else{
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 3-1;
                }
            }
        }
    }

    /**
     * 设置title部分展示
     */
    private void setTitleView(InnerHolder holder) {
        // A title is added for types 1 and 2. It is created once at index 1 of the root layout and
        // re-bound each time. For other types an existing title is removed from index 1 and the
        // reference is cleared, so a later type 1 or 2 bind creates a new one.
        if (mMallScenesBean.type == 1
                || mMallScenesBean.type == 2) {
            if (null == holder.mMallItemTitleView) {
                holder.mMallItemTitleView = new MallItemTitleView(getCurrentActivity());
                holder.mRootLayout.addView(holder.mMallItemTitleView, 1);
            }
            holder.mMallItemTitleView.bindData(getCurrentActivity(), mMallScenesBean);
        } else if (null != holder.mMallItemTitleView) {
            holder.mRootLayout.removeViewAt(1);
            holder.mMallItemTitleView = null;
        }
    }

    /**
     * The spacer height comes from the bean's getSpeNumPx. Its colour is parsed from speColor,
     * with the bg_color resource passed to Helper.parseColor as the default.
     */
    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }
}
