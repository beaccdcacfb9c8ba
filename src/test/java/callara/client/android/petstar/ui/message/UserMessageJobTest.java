/*
 * Robolectric tests drive the chat screen, UserMessageActivity, against the rig's server, with Ann
 * as the app's logged-in user and Bob as an account made directly on the server. setUp creates Bob
 * and opens his session before registering Ann and connecting the message looper, and tearDown
 * disconnects the looper. Every test opens the screen with Bob's uid as the "uid" extra and waits
 * for its loading to end. It then acts through the views, through Bob's socket client, through his
 * HTTP calls or through the local message store. Results are polled with AppTestRig.until, because
 * messages arrive off the main thread.
 */
package callara.client.android.petstar.ui.message;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;

import callara.client.android.library.AppStateRule;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.widget.FrescoImageView;

import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;


import replacement.server.Accounts;
import replacement.server.Envelope;
import replacement.server.ReplacementServer;
import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * A chat between two users. The app is logged in as Ann and its message looper logs in to
 * the server's chat socket by itself; Bob is a plain socket client with a session of his own.
 * A gift Bob sends Ann comes to her chat as his gift line.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMessageJobTest {

    private final AppTestRig rig = new AppTestRig();

    /**
     * AppStateRule is the outer rule, so it starts before the rig and ends after it, and the rig
     * always runs inside the state it sets up.
     */
    @Rule
    public final RuleChain rules = RuleChain.outerRule(new AppStateRule()).around(rig);

    /**
     * Bob's uid, passed as the screen's "uid" extra and used as the target of the stored voice
     * message.
     */
    private long bobUid;
    /**
     * A session opened straight on the server, so Bob's socket client and bobCalls act as him
     * without any login through the app.
     */
    private String bobSession;
    /**
     * Ann's uid from registration; Bob's chat frames and his gift name it as their target.
     */
    private long annUid;

    @Before
    public void setUp() throws Exception {
        // Bob is created and named before Ann registers, so the nickname is already in place when
        // the app first looks him up.
        Accounts.User bob = rig.server.accounts().newUser();
        bob.nickName = "Bob";
        bobUid = bob.uid;
        bobSession = rig.server.sessions().open(bobUid).id;
        // Registering Ann logs the app in as her, which the looper connection on the next line
        // relies on to log in by itself.
        annUid = rig.register("ann@chat.example", "Ann").getUid();
        AppTestRig.connectMessageLooper();
    }

    @After
    public void tearDown() {
        // Closes the socket that setUp opened, so it does not outlive the test.
        AppTestRig.disconnectMessageLooper();
    }

    @Test
    public void theChatShowsWhatAnnWritesAndWhatBobAnswers() throws Exception {
        // Bob's own socket on the chat server, used below to read what Ann's app sends him and to
        // send his reply.
        AppTestRig.ChatClient bob = new AppTestRig.ChatClient(bobSession);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", bobUid);
        // setup() carries the activity through create, start and resume, so its views exist and
        // can be shown.
        final UserMessageActivity activity = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
        // the screen looks Bob up under its loading dialog; a message sent before that goes to no one
        AppTestRig.untilLoaded(activity);
        // The edit box counts only once it is shown, not merely present in the layout.
        AppTestRig.until("chat screen ready", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return activity.findViewById(R.id.message_edit) != null && activity.findViewById(R.id.message_edit).isShown();
            }
        });

        // the bar's switch and add button show their words before anything is typed
        android.widget.ImageView addOrSend = (android.widget.ImageView) described(activity, R.string.controls_add_or_send);
        // The Add drawable is kept so that, after text is typed, its constant state can be
        // compared with the button's new drawable to prove the icon changed.
        Drawable add = addOrSend.getDrawable();
        assertNotNull(add);
        assertNotNull(((android.widget.ImageView) described(activity, R.string.controls_voice_or_text)).getDrawable());
        ((EditText) activity.findViewById(R.id.message_edit)).setText("hi Bob");
        // typed text turns Add into Send
        assertNotSame(add.getConstantState(), addOrSend.getDrawable().getConstantState());
        addOrSend.performClick();
        // Bob's next frame of type 81003 must carry the typed text, which proves that the click
        // sent the message out through the socket.
        JsonObject received = bob.expect(81003);
        assertTrue(received.toString(), received.toString().contains("hi Bob"));

        // Bob sends a chat frame of type 81002 with targetid set to Ann; a code of 0 in the 82002
        // answer means the server took it.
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
        // Both the right edge and the left edge of Ann's text lie further right than Bob's, so her
        // bubble is placed on the right rather than merely being wider.
        assertTrue(minePlace[0] + mine.getWidth() > hisPlace[0] + his.getWidth());
        assertTrue(minePlace[0] > hisPlace[0]);
        assertTrue(mine.getCurrentTextColor() != his.getCurrentTextColor());
        // The socket is closed only when every assert above passes.
        bob.close();
    }

    @Test
    public void aGiftFromBobShowsAsHisGiftLine() throws Exception {
        Wallet wallet = Wallet.of(rig.server);
        synchronized (wallet) {
            // Bob's purse gets 5 coins, the same amount as consumeCount in the gift call below;
            // the write holds the wallet's lock.
            wallet.purse(bobUid).coin = 5;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", bobUid);
        final UserMessageActivity activity = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
        AppTestRig.untilLoaded(activity);
        // Bob sends a Rose from his phone, as GiftSendActivity asks the server
        assertEquals(200, bobCalls("/gift/send", "{\"uid\":" + annUid + ",\"giftId\":1,\"giftCount\":1,\"consumeCount\":5}"));
        final android.view.View list = activity.findViewById(R.id.swipe_target);
        AppTestRig.until("Bob's Rose shown", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The gift row must show the gift's name, the count x1 from giftCount 1, and
                // "Charm 5" from the 5 coins spent.
                return AppTestRig.shows(list, "Rose") && AppTestRig.shows(list, "x1") && AppTestRig.shows(list, "Charm 5");
            }
        });
        // his gift line stands on the left, with the gift's picture
        final android.widget.TextView rose = AppTestRig.find(list, "Rose");
        int[] place = new int[2];
        rose.getLocationOnScreen(place);
        // A left edge in the list's left half means the line sits on Bob's side.
        assertTrue(place[0] < list.getWidth() / 2);
        AppTestRig.until("the Rose's picture", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The gift's picture sits in R.id.content, two parents above the name text;
                // hasImage turns true only once the picture has loaded, which is why it is polled.
                return ((FrescoImageView) ((android.view.View) rose.getParent().getParent()).findViewById(R.id.content))
                        .getHierarchy().hasImage();
            }
        });
    }

    @Test
    public void bobsOlderLinesComeWhenAnnScrollsToTheTop() throws Exception {
        AppTestRig.ChatClient bob = new AppTestRig.ChatClient(bobSession);
        for (int i = 1; i <= 25; i++) {
            bob.send(81002, "{\"flag\":5,\"msgtype\":1,\"targetid\":" + annUid + ",\"type\":1,\"content\":\"line " + (i < 10 ? "0" : "") + i + "\"}");
            assertEquals(0, bob.expect(82002).get("code").getAsInt());
        }
        bob.close();
        // all 25 lines are in Ann's phone before she opens the chat
        final UserBean bobBean = new UserBean();
        bobBean.uid = bobUid;
        // The local store is read through the controller from offset 0, asking for up to 30 rows;
        // exactly 25 means every line arrived before the screen opens.
        AppTestRig.until("Bob's 25 lines stored", new AppTestRig.Check() {
            @Override
            public boolean ok() throws Exception {
                AppTestRig.Result<List<MessageModel>> stored = new AppTestRig.Result<List<MessageModel>>();
                MessagingController.getInstance().getMessagesForUser(rig.account(), bobBean, 0, 30, stored);
                return stored.await().value != null && stored.value.size() == 25;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", bobUid);
        final UserMessageActivity activity = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
        AppTestRig.untilLoaded(activity);
        // The pull-to-zoom view wraps the RecyclerView that actually holds the rows.
        final RecyclerView list = ((PullToZoomRecyclerViewEx) activity.findViewById(R.id.swipe_target)).getPullRootView();
        // The newest line shows first, so the screen has loaded its first page.
        AppTestRig.untilListText(list, "line 25");
        // the first page holds the newest 20 lines; Ann goes up to the top and lifts her finger
        list.scrollToPosition(0);
        // Idling lets the scroll to the top settle before the touch is sent.
        AppTestRig.idleFor(300);
        // A down and an up at the same point make a finger lifted at the top, the gesture that
        // asks for the older page.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        AppTestRig.until("Bob's first line", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Older rows are inserted above the ones shown, so each poll scrolls back to
                // position 0 to bring the oldest row into view.
                list.scrollToPosition(0);
                return AppTestRig.shows(list, "line 01");
            }
        });
    }

    /** A call of Bob's own app to the server with his session; the answer's code. */
    private int bobCalls(String path, String json) throws Exception {
        // Bob's session goes into the client info with fixed sequence, version and platform
        // values, and the JSON is carried as UTF-8 bytes in the param field.
        FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setCommonReq(FYPB.COMMON_REQ.newBuilder()
                .setClientInfo(FYPB.CLIENT_INFO.newBuilder().setSessionId(bobSession).setSeq(0).setAppVer(440)
                        .setPackageCode(1).setPlat(1).setLanguage(1))
                .setParam(ByteString.copyFromUtf8(json))).build();
        // The business host plus the path, posted as a protobuf body.
        HttpURLConnection connection = (HttpURLConnection) new URL(ReplacementServer.HOST_BIZ + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-protobuf");
        OutputStream out = connection.getOutputStream();
        // The request is written inside Envelope.seal's wrapping, and the answer below is
        // unwrapped with Envelope.read.
        out.write(Envelope.seal(request));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the stream, appending each chunk of up to 4096
        // bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            answer.write(buffer, 0, n);
        }
        in.close();
        // Only the error code of the common result is returned; the rest of the answer is dropped.
        return Envelope.read(answer.toByteArray()).getCommonResp().getCommonResult().getErrCode();
    }

    /** The shown view a reader names by the string's words. */
    private static android.view.View described(UserMessageActivity activity, int description) {
        // The search matches content descriptions, not the visible text, using the string
        // resource's words in the current locale.
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(description),
                android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match that is shown wins, so hidden copies of the same control are skipped.
        for (android.view.View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        // No shown match fails the test with the description that was sought.
        throw new AssertionError("nothing shown is described as " + activity.getString(description));
    }

    @Test
    public void aFailedVoiceMessageWhoseRecordingIsGoneStaysFailedOnRetry() throws Exception {
        // Ann's voice message to Bob failed earlier, and its recording has since been deleted
        MessageModel voice = new MessageModel();
        // nanoTime gives the message a flag that no other saved message in the run shares.
        voice.setFlag(System.nanoTime());
        voice.setUser("ME");
        voice.setIsSend(1);
        voice.setTargetType(1);
        voice.setStatus(MessageModel.STATUS_SEND_FAIL);
        voice.setTime(System.currentTimeMillis());
        // Type 3 with a "time" of "3" in the body is the voice message described above.
        voice.setType(3);
        voice.setTargetId(bobUid);
        voice.setMsg("{\"time\":\"3\"}");
        // The attachment names a file in the cache directory that the test never creates, so the
        // recording is missing.
        voice.setAttachment(android.net.Uri.fromFile(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp3")).toString());
        // A positive return means the row was stored.
        assertTrue(rig.account().getDBStoreManager().getMessageDBStore().saveMessage(voice) > 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", bobUid);
        final UserMessageActivity activity = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
        AppTestRig.untilLoaded(activity);
        final RecyclerView list = ((PullToZoomRecyclerViewEx) activity.findViewById(R.id.swipe_target)).getPullRootView();
        AppTestRig.until("the retry mark", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return list.getChildCount() > 0 && list.findViewById(R.id.retry) != null && list.findViewById(R.id.retry).isShown();
            }
        });
        // The row count is taken before the retry, to prove below that the row first goes away and
        // then comes back.
        final int rows = list.getAdapter().getItemCount();
        list.findViewById(R.id.retry).performClick();
        // The retry asks for confirmation first, and this accepts it.
        AppTestRig.confirmDialog();
        // the retry takes the row away at once; the message cannot go out, so it comes back failed
        assertTrue(list.getAdapter().getItemCount() < rows);
        AppTestRig.until("the failed message kept", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The store must still hold exactly this one message, still failed, and the list
                // must be back to its earlier count with the retry mark shown again.
                List<MessageModel> stored = rig.account().getDBStoreManager().getMessageDBStore().getMessages(1, bobUid, 0, 10);
                return stored.size() == 1 && stored.get(0).getStatus() == MessageModel.STATUS_SEND_FAIL
                        && list.getAdapter().getItemCount() == rows && list.findViewById(R.id.retry) != null && list.findViewById(R.id.retry).isShown();
            }
        });
    }
}
