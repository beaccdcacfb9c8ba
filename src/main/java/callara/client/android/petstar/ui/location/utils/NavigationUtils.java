/*
 * Static helpers only; the private constructor blocks instances. Both public overloads turn their
 * place into decimal degrees and a label, then share one private method that tries the map intent
 * first and the web intent second.
 */
package callara.client.android.petstar.ui.location.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;

import java.util.Locale;

/**
 * Hands a route from the device's position to a place over to a map app: a geo: intent first,
 * then a directions web page; a toast when nothing can show either.
 */
public class NavigationUtils {

    private NavigationUtils() {
    }

    /**
     * Shop coordinates come in millionths of a degree.
     */
    public static void navigation(Activity activity, ClientLocation from, BusinessInfoBean business) {
        if (activity == null || business == null) {
            return;
        }
        // A null activity or shop does nothing. Coordinates are divided here, so 31230416 becomes
        // 31.230416 degrees, and the shop name becomes the label.
        navigation(activity, from, business.lat / 1000000d, business.lng / 1000000d, business.name);
    }

    public static void navigation(Activity activity, ClientLocation from, LocationBean location) {
        if (activity == null || location == null) {
            return;
        }
        // LocationBean coordinates are already in degrees and are used as they are, with the
        // address as the label.
        navigation(activity, from, location.lat, location.lng, location.address);
    }

    private static void navigation(Activity activity, ClientLocation from, double lat, double lng, String name) {
        String label = name != null ? name : "";
        // Locale.US keeps a dot as the decimal mark in every locale, and %f prints six decimals.
        // The label is encoded because it sits inside the URI, and a null name becomes an empty
        // label.
        Uri geoUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", lat, lng, lat, lng, Uri.encode(label)));
        Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
        if (IntentUtils.isIntentAvailable(activity, intent)) {
            activity.startActivity(intent);
            return;
        }
        StringBuilder url = new StringBuilder("https://www.google.com/maps/dir/?api=1");
        // Without a known origin the page gets only the destination, so the map page chooses the
        // start point.
        if (from != null) {
            url.append(String.format(Locale.US, "&origin=%f,%f", from.getLatitude(), from.getLongitude()));
        }
        url.append(String.format(Locale.US, "&destination=%f,%f", lat, lng));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        if (IntentUtils.isIntentAvailable(activity, webIntent)) {
            activity.startActivity(webIntent);
        } else {
            // Reached only when no app can handle either intent.
            ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_189));
        }
    }
}
