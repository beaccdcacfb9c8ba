/*
 * Renders a mall home-page section as a fixed grid of six image slots separated by five dividers.
 * Slots 0 and 3 are wide, at half the screen width with aspect ratio 2.0. The other four are
 * square, at a quarter of the screen width minus 1. bind hides the root view without a bean.
 * Otherwise it sets the spacer, adds or removes the title view, and then fills the slots from the
 * bean's scenes. One shared click listener maps each slot's view id to indices 0 to 5 for the
 * subclass's onClickGoodsItem.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.graphics.Color;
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
 * 用于首页展示6张图片的模版 两张宽图 四张方图
 */
public abstract class MallSixImageModel extends YCEpoxyModelWithHolder<MallSixImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;//首页集合数据写在这里
    private int mSpeNum = -1;
    /**
     * One instance serves all six icons. It dispatches on the tapped view's id, so mIconIds in the
     * holder and this chain must list the same ids in the same order. Ids outside the six are
     * ignored.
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
            }else if (v.getId() == R.id.icon4) {
                onClickGoodsItem(mMallScenesBean,3);
            }else if (v.getId() == R.id.icon5) {
                onClickGoodsItem(mMallScenesBean,4);
            }else if (v.getId() == R.id.icon6) {
                onClickGoodsItem(mMallScenesBean,5);
            }
        }
    };

    public MallSixImageModel(MallScenesBean ScenesBean) {
        this.mMallScenesBean = ScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_six_imgs;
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
     * An empty or null scenes list returns before touching any slot, so the slots keep whatever
     * they showed before.
     */
    private void setData(InnerHolder holder) {
        List<MallScenes> MallScenes = mMallScenesBean.scenes;
        if (null == MallScenes || MallScenes.isEmpty()) {
            return;
        }
        // There are always exactly six slots, and scenes past the sixth are ignored. Divider i is
        // coloured together with scene i for i below 5. With three scenes, dividers 0 to 2 are
        // coloured and dividers 3 and 4 are left untouched.
        for (int i = 0; i < 6; i++) {
            if (i < MallScenes.size()) {
                MallScenes ScenesBean = MallScenes.get(i);
                holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ScenesBean.icon)));
                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(ScenesBean.icon));
                if (i < 5) {
                    holder.mDividers[i].setBackgroundColor(Helper.parseColor(mMallScenesBean.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
                }
            } else {
                //补余留空
                if (i == 0 || i == 1) {
                    // Slots without a scene show the default picture on a #eeeeee background,
                    // whichever branch runs.
                    holder.mIcons[i].setImageURI(UriUtils.newWithResourceId(R.drawable.default_pic_m));
                    holder.mIcons[i].setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    holder.mIcons[i].setImageURI(UriUtils.newWithResourceId(R.drawable.default_pic_m));
                    holder.mIcons[i].setBackgroundColor(Color.parseColor("#eeeeee"));
                }
            }
            // Every slot gets the listener, including placeholder slots. Tapping a placeholder
            // still calls onClickGoodsItem with an index at or beyond the scenes size.
            holder.mIcons[i].setOnClickListener(mOnClickListener);
        }

    }

    /**
     * Used only to build the title view in setTitleView.
     */
    public abstract Activity getCurrentActivity();

    public abstract void onClickGoodsItem(MallScenesBean model, int index);

    /**
     * The id arrays are index-aligned with mIcons and mDividers, so position i in each array
     * refers to the same slot or divider.
     */
    class InnerHolder extends YCEpoxyHolder {

        private View mRootView;
        private View mSpeView;
        private MallItemTitleView mMallItemTitleView;
        private LinearLayout mRootLayout;
        private View[] mDividers = new View[5];
        private FrescoImageView[] mIcons = new FrescoImageView[6];
        private int[] mIconIds = new int[]{R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6};
        private int[] mDividerIds = new int[]{R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4, R.id.divider5};

        protected void bindView(View view) {
            super.bindView(view);
            mRootView = view;
            mSpeView = view.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            //分割线
            for (int i = 0; i < mDividers.length; i++) {
                mDividers[i] = view.findViewById(mDividerIds[i]);
            }
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = ((FrescoImageView) view.findViewById(mIconIds[i]));
                // Widths use integer division before multiplying. On a 1080 px screen the wide
                // slots get 1080 / 4 * 2 = 540 and the square slots get 1080 / 4 - 1 = 269. These
                // sizes are set once per holder and are not recomputed on later binds.
                if(i==0||i==3){
                    mIcons[i].setAspectRatio(2.0f);
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4 * 2;
                }else{
                    mIcons[i].setAspectRatio(1.0f);
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4-1;
                }
            }
        }
    }

    /**
     * 设置title部分展示
     */
    private void setTitleView(InnerHolder holder) {
        // A title appears only for types 1 and 2. It is created lazily at index 1 and re-bound on
        // each bind. For other types an existing title is removed from index 1 and the reference
        // is nulled, so it is recreated when needed.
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
     * The spacer height comes from getSpeNumPx. Its colour is parsed from speColor, with bg_color
     * as the default passed to Helper.parseColor.
     */
    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }
}
