// Stand-in for the Xiaomi push SDK's internal log packer com.xiaomi.push.log.a (obfuscated name, no
// artifact), used by the app's com/xiaomi/push/log/c.java. The stand-in keeps no push logs,
// so there is nothing to pack: a(...) returns null.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.util.Date;

class a {

    private int mMaxSize;

    a() {
    }

    /**
     * Largest packed size in bytes.
     */
    void a(int maxSize) {
        mMaxSize = maxSize;
    }

    /**
     * Packs the push logs between the two dates into dir; null when there is nothing to pack.
     */
    File a(Context context, Date start, Date end, File dir) {
        return null;
    }
}
