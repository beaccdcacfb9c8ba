/*
 * Each test starts an EnvelopeServer, points the JVM's http.proxyHost and http.proxyPort at it and
 * builds an HttpStoreManager for a visitor account. tearDown stops the server and restores the old
 * proxy settings. A test registers an envelope for a path and makes one store call. It then checks
 * the returned bean or the HttpException, and through sent, the request recorded for that path.
 */
package callara.client.android.library.store.remote.manager;

import com.google.protobuf.ByteString;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.EnvelopeServer;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.library.store.remote.core.LoginReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Store calls through the whole network client: HttpStoreManager, the adapter, ProtoConverter
 * and libyourpetsign, against an envelope server reached through the JVM's HTTP proxy setting
 * (the Login host is a fixed name). The app may send requests of its own meanwhile (a background
 * call of an earlier test or screen), so each test looks only at the requests of its own path.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpStoreManagerTest {

    private EnvelopeServer server;
    private String oldProxyHost;
    private String oldProxyPort;
    private HttpStoreManager manager;

    @Before
    public void setUp() throws Exception {
        if (BaseApplication.app == null) {
            BaseApplication.app = RuntimeEnvironment.getApplication();
        }
        server = new EnvelopeServer();
        // The previous values are kept, possibly null, so tearDown can restore exactly what was
        // there.
        oldProxyHost = System.getProperty("http.proxyHost");
        oldProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // With the proxy pointed at the local server, every HTTP request goes there, whatever host
        // the app uses.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // a visitor: requests are always sent, and never re-authenticated
        manager = new HttpStoreManager(Account.newAccount(Account.VISTOR_UID));
    }

    @After
    public void tearDown() {
        server.stop();
        // Runs after the server is stopped, and in every case, because @After runs even when a
        // test fails.
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
    }

    @Test
    public void checkVersionSendsTheEnvelopeAndParsesTheResult() {
        // The registered answer carries JSON for CheckVersionBean; flag and title are read back
        // below.
        server.answer("/login/checkVersion", EnvelopeServer.commonAnswer(200, "",
                "{\"flag\":2,\"title\":\"New\",\"url\":\"http://127.0.0.1/a.apk\"}"));

        CheckVersionBean bean = manager.getStore(HttpBusinessStore.class).checkVersion("t");

        assertEquals(2, bean.flag);
        assertEquals("New", bean.title);
        // The server decodes the request envelope; checkVersion sends an empty JSON object as its
        // parameter.
        assertEquals("{}", sent("/login/checkVersion").getCommonReq().getParam().toStringUtf8());
    }

    @Test
    public void businessErrorCodeReachesTheCaller() {
        server.answer("/login/checkVersion", EnvelopeServer.commonAnswer(7102, "gone", ""));
        try {
            manager.getStore(HttpBusinessStore.class).checkVersion("t");
            fail();
        } catch (HttpException e) {
            // A business code in the envelope reaches the caller unchanged as the exception code.
            assertEquals(7102, e.getCode());
        }
    }

    @Test
    public void sessionExpiredCodeGivesAVisitorTheDefaultErrorWithoutARetry() {
        server.answer("/login/checkVersion", EnvelopeServer.commonAnswer(100, "", ""));
        try {
            manager.getStore(HttpBusinessStore.class).checkVersion("t");
            fail();
        } catch (HttpException e) {
            // For a visitor, code 100 gives the default code 0 instead of 100.
            assertEquals(0, e.getCode());
        }
        assertEquals(1, Collections.frequency(server.paths, "/login/checkVersion"));
        // The counts on the paths show one request and no login call, so no re-authentication was
        // attempted.
        assertEquals(0, Collections.frequency(server.paths, "/login/login"));
    }

    @Test
    public void httpFailureIsTheDefaultError() {
        // No answer is set, so the server replies with status 500 and an empty body.
        server.status(500);
        try {
            manager.getStore(HttpBusinessStore.class).checkVersion("t");
            fail();
        } catch (HttpException e) {
            // An HTTP failure status also surfaces as code 0.
            assertEquals(0, e.getCode());
        }
    }

    @Test
    public void disabledAccountOnLoginCarriesTheServerText() {
        // A LOGIN_RESP whose result bytes hold plain text rather than JSON; that text becomes the
        // exception detail.
        server.answer("/login/login", FYPB.FY_CLIENT.newBuilder().setLoginResp(FYPB.LOGIN_RESP.newBuilder()
                .setCommonResult(EnvelopeServer.result(4103, ""))
                .setResult(ByteString.copyFromUtf8("Account disabled until May"))).build());
        try {
            // The name given in LoginReq is what the server must receive as the request's name.
            manager.getStore(HttpUserStore.class).login("t", new LoginReq(1, "13800000000", "abc", null, 0, "86"),
                    1, null, "35", "", "model", "440", "", null, null);
            fail();
        } catch (HttpException e) {
            assertEquals(4103, e.getCode());
            assertEquals("Account disabled until May", e.getDetail());
        }
        FYPB.LOGIN_REQ sent = sent("/login/login").getLoginReq();
        assertEquals("13800000000", sent.getName());
        // No token is sent: the request carries an empty string.
        assertEquals("", sent.getToken());
    }

    /** The one request the server got on the path (it answers one at a time: paths and requests line up). */
    private FYPB.FY_CLIENT sent(String path) {
        // Exactly one request on the path is required, so a background call on the same path also
        // fails this check.
        assertEquals(1, Collections.frequency(server.paths, path));
        return server.requests.get(server.paths.indexOf(path));
    }

    private static void restore(String key, String value) {
        // A property that was unset before is cleared, not set to a string.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
