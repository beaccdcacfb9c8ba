/*
 * Unchecked app failure holding a numeric code (0 when not given), a user-facing detail and an
 * optional cause. Wrapping another ClientException copies its code and detail, so they survive
 * being rethrown through layers.
 */
package callara.client.android.exception;

/**
 * The app's own failure: a code, a detail text for the user, and the exception behind it if
 * any. Unchecked, so converters and callbacks can throw it as they are.
 */
public class ClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private int code;

    private String detail;

    private Throwable exception;

    public ClientException() {
        super();
    }

    public ClientException(int code) {
        // The message names the code; detail stays null.
        super("code " + code);
        this.code = code;
    }

    public ClientException(String detail) {
        super(detail);
        this.detail = detail;
    }

    public ClientException(int code, String detail) {
        super(detail);
        this.code = code;
        this.detail = detail;
    }

    /**
     * Wraps another failure. A ClientException passed in keeps its code and detail; otherwise
     * the detail is the cause's message.
     */
    public ClientException(Throwable throwable) {
        super(throwable);
        this.exception = throwable;
        if (throwable instanceof ClientException) {
            this.code = ((ClientException) throwable).getCode();
            this.detail = ((ClientException) throwable).getDetail();
        } else if (throwable != null) {
            // A cause without a message leaves detail null.
            this.detail = throwable.getMessage();
        }
    }

    public ClientException(Exception e) {
        // The cast selects the Throwable constructor; an uncast this(e) would name this same
        // constructor again and not compile.
        this((Throwable) e);
    }

    public ClientException(ClientException e) {
        this((Throwable) e);
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * Changes only the stored cause, not the one passed to super, so getCause may differ from it.
     */
    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
