/*
 * Epoxy model for an ad row in the moments feed, in one of two styles fixed by the constructor
 * used: one ad as a wide image (style 2), or one or two text ads with optional icons (style 3).
 * bind() switches which child views are visible for the style, routes taps to the subclass's
 * onClickItem(), and colours the divider lines from SkinManager. It hides the whole item when
 * there are no ads. The holder looks up its child views once in bindView(), and bind() reads them
 * directly.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.AdsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MomentAdModel extends YCEpoxyModelWithHolder<MomentAdModel.MomentAdHolder> {

    /**
     * Style 2 wraps its single bean in a new list, while style 3 keeps the caller's list object,
     * so changes made to that list appear on the next bind.
     */
    private List<AdsBean> adsBean;
    private boolean mIsTop; // 是否在顶部，为true时隐藏顶部分隔线

    /**
     * Only the constructors set this, to 2 or 3; bind() has no branch for other values.
     */
    private int styleType;

    public MomentAdModel(AdsBean adBean, boolean isTop) {
        adsBean = new ArrayList<>();
        adsBean.add(adBean);
        this.mIsTop = isTop;
        styleType = 2;
    }

    public MomentAdModel(List<AdsBean> adBean, boolean isTop) {
        adsBean = adBean;
        this.mIsTop = isTop;
        styleType = 3;
    }


    @Override
    protected MomentAdHolder createNewHolder() {
        return new MomentAdHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_homepage_ads_item;
    }

    @Override
    public void bind(MomentAdHolder holder) {
        super.bind(holder);
        // A null or empty list hides the item. The other branch sets it visible again, because a
        // reused holder may still be hidden.
        if (adsBean != null && !adsBean.isEmpty()) {
            if (styleType == 2) {
                holder.adImageView.setVisibility(View.VISIBLE);
                holder.adTextLayout.setVisibility(View.GONE);
                holder.background.setVisibility(View.GONE);

                AdsBean adBean = adsBean.get(0);
                // The icon URL is turned into its WebP variant before parsing. The listener
                // captures this bean and is replaced on every bind.
                holder.adImageView.setGifImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.icon)));
                holder.adImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        onClickItem(adBean);
                    }
                });
            } else if (styleType == 3) {
                holder.adImageView.setVisibility(View.GONE);
                holder.adTextLayout.setVisibility(View.VISIBLE);

                // With two or more ads, both text rows are filled from indexes 0 and 1 only, so a
                // list of 5 shows its first two. With one ad, the second row is hidden and the
                // background image is shown instead.
                if (adsBean.size() >= 2) {
                    holder.background.setVisibility(View.GONE);

                    holder.adText2Layout.setVisibility(View.VISIBLE);
                    // An empty icon URL hides the icon view, so a reused holder does not keep a
                    // previous ad's image.
                    if (!TextUtils.isEmpty(adsBean.get(0).icon)) {
                        holder.adTextIcon1.setGifImageURI(UriUtils.parseUri(adsBean.get(0).icon));
                        holder.adTextIcon1.setVisibility(View.VISIBLE);
                    } else {
                        holder.adTextIcon1.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(adsBean.get(1).icon)) {
                        holder.adTextIcon2.setGifImageURI(UriUtils.parseUri(adsBean.get(1).icon));
                        holder.adTextIcon2.setVisibility(View.VISIBLE);
                    } else {
                        holder.adTextIcon2.setVisibility(View.GONE);
                    }

                    holder.adText1.setText(adsBean.get(0).title);
                    holder.adText2.setText(adsBean.get(1).title);

                } else {
                    holder.background.setVisibility(View.VISIBLE);

                    holder.adText2Layout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(adsBean.get(0).icon)) {
                        holder.adTextIcon1.setGifImageURI(UriUtils.parseUri(adsBean.get(0).icon));
                        holder.adTextIcon1.setVisibility(View.VISIBLE);
                    } else {
                        holder.adTextIcon1.setVisibility(View.GONE);
                    }

                    holder.adText1.setText(adsBean.get(0).title);
                }
                //点击跳转
                holder.adTextLayout.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        onClickItem(adsBean.get(0));
                    }
                });
                // This listener is set even with one ad. In that case its row is GONE, so it
                // receives no taps and get(1) is not reached.
                holder.adText2Layout.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        onClickItem(adsBean.get(1));
                    }
                });
            }

            // A top-of-list ad drops its upper divider.
            holder.topLine.setVisibility(mIsTop ? View.GONE : View.VISIBLE);

            // Both dividers are recoloured on every bind, so a skin change shows once the row is
            // rebound.
            holder.topLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
            holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
            holder.getItemView().setVisibility(View.VISIBLE);
        } else {
            holder.getItemView().setVisibility(View.GONE);
        }
    }

    public abstract void onClickItem(AdsBean adBean);

    /**
     * Inner, non-static holder. The outer model's bind() reads its private fields directly.
     */
    class MomentAdHolder extends YCEpoxyHolder {
        private FrescoImageView adImageView;
        private View topLine, bottomLine;

        private View adTextLayout;
        private View adText2Layout;

        private FrescoImageView adTextIcon1, adTextIcon2;
        private TextView adText1, adText2;

        private ImageView background;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            adImageView = (FrescoImageView) itemView.findViewById(R.id.img_ad);
            // Aspect ratio is width over height, so a view 676 px wide is 260 px tall.
            adImageView.setAspectRatio(2.6f);
            adTextLayout = itemView.findViewById(R.id.text_ad);
            adText2Layout = itemView.findViewById(R.id.text_ad_2);

            adTextIcon1 = (FrescoImageView) itemView.findViewById(R.id.text_ad_icon_1);
            adTextIcon2 = (FrescoImageView) itemView.findViewById(R.id.text_ad_icon_2);

            adText1 = (TextView) itemView.findViewById(R.id.text_ad_txt_1);
            adText2 = (TextView) itemView.findViewById(R.id.text_ad_txt_2);

            background = (ImageView) itemView.findViewById(R.id.background);
        }
    }
}
