package replacement.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement server (not the app's code): the files uploaded to it, kept in memory under their
 * key and served back at /files/&lt;key&gt; with Range, Content-Length and ETag (the downloader
 * resumes with Range).
 */
public class Files implements HttpHandler {

    public static class StoredFile {
        public final byte[] data;
        public final String hash;

        StoredFile(byte[] data) {
            this.data = data;
            this.hash = etag(data);
        }
    }

    private static final int BLOCK = 4 * 1024 * 1024;

    private final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();

    public StoredFile put(String key, byte[] data) {
        StoredFile file = new StoredFile(data);
        files.put(key, file);
        return file;
    }

    public StoredFile get(String key) {
        return files.get(key);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
            ReplacementServer.sendPlain(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String key = exchange.getRequestURI().getPath().substring("/files/".length());
        StoredFile file = files.get(key);
        if (file == null) {
            ReplacementServer.sendPlain(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int length = file.data.length;
        int start = 0;
        int end = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // last n bytes
                    int n = Integer.parseInt(spec.substring(1));
                    start = Math.max(0, length - n);
                } else {
                    start = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Integer.parseInt(spec.substring(dash + 1)));
                    }
                }
            } catch (NumberFormatException e) {
                start = length;
            }
            if (start >= length || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ReplacementServer.sendPlain(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        int count = end - start + 1;
        exchange.getResponseHeaders().set("Content-Type", contentType(key));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + file.hash + "\"");
        if ("HEAD".equalsIgnoreCase(method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        if (count > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(file.data, start, count);
            out.close();
        }
    }

    static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (k.endsWith(".png")) {
            return "image/png";
        } else if (k.endsWith(".mp4")) {
            return "video/mp4";
        } else if (k.endsWith(".amr")) {
            return "audio/amr";
        } else if (k.endsWith(".zip")) {
            return "application/zip";
        } else if (k.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    /**
     * Qiniu's etag, which the upload answer carries as "hash": for up to 4 MB, 0x16 + SHA-1 of the
     * data; above, 0x96 + SHA-1 of the 4 MB blocks' SHA-1s; URL-safe Base64.
     */
    public static String etag(byte[] data) {
        try {
            byte[] digest;
            byte prefix;
            if (data.length <= BLOCK) {
                digest = MessageDigest.getInstance("SHA-1").digest(data);
                prefix = 0x16;
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int off = 0; off < data.length; off += BLOCK) {
                    MessageDigest block = MessageDigest.getInstance("SHA-1");
                    block.update(data, off, Math.min(BLOCK, data.length - off));
                    all.update(block.digest());
                }
                digest = all.digest();
                prefix = (byte) 0x96;
            }
            byte[] out = new byte[digest.length + 1];
            out[0] = prefix;
            System.arraycopy(digest, 0, out, 1, digest.length);
            return java.util.Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
