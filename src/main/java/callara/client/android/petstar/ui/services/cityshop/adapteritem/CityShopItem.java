/*
 * Binds one business record into a list row with a thumbnail, the name, the category text, a
 * formatted distance and an optional badge picked by the business flag. onBindViews looks up the
 * row's views once, and onUpdateViews then sets each of them from the current record. The icon,
 * name, category, distance and badge visibility are all set on every update, so a reused row shows
 * nothing from its previous record. Clicks and long clicks do nothing in this item.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.java.UriUtils;

public class CityShopItem extends AdapterItem<BusinessInfoBean> {
    private FrescoImageView icon;
    private TextView name;
    private TextView tagTv;
    private TextView type;
    private TextView distance;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_shop_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        tagTv = (TextView)root.findViewById(R.id.tag);
        type = (TextView) root.findViewById(R.id.type);
        distance = (TextView) root.findViewById(R.id.distance);
    }

    @Override
    public void onUpdateViews(final BusinessInfoBean model, int position) {
        super.onUpdateViews(model, position);
        // A null or empty icon value falls back to a bundled placeholder drawable, so no remote
        // request is made. A non-empty value is first passed through ImageDisplayer.getSS300PicUrl
        // and then parsed into a Uri.
        if (!TextUtils.isEmpty(model.icon)) {
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.icon)));
        } else {
            icon.setImageURI(UriUtils.newWithResourceId(R.drawable.ic_shop_fail_default));
        }

        name.setText(model.name);
        type.setText(model.categoryDesc);
        // The raw distance value is never shown; LocationUtils.covertSelfDistance turns it into
        // the display text.
        distance.setText(LocationUtils.covertSelfDistance(model.distance));
        // Only flag values 1 and 2 show the tag, each with its own text and background. Any other
        // value, 0 included, sets the tag to GONE so it takes no space. This also removes a badge
        // left on a recycled row by an earlier record.
        if (model.businessFlag == 1){
            //高品质商家
            tagTv.setVisibility(View.VISIBLE);
            tagTv.setText(PetStringUtil.getString(R.string.shop_high_quality_merchant));
            tagTv.setBackground(ContextCompat.getDrawable(BaseApplication.app,R.drawable.raise_shop_tag_high_quality_bg));
        }else if (model.businessFlag == 2){
            //推荐商家
            tagTv.setVisibility(View.VISIBLE);
            tagTv.setText(PetStringUtil.getString(R.string.shop_recommend_merchant));
            tagTv.setBackground(ContextCompat.getDrawable(BaseApplication.app,R.drawable.raise_shop_recommend_tag_bg));
        }else {
            tagTv.setVisibility(View.GONE);
        }
    }

    /**
     * Both click callbacks are empty, so tapping or long-pressing a row does nothing through this
     * item.
     */
    @Override
    public void onClickItem(BusinessInfoBean model, int position) {

    }

    @Override
    public void onLongClickItem(BusinessInfoBean model, int position) {

    }
}
