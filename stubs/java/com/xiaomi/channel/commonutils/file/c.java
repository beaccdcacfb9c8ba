// Stand-in for the Xiaomi push SDK's internal com.xiaomi.channel.commonutils.file.c (obfuscated name,
// no artifact), used by the app's com/xiaomi/push/log/c.java.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class c {

    private c() {}

    /**
     * True when external storage is mounted and writable, where the push log packer works.
     */
    public static boolean d() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
