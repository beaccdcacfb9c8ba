/*
 * Wraps one business record for clustering, exposing its latitude, longitude and a small icon URI,
 * and hands back the wrapped record through getData for click handling.
 */
package callara.client.android.petstar.ui.services.cityshop.cluster;

import android.net.Uri;

import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.UriUtils;

public class ClusterItem {
    private BusinessInfoBean businessBean;
    public ClusterItem(BusinessInfoBean businessBean) {
        this.businessBean = businessBean;
    }

    /**
     * 商户的纬度
     *
     * @return
     */
    public double getLat() {
        return businessBean.getLat();
    }

    /**
     * 商户的经度
     *
     * @return
     */
    public double getLng() {
        return businessBean.getLng();
    }

    /**
     * 商户的图标
     *
     * @return
     */
    public Uri getIcon() {
        return getSmallIconUri(businessBean.icon);
    }

    /**
     * Builds the small-picture URL from the icon name and parses it; when parsing yields null, a
     * URI built from the ic_shop_fail_default drawable resource is returned instead.
     */
    public Uri getSmallIconUri(String icon) {
        Uri targetUri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(icon));
        if (targetUri == null) {
            targetUri = UriUtils.newWithResourceId(R.drawable.ic_shop_fail_default);
        }
        return targetUri;
    }
    public BusinessInfoBean getData() {
        return businessBean;
    }
}
