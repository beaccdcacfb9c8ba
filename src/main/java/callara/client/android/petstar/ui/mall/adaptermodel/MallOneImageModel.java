/*
 * Renders a mall home-page section as a single wide image, using a model bound to a cached view
 * holder. bind hides the root view when there is no bean. Otherwise it sets the spacer, adds or
 * removes the title view, and then shows the first scene's image. A tap reports index 0 through
 * the subclass's onClickGoodsItem. The holder fixes the image's aspect ratio once, when its views
 * are bound.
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
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * 用于首页展示一张图片的模版
 * 长图：ratioWidth=3.33 ratioHeight=1
 */
public abstract class MallOneImageModel extends YCEpoxyModelWithHolder<MallOneImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;//首页集合数据写在这里
    private int mSpeNum = -1;

    public MallOneImageModel(MallScenesBean ScenesBean) {
        this.mMallScenesBean = ScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_one_imgs_no_carrying_data;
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
            setData(holder);
        }
    }

    /**
     * Only the first scene is shown. Any further entries in scenes are ignored.
     */
    private void setData(InnerHolder holder) {
        List<MallScenes> MallScenes = mMallScenesBean.scenes;
        // An empty or null list clears the icon's image and click listener before returning.
        if (null == MallScenes || MallScenes.isEmpty()) {
            holder.mIcon.setImageURI((android.net.Uri) null);
            holder.mIcon.setOnClickListener(null);
            return;
        }
        MallScenes ScenesBean = MallScenes.get(0);
        holder.mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ScenesBean.icon)));
        addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(ScenesBean.icon));
        // The listener reads mMallScenesBean when the tap happens, not when it is bound, and
        // always reports slot 0.
        holder.mIcon.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View view) {
                onClickGoodsItem(mMallScenesBean, 0);
            }
        });
    }

    /**
     * Used only to build the title view in setTitleView.
     */
    public abstract Activity getCurrentActivity();

    public abstract void onClickGoodsItem(MallScenesBean model, int index);

    /**
     * 设置title部分展示
     */
    private void setTitleView(InnerHolder holder) {
        // A title is shown for types 1 and 2. It is created lazily at index 1 of the root layout
        // and re-bound each time. For other types an existing title is removed from index 1 and
        // the holder's reference is cleared, so the next type 1 or 2 bind inserts a fresh one.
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
     * The spacer height comes from getSpeNumPx. Its colour is parsed from speColor, with the
     * bg_color resource given to Helper.parseColor as the default.
     */
    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    /**
     * Fields are package-visible so the model's private helpers can set the image, its listener
     * and the lazily added title view.
     */
    class InnerHolder extends YCEpoxyHolder {

        FrescoImageView mIcon;
        MallItemTitleView mMallItemTitleView;
        LinearLayout mRootLayout;
        View mRootView;
        private View mSpeView;

        protected void bindView(View view) {
            super.bindView(view);
            mRootView = view;
            mSpeView = view.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            mIcon = ((FrescoImageView) view.findViewById(R.id.icon));
            // The ratio is applied once per holder, not per bind. Every bound section therefore
            // uses 3.33 no matter what the bean's scenes hold, and this model never reads
            // showDetail.
            mIcon.setAspectRatio(3.33f);
        }
    }
}
