/*
 * Compresses and restores byte arrays with GZIP entirely in memory, and unpacks a zip stream into
 * a folder on disk. Each GZIP method wraps a byte-array stream and closes the GZIP stream in a
 * finally block. unGZip and the zip unpack both copy data through 8 KB buffers, and unGZip does
 * its copying through readAll.
 */
package callara.client.android.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private ZipUtils() {
    }

    public static byte[] gZip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        try {
            gzip.write(data);
        } finally {
            // Closing the stream finishes it and writes the GZIP trailer into bytes, so
            // toByteArray must come after this for the result to be complete.
            gzip.close();
        }
        return bytes.toByteArray();
    }

    public static byte[] unGZip(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            return readAll(gzip);
        } finally {
            gzip.close();
        }
    }

    /**
     * Unpacks a zip stream into the directory, creating sub-directories as the entries name
     * them. The stream is not closed; it is read to its end unless an entry whose path leads
     * outside the directory stops the unpack with an IOException.
     */
    public static void unZipFolder(InputStream in, String outDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        // The canonical form resolves ".." and links, so this path and each entry's path are
        // compared in the same form.
        String outPath = new File(outDir).getCanonicalPath();
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(outDir, entry.getName());
            String targetPath = target.getCanonicalPath();
            // The separator suffix stops a sibling such as /data/out2 from passing as inside
            // /data/out. An entry named ../x under /data/out resolves to /data/x and is refused.
            // An entry that resolves to the folder itself is allowed.
            if (!targetPath.equals(outPath) && !targetPath.startsWith(outPath + File.separator)) {
                throw new IOException("Zip entry outside " + outDir + ": " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(target);
            try {
                int read;
                // For a ZipInputStream, read returns -1 at the end of the current entry rather
                // than the whole stream, so this loop writes exactly one file on each pass of the
                // outer loop.
                while ((read = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Empty input gives an empty array, and a failing read propagates its IOException.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
