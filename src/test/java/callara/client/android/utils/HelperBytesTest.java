/*
 * Checks the byte helpers a frame header relies on: Helper's four-byte int conversion and
 * BitUtils' setting and testing of single bits in a byte.
 */
package callara.client.android.utils;

import org.junit.Test;

import callara.client.android.utils.java.BitUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelperBytesTest {

    /** The frame length is big-endian, and bytes above 0x7F must not sign-extend when read back. */
    @Test
    public void intBytesAreBigEndianAndRoundTrip() {
        assertArrayEquals(new byte[]{0x01, 0x02, 0x03, 0x04}, Helper.int2Bytes(0x01020304));
        // 0x00FF80FF holds the bytes 0xFF and 0x80, which are negative as Java bytes; any sign
        // extension while rebuilding the int would set high bits and break the compare.
        assertEquals(0x00FF80FF, Helper.bytes2Int(Helper.int2Bytes(0x00FF80FF)));
        // -2 is FF FF FF FE, so a negative top byte must survive the round trip too.
        assertEquals(-2, Helper.bytes2Int(Helper.int2Bytes(-2)));
    }

    /** Bit 7 is the encrypted flag (0x80), bit 6 gzip; clearing one keeps the other. */
    @Test
    public void headerBits() {
        byte head = BitUtils.setBitValue((byte) 0, 7, (byte) 1);
        // 0x80 does not fit a signed byte, hence the cast; the byte value is -128.
        assertEquals((byte) 0x80, head);
        head = BitUtils.setBitValue(head, 6, (byte) 1);
        assertTrue(BitUtils.checkBitValue(head, 7));
        assertTrue(BitUtils.checkBitValue(head, 6));
        head = BitUtils.setBitValue(head, 7, (byte) 0);
        assertFalse(BitUtils.checkBitValue(head, 7));
        assertTrue(BitUtils.checkBitValue(head, 6));
    }
}
