/*
 * One product row in the hardware list. onBindViews looks up the row's views, and onUpdateViews
 * fills the icon, name and introduction and then uses urlType to choose between two click modes.
 * When urlType is 1 the point marker shows and the whole row is clickable, forwarding to
 * onClickItem(product). Otherwise the Enter button shows and only the button responds, calling
 * onComeInOnclick. The host subclass decides what both abstract callbacks do.
 */
package callara.client.android.petstar.ui.hardware;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.SmartProductBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class SmartProductItem extends AdapterItem<SmartProductBean> {
    public FrescoImageView icon;
    public TextView name;
    public TextView introduce;
    public TextView comeInBtn;
    public TextView point;

    @Override
    public int getLayoutResId() {
        return R.layout.item_smart_product;
    }

    /**
     * Row taps are ignored unless urlType is 1. For example, a row with urlType 2 does nothing
     * when tapped, and only its Enter button acts.
     */
    @Override
    public void onClickItem(SmartProductBean smartProductBean, int position) {
        if (smartProductBean.urlType == 1) {
            onClickItem(smartProductBean);
        }
    }

    @Override
    public void onLongClickItem(SmartProductBean smartProductBean, int position) {

    }


    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        introduce = (TextView) root.findViewById(R.id.introduce);
        comeInBtn = (TextView) root.findViewById(R.id.come_in_btn);
        point = (TextView) root.findViewById(R.id.point);

    }

    @Override
    public void onUpdateViews(final SmartProductBean model, int position) {
        super.onUpdateViews(model, position);
        // The icon path is first turned into a 160-size WebP URL by ImageDisplayer and then parsed
        // into a Uri for the Fresco view.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        name.setText(model.name);
        introduce.setText(model.introduce);
        if (model.urlType == 1) {
            point.setVisibility(View.VISIBLE);
            comeInBtn.setVisibility(View.GONE);
            // Clearing the listener matters because a recycled row view may still hold the button
            // listener of an earlier product.
            comeInBtn.setOnClickListener(null);
        } else {
            point.setVisibility(View.GONE);
            comeInBtn.setVisibility(View.VISIBLE);
            // model is final, so each listener captures the bean for this binding; a rebind
            // replaces it with a listener for the new bean.
            comeInBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onComeInOnclick(model);
                }
            });
        }
    }

    public abstract void onClickItem(SmartProductBean product);

    public abstract void onComeInOnclick(SmartProductBean product);
}
