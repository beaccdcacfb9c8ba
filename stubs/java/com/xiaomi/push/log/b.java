// Stand-in for the Xiaomi push SDK's internal log uploader com.xiaomi.push.log.b (obfuscated name, no
// artifact), with its inner task type b_2 and upload entry c, used by the app's
// com/xiaomi/push/log/c.java. It uploads nothing: a(long) drops the queued entries.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

class b {

    /** Queued uploads. */
    final ConcurrentLinkedQueue<c> a = new ConcurrentLinkedQueue<c>();
    /** Owner context. */
    final Context b_3;

    b(Context context) {
        b_3 = context;
    }

    /**
     * Runs the queue after the delay; the stand-in has no server, so the queue is only emptied.
     */
    void a(long delay) {
        a.clear();
    }

    /** Two-phase task: b() prepares, c() finishes. */
    abstract class b_2 {
        public abstract void b();

        public void c() {
        }
    }

    /** One upload entry. */
    class c {
        final String tag;
        final String fileName;
        final File file;
        final boolean forceUpload;

        c(String tag, String fileName, File file, boolean forceUpload) {
            this.tag = tag;
            this.fileName = fileName;
            this.file = file;
            this.forceUpload = forceUpload;
        }
    }
}
