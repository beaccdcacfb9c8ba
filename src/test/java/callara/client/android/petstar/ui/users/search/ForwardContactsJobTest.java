/*
 * Drives the forward-contacts screen end to end in Robolectric against the test rig's server.
 * Three accounts are registered, and the last one stays logged in as the user the screens run as.
 * Both tests first have the recipient's ChatClient write to that user, so a recent chat exists for
 * rowOf to find. The first test has a chat screen request a pick, clicks the row, confirms, and
 * hands the result back so the chat screen sends. The second opens the screen from the share entry
 * and sends a card plus a note; the message looper connected in setUp is disconnected in tearDown.
 */
package callara.client.android.petstar.ui.users.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.AppStateRule;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;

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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ann forwards a message Bob sent her to Carol, picking Carol from her recent chats on the
 * forward screen; the chat screen that asked for the pick forwards it, and Carol receives it.
 * Ann also shares a post to Carol from the share panel's in-app entry, with a note.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardContactsJobTest {

    /**
     * Applied only through the chain below, which puts AppStateRule outside it, so that rule is
     * entered before the rig and left after it.
     */
    private final AppTestRig rig = new AppTestRig();

    @Rule
    public final RuleChain rules = RuleChain.outerRule(new AppStateRule()).around(rig);

    private long bobUid;
    private long carolUid;
    private String bobSession;
    private String carolSession;
    private Account ann;

    @Before
    public void setUp() throws Exception {
        // Each register call switches the login account, so each session key is read right after
        // its own registration. Ann is registered last so she stays the logged-in user.
        bobUid = rig.register("bob@fwd.example", "Bob").getUid();
        bobSession = AccountManager.getInstance().getLoginAccount().getSessionKey();
        carolUid = rig.register("carol@fwd.example", "Carol").getUid();
        carolSession = AccountManager.getInstance().getLoginAccount().getSessionKey();
        ann = rig.register("ann@fwd.example", "Ann");
        // recent chats with users Ann does not follow are grouped away from the forward list
        follow(bobUid);
        follow(carolUid);
        // Paired with disconnectMessageLooper in tearDown, so every test starts and ends with the
        // same looper state.
        AppTestRig.connectMessageLooper();
    }

    @After
    public void tearDown() {
        AppTestRig.disconnectMessageLooper();
    }

    @Test
    public void aMessageForwardedToARecentContactReachesIt() throws Exception {
        AppTestRig.ChatClient carol = new AppTestRig.ChatClient(carolSession);
        // Carol writes first so Ann has a recent chat with her; rowOf later looks for exactly that
        // chat in the forward list.
        write(carol, "hi Ann, Carol here");
        AppTestRig.ChatClient bob = new AppTestRig.ChatClient(bobSession);
        write(bob, "pass this on");
        // A one-element array lets the anonymous Check hand out the id of the last stored message
        // from Bob's chat.
        final long[] messageId = new long[1];
        AppTestRig.until("messages stored", new AppTestRig.Check() {
            @Override
            public boolean ok() throws Exception {
                AppTestRig.Result<List<ChatModel>> chats = new AppTestRig.Result<List<ChatModel>>();
                ChatController.getInstance().getChats(ann, chats);
                chats.await();
                // found must reach exactly 2: one for Bob's chat once its latest message is
                // stored, whose id is kept for forwarding, and one for Carol's. A chat with Bob
                // that has no message yet is not counted.
                int found = 0;
                for (ChatModel chat : chats.value) {
                    if (chat.getChaterId() == bobUid && chat.getMessageModel() != null) {
                        messageId[0] = chat.getMessageModel().get_id();
                        found++;
                    } else if (chat.getChaterId() == carolUid) {
                        found++;
                    }
                }
                return found == 2;
            }
        });

        // the chat with Bob asks for a contact, as its long-press "forward" does
        UserMessageActivity chat = Robolectric.buildActivity(UserMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", bobUid)).setup().get();
        // This only records a startActivityForResult on the chat screen. The next line pulls that
        // Intent, so the forward screen is built from exactly what the chat screen sent, including
        // the message id and text.
        ForwardContactsActivity.launchForResult(chat, UserMessageActivity.REQUEST_CODE_CHOICE_FORWARD_USER, messageId[0], "pass this on");
        Intent request = Shadows.shadowOf(chat).getNextStartedActivity();
        final ForwardContactsActivity forward = Robolectric.buildActivity(ForwardContactsActivity.class, request).setup().get();
        final ListView list = (ListView) forward.findViewById(R.id.search_listview);
        // Only the row position from rowOf matters here; the view and id are passed as null and 0.
        list.performItemClick(null, rowOf(list, carolUid), 0);
        // Accepts the confirmation dialog the click opens, then idles so the screen has set its
        // result before it is read.
        AppTestRig.confirmDialog();
        AppTestRig.idleFor(100);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(forward).getResultCode());
        Intent result = Shadows.shadowOf(forward).getResultIntent();

        // Returning the result to the chat screen under the same request is what sends the
        // message. The frame Carol then receives must carry the text and name Ann's uid as the
        // user.
        Shadows.shadowOf(chat).receiveResult(request, Activity.RESULT_OK, result);
        JsonObject received = carol.expect(81003);
        assertTrue(received.toString(), received.toString().contains("pass this on"));
        assertEquals(ann.getUid(), received.getAsJsonObject("user").get("uid").getAsLong());
        carol.close();
        bob.close();
    }

    @Test
    public void aPostSharedToAFriendIsConfirmedAndOpensTheirChat() throws Exception {
        AppTestRig.ChatClient carol = new AppTestRig.ChatClient(carolSession);
        write(carol, "hi Ann, Carol here");
        // Carol's message gives Ann a recent chat with her, so her row can appear in the share
        // list.
        final ListView list = openFromSharePanel("Rex at the beach", "http://img.pets.example/rex.jpg");
        list.performItemClick(null, rowOf(list, carolUid), 0);
        // The popup is read through the rig's latest popup; the check waits until one exists and
        // is showing.
        AppTestRig.until("the note popup", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.latestPopup() != null && AppTestRig.latestPopup().isShowing();
            }
        });
        View note = AppTestRig.latestPopup().getContentView();
        ((EditText) findView(note, EditText.class, null)).setText("look at Rex");
        // The send control is found by its visible string rather than by an id.
        findView(note, TextView.class, RuntimeEnvironment.getApplication().getString(R.string.pet_text_1172)).performClick();

        // Two frames arrive in order: the post card first, then the note as a separate message.
        JsonObject card = carol.expect(81003);
        assertTrue(card.toString(), card.toString().contains("Rex at the beach"));
        assertTrue(carol.expect(81003).toString().contains("look at Rex"));
        final ForwardContactsActivity forward = (ForwardContactsActivity) list.getContext();
        // The toast and finishing are waited on together; only then is the chat it started read as
        // the next started activity.
        AppTestRig.until("a confirmation", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return "Shared".equals(ShadowToast.getTextOfLatestToast()) && forward.isFinishing();
            }
        });
        Intent chat = Shadows.shadowOf(forward).getNextStartedActivity();
        assertEquals(UserMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(carolUid, chat.getLongExtra("uid", 0));
        final UserMessageActivity open = Robolectric.buildActivity(UserMessageActivity.class, chat).setup().get();
        AppTestRig.until("chat shown", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(open, "look at Rex");
            }
        });
        AppTestRig.until("sender's copy sent", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Looks only at the first stored message of type 13 and passes once that one is
                // marked sent; if none has been stored yet, the wait goes on.
                for (MessageModel message : ann.getDBStoreManager().getMessageDBStore().getMessages(1, carolUid, 0, 10)) {
                    if (message.getType() == 13) {
                        return message.getStatus() == MessageModel.STATUS_SENDED;
                    }
                }
                return false;
            }
        });
        carol.close();
    }

    /** The share panel's in-app entry: the contact list for a post. */
    private ListView openFromSharePanel(String title, String image) {
        // A plain Activity is enough to launch from; the Intent it starts is replayed to build the
        // forward screen.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        ForwardContactsActivity.launchFromThirdShare(detail, title, "A day out", image,
                "http://h5.pets.example/share/1", "youchong://share/detail?id=1");
        Intent request = Shadows.shadowOf(detail).getNextStartedActivity();
        ForwardContactsActivity forward = Robolectric.buildActivity(ForwardContactsActivity.class, request).setup().get();
        return (ListView) forward.findViewById(R.id.search_listview);
    }

    /**
     * Depth-first search returning the first view of the given type whose text equals text, or
     * null. A null text matches any view of the type. With a text, the type must be TextView or a
     * subclass, because the view is cast to TextView.
     */
    private static View findView(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void follow(long uid) throws Exception {
        UserBean user = new UserBean();
        user.uid = uid;
        AppTestRig.Result<Boolean> follow = new AppTestRig.Result<Boolean>();
        UserController.getInstance().addFriend(ann, user, follow);
        // Follow must succeed, with a null error, or setUp fails before any test runs.
        assertTrue(follow.await().error == null);
    }

    private void write(AppTestRig.ChatClient from, String text) throws Exception {
        // The JSON is built by concatenation, so text must not contain quotes or backslashes. The
        // sender then waits for the reply and requires its code to be 0.
        from.send(81002, "{\"flag\":1,\"msgtype\":1,\"targetid\":" + ann.getUid() + ",\"type\":1,\"content\":\"" + text + "\"}");
        assertEquals(0, from.expect(82002).get("code").getAsInt());
    }

    /** Waits until the contact list shows the recent chat with uid, and answers its row. */
    private static int rowOf(final ListView list, final long uid) throws Exception {
        // Keeps the last matching row, because the loop never stops early. Items that are not
        // ChatModel are skipped, and -1 means the chat is not listed yet.
        final int[] row = {-1};
        AppTestRig.until("recent chats listed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof ChatModel && ((ChatModel) item).getChaterId() == uid) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        });
        return row[0];
    }
}
