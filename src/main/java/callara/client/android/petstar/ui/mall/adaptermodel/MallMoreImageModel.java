/*
 * Renders one mall home-page section as a horizontal row of equal-width images, as a model bound
 * to a cached view holder. bind hides the root view when no bean was given. Otherwise it sizes and
 * colours the spacer, adds or removes the title view, then rebuilds the image row from the bean's
 * scenes. Subclasses supply the Activity used for inflation and the title view, and receive taps
 * through onClickGoodsItem with the slot index. The title view lives at child position 1 of the
 * root layout, so setTitleView's add and remove must stay paired.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.bean.SceneShowDetailBean;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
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
 * 用于首页展示多张图片的模版
 */
public abstract class MallMoreImageModel extends YCEpoxyModelWithHolder<MallMoreImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;//首页集合数据写在这里
    private int mSpeNum = -1;

    public MallMoreImageModel(MallScenesBean ScenesBean) {
        this.mMallScenesBean = ScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_more_imgs;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        if (null == mMallScenesBean) {
            holder.mRootView.setVisibility(View.GONE);
        } else {
            holder.mRootView.setVisibility(View.VISIBLE);
            //空白view
            setSpacingView(holder);
            //三角，分类
            setTitleView(holder);
            //item
            addImages(holder, mMallScenesBean);
        }
    }

    /**
     * The row is emptied first so that rebinding a recycled holder does not pile up children. It
     * is left empty when showDetail or scenes is missing or when scenes is empty. The slot count
     * comes from showDetail.showNum, not from the size of the scenes list.
     */
    private void addImages(InnerHolder holder, final MallScenesBean model) {
        SceneShowDetailBean showDetail = model.showDetail;
        List<MallScenes> MallScenes = model.scenes;
        holder.mImagesLayout.removeAllViews();
        if (null == showDetail || null == MallScenes || MallScenes.isEmpty()) {
            return;
        }

        // Each slot gets an equal share of the screen width, for example 1080 / 3 = 360 px.
        // showNum must be nonzero because it is the divisor.
        int itemWidth = ScreenUtils.getScreenWidth(BaseApplication.app) / showDetail.showNum;
        // Height follows the bean's height-to-width ratio, and adding 0.5 before the int cast
        // rounds to the nearest pixel. If the ratio works out to 0.5, then 360 * 0.5 + 0.5 =
        // 180.5, which truncates to 180.
        int itemHeight = (int) ((itemWidth * (showDetail.ratioHeight / showDetail.ratioWidth)) + 0.5);

        // Slots past the end of the scenes list are still inflated, sized, added and given a click
        // listener. They get no image, and their flag visibility stays as inflated.
        for (int i = 0; i < showDetail.showNum; i++) {
            final int index = i;
            // The view is inflated against the row but not attached, so the explicit LinearLayout
            // params set below are the ones the row uses.
            View itemView = getCurrentActivity().getLayoutInflater().inflate(R.layout.mall_more_imge_model_item, holder.mImagesLayout, false);
            FrescoImageView icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            ImageView iconFlag = (ImageView) itemView.findViewById(R.id.icon_flag);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            itemView.setLayoutParams(layoutParams);
            holder.mImagesLayout.addView(itemView);
            icon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // index is a per-iteration final copy, so each listener reports its own slot
                    // position.
                    onClickGoodsItem(model, index);
                }
            });
            if (MallScenes.size() > i) {
                MallScenes ScenesBean = MallScenes.get(i);
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ScenesBean.icon)));
                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(ScenesBean.icon));
                //优惠券角标处理
                if(ScenesBean.url != null && ScenesBean.url.contains("coupon/index.do")){
                    boolean getMallRedDotIsShowed = RedDotMsgPreferencesStore.getMallRedDotIsShowed(AccountManager.getInstance().getLoginAccount());
                    if(getMallRedDotIsShowed){
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iconFlag.getLayoutParams();
                        // Places the marker 20% in from the slot's right edge and 20% down from
                        // the top, minus 4dp. For a 360 x 360 slot this gives a right margin of 72
                        // and a top margin of 72 minus 4dp in px.
                        marginLayoutParams.rightMargin = (int) (itemWidth*0.2);
                        marginLayoutParams.topMargin = (int) (itemHeight*0.2-ScreenUtils.dp2px(getCurrentActivity(),4));
                        iconFlag.setLayoutParams(marginLayoutParams);
                        iconFlag.setVisibility(View.VISIBLE);
                    }else{
                        iconFlag.setVisibility(View.GONE);
                    }
                }else{
                    iconFlag.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Called on every bind, both to inflate slot views and to build the title view, so it must
     * return a live Activity at bind time.
     */
    public abstract Activity getCurrentActivity();

    public abstract void onClickGoodsItem(MallScenesBean model, int index);

    /**
     * 设置title部分展示
     */
    private void setTitleView(InnerHolder holder) {
        // Only types 1 and 2 get a title. It is created once per holder, inserted at index 1 and
        // re-bound on every bind. For other types a previously added title is removed from index 1
        // and the reference is cleared, so a later type 1 or 2 bind creates it again.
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

    private void setSpacingView(InnerHolder holder) {
        // The spacer height comes from the bean's getSpeNumPx. Its colour is parsed from speColor,
        // with the bg_color resource passed to Helper.parseColor as the default.
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    /**
     * bindView looks up the views once per holder. mMallItemTitleView starts null and is changed
     * only by setTitleView.
     */
    class InnerHolder extends YCEpoxyHolder {

        private View mRootView;
        private MallItemTitleView mMallItemTitleView;
        private LinearLayout mRootLayout;
        private LinearLayout mImagesLayout;
        private View mSpeView;

        protected void bindView(View view) {
            super.bindView(view);
            mRootView = view;
            mSpeView = view.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            mImagesLayout = (LinearLayout) view.findViewById(R.id.images_layout);
        }
    }
}
