/*
 * The read side of a body for a Converter: a mime type that may carry a charset, a length, and the
 * byte stream.
 */
package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binary data with a mime type, read by a converter (a response body).
 */
public interface TypedInput {

    /**
     * For a response body, null when the server sent no Content-Type.
     */
    String mimeType();

    /**
     * Length in bytes, or -1 when unknown.
     */
    long length();

    /**
     * The data. Repeated calls on a response body return the same stream, so a reader can take
     * the data in several steps.
     */
    InputStream in() throws IOException;
}
