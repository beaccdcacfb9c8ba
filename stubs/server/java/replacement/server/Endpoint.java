package replacement.server;

/**
 * Replacement server (not the app's code): one envelope path. The access level says what session
 * the call needs before handle runs.
 */
public abstract class Endpoint {
    /** Anyone, with or without a session (login screen calls). */
    public static final int OPEN = 0;
    /** A live session, visitor or user. */
    public static final int SESSION = 1;
    /** A live session of a logged-in user; a visitor gets 101. */
    public static final int USER = 2;

    public final int access;

    protected Endpoint(int access) {
        this.access = access;
    }

    public abstract Answer handle(Call call) throws Exception;
}
