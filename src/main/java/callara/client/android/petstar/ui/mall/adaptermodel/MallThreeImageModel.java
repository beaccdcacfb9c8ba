/*
 * Builds one row of a mall page that shows a scene bean's first three items as images: a square
 * image at index 0 and two wide images at indexes 1 and 2. bind hides the row when the bean is
 * null. Otherwise it sizes and colours a spacer, adds or removes a MallItemTitleView header
 * depending on the bean type, then loads the images and divider colours. Subclasses supply the
 * Activity the header needs and receive image taps as (bean, index 0 to 2).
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

public abstract class MallThreeImageModel extends YCEpoxyModelWithHolder<MallThreeImageModel.InnerHolder> {

    private int mSpeNum = -1;
    /**
     * Set once in the constructor and read by every bind step and by the click listener.
     */
    private MallScenesBean mMallScenesBean;

    public MallThreeImageModel(MallScenesBean mallScenesBean) {
        mMallScenesBean = mallScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_three_imgs_left_one;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A recycled holder may have been hidden by an earlier null bean, so the non-null branch
        // sets VISIBLE again before filling the views.
        if (mMallScenesBean == null) {
            holder.mRootView.setVisibility(View.GONE);
        } else {
            holder.mRootView.setVisibility(View.VISIBLE);
            setSpacingView(holder);
            setTitleView(holder);
            setData(holder);
        }
    }

    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams params = holder.mSpeView.getLayoutParams();
        // Height comes from the bean's getSpeNumPx, and the colour from speColor with the app's
        // bg_color passed as the default.
        params.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(params);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor,
                ContextCompat.getColor(BaseApplication.app,R.color.bg_color)));
    }

    private void setTitleView(InnerHolder holder) {
        // Types 1 and 2 get a header. Any other type drops a header left over from a previous bind
        // of this recycled holder.
        if (mMallScenesBean.type == 1 || mMallScenesBean.type == 2) {

            if (holder.mMallItemTitleView == null) {
                holder.mMallItemTitleView = new MallItemTitleView(getCurrentActivity());
                // The header goes in at child index 1 of the root layout, the same index
                // removeViewAt(1) later removes. The holder keeps it, so rebinding reuses it
                // instead of adding a second one.
                holder.mRootLayout.addView(holder.mMallItemTitleView, 1);
            }
            holder.mMallItemTitleView.bindData(getCurrentActivity(), mMallScenesBean);
        } else {
            if (holder.mMallItemTitleView != null) {
                holder.mRootLayout.removeViewAt(1);
                holder.mMallItemTitleView = null;
            }
        }
    }

    private void setData(InnerHolder holder) {
        List<MallScenes> scenesList = mMallScenesBean.scenes;
        // With no scenes the method returns before any image, divider colour or click listener is
        // set here.
        if (scenesList == null || scenesList.isEmpty()) {
            return;
        }

        // Walks the three fixed slots. With two scenes, slots 0 and 1 get images and both dividers
        // are coloured, while slot 2 gets only the click listener.
        for (int i = 0; i <3; i++) {
            if (i < scenesList.size()) {
                MallScenes ScenesBean = scenesList.get(i);
                holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ScenesBean.icon)));
                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(ScenesBean.icon));
                // Only the dividers at indexes 0 and 1 exist, so slot 2 has none to colour.
                if (i < 2) {
                    holder.mDividers[i].setBackgroundColor(Helper.parseColor(mMallScenesBean.color,
                            ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
                 }
             }
            holder.mIcons[i].setOnClickListener(mOnClickListener);
        }
    }

    class InnerHolder extends YCEpoxyHolder {

        private View mRootView;
        private View mSpeView;
        private LinearLayout mRootLayout;
        private MallItemTitleView mMallItemTitleView;
        private View[] mDividers = new View[2];
        private FrescoImageView[] mIcons = new FrescoImageView[3];
        /**
         * Parallel to mIcons and mDividers: position i in each id array fills position i in the
         * matching view array.
         */
        private int[] mIconIds = new int[]{R.id.icon1, R.id.icon2, R.id.icon3};
        private int[] mDividerIds = new int[]{R.id.divider1, R.id.divider2};

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mRootView = itemView;
            mSpeView = itemView.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            for (int i = 0; i < mDividers.length; i++) {
                mDividers[i] = itemView.findViewById(mDividerIds[i]);
            }
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = (FrescoImageView) itemView.findViewById(mIconIds[i]);
                // With a 1080 px screen, icons 2 and 3 get width 1080 / 2 - 1 = 539 px and aspect
                // ratio 2.0, so each is about half as tall as it is wide. Icon 1 stays square.
                if(i == 0){
                   mIcons[i].setAspectRatio(1.0f);
                }else{
                    mIcons[i].setAspectRatio(2.0f);
                    mIcons[i].getLayoutParams().width = (ScreenUtils.getScreenWidth(BaseApplication.app) / 2- 1);
                }
            }
        }
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Maps the tapped view's id back to its slot index, so icon1 reports 0 and icon3
            // reports 2.
            if(v.getId() == R.id.icon1){
                onClickGoodsItem(mMallScenesBean,0);
            }else if(v.getId() == R.id.icon2){
                onClickGoodsItem(mMallScenesBean,1);

            }else if(v.getId() == R.id.icon3){
                onClickGoodsItem(mMallScenesBean,2);
            }
        }
    };

    /**
     * Supplies the Activity that the header view is built and bound with.
     */
    public abstract Activity getCurrentActivity();

    public abstract void onClickGoodsItem(MallScenesBean mallScenesBean,int arrayNum);
}
