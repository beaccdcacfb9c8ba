package callara.client.android.petstar.ui.message;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import callara.client.android.library.AppStateRule;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.message.MessageLooperImpl;
import callara.client.android.library.message.MessageLooperService;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsC;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import replacement.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J23: a chat between two users. The app is logged in as Ann with its message looper connected
 * to the server's chat socket (urls.session); Bob is a plain socket client logged in with his
 * own session.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMessageJobTest {

    @Rule
    public final AppStateRule appState = new AppStateRule();

    private ReplacementServer server;
    private long bobUid;
    private String bobSession;

    @Before
    public void setUp() throws Exception {
        server = JobsC.startServer();
        bobUid = JobsC.register(server, "bob@chat.example", "Bob").getUid();
        bobSession = BaseApplication.appLike == null ? null
                : callara.client.android.library.account.AccountManager.getInstance().getLoginAccount().getSessionKey();
        JobsC.register(server, "ann@chat.example", "Ann");
        // Robolectric binds no service by itself: the looper service's own binder is handed over
        Application app = RuntimeEnvironment.getApplication();
        MessageLooperService service = Robolectric.buildService(MessageLooperService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MessageLooperService.class),
                new ComponentName(app, MessageLooperService.class), service.onBind(null));
        ((MessagingApplication) BaseApplication.appLike).startLooperService();
    }

    @After
    public void tearDown() {
        AppStateRule.reset();
        MessageLooperImpl.getInstance().disConnect("test ends");
        JobsC.stopServer();
    }

    @Test
    public void textTypedInTheChatReachesTheOtherUser() throws Exception {
        ChatClient bob = new ChatClient(bobSession);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", bobUid);
        final UserMessageActivity activity = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
        assertTrue("chat screen not ready", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.message_edit) != null && activity.findViewById(R.id.message_edit).isShown();
            }
        }));

        ((EditText) activity.findViewById(R.id.message_edit)).setText("hi Bob");
        activity.findViewById(R.id.add_btn).performClick();

        JsonObject received = bob.expect(81003);
        assertTrue(received.toString(), received.toString().contains("hi Bob"));
        assertTrue("message not shown", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsC.showsText(activity.findViewById(R.id.swipe_target), "hi Bob");
            }
        }));
        bob.close();
    }

    /** A chat socket client as protocol.md section 6 describes it, writing plain frames. */
    static class ChatClient {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;

        ChatClient(String session) throws Exception {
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

        void send(int id, String json) throws Exception {
            byte[] content = json.getBytes("UTF-8");
            out.write(ByteBuffer.allocate(10 + content.length).put((byte) 0xC1).put((byte) 0)
                    .putInt(id).putInt(content.length).put(content).array());
            out.flush();
        }

        /** Reads frames until one with the id comes; heartbeat answers and the like are skipped. */
        JsonObject expect(int id) throws Exception {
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

        void close() throws Exception {
            socket.close();
        }
    }
}
