package callara.client.android.retrofit;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import callara.client.android.retrofit.client.Ok3Client;
import callara.client.android.retrofit.converter.ConversionException;
import callara.client.android.retrofit.converter.Converter;
import callara.client.android.retrofit.converter.GsonConverter;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.Field;
import callara.client.android.retrofit.http.FormUrlEncoded;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;
import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Drives the adapter against a small HTTP server on 127.0.0.1.
 */
public class RestAdapterTest {

    interface EnvelopeProtocol {
        @POST("/pet/info")
        byte[] info(@Tag String tag, @Body byte[] request);
    }

    /**
     * The Status return value is filled by GsonConverter from the JSON reply.
     */
    interface FormProtocol {
        @FormUrlEncoded
        @POST("/interface")
        Status post(@Field("content") String content, @Field("time") long time, @Field("sign") String sign);
    }

    static class Status {
        int status;
    }

    /** Sends the bytes as they are; reads 2 bytes, then 4, then the rest, each through in(). */
    static class SteppedConverter implements Converter {
        /**
         * Reads the reply in three pieces and calls in() again for each one, so the result is
         * right only if every in() gives the same stream, positioned after what was already read.
         * Example: the reply C0 00 | 00 00 00 03 | 07 08 09 gives head C0 00, a size whose last
         * byte is 3, and rest 07 08 09 of length 3, so the result is C0 00 07 08 09.
         */
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                byte[] head = new byte[2];
                readFully(body.in(), head);
                byte[] size = new byte[4];
                readFully(body.in(), size);
                byte[] rest = readAll(body.in());
                // Only size[3] is compared with the length of rest.
                if (rest.length != (size[3] & 0xff)) {
                    throw new ConversionException("length mismatch");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(head);
                out.write(rest);
                return out.toByteArray();
            } catch (IOException e) {
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            // Request bodies go out unchanged with the protobuf media type, which the first test
            // expects to find in Content-Type.
            return new TypedByteArray("application/x-protobuf", (byte[]) object);
        }
    }

    /**
     * The server's handler thread writes these fields and the test thread reads them after the
     * call returns; volatile lets the test see the handler's writes.
     */
    static class Recorded {
        volatile String method;
        volatile String uri;
        volatile String contentType;
        volatile String userAgent;
        volatile byte[] body;
    }

    /**
     * The error handler always returns the same instance, so tests can use assertSame against
     * thrown.
     */
    static class Answer extends RuntimeException {
    }

    private HttpServer server;
    private String endpoint;
    private final Recorded recorded = new Recorded();
    /**
     * Reply status and body for the next request; tests set them before calling, and the handler
     * reads them once per exchange.
     */
    private volatile int status = 200;
    private volatile byte[] answer = new byte[0];
    /**
     * When set, the handler blocks after recording the request until this latch opens or 10
     * seconds pass, which keeps the call in flight for cancelling.
     */
    private volatile CountDownLatch hold;
    /**
     * Opened by the handler once a request is recorded, so a test on another thread knows the call
     * has reached the server.
     */
    private final CountDownLatch arrived = new CountDownLatch(1);
    private final AtomicReference<RetrofitError> handled = new AtomicReference<RetrofitError>();
    private final Answer thrown = new Answer();
    private Ok3Client client;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; endpoint reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                recorded.method = exchange.getRequestMethod();
                recorded.uri = exchange.getRequestURI().toString();
                recorded.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                recorded.userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                // The body is read before countDown, so once arrived opens, recorded is complete.
                recorded.body = readAll(exchange.getRequestBody());
                arrived.countDown();
                try {
                    if (hold != null) {
                        hold.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException ignored) {
                }
                // For HttpServer a length of -1 means no response body and 0 means chunked, so an
                // empty answer is sent as -1.
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
        // The read timeout matches the handler's longest hold, so a stuck call fails instead of
        // hanging the test.
        client = new Ok3Client(new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build());
    }

    @After
    public void tearDown() {
        // Releases a held handler before stopping, so its thread is not left waiting on the latch.
        if (hold != null) {
            hold.countDown();
        }
        server.stop(0);
    }

    /**
     * Every adapter uses the one shared Ok3Client; the cancel test depends on this to reach the
     * running call through client.cancel.
     */
    private RestAdapter adapter(String url, Converter converter) {
        return new RestAdapter.Builder()
                .setEndpoint(url)
                .setClient(client)
                .setConverter(converter)
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        handled.set(cause);
                        return thrown;
                    }
                })
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("User-Agent", "Client-Android-test");
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
    }

    @Test
    public void postSendsBodyAndHeaderAndConverterReadsOneStreamInSteps() {
        // Two head bytes, four size bytes ending in 3, then three more bytes: the length check
        // passes, and the converter returns the head followed by the last three bytes.
        answer = new byte[] {(byte) 0xC0, 0, 0, 0, 0, 3, 7, 8, 9};
        EnvelopeProtocol protocol = adapter(endpoint, new SteppedConverter()).create(EnvelopeProtocol.class);

        byte[] result = protocol.info("tag-1", new byte[] {1, 2, 3});

        assertArrayEquals(new byte[] {(byte) 0xC0, 0, 7, 8, 9}, result);
        assertEquals("POST", recorded.method);
        assertEquals("/pet/info", recorded.uri);
        assertEquals("application/x-protobuf", recorded.contentType);
        assertEquals("Client-Android-test", recorded.userAgent);
        assertArrayEquals(new byte[] {1, 2, 3}, recorded.body);
    }

    @Test
    public void formFieldsAreEncodedAndNullFieldsLeftOut() throws Exception {
        answer = "{\"status\":200}".getBytes("UTF-8");
        FormProtocol protocol = adapter(endpoint, new GsonConverter(new Gson())).create(FormProtocol.class);

        // sign is null, so it is left out of the body; content is percent-encoded, with the space
        // written as %20 and not as +.
        Status result = protocol.post("{\"a\":\"b c&d\"}", 5L, null);

        assertEquals(200, result.status);
        assertTrue(recorded.contentType.startsWith("application/x-www-form-urlencoded"));
        assertEquals("content=%7B%22a%22%3A%22b%20c%26d%22%7D&time=5", new String(recorded.body, "UTF-8"));
    }

    @Test
    public void non2xxStatusGoesToTheErrorHandler() {
        // A non-2xx reply must reach the error handler as Kind.HTTP, with the status kept.
        status = 500;
        EnvelopeProtocol protocol = adapter(endpoint, new SteppedConverter()).create(EnvelopeProtocol.class);
        try {
            protocol.info("", new byte[] {1});
            fail();
        } catch (Answer e) {
            assertSame(thrown, e);
        }
        assertEquals(RetrofitError.Kind.HTTP, handled.get().getKind());
        assertEquals(500, handled.get().getStatus());
    }

    @Test
    public void badBodyIsAConversionError() {
        // The last size byte says 9 but only one byte follows, so the converter throws and the
        // error kind is CONVERSION.
        answer = new byte[] {(byte) 0xC0, 0, 0, 0, 0, 9, 1};
        EnvelopeProtocol protocol = adapter(endpoint, new SteppedConverter()).create(EnvelopeProtocol.class);
        try {
            protocol.info("", new byte[] {1});
            fail();
        } catch (Answer e) {
            assertEquals(RetrofitError.Kind.CONVERSION, handled.get().getKind());
        }
    }

    @Test
    public void cancelByTagStopsTheRunningCall() throws Exception {
        // Set before the call, so the handler holds the response open until the test cancels.
        hold = new CountDownLatch(1);
        final EnvelopeProtocol protocol = adapter(endpoint, new SteppedConverter()).create(EnvelopeProtocol.class);
        final AtomicReference<Throwable> outcome = new AtomicReference<Throwable>();
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    protocol.info("screen-7", new byte[] {1});
                } catch (Throwable t) {
                    outcome.set(t);
                }
            }
        });
        caller.start();
        // Waits until the server has the request, so the cancel below hits a call that is running,
        // not one that hasn't been sent yet.
        assertTrue(arrived.await(5, TimeUnit.SECONDS));

        // A tag with no running call must leave the call alone; only the matching tag aborts it,
        // and the abort reaches the error handler as Kind.NETWORK.
        client.cancel("other");
        client.cancel("screen-7");
        // The join is bounded, so a cancel that fails to stop the call makes the assert fail
        // instead of hanging.
        caller.join(5000);

        assertSame(thrown, outcome.get());
        assertEquals(RetrofitError.Kind.NETWORK, handled.get().getKind());
    }

    @Test
    public void namedHostIsReachedThroughTheSystemProxySetting() {
        // The size bytes end in 0 and nothing follows, so conversion succeeds with an empty rest.
        answer = new byte[] {(byte) 0xC0, 0, 0, 0, 0, 0};
        String oldHost = System.getProperty("http.proxyHost");
        String oldPort = System.getProperty("http.proxyPort");
        // With these properties set, the JVM's default proxy selector sends plain HTTP to the
        // local server, so the named host is never contacted directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            EnvelopeProtocol protocol = adapter("http://login.release.example", new SteppedConverter())
                    .create(EnvelopeProtocol.class);
            protocol.info("", new byte[] {1});
        } finally {
            restore("http.proxyHost", oldHost);
            restore("http.proxyPort", oldPort);
        }
        // Through a proxy, the request line carries the absolute URL, and that is what the handler
        // records as the URI.
        assertEquals("http://login.release.example/pet/info", recorded.uri);
    }

    /**
     * Clears the property when it was unset before, since System.setProperty rejects null.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked for; end of stream before the
     * buffer is full throws.
     */
    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int n = in.read(buffer, done, buffer.length - done);
            if (n < 0) {
                throw new IOException("short body");
            }
            done += n;
        }
    }

    /**
     * Reads until end of stream; an empty stream gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
