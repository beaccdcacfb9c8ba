package callara.client.android.petstar.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.AppStateRule;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.message.MessageLooperImpl;
import callara.client.android.library.message.MessageReceiverImpl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import replacement.server.ReplacementServer;

import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the media and messaging job tests (J17-J25): the replacement server with the
 * JVM's proxy pointing at it, a user registered and logged in through the app's own controllers,
 * and idling the main looper while background work answers.
 */
public final class JobsC {

    private static String oldProxyHost;
    private static String oldProxyPort;

    private JobsC() {
    }

    /** Starts the server, points the app at it and logs in a visitor, as the start does. */
    public static ReplacementServer startServer() throws Exception {
        int port = ReplacementServer.start(0);
        oldProxyHost = System.getProperty("http.proxyHost");
        oldProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        UserController.getInstance().vistorLoginSync(Account.newAccount(Account.VISTOR_UID));
        return ReplacementServer.get();
    }

    public static void stopServer() {
        ReplacementServer.stop();
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
        // the next test starts from a visitor again
        AccountManager.getInstance().saveLoginAccount(Account.newAccount(Account.VISTOR_UID));
    }

    /**
     * Registers a user with an e-mail address; the app is then logged in as that user. A user
     * logged in before is logged out first, as the app's own screens do.
     */
    public static Account register(ReplacementServer server, String address, String nick) throws Exception {
        if (!AccountManager.getInstance().getLoginAccount().isVistor()) {
            BaseApplication.appLike.logout(null);
        }
        Account visitor = Account.newAccount(Account.VISTOR_UID);
        Result<Boolean> mail = new Result<Boolean>();
        BusinessControllers.getInstance().getEmailVerifyCode(visitor, 1, address, mail);
        mail.await();
        Result<LoginBean> register = new Result<LoginBean>();
        UserController.getInstance().register(visitor, 7, "", address, "Pass1", "", 0, "",
                server.emailCode(address), "86", nick, "", 1, 0, register);
        assertTrue("register failed", register.await().value != null);
        return AccountManager.getInstance().getLoginAccount();
    }

    /** Logs the app in as a user registered before. */
    public static Account login(String address) throws Exception {
        Result<Boolean> login = new Result<Boolean>();
        UserController.getInstance().login(Account.newAccount(Account.VISTOR_UID), 7, "", address, "Pass1", "", 0, "86", "", login);
        assertTrue("login failed", Boolean.TRUE.equals(login.await().value));
        return AccountManager.getInstance().getLoginAccount();
    }

    /** Runs the main looper until the condition holds (at most 20 s); false if it never did. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // the clock moves on too, so frames are laid out and delayed posts run
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for a while, letting background work answer. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** True if a visible TextView under the view shows the text. */
    public static boolean showsText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits until the app's message looper (bound by the app at its start, AppStateReset) has
     * logged the user in to the server's chat socket (82001).
     */
    public static void connectMessageLooper() throws Exception {
        assertTrue("chat socket not logged in", idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageReceiverImpl.getInstance().isLogin();
            }
        }));
    }

    /** Back to a visitor and the socket closed: the looper thread then ends by itself. */
    public static void disconnectMessageLooper() {
        AppStateRule.reset();
        MessageLooperImpl.getInstance().disConnect("test ends");
    }

    private static void restore(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    /** Records a controller's outcome; await runs the main looper until it ends. */
    public static class Result<T> extends Listener<T> {
        public volatile T value;
        public volatile ClientException error;
        public volatile boolean done;

        @Override
        public void onNext(Controller controller, T result) {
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

        public Result<T> await() throws Exception {
            assertTrue("controller did not finish", idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            }));
            return this;
        }
    }

    /** A chat socket client as protocol.md section 6 describes it, writing plain frames. */
    public static class ChatClient {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;

        public ChatClient(String session) throws Exception {
            String host = server().urls().get("session").getAsString();
            socket = new Socket(host.substring(0, host.lastIndexOf(':')), Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
            socket.setSoTimeout(20000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            send(81001, "{\"key\":\"" + session + "\",\"plat\":1,\"version\":440,\"type\":1}");
            expect(82001);
        }

        static ReplacementServer server() {
            return ReplacementServer.get();
        }

        public void send(int id, String json) throws Exception {
            byte[] content = json.getBytes("UTF-8");
            out.write(ByteBuffer.allocate(10 + content.length).put((byte) 0xC1).put((byte) 0)
                    .putInt(id).putInt(content.length).put(content).array());
            out.flush();
        }

        /** Reads frames until one with the id comes; heartbeat answers and the like are skipped. */
        public JsonObject expect(int id) throws Exception {
            while (true) {
                in.readUnsignedByte();
                in.readUnsignedByte();
                int next = in.readInt();
                byte[] content = new byte[in.readInt()];
                in.readFully(content);
                if (next == id) {
                    String text = new String(content, "UTF-8");
                    return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                }
            }
        }

        public void close() throws Exception {
            socket.close();
        }
    }
}
