package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

/**
 * Two-phase task: b() builds the packed log file, then c() queues it on the owner and triggers a
 * run.
 */
class c extends b.b_2 {
    File a;
    final String f;
    final boolean g;
    final int b_3;
    final Date d;
    final Date c_3;
    final String e;
    final b h;

    c(b owner, int maxSize2, Date startTime2, Date endTime2, String tagName2, String fileName2, boolean forceUpload2) {
        owner.super();
        this.h = owner;
        this.b_3 = maxSize2;
        this.c_3 = startTime2;
        this.d = endTime2;
        this.e = tagName2;
        this.f = fileName2;
        this.g = forceUpload2;
    }

    @Override
    public void b() {
        // Packing runs only when this check passes; otherwise a stays null and c() queues nothing.
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {
                // A NullPointerException here, for instance from getExternalFilesDir returning
                // null, is swallowed, so a stays null.
                File cacheDir = new File(this.h.b_3.getExternalFilesDir(null) + "/.logcache");
                cacheDir.mkdirs();
                if (cacheDir.isDirectory()) {
                    a packer = new a();
                    packer.a(this.b_3);
                    this.a = packer.a(this.h.b_3, this.c_3, this.d, cacheDir);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void c() {
        // Only a file that was produced and still exists is queued, yet the owner is still
        // triggered below.
        if (this.a != null && this.a.exists()) {
            this.h.a.add(this.h.new c(this.e, this.f, this.a, this.g));
        }
        this.h.a(0L);
    }
}
