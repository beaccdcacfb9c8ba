/*
 * Job for its owner b that gets a file from an a instance, given maxSize, the start and end dates
 * and a .logcache directory under the external files directory, then queues that file on the
 * owner. b() fills packedFile and c() reads it, so c() queues something only when b() ran first
 * and produced an existing file. The owner's a(0L) ends c() in both outcomes.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2 {
    File packedFile;
    final String fileName;
    final boolean forceUpload;
    final int maxSize;
    final Date endTime;
    final Date startTime;
    final String tagName;
    final b owner;

    c(b owner, int maxSize, Date startTime, Date endTime, String tagName, String fileName, boolean forceUpload) {
        // b_2 is an inner class of b, so its constructor needs owner as the enclosing instance.
        owner.super();
        this.owner = owner;
        this.maxSize = maxSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tagName = tagName;
        this.fileName = fileName;
        this.forceUpload = forceUpload;
    }

    @Override
    public void b() {
        // Packing runs only when this check passes; otherwise packedFile stays null and c() queues
        // nothing.
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {
                // A NullPointerException here, for instance from getExternalFilesDir returning
                // null, is swallowed, so packedFile stays null.
                File cacheDir = new File(this.owner.b_3.getExternalFilesDir(null) + "/.logcache");
                cacheDir.mkdirs();
                if (cacheDir.isDirectory()) {
                    a packer = new a();
                    packer.a(this.maxSize);
                    this.packedFile = packer.a(this.owner.b_3, this.startTime, this.endTime, cacheDir);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void c() {
        if (this.packedFile != null && this.packedFile.exists()) {
            // owner.new c creates b's own inner class c, not this class, holding the tag, file
            // name, packed file and forceUpload flag.
            this.owner.a.add(this.owner.new c(this.tagName, this.fileName, this.packedFile, this.forceUpload));
        }
        // Reached whether or not a file was queued.
        this.owner.a(0L);
    }
}
