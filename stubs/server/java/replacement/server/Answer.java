package replacement.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Replacement server (not the app's code): what an endpoint answers: err_code, its message, the
 * result text (JSON, or plain text for 4103 on login) and the session to hand back.
 */
public class Answer {
    public static final int OK = 200;
    public static final int NO_PERMISSION = 100;
    public static final int NO_PERMISSION_VISTOR = 101;
    public static final int PARAMS_EXCEPTION = 300;
    public static final int SERVER_EXCEPTION = 500;

    private static final Gson GSON = new Gson();

    public final int errCode;
    public final String errMsg;
    public final String result;
    /** Session to send as new_session_id; null keeps the caller's own. */
    public String sessionId;

    public Answer(int errCode, String errMsg, String result) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.result = result;
    }

    public static Answer ok(JsonElement result) {
        return new Answer(OK, "", result == null ? "{}" : GSON.toJson(result));
    }

    public static Answer ok() {
        return new Answer(OK, "", "{}");
    }

    public static Answer error(int code, String msg) {
        return new Answer(code, msg, "");
    }

    /** found, or the endpoint answers the error code with msg at once when found is null. */
    static <T> T found(T found, int code, String msg) {
        check(found != null, code, msg);
        return found;
    }

    /** The endpoint answers the error code with msg at once unless ok. */
    static void check(boolean ok, int code, String msg) {
        if (!ok) {
            throw new Refusal(error(code, msg));
        }
    }

    /** An error answer thrown out of an endpoint; ReplacementServer.answer sends it. */
    static final class Refusal extends RuntimeException {
        final Answer answer;

        Refusal(Answer answer) {
            super(answer.errMsg, null, false, false);
            this.answer = answer;
        }
    }

    public Answer session(String id) {
        this.sessionId = id;
        return this;
    }
}
