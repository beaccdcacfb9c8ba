/*
 * Computes MD5 digests of text and renders bytes as lower-case hexadecimal; md5 passes the 16-byte
 * digest through encodeHex, giving 32 characters.
 */
package callara.client.android.utils.code;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5() {
    }

    /** Lower-case hex of the MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return new String(encodeHex(digest.digest(text.getBytes(Charset.forName("UTF-8")))));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this wraps a checked
            // exception that does not occur in practice.
            throw new IllegalStateException(e);
        }
    }

    /** Two lower-case hex digits per byte. */
    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // High nibble first; masking after the shift drops the sign bits, so the byte -1 gives
            // "ff".
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return out;
    }
}
