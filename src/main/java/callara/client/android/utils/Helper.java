/*
 * Static helpers for big-endian int and byte conversion, activity and platform checks, HTML and
 * colour parsing, the clipboard, telephony, text cleanup, file names and WebView cache removal.
 * Most of them answer null input with a default. clearWebViewCache walks each listed directory
 * with the private deleteRecursively.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;

import java.io.File;

public class Helper {

    private static final String TAG = "Helper";

    private Helper() {
    }

    /** Big-endian: the first byte is the most significant. */
    public static byte[] int2Bytes(int value) {
        // Each shift and byte cast keeps eight bits. For example, 0x12345678 gives {0x12, 0x34,
        // 0x56, 0x78}.
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

    /** Reads the first four bytes as a big-endian int. */
    public static int bytes2Int(byte[] bytes) {
        // Masking with 0xFF stops a negative byte from spreading its sign over the higher bits.
        // {0xFF, 0xFF, 0xFF, 0xFF} gives -1, matching int2Bytes(-1). Fewer than four bytes throw,
        // and bytes past the fourth are ignored.
        return ((bytes[0] & 0xFF) << 24)
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8)
                | (bytes[3] & 0xFF);
    }

    public static boolean isDestroyedActivity(Activity activity) {
        // A null or finishing activity counts as destroyed.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17; below that only the finishing check applies.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    /**
     * Whether screens draw under a translucent status bar (KitKat and later), so title bars add
     * the status bar's height.
     */
    public static boolean isFullScreen() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** HTML text as styled text; empty for null. */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Legacy mode matches the behaviour of the older one-argument call used below.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** The typeface for the loading and no-data texts. */
    public static Typeface getCustomTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /**
     * A colour such as "#ff8800" or "ff8800"; the default when the text is empty or not a colour.
     */
    public static int parseColor(String color, int defaultColor) {
        if (color == null || color.trim().length() == 0) {
            return defaultColor;
        }
        String text = color.trim();
        // The '#' is added when missing, so "ff8800" is parsed as "#ff8800", which is 0xFFFF8800.
        if (!text.startsWith("#")) {
            text = "#" + text;
        }
        try {
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            // Text that Color.parseColor rejects falls back to the default instead of throwing.
            return defaultColor;
        }
    }

    public static void setPrimaryClip(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // A null text is copied as an empty string, and the clip has no label.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }

    /** True when the device can place phone calls. */
    public static boolean isTelephonyEnabled(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both the telephony feature and a phone type other than none are required.
        return manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Drops the blanks on either side of each line break and empty lines, then trims.
     */
    public static String trimSpaceBetweenWrap(String text) {
        if (text == null) {
            return null;
        }
        // Blanks are spaces, tabs and ideographic spaces. For example, "a \r\n\n  b " becomes
        // "a\n\nb " here, "a\nb " after the next line and "a\nb" after the trim.
        String result = text.replaceAll("[ \\t\\u3000]*(\\r\\n|\\r|\\n)[ \\t\\u3000]*", "\n");
        result = result.replaceAll("\\n{2,}", "\n");
        return result.trim();
    }

    /** "voice.amr" -> "voice"; a name without a dot is returned as is. */
    public static String getFileNameNoExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // dot > 0 leaves a name that only starts with a dot, such as ".nomedia", whole. "a.tar.gz"
        // gives "a.tar".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Deletes the WebView's cache files and databases. Works on files only, so it may run off
     * the main thread.
     */
    public static void clearWebViewCache(Activity activity) {
        // All paths come from the application context; the activity only supplies it.
        Context context = activity.getApplicationContext();
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        deleteRecursively(new File(context.getCacheDir(), "webviewCache"));
        deleteRecursively(new File(context.getCacheDir(), "org.chromium.android_webview"));
        deleteRecursively(new File(context.getDir("webview", Context.MODE_PRIVATE), "Cache"));
    }

    private static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so only directories recurse. Children go first
        // because File.delete removes only empty directories.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A failed delete is only logged, and the walk goes on with the remaining files.
        if (!file.delete()) {
            LogUtils.d(TAG, "could not delete " + file);
        }
    }
}
