/*
 * Epoxy model that draws a mall section as a list of products inside a SimpleListView. bind hides
 * the row for a null bean. Otherwise it sets the spacing strip, adds or removes the title view
 * according to the section type, and installs a new HorizontalListAdapter over the bean's scenes.
 * Each item shows an icon, a title, a cash or coin price chosen by buyType, and a sold-out flag
 * when stock is not positive. The list's item listener passes the clicked scene and its position
 * to the subclass's onClickGoodsItem.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.view.MallItemTitleView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public abstract class MallListImageModel extends YCEpoxyModelWithHolder<MallListImageModel.InnerHolder> {

    private MallScenesBean mMallScenesBean;
    private String mLineColor;
    private int mSpeNum = -1;
    /**
     * The cast holds because the adapter installed in setData is built only from the bean's
     * MallScenes list.
     */
    private SimpleListView.OnItemClickListener mOnItemClickListener = new SimpleListView.OnItemClickListener() {
        @Override
        public void onItemClick(Object item, View contentView, int position) {
            onClickGoodsItem((MallScenes) item,position);
        }
    };

    public MallListImageModel(MallScenesBean mallScenesBean) {
        super();
        mMallScenesBean = mallScenesBean;
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_horizontal_listview;
    }

    @Override
    protected MallListImageModel.InnerHolder createNewHolder() {
        return new MallListImageModel.InnerHolder();
    }

    @Override
    public void bind(MallListImageModel.InnerHolder holder) {
        super.bind(holder);

        // A null bean hides the row and skips every step that reads the bean.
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

    private void setSpacingView(MallListImageModel.InnerHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app,R.color.bg_color)));
    }

    private void setTitleView(MallListImageModel.InnerHolder holder) {
        // Types 1 and 2 get a title view inserted at child index 1 of root_layout. It is kept in
        // the holder for reuse and removed from that index when the section has no title.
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

    private void setData(MallListImageModel.InnerHolder holder) {
        List<MallScenes> scenes = mMallScenesBean.scenes;
        // A null or empty list returns early and leaves whatever adapter a previous bind
        // installed.
        if (scenes == null || scenes.isEmpty()){
            return;
        }

        mLineColor = mMallScenesBean.color;
        // A new adapter is created on every bind, so a recycled holder always shows the current
        // bean's scenes.
        holder.mSimpleListView.setAdapter(new HorizontalListAdapter(scenes));
        holder.mSimpleListView.setOnItemClickListener(mOnItemClickListener);
    }

    private class HorizontalListAdapter extends CommonAdapter<MallScenes> {

        protected HorizontalListAdapter(List<MallScenes> data) {
            super(data);
        }

        @Override
        public AdapterItem<MallScenes> onCreateItem(int Type) {
            return new AdapterItem<MallScenes>() {

                private FrescoImageView icon;
                public TextView name;
                public TextView price;
                public TextView oriPrice;
                public TextView priceFlag;
                private ImageView flagLootAll;

                @Override
                public int getLayoutResId() {
                    return R.layout.mall_index_horizontal_listview_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon =  root.findViewById(R.id.icon);
                    name =  root.findViewById(R.id.name);
                    price =  root.findViewById(R.id.price);
                    oriPrice =  root.findViewById(R.id.oriPrice);
                    priceFlag =  root.findViewById(R.id.price_flag);
                    flagLootAll =  root.findViewById(R.id.flag_loot_all);
                }

                @Override
                public void onUpdateViews(MallScenes petProduct, int index) {
                    super.onUpdateViews(petProduct, index);
                    // A null scene returns before any view is touched, so the item keeps its
                    // earlier contents.
                    if (petProduct == null){
                        return;
                    }
                    name.setText(petProduct.title);
                    icon.setAspectRatio(1);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(petProduct.icon)));
                    MallListImageModel.this.addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(petProduct.icon));
                    // buyType 1 is a cash price. The price goes through accuracy with one decimal,
                    // so 1999 shows as 20 and 1950 as 19.5. The price flag is shown, and the left
                    // drawable is cleared so a recycled coin item loses its coin icon.
                    if (petProduct.buyType == 1) {
                        price.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
                        price.setText(accuracy(petProduct.price,1));
                        priceFlag.setVisibility(View.VISIBLE);
                        ViewUtils.clearCompoundDrawable(price);
                        // The original price is shown struck through with no decimals, inside the
                        // rmb_num format, so 2550 becomes 26. A value of zero or below clears the
                        // text instead.
                        if (petProduct.oriPrice > 0){
                            oriPrice.setText(String.format(PetStringUtil.getString(R.string.rmb_num),accuracy(petProduct.oriPrice,0)));
                            oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        } else {
                            oriPrice.setText("");
                        }
                    } else if (petProduct.buyType == 2) {
                        priceFlag.setVisibility(View.GONE);
                        price.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffa634));
                        price.setText(""+petProduct.coin);
                        ViewUtils.setLeftDrawable(price,R.drawable.gold_mall);
                        oriPrice.setText("");
                    }

                    // A stock of zero or below shows the sold-out flag, and positive stock hides
                    // it.
                    flagLootAll.setVisibility(petProduct.stock > 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onClickItem(MallScenes model, int index) {

                }

                @Override
                public void onLongClickItem(MallScenes model, int index) {

                }

            };
        }
    }

    /**
     * Divides num by 100 and formats it with the default locale's number format, rounded half-up
     * to at most Digits fraction digits. For example, 1950 gives 19.5 with one digit and 20 with
     * none. The locale format can add grouping, so 123456 with no digits gives "1,235" in an
     * English locale. Input of zero or below returns "0" without formatting.
     */
    public static String accuracy(double num, int Digits) {
        String result = "";
        if (num <= 0){
            return "0";
        }
        try {
            DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();

            df.setMaximumFractionDigits(Digits);

            df.setRoundingMode(RoundingMode.HALF_UP);

            result = df.format(num / 100.00);
        }catch (NumberFormatException nfe){
            nfe.printStackTrace();
        }
        return result;

    }

    /**
     * Supplies the context used to build and bind the title view for titled sections.
     */
    public abstract Activity getCurrentActivity();

    /**
     * Receives the clicked scene and its position in the list.
     */
    public abstract void onClickGoodsItem(MallScenes petProduct, int position);

    /**
     * Caches the row root, the spacing strip, the layout that hosts the title view, and the list
     * view, once for each holder in bindView.
     */
    class InnerHolder extends YCEpoxyHolder {
        private MallItemTitleView mMallItemTitleView;
        private View mRootView;
        private LinearLayout mRootLayout;
        private SimpleListView mSimpleListView;
        private View mSpeView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mRootView = itemView;
            mSpeView = itemView.findViewById(R.id.spacing);
            mRootLayout = itemView.findViewById(R.id.root_layout);
            mSimpleListView = itemView.findViewById(R.id.horizontal_list);
        }
    }
}
