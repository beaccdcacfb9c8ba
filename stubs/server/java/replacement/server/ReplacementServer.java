package replacement.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import callara.client.android.library.http.gpb.FYPB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replacement server (not the app's code): a small stand-in for the app's server, for the tests
 * and the start command. It listens on 127.0.0.1; the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort, so it routes on the request path whatever host the app names.
 * Envelope calls go to the Endpoint registered for their path;
 * the statistics form post, file downloads and the Qiniu-style upload calls have their own
 * handlers. All data lives in memory.
 */
public class ReplacementServer {

    /** Host names the login answers hand out; all reach this server through the proxy setting. */
    public static final String HOST_BIZ = "http://biz.petstar.local";
    public static final String HOST_CIRCLE = "http://circle.petstar.local";
    public static final String HOST_UPLOAD = "http://upload.petstar.local";
    public static final String HOST_FILES = "http://file.petstar.local";
    public static final String HOST_WEB = "http://web.petstar.local";
    public static final String HOST_STORE = "http://store.petstar.local";
    public static final String HOST_SHOP = "http://shop.petstar.local";
    public static final String HOST_DEVICE = "http://device.petstar.local";
    public static final String HOST_NEWS = "http://news.petstar.local";
    public static final String HOST_STATICMAP = "http://staticmap.petstar.local/staticmap?lng={lng}&lat={lat}&w={width}&h={height}";

    private static ReplacementServer running;

    private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, HttpHandler> rawRoutes = new ConcurrentHashMap<String, HttpHandler>();
    private final Sessions sessions = new Sessions();
    private final Accounts accounts = new Accounts();
    private final Files files = new Files();
    private HttpServer server;
    private ExecutorService executor;
    private volatile String sessionHost = "";

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (running != null) {
            stop();
        }
        ReplacementServer replacement = new ReplacementServer();
        replacement.listen(port);
        running = replacement;
        return replacement.port();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The running server, or null. */
    public static synchronized ReplacementServer get() {
        return running;
    }

    /** Start command: java ... replacement.server.ReplacementServer [port] */
    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Replacement server listening on 127.0.0.1:" + port);
    }

    ReplacementServer() {
        registerAreas();
    }

    /** Every area of the server adds its paths here. */
    private void registerAreas() {
        LoginEndpoints.register(this);
        UploadEndpoints.register(this);
        StatisticsEndpoint.register(this);
        FeedEndpoints.register(this);
        UserEndpoints.register(this);
        RaiseEndpoints.register(this);
        PeopleEndpoints.register(this);
        PetEndpoints.register(this);
        WalkEndpoints.register(this);
        MessageSocket.register(this);
        CoinEndpoints.register(this);
        FaceEndpoints.register(this);
        GiftEndpoints.register(this);
        PayEndpoints.register(this);
        ServicesEndpoints.register(this);
        AdoptMateEndpoints.register(this);
        HelpEndpoints.register(this);
        CityShopEndpoints.register(this);
        ProfessionalEndpoints.register(this);
        CircleEndpoints.register(this);
        PartyEndpoints.register(this);
        NewsEndpoints.register(this);
        MediaEditorEndpoints.register(this);
        PlaceEndpoints.register(this);
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "replacement-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendPlain(exchange, 500, "text/plain", new byte[0]);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        QiniuZone.routeTo(UploadEndpoints.UP_HOST);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Adds an envelope path. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** Adds a plain HTTP handler for a path, or for every path under it when it ends with '/'. */
    public void raw(String path, HttpHandler handler) {
        rawRoutes.put(path, handler);
    }

    public Sessions sessions() {
        return sessions;
    }

    public Accounts accounts() {
        return accounts;
    }

    public Files files() {
        return files;
    }

    /** Address of the socket server ("host:port"), handed out as urls.session. */
    public void setSessionHost(String hostAndPort) {
        sessionHost = hostAndPort == null ? "" : hostAndPort;
    }

    /** The urls object of guestLogin/login/reg (HostsBean). */
    public JsonObject urls() {
        JsonObject urls = new JsonObject();
        urls.addProperty("business", HOST_BIZ);
        urls.addProperty("session", sessionHost);
        urls.addProperty("upload", HOST_UPLOAD);
        urls.addProperty("staticmap", HOST_STATICMAP);
        urls.addProperty("web", HOST_WEB);
        urls.addProperty("store", HOST_STORE);
        urls.addProperty("shop", HOST_SHOP);
        urls.addProperty("device", HOST_DEVICE);
        urls.addProperty("news", HOST_NEWS);
        urls.addProperty("circle", HOST_CIRCLE);
        return urls;
    }

    /** The live SMS code issued for a phone (the tests read it in place of an SMS). */
    public String phoneCode(String countryCode, String mobile) {
        return accounts.codeFor(Accounts.key(Accounts.TYPE_PHONE, mobile, countryCode));
    }

    /** The live code mailed to an address (read by tests). */
    public String emailCode(String address) {
        return accounts.codeFor(Accounts.key(Accounts.TYPE_EMAIL, address, ""));
    }

    /** The image code last shown for an account name (read by tests). */
    public String captcha(String account) {
        return accounts.captchaFor(account);
    }

    private void dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        HttpHandler raw = rawRoutes.get(path);
        if (raw == null) {
            for (Map.Entry<String, HttpHandler> entry : rawRoutes.entrySet()) {
                if (entry.getKey().endsWith("/") && entry.getKey().length() > 1 && path.startsWith(entry.getKey())) {
                    raw = entry.getValue();
                    break;
                }
            }
        }
        if (raw != null) {
            raw.handle(exchange);
            return;
        }
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendPlain(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        FYPB.FY_CLIENT request;
        try {
            request = Envelope.open(readAll(exchange.getRequestBody()));
        } catch (Exception e) {
            // not an envelope the client could have built
            sendPlain(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        Call call = new Call(path, request);
        Answer answer = answer(call);
        String sessionId = answer.sessionId != null ? answer.sessionId
                : call.session != null ? call.session.id : "";
        FYPB.FY_CLIENT reply = Envelope.answer(call.kind, answer.errCode, answer.errMsg, sessionId, answer.result);
        sendPlain(exchange, 200, "application/x-protobuf", Envelope.frame(reply));
    }

    /** Runs the session rules, then the endpoint. Business errors are answered with HTTP 200. */
    Answer answer(Call call) {
        Endpoint endpoint = routes.get(call.path);
        if (endpoint == null) {
            return Answer.error(Answer.SERVER_EXCEPTION, "no such path: " + call.path);
        }
        call.session = sessions.find(call.sessionId());
        if (endpoint.access >= Endpoint.SESSION && call.session == null) {
            return Answer.error(Answer.NO_PERMISSION, "");
        }
        if (endpoint.access == Endpoint.USER && call.session.isVisitor()) {
            return Answer.error(Answer.NO_PERMISSION_VISTOR, "");
        }
        try {
            return endpoint.handle(call);
        } catch (Answer.Refusal refusal) {
            return refusal.answer;
        } catch (Exception e) {
            e.printStackTrace();
            return Answer.error(Answer.SERVER_EXCEPTION, String.valueOf(e.getMessage()));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void sendPlain(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
