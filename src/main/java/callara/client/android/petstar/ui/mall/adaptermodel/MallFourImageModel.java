/*
 * Epoxy model that draws a mall section of four image tiles separated by three dividers. bind
 * hides the row for a null bean. Otherwise it sets the spacing strip, adds or removes the title
 * view according to the section type, then loads one scene icon per tile. Each icon is its own
 * click target, and one shared listener maps the icon id to index 0 to 3 and calls the subclass's
 * onClickGoodsItem with the bean. Icon aspect ratio and widths are fixed once per holder in
 * bindView, from the screen width.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.net.Uri;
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

public abstract class MallFourImageModel extends YCEpoxyModelWithHolder<MallFourImageModel.InnerHolder> {

    private MallScenesBean mMallScenesBean;
    /**
     * Here clicks are matched on the icon ids rather than on container layouts. The position
     * always equals the index of the scene the icon was bound from.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.icon1){
                onClickGoodsItem(mMallScenesBean,0);
            } else if (v.getId() == R.id.icon2){
                onClickGoodsItem(mMallScenesBean,1);
            } else if (v.getId() == R.id.icon3){
                onClickGoodsItem(mMallScenesBean,2);
            } else if (v.getId() == R.id.icon4){
                onClickGoodsItem(mMallScenesBean,3);
            }
        }
    };

    public MallFourImageModel(MallScenesBean mallScenesBean) {
        super();
        mMallScenesBean = mallScenesBean;
    }

    @Override
    protected MallFourImageModel.InnerHolder createNewHolder() {
        return new MallFourImageModel.InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_four_imgs;
    }

    @Override
    public void bind(MallFourImageModel.InnerHolder holder) {
        super.bind(holder);
        // A null bean hides the row and stops before any step that reads the bean.
        if (mMallScenesBean == null){
            holder.mRootView.setVisibility(View.GONE);
            return;
        }else {
            holder.mRootView.setVisibility(View.VISIBLE);
        }

        setSpacingView(holder);

        setTitleView(holder);

        setData(holder);
    }

    private void setSpacingView(MallFourImageModel.InnerHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app,R.color.bg_color)));
    }

    private void setTitleView(MallFourImageModel.InnerHolder holder) {
        // Types 1 and 2 get a title view at child index 1 of root_layout. It is reused across
        // binds and removed from that same index when the type changes.
        if (mMallScenesBean.type == 1 || mMallScenesBean.type == 2){
            if (holder.mMallItemTitleView == null){
                holder.mMallItemTitleView = new MallItemTitleView(getCurrentActivity());
                holder.mRootLayout.addView(holder.mMallItemTitleView,1);
            }
            holder.mMallItemTitleView.bindData(getCurrentActivity(),mMallScenesBean);
        } else {
            if (holder.mMallItemTitleView != null){
                holder.mRootLayout.removeViewAt(1);
                holder.mMallItemTitleView = null;
            }
        }
    }

    private void setData(MallFourImageModel.InnerHolder holder){

        List<MallScenes> scenes = mMallScenesBean.scenes;
        // A null or empty list returns early without clearing the icons or listeners from a
        // previous bind.
        if (scenes == null || scenes.isEmpty()){
            return;
        }

        for (int i = 0; i < holder.mIcons.length; i++){

            // Icons past the list size are cleared and lose their click listener, so they keep
            // nothing from a previous bean.
            if (i >= scenes.size()){
                holder.mIcons[i].setImageURI((Uri) null);
                holder.mIcons[i].setOnClickListener(null);
                continue;
            }

            MallScenes petProduct = scenes.get(i);

            holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(petProduct.icon)));
            addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(petProduct.icon));

            holder.mIcons[i].setOnClickListener(mOnClickListener);

            // Only three dividers exist, so just indexes 0 to 2 get a color, taken from the bean's
            // color with ce0e0e0 as the default. Dividers are colored only for icons that have a
            // scene, so with 2 scenes divider 2 keeps its earlier color.
            if (i < 3) {
                holder.mDividers[i].setBackgroundColor(Helper.parseColor(mMallScenesBean.color, ContextCompat.getColor(BaseApplication.app,R.color.ce0e0e0)));
            }

        }
    }

    public abstract Activity getCurrentActivity();

    public abstract void onClickGoodsItem(MallScenesBean petProduct, int position);

    class InnerHolder extends YCEpoxyHolder {
        private View mRootView;
        private View mSpeView;
        private LinearLayout mRootLayout;
        private MallItemTitleView mMallItemTitleView;
        /**
         * There are three dividers for four icons. mDividerIds must keep the same length as
         * mDividers, because bindView indexes both in one loop.
         */
        private View[] mDividers = new View[3];
        private FrescoImageView[] mIcons = new FrescoImageView[4];
        private int[] mIconIds = new int[]{
            R.id.icon1,R.id.icon2,R.id.icon3,R.id.icon4,
        };

        private int[] mDividerIds = new int[]{
            R.id.divider1,R.id.divider2,R.id.divider3,
        };
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mRootView = itemView;
            mSpeView = itemView.findViewById(R.id.spacing);
            mRootLayout = itemView.findViewById(R.id.root_layout);
            for (int i = 0; i < mDividers.length; i++){
                mDividers[i] = itemView.findViewById(mDividerIds[i]);
            }
            for (int i = 0; i < mIconIds.length; i++){
                mIcons[i] = itemView.findViewById(mIconIds[i]);
                // Icons 0 and 1 take half the screen width, and icons 2 and 3 take one pixel less.
                // On a 1080 px wide screen that gives 540, 540, 539 and 539.
                mIcons[i].setAspectRatio(2);
                if (i == 0 || i == 1){
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 2;
                } else {
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 2 - 1;
                }
            }
        }
    }
}
