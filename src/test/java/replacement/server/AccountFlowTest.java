/*
 * Runs account, session and upload flows against a local replacement server provided by the
 * ServerCalls rule, calling the same controllers the screens use. setUp points the JVM's HTTP
 * proxy at the server's port and logs in a visitor before every test, and tearDown puts the
 * previous proxy settings back. Each controller call reports through a Result, whose await drives
 * the main looper until the call ends, so the steps of a test run strictly one after another.
 * Server-side state, such as the codes sent and the live sessions, is read directly from
 * calls.server to check what the client did.
 */
package replacement.server;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The replacement server driven through the app's own controllers, as its screens call them,
 * with the JVM's HTTP proxy setting pointing every host the app names at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    /**
     * The rule supplies the server, its port, a proxy for direct connections, and the request
     * helpers; JUnit requires rule fields to be public.
     */
    @Rule
    public final ServerCalls calls = new ServerCalls();
    /**
     * The previous proxy properties, which are null when they were unset.
     */
    private String oldProxyHost;
    private String oldProxyPort;

    @Before
    public void setUp() throws Exception {
        if (BaseApplication.appLike == null) {
            // no application from the manifest: a bare one gives the controllers their context
            new BaseApplication(RuntimeEnvironment.getApplication(), 0, false, 0, 0, null) {
            };
        }
        oldProxyHost = System.getProperty("http.proxyHost");
        oldProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(calls.port));
        // Every test starts from a visitor login, which, as visitorLoginTakesTheServersHosts
        // checks, leaves BaseApplication's host fields equal to the server's hosts.
        UserController.getInstance().vistorLoginSync(Account.newAccount(Account.VISTOR_UID));
    }

    @After
    public void tearDown() {
        // System properties are global to the JVM, so without this restore, later tests would also
        // go through the server's port.
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
    }

    @Test
    public void visitorLoginTakesTheServersHosts() {
        assertEquals(ReplacementServer.HOST_BIZ, BaseApplication.HOST_BIZ);
        assertEquals(ReplacementServer.HOST_CIRCLE, BaseApplication.HOST_MOMENTS);
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
    }

    @Test
    public void phoneRegistrationLoginAndLogout() throws Exception {
        Account visitor = Account.newAccount(Account.VISTOR_UID);
        Result<GetVerifyCodeBean> sms = new Result<GetVerifyCodeBean>();
        BusinessControllers.getInstance().getVerifyCode(visitor, "86", "13900000001", 1, 0, sms);
        // Waiting for the SMS request to finish ensures the server holds a code for the number
        // before it is read.
        sms.await();
        String code = calls.server.phoneCode("86", "13900000001");

        Result<LoginBean> wrongCode = new Result<LoginBean>();
        // The wrong code can never equal the real one: it is 000001 when the server sent 000000,
        // and 000000 otherwise.
        UserController.getInstance().register(visitor, 1, "", "13900000001", "Secret1", "", 0, "", code.equals("000000") ? "000001" : "000000",
                "86", "Tester", "", 1, 0, wrongCode);
        // The rejected code ends in onError with the asserted code 4106.
        assertEquals(4106, wrongCode.await().error.getCode());

        Result<LoginBean> register = new Result<LoginBean>();
        UserController.getInstance().register(visitor, 1, "", "13900000001", "Secret1", "", 0, "", code,
                "86", "Tester", "", 1, 0, register);
        // Registration logs the new user in, so the login account carries the returned uid.
        long uid = register.await().value.user.uid;
        assertEquals(uid, AccountManager.getInstance().getLoginAccount().getUid());

        Result<Boolean> wrongPassword = new Result<Boolean>();
        UserController.getInstance().login(visitor, 1, "", "13900000001", "nope", "", 0, "86", "", wrongPassword);
        // The wrong password ends in onError with the asserted code 4102.
        assertEquals(4102, wrongPassword.await().error.getCode());

        Result<Boolean> login = new Result<Boolean>();
        UserController.getInstance().login(visitor, 1, "", "13900000001", "Secret1", "", 0, "86", "", login);
        assertTrue(login.await().value);
        Account account = AccountManager.getInstance().getLoginAccount();
        String session = account.getSessionKey();
        // The session key the client stored must be one the server knows.
        assertNotNull(calls.server.sessions().find(session));

        Result<Boolean> logout = new Result<Boolean>();
        UserController.getInstance().logout(account, logout);
        assertTrue(logout.await().value);
        // After logout, the server no longer finds that session.
        assertNull(calls.server.sessions().find(session));
    }

    @Test
    public void emailPasswordResetWithTheMailedCode() throws Exception {
        Account visitor = Account.newAccount(Account.VISTOR_UID);
        // Registers an email account first, so that there is a password to reset.
        registerEmail(visitor, "mail@pets.example", "First1");

        Result<Boolean> mail = new Result<Boolean>();
        BusinessControllers.getInstance().getEmailVerifyCode(visitor, 2, "mail@pets.example", mail);
        mail.await();
        Result<Boolean> wrong = new Result<Boolean>();
        // The reset is sent with a fresh uid 0 account rather than the logged-in one; the wrong
        // code is answered with 4119.
        UserController.getInstance().findPassword(Account.newAccount(0L), "mail@pets.example", "Second2", "000", "86", 7, wrong);
        assertEquals(4119, wrong.await().error.getCode());
        Result<Boolean> reset = new Result<Boolean>();
        // The real code is read from the server after the mail request above has finished.
        UserController.getInstance().findPassword(Account.newAccount(0L), "mail@pets.example", "Second2",
                calls.server.emailCode("mail@pets.example"), "86", 7, reset);
        assertTrue(reset.await().value);

        Result<Boolean> login = new Result<Boolean>();
        // Logging in with the new password shows that the reset took effect.
        UserController.getInstance().login(visitor, 7, "", "mail@pets.example", "Second2", "", 0, "86", "", login);
        assertTrue(login.await().value);
    }

    @Test
    public void expiredSessionIsRenewedAndTheCallReplayed() throws Exception {
        registerEmail(Account.newAccount(Account.VISTOR_UID), "old@pets.example", "Pass1");
        Account account = AccountManager.getInstance().getLoginAccount();
        String session = account.getSessionKey();
        calls.server.sessions().expire(session);

        // the server answers 100; the client logs in again with the stored password and replays
        Result<Boolean> change = new Result<Boolean>();
        UserController.getInstance().updatePassword(account, "Pass1", "Pass2", change);
        // A true result means the replayed change went through, and the new session key shows that
        // a fresh login happened in between.
        assertTrue(change.await().value);
        assertFalse(session.equals(AccountManager.getInstance().getLoginAccount().getSessionKey()));
    }

    @Test
    public void uploadedFileIsServedAtTheUrlOfTheToken() throws Exception {
        registerEmail(Account.newAccount(Account.VISTOR_UID), "up@pets.example", "Pass1");
        byte[] data = "voice bytes".getBytes("UTF-8");
        File file = File.createTempFile("voice", ".amr");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();

        Result<UploadFileResultBean> upload = new Result<UploadFileResultBean>();
        // The file is uploaded by the account registered just above.
        UploadController.getInstance().uploadFile(AccountManager.getInstance().getLoginAccount(),
                UploadController.TYPE_VIOCE, UploadController.SERVICE_TYPE_MESSAGE, file.getPath(), upload);
        String url = upload.await().value.url;

        // The download goes through calls.proxy, passed explicitly to openConnection, so the host
        // in the returned URL also reaches the server.
        HttpURLConnection get = (HttpURLConnection) new URL(url)
                .openConnection(calls.proxy);
        assertEquals(200, get.getResponseCode());
        InputStream in = get.getInputStream();
        // The served bytes must equal the uploaded ones.
        assertArrayEquals(data, ReplacementServer.readAll(in));
    }

    /**
     * Requests an email code, registers with it and checks that a LoginBean came back; as in the
     * phone flow, the client ends up logged in as the new user.
     */
    private void registerEmail(Account visitor, String address, String password) throws Exception {
        Result<Boolean> mail = new Result<Boolean>();
        BusinessControllers.getInstance().getEmailVerifyCode(visitor, 1, address, mail);
        mail.await();
        Result<LoginBean> register = new Result<LoginBean>();
        UserController.getInstance().register(visitor, 7, "", address, password, "", 0, "",
                calls.server.emailCode(address), "86", "Tester", "", 1, 0, register);
        assertNotNull(register.await().value);
    }

    private static void restore(String name, String value) {
        // System.setProperty throws on a null value, so a property that was unset is cleared
        // instead.
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    /** Records a controller's outcome; await runs the main looper until it ends. */
    private static class Result<T> extends Listener<T> {
        /**
         * volatile makes writes from another thread visible to await. Because value and error are
         * written before done, seeing done as true guarantees seeing them.
         */
        volatile T value;
        volatile ClientException error;
        volatile boolean done;

        @Override
        public void onNext(Controller controller, T result) {
            // onNext does not end the wait; only onComplete or onError does.
            value = result;
        }

        @Override
        public void onComplete(Controller controller) {
            done = true;
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            error = e;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            // Gives each call up to 20 s.
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                // Delivers callbacks posted to the main looper, and the short sleep lets
                // background threads make progress between passes.
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // A timeout fails the test here rather than returning an empty result.
            assertTrue("controller did not finish", done);
            return this;
        }
    }
}
