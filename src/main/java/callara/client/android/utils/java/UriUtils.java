/*
 * Builds Uri objects from strings, file paths and resource ids, and turns a media Uri back into a
 * file path. Null inputs give Uri.EMPTY or an empty string rather than null, so callers need no
 * null checks.
 */
package callara.client.android.utils.java;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.common.util.UriUtil;

import java.io.File;

/**
 * URIs in the forms Fresco loads: http(s), file, res:///id and asset:///.
 */
public class UriUtils {

    private UriUtils() {
    }

    /** Uri.parse that gives Uri.EMPTY for null. */
    public static Uri parseUri(String uri) {
        return uri == null ? Uri.EMPTY : Uri.parse(uri);
    }

    public static Uri newWithFilePath(String path) {
        // The file need not exist; only the path goes into the Uri.
        return path == null ? Uri.EMPTY : Uri.fromFile(new File(path));
    }

    /** res:///id, Fresco's form for an app resource. */
    public static Uri newWithResourceId(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }

    /**
     * The file path behind a media URI: the path of a file URI, the DATA column of a content
     * URI; "" when there is none.
     */
    public static String getFromMediaUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // A Uri with no scheme is read as a bare path, e.g. "/sdcard/a.mp4" parses with a null
        // scheme and returns that same path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the DATA column is asked for, so index 0 is that column, and only the first
                // row is read.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    return path == null ? "" : path;
                }
            } catch (Exception e) {
                return "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return "";
    }
}
