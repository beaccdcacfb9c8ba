/*
 * Wraps a WalkBean so the cluster code can read its position and walker avatar; getData hands back
 * the wrapped bean for click handling.
 */
package callara.client.android.uilibrary.cluster;

import android.net.Uri;

import callara.client.android.library.bean.WalkBean;

/**
 * One walk on the near-walks map.
 */
public class ClusterItem {
    private WalkBean mWalkBean;

    public ClusterItem(WalkBean walkBean) {
        mWalkBean = walkBean;
    }

    /**
     * Latitude and longitude come straight from the bean, which must therefore be non-null.
     */
    public double getLat() {
        return mWalkBean.getLat();
    }

    public double getLng() {
        return mWalkBean.getLng();
    }

    /**
     * The walker's small avatar, or Uri.EMPTY when the walk has no user.
     */
    public Uri getIcon() {
        return mWalkBean.user == null ? Uri.EMPTY : mWalkBean.user.getSmallIconUri();
    }

    public WalkBean getData() {
        return mWalkBean;
    }
}
