package callara.client.android.petstar.ui.users.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import callara.client.android.library.AppStateRule;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsC;
import callara.client.android.petstar.ui.message.UserMessageActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import replacement.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J25: Ann forwards a message Bob sent her to Carol, picking Carol from her recent chats on the
 * forward screen; the chat screen that asked for the pick forwards it, and Carol receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardContactsJobTest {

    @Rule
    public final AppStateRule appState = new AppStateRule();

    private long bobUid;
    private long carolUid;
    private String bobSession;
    private String carolSession;
    private Account ann;

    @Before
    public void setUp() throws Exception {
        ReplacementServer server = JobsC.startServer();
        bobUid = JobsC.register(server, "bob@fwd.example", "Bob").getUid();
        bobSession = AccountManager.getInstance().getLoginAccount().getSessionKey();
        carolUid = JobsC.register(server, "carol@fwd.example", "Carol").getUid();
        carolSession = AccountManager.getInstance().getLoginAccount().getSessionKey();
        ann = JobsC.register(server, "ann@fwd.example", "Ann");
        // recent chats with users Ann does not follow are grouped away from the forward list
        follow(bobUid);
        follow(carolUid);
        JobsC.connectMessageLooper();
    }

    @After
    public void tearDown() {
        JobsC.disconnectMessageLooper();
        JobsC.stopServer();
    }

    @Test
    public void aMessageForwardedToARecentContactReachesIt() throws Exception {
        JobsC.ChatClient carol = new JobsC.ChatClient(carolSession);
        write(carol, "hi Ann, Carol here");
        JobsC.ChatClient bob = new JobsC.ChatClient(bobSession);
        write(bob, "pass this on");
        final long[] messageId = new long[1];
        assertTrue("messages not stored", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JobsC.Result<List<ChatModel>> chats = new JobsC.Result<List<ChatModel>>();
                ChatController.getInstance().getChats(ann, chats);
                chats.await();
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
        }));

        // the chat with Bob asks for a contact, as its long-press "forward" does
        UserMessageActivity chat = Robolectric.buildActivity(UserMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", bobUid)).setup().get();
        ForwardContactsActivity.launchForResult(chat, UserMessageActivity.REQUEST_CODE_CHOICE_FORWARD_USER, messageId[0], "pass this on");
        Intent request = Shadows.shadowOf(chat).getNextStartedActivity();
        final ForwardContactsActivity forward = Robolectric.buildActivity(ForwardContactsActivity.class, request).setup().get();
        final ListView list = (ListView) forward.findViewById(R.id.search_listview);
        final int[] carolRow = {-1};
        assertTrue("recent chats not listed", JobsC.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof ChatModel && ((ChatModel) item).getChaterId() == carolUid) {
                        carolRow[0] = i;
                    }
                }
                return carolRow[0] >= 0;
            }
        }));
        list.performItemClick(null, carolRow[0], 0);
        JobsC.idleFor(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();
        JobsC.idleFor(100);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(forward).getResultCode());
        Intent result = Shadows.shadowOf(forward).getResultIntent();

        Shadows.shadowOf(chat).receiveResult(request, Activity.RESULT_OK, result);
        JsonObject received = carol.expect(81003);
        assertTrue(received.toString(), received.toString().contains("pass this on"));
        assertEquals(ann.getUid(), received.getAsJsonObject("user").get("uid").getAsLong());
        carol.close();
        bob.close();
    }

    private void follow(long uid) throws Exception {
        UserBean user = new UserBean();
        user.uid = uid;
        JobsC.Result<Boolean> follow = new JobsC.Result<Boolean>();
        UserController.getInstance().addFriend(ann, user, follow);
        assertTrue(follow.await().error == null);
    }

    private void write(JobsC.ChatClient from, String text) throws Exception {
        from.send(81002, "{\"flag\":1,\"msgtype\":1,\"targetid\":" + ann.getUid() + ",\"type\":1,\"content\":\"" + text + "\"}");
        assertEquals(0, from.expect(82002).get("code").getAsInt());
    }
}
