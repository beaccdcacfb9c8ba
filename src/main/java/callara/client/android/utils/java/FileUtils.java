/*
 * Filesystem helpers on java.io.File: checking, deleting and measuring files and directory trees,
 * copying, renaming, placing a .nomedia marker, and reading an image type from a file's first
 * bytes. deleteDirectory and sizeOfDirectory recurse over listFiles. deleteQuietly wraps
 * deleteDirectory so it never throws. getFileHeader produces the hex text that getImageFileType
 * matches against.
 */
package callara.client.android.utils.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import callara.client.android.utils.LogUtils;

public class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /** True for an existing, non-empty regular file. */
    public static boolean checkFile(File file) {
        // isFile is false for directories and missing paths, so both fail before the length is
        // read.
        return file != null && file.isFile() && file.length() > 0;
    }

    /** Deletes a file or a whole directory tree; never throws. */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                file.delete();
            }
            // Success means the path is gone, not that delete returned true, so a path that was
            // already missing counts as deleted.
            return !file.exists();
        } catch (Exception e) {
            // An IOException from deleteDirectory or a SecurityException both end up here as
            // false.
            return false;
        }
    }

    /** Deletes the directory with all it holds. A missing directory is not an error. */
    public static void deleteDirectory(File directory) throws IOException {
        if (directory == null || !directory.exists()) {
            return;
        }
        // listFiles returns null when the path is not a directory or cannot be read; then only the
        // delete of the directory itself is tried.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else if (!child.delete() && child.exists()) {
                    // Thrown only when the child is still there after a failed delete, so one
                    // removed meanwhile is not an error.
                    throw new IOException("Unable to delete file: " + child);
                }
            }
        }
        // The children go first because File.delete removes only an empty directory.
        if (!directory.delete() && directory.exists()) {
            throw new IOException("Unable to delete directory: " + directory);
        }
    }

    /** Total size in bytes of the files under the directory (0 when it does not exist). */
    public static long sizeOfDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return 0;
        }
        if (directory.isFile()) {
            return directory.length();
        }
        long size = 0;
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                // Directory entries add no size of their own; only file lengths are summed,
                // recursively.
                size += child.isDirectory() ? sizeOfDirectory(child) : child.length();
            }
        }
        return size;
    }

    /** Puts an empty .nomedia file in the directory so the gallery does not index it. */
    public static void makeNoMediaFile(File directory) {
        if (directory == null) {
            return;
        }
        if (!directory.exists()) {
            // The result of mkdirs is not checked; if it fails, createNewFile below throws and the
            // error is logged.
            directory.mkdirs();
        }
        File noMedia = new File(directory, ".nomedia");
        try {
            if (!noMedia.exists()) {
                // Created only when absent, so repeated calls leave an existing file alone.
                noMedia.createNewFile();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "makeNoMediaFile " + directory, e);
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing parent directories are created, so the FileOutputStream can open target.
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            // Opened inside the outer try, so a failure here still closes the input stream.
            OutputStream out = new FileOutputStream(target);
            try {
                // Copies in 8 KB chunks; FileOutputStream truncates an existing target first, so
                // the result holds only the source's bytes.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The nested finally blocks close the output before the input, each even when the
                // copy throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Renames source to target (replacing target); false when source is missing or the rename
     * fails.
     */
    public static boolean fileRename(File target, File source) {
        // The parameter order is target first, then source.
        if (source == null || target == null || !source.exists()) {
            return false;
        }
        if (target.exists()) {
            // An existing target is removed first, so renameTo only has to move source into a free
            // name.
            target.delete();
        }
        return source.renameTo(target);
    }

    /** The first four bytes of the file as upper-case hex; "" when it cannot be read. */
    public static String getFileHeader(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] header = new byte[4];
            // read can return fewer than 4 bytes for a short file, or -1 for an empty one; then
            // the loop adds nothing and the result is "".
            int read = in.read(header, 0, header.length);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < read; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255, so each byte prints as
                // exactly two digits, e.g. -119 gives "89".
                builder.append(String.format("%02X", header[i] & 0xFF));
            }
            return builder.toString();
        } catch (IOException e) {
            // A missing path raises FileNotFoundException, which is an IOException and also ends
            // here.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /** The image type a header from getFileHeader names: gif, png, bmp, webp, else jpg. */
    public static String getImageFileType(String header) {
        if (header == null) {
            return "jpg";
        }
        // The prefixes are upper-case hex, matching the %02X output of getFileHeader; the bmp
        // check needs only two bytes.
        if (header.startsWith("47494638")) {
            return "gif";
        } else if (header.startsWith("89504E47")) {
            return "png";
        } else if (header.startsWith("424D")) {
            return "bmp";
        } else if (header.startsWith("52494646")) {
            return "webp";
        }
        // Anything unmatched, including "" from an unreadable file, falls back to jpg.
        return "jpg";
    }

    /** A byte count as text in B, KB, MB or GB (1024 steps, one decimal). */
    public static String byteCountToDisplaySize(long size) {
        // The # drops a zero decimal: 1536 bytes gives "1.5KB" and 2048 gives "2KB".
        DecimalFormat format = new DecimalFormat("0.#");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        // Sizes of 1024 GB and more still print in GB, e.g. "2048GB".
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
