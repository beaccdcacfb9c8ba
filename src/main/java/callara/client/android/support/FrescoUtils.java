package callara.client.android.support;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.util.UriUtil;

/**
 * URIs Fresco loads from the app's own assets and resources.
 */
public class FrescoUtils {

    private FrescoUtils() {
    }

    /** asset:///name */
    public static Uri getUriFromAsset(Context context, String name) {
        return Uri.parse(UriUtil.LOCAL_ASSET_SCHEME + ":///" + name);
    }

    /** res:///id */
    public static Uri getUriFromRes(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }
}
