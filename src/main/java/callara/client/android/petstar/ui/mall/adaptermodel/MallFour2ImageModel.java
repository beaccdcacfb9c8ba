/*
 * Epoxy model that draws one mall section of up to four image tiles, each with an optional red
 * dot. bind hides the whole row when the bean is null. Otherwise it sizes and colors the spacing
 * strip, adds or removes a title view according to the section type, and fills tile i from
 * scenes.get(i). Taps on a tile go through one shared listener, which turns the tile layout id
 * into index 0 to 3 and passes the bean and that index to the subclass's onClickGoodsItem. The
 * subclass also supplies the activity used to build the title view.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.view.MallItemTitleView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MallFour2ImageModel extends YCEpoxyModelWithHolder<MallFour2ImageModel.InnerHolder> {

    private MallScenesBean mMallScenesBean;
    /**
     * The callback gets the whole bean and the tile index, not the scene. The index matches the
     * scenes order because setData binds tile i to scenes.get(i). Any id other than the four tile
     * layouts is ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.rl_layout1){
                onClickGoodsItem(mMallScenesBean,0);
            } else if (v.getId() == R.id.rl_layout2){
                onClickGoodsItem(mMallScenesBean,1);
            } else if (v.getId() == R.id.rl_layout3){
                onClickGoodsItem(mMallScenesBean,2);
            } else if (v.getId() == R.id.rl_layout4){
                onClickGoodsItem(mMallScenesBean,3);
            }
        }
    };

    public MallFour2ImageModel(MallScenesBean mallScenesBean) {
        super();
        mMallScenesBean = mallScenesBean;
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_four_imgs_horizontal;
    }

    @Override
    protected MallFour2ImageModel.InnerHolder createNewHolder() {
        return new MallFour2ImageModel.InnerHolder();
    }

    @Override
    public void bind(MallFour2ImageModel.InnerHolder holder) {
        super.bind(holder);
        // A null bean hides the recycled row and skips every later step, because each of them
        // reads the bean's fields.
        if (mMallScenesBean == null){
            holder.mRootView.setVisibility(View.GONE);
            return;
        } else {
            holder.mRootView.setVisibility(View.VISIBLE);
        }

        setSpacingView(holder);

        setTitleView(holder);

        setData(holder);
    }

    /**
     * The strip height comes from getSpeNumPx. Its color comes from speColor, with the bg_color
     * resource passed to Helper.parseColor as the default.
     */
    private void setSpacingView(MallFour2ImageModel.InnerHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app,R.color.bg_color)));
    }

    private void setTitleView(MallFour2ImageModel.InnerHolder holder) {
        // Only types 1 and 2 carry a title. The title view is inserted at child index 1 of
        // root_layout and kept in the holder, so a recycled holder reuses it. The removal branch
        // drops exactly that child, which only works while nothing else is placed at index 1.
        if (mMallScenesBean.type == 1 || mMallScenesBean.type == 2){
            if (holder.mMallItemTitleView == null){
                holder.mMallItemTitleView = new MallItemTitleView(getCurrentActivity());
                holder.mLootLayout.addView(holder.mMallItemTitleView,1);
            }
            holder.mMallItemTitleView.bindData(getCurrentActivity(),mMallScenesBean);
        } else {
            if (holder.mMallItemTitleView != null){
                holder.mLootLayout.removeViewAt(1);
                holder.mMallItemTitleView = null;
            }
        }
    }

    private void setData(MallFour2ImageModel.InnerHolder holder){
        List<MallScenes> scenes = mMallScenesBean.scenes;
        // A null or empty list returns early and leaves the tiles as the previous bind left them.
        // For example, with 2 scenes, tiles 0 and 1 are shown and clickable, while tiles 2 and 3
        // are hidden and lose their listener.
        if (scenes == null || scenes.isEmpty()){
            return;
        }

        for (int i = 0; i < holder.mLayouts.length; i++){
            if (i < scenes.size()){
                holder.mLayouts[i].setVisibility(View.VISIBLE);
                holder.mLayouts[i].setOnClickListener(mOnClickListener);
                MallScenes ScenesBean = scenes.get(i);
                // A null scene leaves its tile visible and clickable but skips the icon and
                // red-dot updates for that tile.
                if (ScenesBean == null ){
                    continue;
                }
                holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ScenesBean.icon)));
                // The same WebP url that was just displayed is also recorded through
                // addReleaseImageUrl.
                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(ScenesBean.icon));
                // Only links to the coupon page may show the red dot, and the stored flag for the
                // logged-in account decides it. A null url hides the red dot.
                if (ScenesBean.url != null && ScenesBean.url.contains("coupon/index.do")){
                    boolean mallRedDotIsShowed = RedDotMsgPreferencesStore.getMallRedDotIsShowed(AccountManager.getInstance().getLoginAccount());
                    if (mallRedDotIsShowed){
                        holder.mRedFlags[i].setVisibility(View.VISIBLE);
                    } else {
                        holder.mRedFlags[i].setVisibility(View.GONE);
                    }
                } else {
                    holder.mRedFlags[i].setVisibility(View.GONE);
                }
            } else {
                holder.mLayouts[i].setVisibility(View.GONE);
                holder.mLayouts[i].setOnClickListener(null);
            }
        }
    }

    /**
     * Supplies the context for building and binding the title view, and is called on each bind of
     * a titled section.
     */
    public abstract Activity getCurrentActivity();

    /**
     * Receives the bound bean and the 0 to 3 index of the tapped tile.
     */
    public abstract void onClickGoodsItem(MallScenesBean petProduct, int position);

    /**
     * Caches the row's views in bindView. The three id arrays are index-aligned, so entry i of
     * each belongs to tile i, and all of them must stay at length 4 to match the view arrays.
     */
    class InnerHolder extends YCEpoxyHolder {
        private View mRootView;
        private View mSpeView;
        private LinearLayout mLootLayout;
        /**
         * Stays null until a titled section is bound, and is set back to null when an untitled
         * section removes it.
         */
        private MallItemTitleView mMallItemTitleView;

        private FrescoImageView[] mIcons = new FrescoImageView[4];
        private ImageView[] mRedFlags = new ImageView[4];
        private RelativeLayout[] mLayouts = new RelativeLayout[4];

        private int[] mIconIds = new int[]{
                R.id.icon1,R.id.icon2,R.id.icon3,R.id.icon4,
        };

        private int[] mRedFlagIds = new int[]{
                R.id.icon1_flag,R.id.icon2_flag,R.id.icon3_flag,R.id.icon4_flag,
        };

        private int[] mLayoutIds = new int[]{
                R.id.rl_layout1,R.id.rl_layout2,R.id.rl_layout3,R.id.rl_layout4,
        };


        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mRootView = itemView;
            mSpeView = itemView.findViewById(R.id.spacing);
            mLootLayout = itemView.findViewById(R.id.root_layout);

            for (int i = 0; i < mLayoutIds.length; i++){
                mLayouts[i] = itemView.findViewById(mLayoutIds[i]);
            }

            for (int i = 0; i < mRedFlagIds.length; i++){
                mRedFlags[i] = itemView.findViewById(mRedFlagIds[i]);
            }
            for (int i = 0; i < mIconIds.length; i++){
                mIcons[i] = itemView.findViewById(mIconIds[i]);
            }
        }
    }
}
