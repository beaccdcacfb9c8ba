/*
 * Binds one ad row in the feed in one of two styles: a single large banner image, or one or two
 * text lines that each have an optional icon. The constructor used decides the style through
 * styleType. bind reads the style together with the ad list, the top flag and the page type to
 * choose which views show. AdsHolder finds the views once for each inflated layout, and bind fills
 * them each time the row is bound. Every click is passed to onClickItem, which a subclass must
 * supply, with the AdsBean that was tapped.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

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

/**
 * 动态-精选页-广告model
 */

public abstract class DynamicAdModel extends YCEpoxyModelWithHolder<DynamicAdModel.AdsHolder> {
    /**
     * Ads shown by this row. The banner constructor wraps its one ad in a new list, while the text
     * constructor keeps the caller's list as given.
     */
    private List<AdsBean> adsBean;
    /**
     * Page kind, compared in bind against TYPE_CHOICE and TYPE_DYNAMIC to decide the top divider;
     * any other value hides that divider.
     */
    private int mType;
    private boolean mIsTop;
    /**
     * A value of 2 means banner image and 3 means text lines; only the constructors set it.
     */
    private int styleType;

    public final static int TYPE_CHOICE = 1;
    public final static int TYPE_DYNAMIC = 2;

    /**
     * 样式1，大图形像展示
     */
    public DynamicAdModel(AdsBean adBean, boolean isTop, int type) {
        this.adsBean = new ArrayList<>();
        adsBean.add(adBean);
        mIsTop = isTop;
        mType = type;
        // Banner style: bind shows only adImageView and uses only the first ad.
        styleType = 2;
    }

    /**
     * 样式2，图形+文字展示
     */
    public DynamicAdModel(List<AdsBean> adsBean, boolean isTop, int type) {
        this.adsBean = adsBean;
        mIsTop = isTop;
        mType = type;
        // Text style: bind shows one or two text lines, depending on the list size.
        styleType = 3;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_homepage_ads_item;
    }

    @Override
    protected AdsHolder createNewHolder() {
        return new AdsHolder();
    }

    @Override
    public void bind(AdsHolder holder) {
        super.bind(holder);
        // A null or empty list hides the whole item and returns early, so the get(0) calls below
        // are never reached with no ads.
        if (this.adsBean == null || this.adsBean.isEmpty()) {
            holder.getItemView().setVisibility(View.GONE);
            return;
        }
        if (styleType == 2) {
            holder.adImageView.setVisibility(View.VISIBLE);
            holder.adTextLayout.setVisibility(View.GONE);
            holder.background.setVisibility(View.GONE);
            AdsBean adBean = adsBean.get(0);
            // The icon URL goes through ImageDisplayer.getWebPPicUrl before parsing, unlike the
            // text-line icons below, which are parsed from the raw icon field.
            holder.adImageView.setGifImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.icon)));
            // adBean is captured here, so a click always reports the first ad.
            holder.adImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onClickItem(adBean);
                }
            });
        } else if (styleType == 3) {
            holder.adImageView.setVisibility(View.GONE);
            holder.adTextLayout.setVisibility(View.VISIBLE);
            // Only the first two ads are used, so a list of three shows the same as a list of two
            // and the third is ignored.
            if (adsBean.size() >= 2) {
                holder.background.setVisibility(View.GONE);
                holder.adText2Layout.setVisibility(View.VISIBLE);
                // An empty icon hides its image view, leaving only the title in that line.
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
                // With a single ad the background view is shown and the second line is hidden.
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
            // Both listeners read adsBean when clicked. The second line's listener is set even
            // when there is only one ad, but that line is hidden in that case.
            holder.adText1Layout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickItem(adsBean.get(0));
                }
            });
            holder.adText2Layout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickItem(adsBean.get(1));
                }
            });
        }
        // On the choice page the divider shows only above the top row; on the dynamic page it
        // shows only when the row is not at the top. For example, mType 2 with mIsTop false gives
        // VISIBLE.
        if (mType == TYPE_CHOICE) {
            holder.topLine.setVisibility(mIsTop ? View.VISIBLE : View.GONE);
        } else if (mType == TYPE_DYNAMIC) {
            holder.topLine.setVisibility(mIsTop ? View.GONE : View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }
        // Both divider colors are fetched from SkinManager with the key skin_bg and
        // R.color.skin_bg, and they are applied again on every bind.
        holder.topLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
        holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
        // Visibility is restored here because a recycled view may have been hidden by the
        // empty-list branch.
        holder.getItemView().setVisibility(View.VISIBLE);
    }

    /**
     * Receives the ad whose view was clicked; the subclass decides what the click does.
     */
    public abstract void onClickItem(AdsBean adBean);

    /**
     * Keeps references to the layout's views so that bind does not look them up again.
     */
    class AdsHolder extends YCEpoxyHolder {
        private ImageView background;

        private FrescoImageView adImageView;

        private View adTextLayout;
        private FrescoImageView adTextIcon1;
        private TextView adText1;

        private View adText2Layout;
        private FrescoImageView adTextIcon2;
        private TextView adText2;

        private View topLine;
        private View bottomLine;
        private View adText1Layout;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);

            adImageView = itemView.findViewById(R.id.img_ad);
            // The banner's 2.6 aspect ratio is set once, when the views are found, not on each
            // bind.
            adImageView.setAspectRatio(2.6f);

            adTextLayout = itemView.findViewById(R.id.text_ad);

            adText1Layout = itemView.findViewById(R.id.text_ad_1);
            adText2Layout = itemView.findViewById(R.id.text_ad_2);

            adTextIcon1 = itemView.findViewById(R.id.text_ad_icon_1);
            adTextIcon2 = itemView.findViewById(R.id.text_ad_icon_2);

            adText1 = itemView.findViewById(R.id.text_ad_txt_1);
            adText2 = itemView.findViewById(R.id.text_ad_txt_2);

            background = itemView.findViewById(R.id.background);


        }
    }
}
