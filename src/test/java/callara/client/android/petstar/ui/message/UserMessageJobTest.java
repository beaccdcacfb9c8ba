package callara.client.android.petstar.ui.message;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import callara.client.android.library.AppStateRule;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import replacement.server.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * A chat between two users. The app is logged in as Ann and its message looper logs in to
 * the server's chat socket by itself; Bob is a plain socket client with a session of his own.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMessageJobTest {

    private final AppTestRig rig = new AppTestRig();

    @Rule
    public final RuleChain rules = RuleChain.outerRule(new AppStateRule()).around(rig);

    private long bobUid;
    private String bobSession;
    private long annUid;

    @Before
    public void setUp() throws Exception {
        Accounts.User bob = rig.server.accounts().newUser();
        bob.nickName = "Bob";
        bobUid = bob.uid;
        bobSession = rig.server.sessions().open(bobUid).id;
        annUid = rig.register("ann@chat.example", "Ann").getUid();
        AppTestRig.connectMessageLooper();
    }

    @After
    public void tearDown() {
        AppTestRig.disconnectMessageLooper();
    }

    @Test
    public void theChatShowsWhatAnnWritesAndWhatBobAnswers() throws Exception {
        AppTestRig.ChatClient bob = new AppTestRig.ChatClient(bobSession);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", bobUid);
        final UserMessageActivity activity = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
        // the screen looks Bob up under its loading dialog; a message sent before that goes to no one
        AppTestRig.untilLoaded(activity);
        AppTestRig.until("chat screen ready", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return activity.findViewById(R.id.message_edit) != null && activity.findViewById(R.id.message_edit).isShown();
            }
        });

        // the bar's switch and add button show their words before anything is typed
        android.widget.ImageView addOrSend = (android.widget.ImageView) described(activity, R.string.controls_add_or_send);
        Drawable add = addOrSend.getDrawable();
        assertNotNull(add);
        assertNotNull(((android.widget.ImageView) described(activity, R.string.controls_voice_or_text)).getDrawable());
        ((EditText) activity.findViewById(R.id.message_edit)).setText("hi Bob");
        // typed text turns Add into Send
        assertNotSame(add.getConstantState(), addOrSend.getDrawable().getConstantState());
        addOrSend.performClick();
        JsonObject received = bob.expect(81003);
        assertTrue(received.toString(), received.toString().contains("hi Bob"));

        bob.send(81002, "{\"flag\":5,\"msgtype\":1,\"targetid\":" + annUid + ",\"type\":1,\"content\":\"hello Ann\"}");
        assertEquals(0, bob.expect(82002).get("code").getAsInt());
        AppTestRig.until("sent message shown", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(activity.findViewById(R.id.swipe_target), "hi Bob");
            }
        });
        AppTestRig.until("received message shown", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(activity.findViewById(R.id.swipe_target), "hello Ann");
            }
        });
        // Ann's own message stands on the right in her colour, Bob's on the left
        android.view.View list = activity.findViewById(R.id.swipe_target);
        android.widget.TextView mine = AppTestRig.find(list, "hi Bob");
        android.widget.TextView his = AppTestRig.find(list, "hello Ann");
        int[] minePlace = new int[2];
        int[] hisPlace = new int[2];
        mine.getLocationOnScreen(minePlace);
        his.getLocationOnScreen(hisPlace);
        assertTrue(minePlace[0] + mine.getWidth() > hisPlace[0] + his.getWidth());
        assertTrue(minePlace[0] > hisPlace[0]);
        assertTrue(mine.getCurrentTextColor() != his.getCurrentTextColor());
        bob.close();
    }

    /** The shown view a reader names by the string's words. */
    private static android.view.View described(UserMessageActivity activity, int description) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(description),
                android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (android.view.View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("nothing shown is described as " + activity.getString(description));
    }
}
