/*
 * Loads a raw resource fully into memory and returns it as a UTF-8 string, used for shader source
 * text; read failures become unchecked exceptions carrying the resource id.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a raw resource (a GLSL shader) as UTF-8 text.
 */
public class TextResourceReader {

    private TextResourceReader() {}

    public static String readTextFileFromResource(Context context, int resourceId) {
        InputStream in = null;
        // openRawResource throws Resources.NotFoundException for a missing id; it is unchecked, so
        // it escapes uncaught with in still null.
        try {
            in = context.getResources().openRawResource(resourceId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Bytes are gathered before decoding, so a multi-byte character split across two
            // 4096-byte reads is still decoded whole.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Could not open resource: " + resourceId, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
