/*
 * Reads a string meta-data value declared in the manifest for an activity, the application, a
 * service or a broadcast receiver. Each variant looks up that component's PackageManager info with
 * GET_META_DATA. Any lookup failure is printed and yields an empty string.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class ManifestUtils {

    private ManifestUtils() {
    }

    public static String readMetaString(Activity activity, String key) {
        String value = "";
        try {
            ActivityInfo info = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            // getString returns null for a missing key or a non-string value. A component with no
            // meta-data has a null metaData, and the resulting exception yields an empty string.
            value = info.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String readMetaString(Application application, String key) {
        String value;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // The application variant reads the raw value and stringifies it, so a missing
            // key yields null and a non-string value is returned as text.
            Object raw = info.metaData.get(key);
            value = raw == null ? null : String.valueOf(raw);
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    public static String readMetaString(Service service, String key) {
        String value = "";
        try {
            // The component name comes from the service's runtime class, so that exact class must
            // be the one declared in the manifest.
            ComponentName cn = new ComponentName(service, service.getClass());
            ServiceInfo info = service.getPackageManager()
                    .getServiceInfo(cn, PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String readMetaString(Context context, BroadcastReceiver broadcastReceiver, String key) {
        String value = "";
        try {
            // Looks up the receiver by its runtime class in the given context's package. The
            // receiver instance is used only for its class.
            ComponentName cn = new ComponentName(context, broadcastReceiver.getClass());
            ActivityInfo info = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
