/*
 * Reads device facts for the client: boot time, model, Wi-Fi hardware address, subscriber id,
 * language, location state and flash support. The brand checks all go through isBrand, which
 * matches the lower-cased brand and manufacturer strings. isNeedNotice combines those checks to
 * decide whether the user must be told about vendor power management. For the failures they
 * handle, the readers return "" or false instead of throwing.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /** Wall-clock time (ms) at which the device last booted. */
    public static long getBootTime() {
        // Time since boot keeps counting in deep sleep, and it is subtracted from the wall clock.
        // For example, 1,000,000 ms now and 400,000 ms since boot give 600,000. Changing the wall
        // clock shifts the result.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The device's product name. */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /** The Wi-Fi interface's hardware address as aa:bb:cc:dd:ee:ff; "" when it cannot be read. */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is read; without one the loop ends and "" is
                // returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] address = nif.getHardwareAddress();
                if (address == null) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // b & 0xFF turns each byte into 0 to 255, so -1 prints as "ff".
                    builder.append(String.format("%02x", b & 0xFF));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // Any failure while listing the interfaces is logged and falls through to "".
            LogUtils.e("DeviceUtils", "getMac", e);
        }
        return "";
    }

    /** The subscriber id of the SIM; "" without a SIM or without the permission to read it. */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service or SIM yields null here, which becomes "".
            String imsi = manager == null ? null : manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The system language as language_COUNTRY, e.g. "zh_CN". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Without a country only the language is returned, for example "en" instead of "en_US".
        return locale.getCountry().length() > 0 ? locale.getLanguage() + "_" + locale.getCountry() : locale.getLanguage();
    }

    private static boolean isBrand(String... names) {
        // Lower-casing with Locale.US keeps the comparison independent of the device's own locale,
        // and null fields become "". A name matches when it is a substring of either field.
        String brand = (Build.BRAND == null ? "" : Build.BRAND).toLowerCase(Locale.US);
        String manufacturer = (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase(Locale.US);
        for (String name : names) {
            if (brand.contains(name) || manufacturer.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomiBrand() {
        return isBrand("xiaomi", "redmi");
    }

    public static boolean isHuaweiBrand() {
        return isBrand("huawei", "honor");
    }

    public static boolean isLenovoBrand() {
        return isBrand("lenovo");
    }

    public static boolean isVivoBrand() {
        return isBrand("vivo");
    }

    public static boolean isCoolpadBrand() {
        return isBrand("coolpad", "yulong");
    }

    public static boolean isSamsungBrand() {
        return isBrand("samsung");
    }

    public static boolean isMeizuBrand() {
        return isBrand("meizu");
    }

    public static boolean isOppoBrand() {
        return isBrand("oppo");
    }

    /**
     * Smartisan phones also say so through their system feature.
     */
    public static boolean isSmartisanBrand(Context context) {
        if (isBrand("smartisan")) {
            return true;
        }
        // A null context gives false rather than failing.
        return context != null && context.getPackageManager().hasSystemFeature("smartisanos.hardware.feature");
    }

    /**
     * True on the brands whose own power managers stop background apps unless the user puts the
     * app on a white list, so the app must tell the user how.
     */
    public static boolean isNeedNotice(Context context) {
        // Only the Smartisan check uses the context, and the chain stops at the first brand that
        // matches.
        return isXiaomiBrand() || isHuaweiBrand() || isLenovoBrand() || isVivoBrand() || isCoolpadBrand()
                || isSamsungBrand() || isSmartisanBrand(context) || isMeizuBrand() || isOppoBrand();
    }

    public static boolean isOpenGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network-based location alone also counts as on; a missing service gives false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isSupportCameraLedFlash(PackageManager pm) {
        return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
