package callara.client.android.petstar.ui.dynamic.choice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.library.controller.DynamicController;
import callara.client.android.petstar.ui.dynamic.JobsBRig;
import callara.client.android.petstar.ui.main.MainActivity;
import replacement.server.Feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J09: the Show tab of MainActivity opens on the choice feed (ChoiceShareListFragment), which lists
 * the chosen (liked) shares; a like sent as the feed sends it is counted on the post, and an
 * unlike takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceShareListJobTest {

    private JobsBRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new JobsBRig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void choiceFeedListsChosenSharesAndTakesALike() throws Exception {
        Feed feed = Feed.of(rig.server);
        Feed.Entry chosen = rig.share(rig.user("Author"), "Sunny nap");
        feed.like(chosen, rig.user("Fan"));
        long me = rig.login("choice@jobs.example", "Viewer");

        final MainActivity activity = rig.launch(MainActivity.class, null);
        JobsBRig.until("chosen share", new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.texts(activity).contains("Sunny nap");
            }
        });
        JobsBRig.until("the like count", activity, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.texts(activity).contains("Likes: 1");
            }
        });

        JobsBRig.Result<Boolean> like = new JobsBRig.Result<Boolean>();
        DynamicController.getInstance().likeDynamic(rig.account(), chosen.id, Feed.TYPE_SHARE, like);
        assertNull(like.await().error);
        assertEquals(2, feed.likeCount(chosen));
        assertTrue(feed.likes(chosen, me));
    }

    @Test
    public void likingAShareThatIsGoneFails() throws Exception {
        Feed.Entry share = rig.share(rig.user("Author"), "soon gone");
        Feed.of(rig.server).remove(share);
        rig.login("gone-like@jobs.example", "Viewer");

        JobsBRig.Result<Boolean> like = new JobsBRig.Result<Boolean>();
        DynamicController.getInstance().likeDynamic(rig.account(), share.id, Feed.TYPE_SHARE, like);
        assertNotNull(like.await().error);
        assertEquals(6103, like.error.getCode());
    }
}
