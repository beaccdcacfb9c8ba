/*
 * Builds one mall page row that shows a scene bean's first two items as side-by-side square images
 * split by one divider. bind hides the row when the bean is null. Otherwise it runs three steps in
 * order: it sizes and colours a spacer view from the bean, it adds or removes a MallItemTitleView
 * header at root child index 1, and it loads the images. The subclass supplies the Activity for
 * the header and handles taps, which arrive as the bean plus index 0 or 1.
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

public abstract class MallTwoImageModel extends YCEpoxyModelWithHolder<MallTwoImageModel.InnerHolder> {

    private int mSpeNum = -1;
    /**
     * Supplied by the constructor and used by every bind step and by the click listener.
     */
    private MallScenesBean mMallScenesBean;

    public MallTwoImageModel(MallScenesBean mallScenesBean) {
        mMallScenesBean = mallScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_two_imgs;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A holder reused after a null bean was hidden, so the non-null branch makes it visible
        // again first.
        if (mMallScenesBean == null) {
            holder.mRootView.setVisibility(View.GONE);
        } else {
            holder.mRootView.setVisibility(View.VISIBLE);
            setSpacingView(holder);
            setTitleView(holder);
            setData(holder);
        }
    }

    private void setSpacingView(InnerHolder holder){
        ViewGroup.LayoutParams params = holder.mSpeView.getLayoutParams();
        // The spacer takes its height from the bean's getSpeNumPx and its colour from speColor,
        // with bg_color as the default argument.
        params.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(params);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor,
                ContextCompat.getColor(BaseApplication.app,R.color.bg_color)));
    }

    private void setTitleView(InnerHolder holder) {
        // Types 1 and 2 show the header; other types remove one created by an earlier bind of this
        // holder.
        if (mMallScenesBean.type == 1 || mMallScenesBean.type == 2) {

            if (holder.mallItemTitleView == null) {
                holder.mallItemTitleView = new MallItemTitleView(getCurrentActivity());
                // Index 1 must match the removeViewAt(1) below, since the header is tracked by
                // position as well as by the holder field.
                holder.mRootLayout.addView(holder.mallItemTitleView, 1);
            }
             holder.mallItemTitleView.bindData(getCurrentActivity(), mMallScenesBean);
        } else {
            if (holder.mallItemTitleView != null) {
                holder.mRootLayout.removeViewAt(1);
                holder.mallItemTitleView = null;
            }
        }
    }

    private void setData(InnerHolder holder) {
        List<MallScenes> scenesList = mMallScenesBean.scenes;
        // An empty or null list leaves images, the divider colour and click listeners as they
        // were.
        if (scenesList == null || scenesList.isEmpty()) {
            return;
        }

        // Loads up to two images. With one scene, only icon 0 gets an image, but the divider is
        // still coloured and both icons get the click listener.
        for (int i = 0; i <2; i++) {
            if (i < scenesList.size()) {
                MallScenes ScenesBean = scenesList.get(i);
                holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ScenesBean.icon)));
                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(ScenesBean.icon));
            }
            // The divider colour comes from the bean's color, with ce0e0e0 as the default
            // argument.
            holder.mDividers.setBackgroundColor(Helper.parseColor(mMallScenesBean.color,
                    ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
            holder.mIcons[0].setOnClickListener(mOnClickListener);
            holder.mIcons[1].setOnClickListener(mOnClickListener);

        }
    }

    class InnerHolder extends YCEpoxyHolder {

        private View mRootView;
        private View mSpeView;
        private LinearLayout mRootLayout;
        private MallItemTitleView mallItemTitleView;
        /**
         * A single divider view, looked up by the id divider1.
         */
        private View mDividers;
        private FrescoImageView[] mIcons = new FrescoImageView[2];

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mRootView = itemView;
            mSpeView = itemView.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            mDividers = itemView.findViewById(R.id.divider1);
            mIcons[0] = (FrescoImageView) itemView.findViewById(R.id.icon1);
            mIcons[1] = (FrescoImageView) itemView.findViewById(R.id.icon2);
            // Both icons are square. Only the second icon gets an explicit width, half the screen
            // minus one pixel, so a 1080 px screen gives it 539 px.
            mIcons[0].setAspectRatio(1.0f);
            mIcons[1].setAspectRatio(1.0f);
            mIcons[1].getLayoutParams().width = (ScreenUtils.getScreenWidth(BaseApplication.app) / 2 - 1);
        }
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Turns the tapped icon's id into the index passed to onClickGoodsItem: icon1 gives 0
            // and icon2 gives 1.
            if(v.getId() == R.id.icon1){
                onClickGoodsItem(mMallScenesBean,0);
            }else if(v.getId() == R.id.icon2){
                onClickGoodsItem(mMallScenesBean,1);

            }
        }
    };

    /**
     * Used to build and bind the header view.
     */
    public abstract Activity getCurrentActivity();
    
    public abstract void onClickGoodsItem(MallScenesBean mallScenesBean,int arrayNum);
}
