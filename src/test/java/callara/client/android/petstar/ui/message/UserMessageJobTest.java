package callara.client.android.petstar.ui.message;

import android.content.Intent;
import android.widget.EditText;

import callara.client.android.library.AppStateRule;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsC;
import callara.client.android.petstar.ui.JobsERig;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import replacement.server.Accounts;
import replacement.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A chat between two users. The app is logged in as Ann and its message looper logs in to
 * the server's chat socket by itself; Bob is a plain socket client with a session of his own.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMessageJobTest {

    @Rule
    public final AppStateRule appState = new AppStateRule();

    private long bobUid;
    private String bobSession;
    private long annUid;

    @Before
    public void setUp() throws Exception {
        ReplacementServer server = JobsC.startServer();
        Accounts.User bob = server.accounts().newUser();
        bob.nickName = "Bob";
        bobUid = bob.uid;
        bobSession = server.sessions().open(bobUid).id;
        annUid = JobsC.register(server, "ann@chat.example", "Ann").getUid();
        JobsC.connectMessageLooper();
    }

    @After
    public void tearDown() {
        JobsC.disconnectMessageLooper();
        JobsC.stopServer();
    }

    @Test
    public void theChatShowsWhatAnnWritesAndWhatBobAnswers() throws Exception {
        JobsC.ChatClient bob = new JobsC.ChatClient(bobSession);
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

        bob.send(81002, "{\"flag\":5,\"msgtype\":1,\"targetid\":" + annUid + ",\"type\":1,\"content\":\"hello Ann\"}");
        assertEquals(0, bob.expect(82002).get("code").getAsInt());
        assertTrue("sent message not shown", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsC.showsText(activity.findViewById(R.id.swipe_target), "hi Bob");
            }
        }));
        assertTrue("received message not shown", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobsC.showsText(activity.findViewById(R.id.swipe_target), "hello Ann");
            }
        }));
        // Ann's own message stands on the right in her colour, Bob's on the left
        android.view.View list = activity.findViewById(R.id.swipe_target);
        android.widget.TextView mine = JobsERig.find(list, "hi Bob");
        android.widget.TextView his = JobsERig.find(list, "hello Ann");
        int[] minePlace = new int[2];
        int[] hisPlace = new int[2];
        mine.getLocationOnScreen(minePlace);
        his.getLocationOnScreen(hisPlace);
        assertTrue(minePlace[0] + mine.getWidth() > hisPlace[0] + his.getWidth());
        assertTrue(minePlace[0] > hisPlace[0]);
        assertTrue(mine.getCurrentTextColor() != his.getCurrentTextColor());
        bob.close();
    }
}
