/*
 * Checks the conversation list and its notice entries, with the app logged in as Ann while Bob
 * acts through a chat socket or server-side helpers. setUp registers Bob and reads his session key
 * while he is still the login account. It then registers Ann, so the app and the message looper,
 * connected last, act as her. Each test puts something on the server, opens MessageChatsActivity
 * through open and waits for the row to appear. It then checks the row's layout or the screen its
 * tap starts.
 */
package callara.client.android.petstar.ui.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.AppStateRule;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.users.LikeUserListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedList;

import replacement.server.Feed;
import replacement.server.FeedEndpoints;
import replacement.server.CircleEndpoints;
import replacement.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The conversation list. Bob writes to Ann over the chat socket while the app (Ann) is
 * connected; the conversations screen lists the chat, a followed user as its own row and a
 * user Ann does not follow inside the strangers entry; a like and a comment on Ann's post each
 * come as the entry that opens their list; a comment on her adoption post is a row of the comment
 * inbox that opens the post.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageChatsJobTest {

    /**
     * Applied through the chain below rather than as its own rule, so it runs once.
     */
    private final AppTestRig rig = new AppTestRig();

    /**
     * AppStateRule wraps the rig, setting up first and tearing down last.
     */
    @Rule
    public final RuleChain rules = RuleChain.outerRule(new AppStateRule()).around(rig);

    private long bobUid;
    private String bobSession;
    private Account ann;

    @Before
    public void setUp() throws Exception {
        bobUid = rig.register("bob@chats.example", "Bob").getUid();
        // The key must be read here, while Bob is still the login account; after the next
        // registration the login account is Ann.
        bobSession = AccountManager.getInstance().getLoginAccount().getSessionKey();
        ann = rig.register("ann@chats.example", "Ann");
        // Connected after Ann's registration, so the looper uses her session.
        AppTestRig.connectMessageLooper();
    }

    @After
    public void tearDown() {
        AppTestRig.disconnectMessageLooper();
    }

    @Test
    public void aMessageFromAFollowedUserIsListedAsItsOwnConversation() throws Exception {
        UserBean bob = new UserBean();
        bob.uid = bobUid;
        AppTestRig.Result<Boolean> follow = new AppTestRig.Result<Boolean>();
        // Ann follows Bob from her own account before he writes.
        UserController.getInstance().addFriend(ann, bob, follow);
        // A null error means the follow went through.
        assertTrue(follow.await().error == null);

        bobWrites("hello from Bob");
        final View list = open();
        AppTestRig.until("conversation listed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(list, "hello from Bob") && AppTestRig.shows(list, "Bob");
            }
        });
        // A followed user's chat is not folded into the strangers entry.
        assertFalse(AppTestRig.shows(list, strangers()));
        // the title's button marks every chat read
        assertTrue(AppTestRig.shows(list.getRootView(), "Mark all read"));
    }

    @Test
    public void aStrangersMessageIsGroupedUnderTheStrangersEntry() throws Exception {
        bobWrites("hi stranger");
        final View list = open();
        AppTestRig.until("strangers entry listed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(list, strangers()) && AppTestRig.shows(list, "hi stranger");
            }
        });
        // the entry is one row: its name with the time on one line, the last message under it
        android.widget.TextView name = AppTestRig.find(list, strangers());
        android.view.View row = name;
        // Climbs from the name to the enclosing row, so the checks below look only inside that one
        // row.
        while (row.getId() != R.id.item_layout) {
            row = (View) row.getParent();
        }
        assertTrue(AppTestRig.shows(row, "hi stranger"));
        android.widget.TextView last = (android.widget.TextView) row.findViewById(R.id.lastmsg);
        android.widget.TextView time = (android.widget.TextView) row.findViewById(R.id.time);
        int[] at = new int[2];
        int[] timeAt = new int[2];
        int[] lastAt = new int[2];
        name.getLocationOnScreen(at);
        time.getLocationOnScreen(timeAt);
        last.getLocationOnScreen(lastAt);
        // The time lies right of the name, and its top is within one name height of the name's, so
        // both sit on one line.
        assertTrue(timeAt[0] > at[0] && Math.abs(timeAt[1] - at[1]) < name.getHeight());
        // The last message starts at or below the name's bottom edge.
        assertTrue(lastAt[1] >= at[1] + name.getHeight());
    }

    @Test
    public void aLikeIsListedAndItsEntryOpensTheLikesList() throws Exception {
        ReplacementServer server = ReplacementServer.get();
        // Ann's post goes into the server's "Dogs" circle so Bob has something to like.
        Feed.Entry post = CircleEndpoints.addPost(server, ann.getUid(), CircleEndpoints.circleId(server, "Dogs"), 0, "Ann's walk");
        FeedEndpoints.like(server, bobUid, post);
        Intent likes = tapEntry("Bob liked your post");
        assertEquals(LikeUserListActivity.class.getName(), likes.getComponent().getClassName());
        // The activity is built with the very intent the tap produced, so it gets the extras the
        // list passed.
        final LikeUserListActivity screen = Robolectric.buildActivity(LikeUserListActivity.class, likes).setup().get();
        AppTestRig.until("liker listed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(screen, "Bob");
            }
        });
    }

    @Test
    public void aCommentIsCountedAndItsEntryListsIt() throws Exception {
        ReplacementServer server = ReplacementServer.get();
        Feed.Entry post = CircleEndpoints.addPost(server, ann.getUid(), CircleEndpoints.circleId(server, "Dogs"), 0, "Ann's dog");
        // Bob's comment is added with an empty JSON array as its last argument.
        CircleEndpoints.addReview(server, bobUid, post, "What a good boy", new com.google.gson.JsonArray());
        Intent comments = tapEntry("Bob commented on your post");
        assertEquals(CommentMessagesActivity.class.getName(), comments.getComponent().getClassName());
        final CommentMessagesActivity screen = Robolectric.buildActivity(CommentMessagesActivity.class, comments).setup().get();
        AppTestRig.until("Bob's comment listed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(screen, "What a good boy") && AppTestRig.shows(screen, "Bob");
            }
        });
    }

    @Test
    public void aCommentOnAnAdoptionPostIsListedAndOpensThePost() throws Exception {
        File clip = File.createTempFile("adopt", ".mp4");
        // The temporary clip is removed when the JVM exits.
        clip.deleteOnExit();
        java.nio.file.Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        AppTestRig.Result<ImageListBean> publish = new AppTestRig.Result<ImageListBean>();
        AdoptMateController.getInstance().publishAdopt(ann, 1, 1, 1, "", new LinkedList<Uri>(),
                "Puppy looks for a home", 0, 0, 0, "", 1, 1, 6, 1, clip.getPath(), publish);
        // The new post's id, compared later with the extra the inbox row passes on.
        long adoptId = publish.await().value.id;
        // Bob comments from his own app
        Account bob = Account.newAccount(bobUid);
        bob.setUid(bobUid);
        bob.setSessionKey(bobSession);
        AppTestRig.Result<AdoptMateReviewResultBean> review = new AppTestRig.Result<AdoptMateReviewResultBean>();
        AdoptMateController.getInstance().adoptReview(bob, 1, adoptId, "Is he house trained?", 0, 0, review);
        // A null error means the comment was accepted.
        assertTrue(review.await().error == null);

        CommentMessagesActivity inbox = rig.launch(CommentMessagesActivity.class, tapEntry("Bob commented on your post"));
        RecyclerView rows = (RecyclerView) inbox.findViewById(R.id.reviews_list_view);
        // the row names Bob and shows his words
        AppTestRig.untilListText(rows, "Bob");
        AppTestRig.untilListText(rows, "Is he house trained?");
        // The first row is Bob's comment, the only one on the post.
        rows.getChildAt(0).performClick();
        Intent detail = AppTestRig.nextIntent(inbox);
        assertEquals(AdoptDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the comparison.
        assertEquals(adoptId, detail.getLongExtra("adopt_id", 0));
    }

    private void bobWrites(String text) throws Exception {
        // Each call opens its own socket as Bob and closes it after the reply.
        AppTestRig.ChatClient client = new AppTestRig.ChatClient(bobSession);
        client.send(81002, "{\"flag\":1,\"msgtype\":1,\"targetid\":" + ann.getUid() + ",\"type\":1,\"content\":\"" + text + "\"}");
        // The reply is awaited before closing, so the message is accepted before the socket goes
        // away.
        assertEquals(0, client.expect(82002).get("code").getAsInt());
        client.close();
    }

    private static String strangers() {
        // The strangers entry's title, read from resources so the check uses the app's own words.
        return RuntimeEnvironment.getApplication().getString(R.string.pet_text_1453);
    }

    /** Opens the conversation list, waits for the entry that reads text, taps it and returns the screen it starts. */
    private Intent tapEntry(final String text) throws Exception {
        // A new activity is built on every call, so each tap starts on a fresh list.
        final View list = open();
        AppTestRig.until("entry \"" + text + "\" listed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(list, text);
            }
        });
        // clickText returns true only when it clicked a view showing the text.
        assertTrue(AppTestRig.clickText(list, text));
        // The list's context is the activity, and the intent it started is returned rather than a
        // launched screen.
        return AppTestRig.nextIntent((Activity) list.getContext());
    }

    private View open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageChatsActivity.class);
        MessageChatsActivity activity = Robolectric.buildActivity(MessageChatsActivity.class, intent).setup().get();
        // Returns the content layout so callers search the whole screen's rows.
        return activity.findViewById(R.id.content_layout);
    }
}
