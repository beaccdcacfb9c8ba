/*
 * A client exception that carries only a detail message. It has no code of its own, unlike the
 * HTTP exception.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * A message could not be sent over the message socket.
 */
public class SocketException extends ClientException {

    private static final long serialVersionUID = 1L;

    /**
     * Passes the detail text straight to the parent constructor.
     */
    public SocketException(String detail) {
        super(detail);
    }
}
