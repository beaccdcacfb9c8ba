/*
 * Reads and writes single bits of a byte by shifting 1 to the bit position.
 */
package callara.client.android.utils.java;

/**
 * Single bits of a byte, numbered 0 (0x01) to 7 (0x80).
 */
public class BitUtils {

    private BitUtils() {
    }

    public static boolean checkBitValue(byte b, int bit) {
        // E.g. b = 0x05 and bit 2: the shift gives 1, so the result is true.
        return ((b >> bit) & 1) == 1;
    }

    /** The byte with the bit set when value is non-zero, cleared when it is 0. */
    public static byte setBitValue(byte b, int bit, byte value) {
        if (value != 0) {
            return (byte) (b | (1 << bit));
        }
        return (byte) (b & ~(1 << bit));
    }
}
