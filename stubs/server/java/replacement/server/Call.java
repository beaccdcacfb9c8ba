package replacement.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import callara.client.android.library.http.gpb.FYPB;

/**
 * Replacement server (not the app's code): one decoded envelope call, with its JSON param and
 * the session its CLIENT_INFO names.
 */
public class Call {
    public final String path;
    public final Envelope.Kind kind;
    public final FYPB.FY_CLIENT request;
    public final FYPB.CLIENT_INFO clientInfo;
    public final JsonObject params;
    /** The live session the client named, or null when unknown or expired. */
    public Sessions.Session session;

    public Call(String path, FYPB.FY_CLIENT request) {
        this.path = path;
        this.request = request;
        this.kind = Envelope.kindOf(request);
        String json = "";
        switch (kind) {
            case LOGIN:
                clientInfo = request.getLoginReq().getClientInfo();
                json = request.getLoginReq().getParam().toStringUtf8();
                break;
            case REGISTER:
                clientInfo = request.getRegistrReq().getClientInfo();
                json = request.getRegistrReq().getParam().toStringUtf8();
                break;
            case GET_SMS:
                clientInfo = request.getGetSmsReq().getClientInfo();
                break;
            case CHECK_SMS:
                clientInfo = request.getCheckSmsReq().getClientInfo();
                break;
            default:
                clientInfo = request.getCommonReq().getClientInfo();
                json = request.getCommonReq().getParam().toStringUtf8();
                break;
        }
        this.params = parseObject(json);
    }

    public String sessionId() {
        return clientInfo.getSessionId();
    }

    /** Uid of the session's user, 0 for a visitor. */
    public long uid() {
        return session == null ? 0 : session.uid;
    }

    public String str(String name) {
        JsonElement e = params.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public long num(String name) {
        JsonElement e = params.get(name);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    public boolean has(String name) {
        return params.has(name) && !params.get(name).isJsonNull();
    }

    static JsonObject parseObject(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }
}
