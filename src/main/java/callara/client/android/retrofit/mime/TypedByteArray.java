/*
 * An in-memory TypedOutput. GsonConverter creates it for JSON request bodies, and RestAdapter
 * copies it into an OkHttp body.
 */
package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body held in memory.
 */
public class TypedByteArray implements TypedOutput {
    private final String mimeType;
    private final byte[] bytes;

    public TypedByteArray(String mimeType, byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        // A null mime type falls back to application/unknown, so mimeType() never returns null.
        this.mimeType = mimeType == null ? "application/unknown" : mimeType;
        // The array is kept, not copied, so changes the caller makes to it later change the body.
        this.bytes = bytes;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
