package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement server (not the app's code): uploads.
 * /upload/getToken hands out a key and a Qiniu-style upload token (access key, HMAC-SHA1 sign,
 * put policy with scope and deadline) signed with this server's own secret. The upload calls the
 * Qiniu SDK makes (zone query, multipart form post to "/", mkblk/bput/mkfile for large files)
 * check that token, store the bytes under the key, and the file is served back at the url the
 * token answer named. The app's icon is served at /app/images/icon-x300.png.
 */
public class UploadEndpoints {
    public static final String ACCESS_KEY = "petstar-local";
    public static final String BUCKET = "petstar";
    /** Upload host handed to the Qiniu SDK; reached through the proxy setting. */
    public static final String UP_HOST = "up.petstar.local";
    static final long TOKEN_LIFE_SECONDS = 3600;
    static final Charset UTF8 = Charset.forName("UTF-8");

    private final ReplacementServer server;
    private final byte[] secret = new byte[20];
    private final SecureRandom random = new SecureRandom();
    /** Blocks of resumable uploads in progress, by block id. */
    private final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<String, ByteArrayOutputStream>();

    private UploadEndpoints(ReplacementServer server) {
        this.server = server;
        random.nextBytes(secret);
    }

    static void register(ReplacementServer server) {
        final UploadEndpoints upload = new UploadEndpoints(server);
        server.route("/upload/getToken", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) throws Exception {
                return upload.token(call);
            }
        });
        server.raw("/files/", server.files());
        // the app's icon on its resource host, the picture a share falls back to
        final byte[] appIcon = Art.png(300, Art.color(0), Art.color(3));
        server.raw("/app/images/icon-x300.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ReplacementServer.sendPlain(exchange, 200, "image/png", appIcon);
            }
        });
        server.raw("/v2/query", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upload.zone(exchange);
            }
        });
        HttpHandler put = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upload.put(exchange);
            }
        };
        server.raw("/", put);
        server.raw("/mkblk/", put);
        server.raw("/bput/", put);
        server.raw("/mkfile/", put);
    }

    Answer token(Call call) throws Exception {
        long type = call.num("type");
        String kind;
        String ext;
        if (type == 1) {
            kind = "image";
            ext = ".jpg";
        } else if (type == 2) {
            kind = "voice";
            ext = ".amr";
        } else if (type == 3) {
            kind = "video";
            ext = ".mp4";
        } else if (type == 9) {
            kind = "log";
            ext = ".zip";
        } else {
            return Answer.error(Answer.PARAMS_EXCEPTION, "unknown file type");
        }
        byte[] id = new byte[12];
        random.nextBytes(id);
        StringBuilder name = new StringBuilder();
        for (byte b : id) {
            name.append(String.format("%02x", b & 0xFF));
        }
        String key = kind + "/" + call.uid() + "/" + call.num("serviceType") + "/" + name + ext;
        JsonObject bean = new JsonObject();
        bean.addProperty("token", makeToken(key, System.currentTimeMillis() / 1000 + TOKEN_LIFE_SECONDS));
        bean.addProperty("fileId", key);
        bean.addProperty("url", ReplacementServer.HOST_FILES + "/files/" + key);
        return Answer.ok(bean);
    }

    String makeToken(String key, long deadline) throws Exception {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET + ":" + key);
        policy.addProperty("deadline", deadline);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(UTF8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    private String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(UTF8)));
    }

    /** The key a token allows, or null when the token is not ours, is forged or has run out. */
    String keyOf(String token) {
        try {
            String[] parts = token == null ? new String[0] : token.trim().split(":");
            if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
                return null;
            }
            JsonObject policy = Call.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), UTF8));
            if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
                return null;
            }
            String scope = policy.get("scope").getAsString();
            // A policy whose scope is only the bucket name gives null here, unlike Qiniu, which
            // takes such a token as allowing any key in that bucket.
            return scope.startsWith(BUCKET + ":") ? scope.substring(BUCKET.length() + 1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The SDK's zone query: every upload domain is this server's up host. */
    void zone(HttpExchange exchange) throws IOException {
        // The ak and bucket query parameters are ignored here, unlike Qiniu, which answers with
        // the upload hosts of the region that holds the named bucket.
        JsonObject domains = new JsonObject();
        JsonArray main = new JsonArray();
        main.add(UP_HOST);
        domains.add("main", main);
        domains.add("backup", new JsonArray());
        JsonObject up = new JsonObject();
        up.add("acc", domains);
        up.add("src", domains);
        up.add("old_acc", domains);
        up.add("old_src", domains);
        JsonObject zone = new JsonObject();
        zone.addProperty("ttl", 86400);
        zone.add("up", up);
        reply(exchange, 200, zone);
    }

    void put(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            ReplacementServer.sendPlain(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body = ReplacementServer.readAll(exchange.getRequestBody());
        if ("/".equals(path)) {
            formPut(exchange, body);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String tokenKey = auth != null && auth.startsWith("UpToken ") ? keyOf(auth.substring(8)) : null;
        if (tokenKey == null) {
            reply(exchange, 401, error("bad token"));
            return;
        }
        String[] parts = path.substring(1).split("/");
        try {
            if ("mkblk".equals(parts[0])) {
                int blockSize = Integer.parseInt(parts[1]);
                if (body.length > blockSize) {
                    reply(exchange, 400, error("chunk larger than block"));
                    return;
                }
                String blockId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                ByteArrayOutputStream block = new ByteArrayOutputStream(blockSize);
                block.write(body);
                blocks.put(blockId, block);
                reply(exchange, 200, blockAnswer(blockId, block.size(), body));
            } else if ("bput".equals(parts[0])) {
                String blockId = parts[1].split("_")[0];
                int offset = Integer.parseInt(parts[2]);
                ByteArrayOutputStream block = blocks.get(blockId);
                if (block == null || block.size() != offset) {
                    reply(exchange, 701, error("bad block context or offset"));
                    return;
                }
                block.write(body);
                reply(exchange, 200, blockAnswer(blockId, block.size(), body));
            } else {
                // mkfile/<size>[/key/<base64 key>][/mimeType/..][/fname/..]
                long size = Long.parseLong(parts[1]);
                String key = null;
                for (int i = 2; i + 1 < parts.length; i += 2) {
                    if ("key".equals(parts[i])) {
                        key = new String(Base64.getUrlDecoder().decode(parts[i + 1]), UTF8);
                    }
                }
                if (key == null || !key.equals(tokenKey)) {
                    reply(exchange, 403, error("key does not match token"));
                    return;
                }
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                List<String> used = new ArrayList<String>();
                for (String ctx : new String(body, UTF8).split(",")) {
                    String blockId = ctx.trim().split("_")[0];
                    ByteArrayOutputStream block = blocks.get(blockId);
                    if (block == null) {
                        reply(exchange, 701, error("unknown block"));
                        return;
                    }
                    file.write(block.toByteArray());
                    used.add(blockId);
                }
                if (file.size() != size) {
                    reply(exchange, 400, error("size mismatch"));
                    return;
                }
                for (String blockId : used) {
                    blocks.remove(blockId);
                }
                reply(exchange, 200, stored(key, file.toByteArray()));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error("bad request"));
        }
    }

    private JsonObject blockAnswer(String blockId, int offset, byte[] chunk) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ctx", blockId + "_" + offset);
        // The checksum is always empty in this stub, while Qiniu fills it with the SHA1 checksum
        // of the block.
        answer.addProperty("checksum", "");
        answer.addProperty("crc32", crc(chunk));
        answer.addProperty("offset", offset);
        answer.addProperty("host", "http://" + UP_HOST);
        answer.addProperty("expired_at", System.currentTimeMillis() / 1000 + TOKEN_LIFE_SECONDS);
        return answer;
    }

    /** The multipart form upload: token, key, optional crc32, file. */
    private void formPut(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> form = contentType == null ? null : multipart(contentType, body);
        if (form == null || !form.containsKey("file") || !form.containsKey("token")) {
            reply(exchange, 400, error("not a form upload"));
            return;
        }
        String tokenKey = keyOf(new String(form.get("token"), UTF8));
        if (tokenKey == null) {
            reply(exchange, 401, error("bad token"));
            return;
        }
        String key = form.containsKey("key") ? new String(form.get("key"), UTF8) : tokenKey;
        if (!key.equals(tokenKey)) {
            reply(exchange, 403, error("key does not match token"));
            return;
        }
        byte[] data = form.get("file");
        if (form.containsKey("crc32") && !new String(form.get("crc32"), UTF8).trim().equals(String.valueOf(crc(data)))) {
            reply(exchange, 406, error("crc32 mismatch"));
            return;
        }
        reply(exchange, 200, stored(key, data));
    }

    private JsonObject stored(String key, byte[] data) {
        Files.StoredFile file = server.files().put(key, data);
        JsonObject answer = new JsonObject();
        answer.addProperty("hash", file.hash);
        answer.addProperty("key", key);
        return answer;
    }

    private static JsonObject error(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", text);
        return answer;
    }

    static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        // the SDK counts an answer with a request id as one from the upload service
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        ReplacementServer.sendPlain(exchange, status, "application/json", json.toString().getBytes(UTF8));
    }

    /** Splits a multipart/form-data body into its named parts; null when it is not one. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        int b = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(UTF8);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headerEnd - start, UTF8);
            String name = null;
            for (String header : headers.split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition")) {
                    int n = header.indexOf("name=\"");
                    if (n >= 0) {
                        name = header.substring(n + 6, header.indexOf('"', n + 6));
                    }
                }
            }
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            if (name != null && dataEnd >= dataStart) {
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.put(name, data);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
