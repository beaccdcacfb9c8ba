/*
 * Answers reverse-geocode requests and runs the https proxy that brings them in. A request's
 * location, read from the query string and any POST form body as "lng,lat", is matched to the
 * nearest entry of CAPITALS by great-circle distance. That entry is then named through the place
 * table, which is read from countries.csv once per instance, and the result goes back as JSON.
 * register() starts the proxy only once per class loader, on a loopback port. Each accepted
 * CONNECT gets its own daemon thread that completes TLS with the keytool-made certificate and
 * forwards one request, with its Connection header replaced by "Connection: close", to the current
 * server before closing. makeKeys() sets the trust store properties, so it has to run before the
 * JVM builds its first TLS context.
 */
package replacement.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Replacement server (not the app's code): a stand-in for the AMap web service's reverse geocoder
 * (GET or POST /v3/geocode/regeo with location=lng,lat, as AMap's GeocodeSearch sends it). The
 * answer is the provincial capital nearest to the coordinate (great-circle distance), named from
 * the app's shipped place data (assets/countries.csv, found through the android_merged_assets of
 * Robolectric's test_config.properties), in AMap's JSON shape.
 * AMap's search SDK always uses https on Android 9+ for an app that targets 28, so this JVM gets
 * an https proxy as well (https.proxyHost/https.proxyPort): it answers CONNECT, speaks TLS with a
 * certificate for restapi.amap.com (and api.weibo.com, whose friends PeopleEndpoints answers)
 * that keytool makes at the JVM's first start (and that
 * javax.net.ssl.trustStore then trusts), and hands each request on to the running replacement
 * server. Plain server tests and Robolectric's sandbox load this class apart, each with its own
 * proxy: they share the one certificate, and each server start points https.proxyPort at the
 * proxy of its own class loader, whose running server is the current one.
 */
public class PlaceEndpoints implements HttpHandler {

    /** City code, latitude, longitude of each provincial capital. */
    private static final double[][] CAPITALS = {
            {1101, 39.9042, 116.4074}, {1201, 39.0842, 117.2009}, {1301, 38.0428, 114.5149},
            {1401, 37.8706, 112.5489}, {1501, 40.8424, 111.7492}, {2101, 41.8057, 123.4315},
            {2201, 43.8171, 125.3235}, {2301, 45.8038, 126.5350}, {3101, 31.2304, 121.4737},
            {3201, 32.0603, 118.7969}, {3301, 30.2741, 120.1551}, {3401, 31.8206, 117.2272},
            {3501, 26.0745, 119.2965}, {3601, 28.6820, 115.8579}, {3701, 36.6512, 117.1201},
            {4101, 34.7466, 113.6254}, {4201, 30.5928, 114.3055}, {4301, 28.2282, 112.9388},
            {4401, 23.1291, 113.2644}, {4501, 22.8170, 108.3665}, {4601, 20.0440, 110.1999},
            {5001, 29.5630, 106.5516}, {5101, 30.5728, 104.0668}, {5201, 26.6470, 106.6302},
            {5301, 25.0389, 102.7183}, {5401, 29.6520, 91.1721}, {6101, 34.3416, 108.9398},
            {6201, 36.0611, 103.8343}, {6301, 36.6171, 101.7782}, {6401, 38.4872, 106.2309},
            {6501, 43.8256, 87.6168}
    };

    private final Map<Long, String> names = new HashMap<Long, String>();
    private final Map<Long, Long> parents = new HashMap<Long, Long>();

    private static final String STORE_PASSWORD = "replacement";
    /** System property with the key store of the certificate, shared by the JVM's class loaders. */
    static final String KEYS_PROPERTY = "replacement.server.tlsKeys";
    private static ServerSocket sTunnel;

    static void register(ReplacementServer server) {
        server.raw("/v3/geocode/regeo", new PlaceEndpoints());
        try {
            startHttpsProxy();
        } catch (IOException e) {
            throw new IllegalStateException("https proxy", e);
        }
        System.setProperty("https.proxyPort", String.valueOf(sTunnel.getLocalPort()));
    }

    private static synchronized void startHttpsProxy() throws IOException {
        if (sTunnel != null) {
            return;
        }
        final SSLContext tls;
        try {
            File keys = System.getProperty(KEYS_PROPERTY) != null ? new File(System.getProperty(KEYS_PROPERTY)) : makeKeys();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keys);
            try {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        sTunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("https.proxyHost", "127.0.0.1");
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = sTunnel.accept();
                        Thread tunnel = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(tls, socket);
                            }
                        }, "replacement-https");
                        tunnel.setDaemon(true);
                        tunnel.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "replacement-https-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The certificate's key store, and the trust store that trusts it, once per JVM. */
    static File makeKeys() throws IOException {
        File dir = Files.createTempDirectory("replacement-tls").toFile();
        File keys = new File(dir, "keys.p12");
        File certificate = new File(dir, "amap.cer");
        File trusted = new File(dir, "trusted.p12");
        dir.deleteOnExit();
        keys.deleteOnExit();
        certificate.deleteOnExit();
        trusted.deleteOnExit();
        keytool("-genkeypair", "-alias", "amap", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=restapi.amap.com",
                "-ext", "SAN=dns:restapi.amap.com,dns:api.weibo.com", "-validity", "3650", "-storetype", "PKCS12", "-keystore", keys.getPath());
        keytool("-exportcert", "-alias", "amap", "-keystore", keys.getPath(), "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "amap", "-file", certificate.getPath(), "-storetype", "PKCS12",
                "-keystore", trusted.getPath());
        // before the first TLS context of the JVM, which keeps the default trust it finds
        System.setProperty("javax.net.ssl.trustStore", trusted.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(KEYS_PROPERTY, keys.getPath());
        return keys;
    }

    private static void keytool(String... args) throws IOException {
        String[] command = new String[args.length + 3];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        command[args.length + 1] = "-storepass";
        command[args.length + 2] = STORE_PASSWORD;
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = ReplacementServer.readAll(process.getInputStream());
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, "UTF-8"));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** One CONNECT: TLS with the client, then one request handed on to the running server. */
    private static void tunnel(SSLContext tls, Socket socket) {
        try {
            InputStream plain = socket.getInputStream();
            while (readLine(plain).length() > 0) {
                // the CONNECT line and its headers
            }
            socket.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes("US-ASCII"));
            socket.getOutputStream().flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, "127.0.0.1", socket.getPort(), true);
            secure.setUseClientMode(false);
            InputStream in = secure.getInputStream();
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            request.write((readLine(in) + "\r\n").getBytes("UTF-8"));
            int length = 0;
            String header;
            while ((header = readLine(in)).length() > 0) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring("content-length:".length()).trim());
                }
                if (!header.toLowerCase().startsWith("connection:")) {
                    request.write((header + "\r\n").getBytes("UTF-8"));
                }
            }
            request.write("Connection: close\r\n\r\n".getBytes("US-ASCII"));
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            request.write(body, 0, read);
            ReplacementServer server = ReplacementServer.get();
            if (server != null) {
                Socket forward = new Socket(InetAddress.getByName("127.0.0.1"), server.port());
                try {
                    forward.getOutputStream().write(request.toByteArray());
                    forward.getOutputStream().flush();
                    secure.getOutputStream().write(ReplacementServer.readAll(forward.getInputStream()));
                    secure.getOutputStream().flush();
                } finally {
                    forward.close();
                }
            }
            secure.close();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        readParams(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            readParams(new String(ReplacementServer.readAll(exchange.getRequestBody()), "UTF-8"), params);
        }
        // The key parameter is never read here, whereas AMap's web service refuses a request that
        // lacks a valid key.
        String location = params.get("location");
        JsonObject answer = new JsonObject();
        if (location == null || location.split(",").length != 2) {
            answer.addProperty("status", "0");
            answer.addProperty("info", "INVALID_PARAMS");
            answer.addProperty("infocode", "20000");
        } else {
            String[] lngLat = location.split(",");
            answer.addProperty("status", "1");
            answer.addProperty("info", "OK");
            answer.addProperty("infocode", "10000");
            answer.add("regeocode", regeocode(Double.parseDouble(lngLat[1].trim()), Double.parseDouble(lngLat[0].trim())));
        }
        ReplacementServer.sendPlain(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes("UTF-8"));
    }

    private JsonObject regeocode(double lat, double lng) throws IOException {
        long cityId = 0;
        double best = Double.MAX_VALUE;
        for (double[] capital : CAPITALS) {
            double distance = distance(lat, lng, capital[1], capital[2]);
            if (distance < best) {
                best = distance;
                cityId = (long) capital[0];
            }
        }
        loadPlaces();
        long provinceId = parents.get(cityId);
        String province = names.get(provinceId);
        String city = names.get(cityId);
        // a municipality's city is the municipality itself: AMap leaves it out
        boolean municipality = city.equals(province);
        JsonObject component = new JsonObject();
        component.addProperty("country", names.get(parents.get(provinceId)));
        component.addProperty("province", province);
        component.addProperty("city", municipality ? "" : city);
        // The district is always empty, and the answer always names the nearest provincial
        // capital, whereas AMap's regeo names the district and address found at the coordinate
        // itself.
        component.addProperty("district", "");
        component.addProperty("adcode", cityId + "00");
        JsonObject regeocode = new JsonObject();
        regeocode.addProperty("formatted_address", municipality ? province : province + city);
        regeocode.add("addressComponent", component);
        return regeocode;
    }

    /** Kilometres along the earth's surface. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Names and parents of the country, provinces and cities (kind,id,parentId,name,...). */
    private synchronized void loadPlaces() throws IOException {
        if (!names.isEmpty()) {
            return;
        }
        Properties config = new Properties();
        InputStream in = PlaceEndpoints.class.getResourceAsStream("/com/android/tools/test_config.properties");
        if (in == null) {
            throw new IOException("no test_config.properties on the class path");
        }
        try {
            config.load(in);
        } finally {
            in.close();
        }
        File data = new File(config.getProperty("android_merged_assets"), "countries.csv");
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#") || line.startsWith("district,")) {
                    continue;
                }
                String[] row = line.split(",", -1);
                if (row.length < 4) {
                    continue;
                }
                names.put(Long.parseLong(row[1]), row[3]);
                parents.put(Long.parseLong(row[1]), Long.parseLong(row[2]));
            }
        } finally {
            reader.close();
        }
    }

    /** Adds the pairs of a query string or form body to params. */
    static void readParams(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
