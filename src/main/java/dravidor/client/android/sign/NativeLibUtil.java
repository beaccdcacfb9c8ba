/*
 * Shared entry point into a native library that produces signed or digested results. Each public
 * wrapper looks up the app's own PackageInfo with signatures and creates a fresh Cipher or
 * MessageDigest. It then maps the boolean server flag to 1 or 2 and hands everything to the
 * matching native method. Calls are serialized on the single instance, and any exception yields an
 * empty result instead of propagating.
 */
package dravidor.client.android.sign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import callara.client.android.utils.code.MD5;

import java.security.MessageDigest;

import javax.crypto.Cipher;

public class NativeLibUtil {

    static {
        // Runs once, when the class is first initialized. If the library cannot be loaded, class
        // initialization fails and no method can be used.
        System.loadLibrary("yourpetsign");
    }

    public static NativeLibUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * guarantees it is constructed only once across threads.
     */
    private static class SingletonHolder {
        public static final NativeLibUtil INSTANCE = new NativeLibUtil();
    }

    private NativeLibUtil() {
    }

    /**
     * @param server 1 for the test server, 2 otherwise
     */
    public native byte[] sign1(Context context, int server, PackageInfo packageInfo, Cipher cipher, byte[] data, int type, int mode);

    public native byte[] sign2(Context context, int server, PackageInfo packageInfo, Cipher cipher, byte[] data, int type, int mode);

    public native byte[] sign3(Context context, int server, PackageInfo packageInfo, MessageDigest messageDigest, String data, int type);

    public byte[] sign1(Context context, boolean testServer, byte[] data, int type, int mode) {
        // Locking on the singleton means at most one of the three wrappers is inside native code
        // at a time.
        synchronized (this) {
            byte[] result;
            try {
                // GET_SIGNATURES fills the signatures of PackageInfo for the native code. An
                // unknown package throws NameNotFoundException, which is caught below.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                // For example, testServer true passes 1 and false passes 2.
                result = sign1(context, testServer ? 1 : 2, packageInfo, cipher, data, type, mode);
            } catch (Exception e) {
                // Any failure returns a zero-length array, so callers detect errors by checking
                // the length, not by catching.
                result = new byte[0];
            }
            return result;
        }
    }

    public byte[] sign2(Context context, boolean testServer, byte[] data, int type, int mode) {
        synchronized (this) {
            byte[] result;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                // This uses the same flag mapping and fresh Cipher as sign1, but dispatches to the
                // second native method.
                result = sign2(context, testServer ? 1 : 2, packageInfo, cipher, data, type, mode);
            } catch (Exception e) {
                result = new byte[0];
            }
            return result;
        }
    }

    public String sign3(Context context, boolean testServer, String data, int type) {
        synchronized (this) {
            String result;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // A new MD5 digest object is made per call because MessageDigest keeps internal
                // state between updates.
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] digest = sign3(context, testServer ? 1 : 2, packageInfo, messageDigest, data, type);
                // The native bytes are passed through MD5.encodeHex and turned into a String. On
                // any exception the method returns an empty string instead.
                result = new String(MD5.encodeHex(digest));
            } catch (Exception e) {
                result = "";
            }
            return result;
        }
    }
}
