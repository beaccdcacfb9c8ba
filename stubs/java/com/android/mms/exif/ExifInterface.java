// Stand-in for the AOSP Mms app's com.android.mms.exif.ExifInterface (no artifact). It hands on to
// the support library's android.support.media.ExifInterface (com.android.support:exifinterface:28.0.0).
package com.android.mms.exif;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifInterface {

    /** Tag id of the orientation (IFD0, 0x0112). */
    public static final int TAG_ORIENTATION = 0x0112;

    private android.support.media.ExifInterface mExif;

    public ExifInterface() {
    }

    /**
     * Reads the EXIF block of a JPEG held in memory.
     */
    public void readExif(byte[] jpeg) throws IOException {
        if (jpeg == null) {
            throw new IOException("no data");
        }
        mExif = new android.support.media.ExifInterface(new ByteArrayInputStream(jpeg));
    }

    /**
     * The tag's integer value, or null when the data has no such tag.
     */
    public Integer getTagIntValue(int tagId) {
        String name = tagName(tagId);
        if (mExif == null || name == null || mExif.getAttribute(name) == null) {
            return null;
        }
        int value = mExif.getAttributeInt(name, Integer.MIN_VALUE);
        return value == Integer.MIN_VALUE ? null : Integer.valueOf(value);
    }

    private static String tagName(int tagId) {
        // Only orientation is mapped here, so other tag ids give null, unlike the Mms class, which
        // knows the standard EXIF tags.
        if (tagId == TAG_ORIENTATION) {
            return android.support.media.ExifInterface.TAG_ORIENTATION;
        }
        return null;
    }
}
