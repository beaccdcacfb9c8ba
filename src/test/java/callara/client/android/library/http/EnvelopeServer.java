/*
 * The constructor starts a JDK HttpServer whose single handler records each path, decodes the body
 * with open and replies with the envelope registered through answer, framed by frame. Tests read
 * the recorded paths and requests afterwards. The static helpers result, commonAnswer, frame, open
 * and aes are also used by other tests to build and check envelopes without a server.
 */
package callara.client.android.library.http;

import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import callara.client.android.library.http.gpb.FYPB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test helper: a tiny envelope server on 127.0.0.1. It decrypts each request the way the
 * replacement server does (header C1 80, big-endian length, AES/ECB/PKCS5 under the key shared
 * with libyourpetsign) and answers the envelope set for the path, unencrypted (C0 00).
 */
public class EnvelopeServer {
    /** Same as YOURPETSIGN_KEY in src/main/c/yourpetsign.c. */
    public static final String SHARED_KEY = "PetstarLocalKey1";

    /**
     * Paths in arrival order; each is appended before the body is decoded, so a request that fails
     * to decode is still listed.
     */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Decoded requests; a request is added only when open succeeds.
     */
    public final List<FYPB.FY_CLIENT> requests = Collections.synchronizedList(new ArrayList<FYPB.FY_CLIENT>());
    /**
     * Replies keyed by exact request path; a path with no reply gets an empty body.
     */
    private final Map<String, FYPB.FY_CLIENT> answers = new ConcurrentHashMap<String, FYPB.FY_CLIENT>();
    /**
     * Status used for every reply; volatile because the handler runs on the server's thread while
     * tests set it.
     */
    private volatile int status = 200;
    private final HttpServer server;

    public EnvelopeServer() throws IOException {
        // Port 0 lets the system choose a free port, read back through port(); a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                paths.add(path);
                byte[] answer = new byte[0];
                try {
                    requests.add(open(readAll(exchange.getRequestBody())));
                    FYPB.FY_CLIENT reply = answers.get(path);
                    if (reply != null) {
                        answer = frame(reply.toByteArray());
                    }
                } catch (Exception e) {
                    // Any decode failure switches the status to 400, which then applies to this
                    // reply and to later ones until status() sets another value.
                    status = 400;
                }
                // A length of -1 tells HttpServer there is no body; this is used when no reply was
                // set or decoding failed.
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void answer(String path, FYPB.FY_CLIENT reply) {
        answers.put(path, reply);
    }

    public void status(int status) {
        this.status = status;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every result carries the session id s-1 along with the given code and message.
     */
    public static FYPB.COMMON_RESULT result(int errCode, String errMsg) {
        return FYPB.COMMON_RESULT.newBuilder().setErrCode(errCode).setErrMsg(errMsg)
                .setNewSessionId("s-1").build();
    }

    public static FYPB.FY_CLIENT commonAnswer(int errCode, String errMsg, String json) {
        return FYPB.FY_CLIENT.newBuilder().setCommonResp(FYPB.COMMON_RESP.newBuilder()
                .setCommonResult(result(errCode, errMsg))
                .setResult(ByteString.copyFromUtf8(json))).build();
    }

    /** Plain answer framing: C0 00, length, payload. */
    public static byte[] frame(byte[] payload) {
        // 6 header bytes: C0, 00, then the payload length as a big-endian int. A 10-byte payload
        // gives 16 bytes, with length bytes 00 00 00 0A.
        return ByteBuffer.allocate(6 + payload.length).put((byte) 0xC0).put((byte) 0)
                .putInt(payload.length).put(payload).array();
    }

    /** Checks the request header and decrypts its payload. */
    public static FYPB.FY_CLIENT open(byte[] body) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(body);
        // The second byte is read only when the first is C1, so a wrong first byte fails before
        // anything more is consumed.
        if (buffer.get() != (byte) 0xC1 || buffer.get() != (byte) 0x80) {
            throw new IOException("bad header");
        }
        // ByteBuffer reads big-endian by default, matching frame's putInt; a body shorter than 6
        // bytes throws BufferUnderflowException here or above.
        int length = buffer.getInt();
        // The declared length must exactly equal the bytes left, so both extra and missing bytes
        // are rejected.
        if (length != buffer.remaining()) {
            throw new IOException("bad length");
        }
        byte[] payload = new byte[length];
        buffer.get(payload);
        return FYPB.FY_CLIENT.parseFrom(aes(Cipher.DECRYPT_MODE, payload));
    }

    public static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The 16 UTF-8 bytes of SHARED_KEY give an AES-128 key; ECB mode takes no IV.
        cipher.init(mode, new SecretKeySpec(SHARED_KEY.getBytes("UTF-8"), "AES"));
        return cipher.doFinal(data);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Stops when read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
