/*
 * Extends the client exception and keeps its own status code, which getCode returns in place of
 * anything the parent tracks. Only the constructors that take an int set that code; all the others
 * leave it at 0.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * A failed HTTP request: the server's result code (errCode, 0 when there was no answer) and its
 * message.
 */
public class HttpException extends ClientException {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0. It is written only by the two constructors that take a status code.
     */
    private int mStatusCode;

    public HttpException() {
        super();
    }

    /**
     * Hands the code to the parent as well, and also keeps it locally for getCode.
     */
    public HttpException(int statusCode) {
        super(statusCode);
        mStatusCode = statusCode;
    }

    public HttpException(Exception e) {
        super(e);
    }

    public HttpException(String errorMsg) {
        super(errorMsg);
    }

    /**
     * The parent gets only the message, so the code lives only in mStatusCode. For example, (500,
     * "busy") gives getCode 500.
     */
    public HttpException(int statusCode, String errorMsg) {
        super(errorMsg);
        mStatusCode = statusCode;
    }

    @Override
    public int getCode() {
        return mStatusCode;
    }
}
