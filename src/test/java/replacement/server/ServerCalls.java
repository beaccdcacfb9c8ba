/*
 * A JUnit rule that starts a replacement server on a free port before each test, stops it after
 * the test, and routes every call through an HTTP proxy at that port. The biz helpers ok and code
 * wrap call, which builds a common request, and call in turn goes through post, which seals the
 * envelope and opens the answer. The fields are only set once before has run, so the helpers work
 * only inside a test.
 */
package replacement.server;

import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;

import callara.client.android.library.http.gpb.FYPB;

import org.junit.rules.ExternalResource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import static org.junit.Assert.assertEquals;

/**
 * Test rule: starts a replacement server before each test and stops it after; envelope calls to
 * it through an HTTP proxy, built as HttpStoreManager and ProtoConverter build them.
 */
class ServerCalls extends ExternalResource {
    static final String LOGIN = "http://login.release.example";
    /**
     * ok and code prefix paths with this host, so the tests pass only the path.
     */
    static final String BIZ = ReplacementServer.HOST_BIZ;

    ReplacementServer server;
    int port;
    Proxy proxy;
    /** The LoginBean of the last registration. */
    JsonObject registered;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the server pick a free port, and start returns the port it bound.
        port = ReplacementServer.start(0);
        server = ReplacementServer.get();
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
    }

    @Override
    protected void after() {
        // stop is static, like start, so the server is held by ReplacementServer itself rather
        // than by this rule.
        ReplacementServer.stop();
    }

    /** Registers an e-mail user with a nickname and returns its session. */
    String register(String address, String nickName) throws Exception {
        // The e-mail code has to be issued before the registration, which reads it back from the
        // server.
        call(LOGIN + "/login/getEmailCode", "", "{\"type\":1,\"account\":\"" + address + "\"}");
        FYPB.FY_CLIENT reg = post(LOGIN + "/login/reg", FYPB.FY_CLIENT.newBuilder().setRegistrReq(FYPB.REGISTR_REQ.newBuilder()
                .setClientInfo(info("")).setType(7).setName(address).setPassword("pw").setToken("").setExpireTime(0)
                .setVerifyCode(server.emailCode(address)).setCountryCode("86")
                .setParam(ByteString.copyFromUtf8("{\"nickName\":\"" + nickName + "\",\"gender\":1}"))).build());
        assertEquals(200, reg.getRegistrResp().getCommonResult().getErrCode());
        // Also overwritten by each registration, so it holds only the last user's bean.
        registered = Call.parseObject(reg.getRegistrResp().getResult().toStringUtf8());
        return reg.getRegistrResp().getCommonResult().getNewSessionId();
    }

    /** Downloads a url through the proxy; the answer must be 200. */
    byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        // The URL is the assertion message, so a failure names the link that did not answer 200.
        assertEquals(url, 200, connection.getResponseCode());
        return ReplacementServer.readAll(connection.getInputStream());
    }

    /** Downloads a picture url and decodes it (null when it is no picture). */
    java.awt.image.BufferedImage picture(String url) throws Exception {
        return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(download(url)));
    }

    /** The uid of a session's user. */
    long uid(String session) {
        return server.sessions().find(session).uid;
    }

    JsonObject ok(String path, String session, String json) throws Exception {
        FYPB.FY_CLIENT answer = call(BIZ + path, session, json);
        // The server's error message is the assertion message, so a failed call shows why it was
        // refused.
        assertEquals(answer.getCommonResp().getCommonResult().getErrMsg(), 200,
                answer.getCommonResp().getCommonResult().getErrCode());
        return Call.parseObject(answer.getCommonResp().getResult().toStringUtf8());
    }

    int code(String path, String session, String json) throws Exception {
        return call(BIZ + path, session, json).getCommonResp().getCommonResult().getErrCode();
    }

    static FYPB.CLIENT_INFO info(String session) {
        // An empty session is replaced by the current time in milliseconds, so the field is never
        // empty even before login.
        return FYPB.CLIENT_INFO.newBuilder().setSessionId(session.isEmpty() ? String.valueOf(System.currentTimeMillis()) : session)
                .setSeq(0).setAppVer(440).setPackageCode(1).setPlat(1).setLanguage(1).build();
    }

    FYPB.FY_CLIENT call(String url, String session, String json) throws Exception {
        return post(url, FYPB.FY_CLIENT.newBuilder().setCommonReq(FYPB.COMMON_REQ.newBuilder().setClientInfo(info(session))
                .setParam(ByteString.copyFromUtf8(json))).build());
    }

    FYPB.FY_CLIENT post(String url, FYPB.FY_CLIENT request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-protobuf");
        OutputStream out = connection.getOutputStream();
        out.write(Envelope.seal(request));
        out.close();
        // Errors are carried inside the envelope, so a transport status other than 200 fails the
        // test at once.
        assertEquals(200, connection.getResponseCode());
        return Envelope.read(ReplacementServer.readAll(connection.getInputStream()));
    }
}
