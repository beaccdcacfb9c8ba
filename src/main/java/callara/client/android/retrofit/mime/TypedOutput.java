/*
 * The write side of a body. RestAdapter reads mimeType() for the content type and calls writeTo
 * once, into memory.
 */
package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary data with a mime type, written by the adapter as a request body.
 */
public interface TypedOutput {

    String mimeType();

    /**
     * Length in bytes, or -1 when unknown.
     */
    long length();

    void writeTo(OutputStream out) throws IOException;
}
