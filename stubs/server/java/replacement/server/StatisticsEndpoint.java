package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not the app's code): the statistics form post,
 * POST /interface with content (JSON), time and sign = MD5 hex of content@time@. Start reports
 * (code 10001) get a ycid that stays the same for a device's openUuid; login reports (10004) and
 * event uploads are kept. Answers are plain JSON with status 200, or 300 for a bad signature.
 */
public class StatisticsEndpoint implements HttpHandler {
    static final int CODE_START = 10001;
    static final int CODE_LOGIN = 10004;

    private final Map<String, Integer> ycids = new HashMap<String, Integer>();
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());
    private int nextYcid = 1;

    static void register(ReplacementServer server) {
        server.raw("/interface", new StatisticsEndpoint());
    }

    /** Reports received so far (start, login and events). */
    public List<JsonObject> events() {
        return events;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            ReplacementServer.sendPlain(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        PlaceEndpoints.readParams(new String(ReplacementServer.readAll(exchange.getRequestBody()), "UTF-8"), form);
        JsonObject answer = new JsonObject();
        String content = form.get("content");
        String time = form.get("time");
        String sign = form.get("sign");
        if (content == null || time == null || sign == null || !sign.equalsIgnoreCase(md5Hex(content + "@" + time + "@"))) {
            answer.addProperty("status", Answer.PARAMS_EXCEPTION);
        } else {
            JsonObject report = Call.parseObject(content);
            answer.addProperty("status", Answer.OK);
            if (report.has("datas") && report.get("datas").isJsonArray()) {
                for (JsonElement e : report.getAsJsonArray("datas")) {
                    if (e.isJsonObject()) {
                        events.add(e.getAsJsonObject());
                    }
                }
            } else {
                events.add(report);
                if (report.has("code") && report.get("code").getAsInt() == CODE_START) {
                    answer.addProperty("ycid", ycid(report));
                    answer.add("disabled", new JsonArray());
                }
            }
        }
        ReplacementServer.sendPlain(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
    }

    private synchronized int ycid(JsonObject report) {
        String device = report.has("openUuid") ? report.get("openUuid").getAsString() : "";
        if (report.has("ycid") && report.get("ycid").getAsLong() > 0) {
            return report.get("ycid").getAsInt();
        }
        Integer ycid = ycids.get(device);
        if (ycid == null || device.isEmpty()) {
            ycid = nextYcid++;
            ycids.put(device, ycid);
        }
        return ycid;
    }

    static String md5Hex(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
