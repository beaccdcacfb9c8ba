/*
 * Drives post publishing in a circle on Robolectric, from the circle page's Publish panel through
 * MomentPostPublishActivity to the server's feed. The first test follows the whole path: it
 * launches the circle page, opens the panel, and takes the intent the panel's Post would start. It
 * then launches that intent itself and types and publishes a text. The other tests launch the form
 * directly with the intent built by intent(). They check that a short text is held back and that
 * Back closes the face panel before the screen. Every server check goes through posts(), which
 * counts only post entries in the feed.
 */
package callara.client.android.petstar.ui.dynamic.moments.publish;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import replacement.server.Feed;
import replacement.server.CircleEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A circle's Publish opens the panel, whose Post opens MomentPostPublishActivity; a text typed
 * there (the field says what to type) and sent with Publish becomes a post of that circle; a text
 * under ten characters is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MomentPostPublishJobTest {

    /**
     * A new rig per test resets the server, so posts() starts empty and a count of one means this
     * test's post.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void publishATextPostInACircle() throws Exception {
        long circle = CircleEndpoints.circleId(rig.server, "Small pets");
        long me = rig.register("moment@jobs.example", "Author").getUid();

        // the circle's Publish opens the panel (hidden until then): Post, Article, Cancel
        final MomentsDetailActivity page = rig.launch(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", circle));
        AppTestRig.until("the circle's head", page, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(page, "Small pets");
            }
        });
        // Before Publish is clicked the panel is hidden, so its Article entry must not yet be
        // among the screen's texts.
        assertFalse(AppTestRig.texts(page).contains("Article"));
        AppTestRig.clickText(page, "Publish");
        assertTrue(AppTestRig.texts(page).containsAll(Arrays.asList("Post", "Article", "Cancel")));
        AppTestRig.clickText(page, "Post");
        // Robolectric records the intent the page starts instead of opening the screen, so the
        // test takes it here and launches it below with all the page's extras.
        Intent form = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(MomentPostPublishActivity.class.getName(), form.getComponent().getClassName());

        final MomentPostPublishActivity activity = rig.launch(MomentPostPublishActivity.class, form);
        EditText field = (EditText) activity.findViewById(R.id.content);
        // The field's hint must equal the app's string resource, compared as text since getHint
        // returns a CharSequence.
        assertEquals(activity.getString(R.string.controls_post_text_hint), field.getHint().toString());
        field.setText("My hamster built a nest today");
        AppTestRig.clickText(activity, "Publish");
        AppTestRig.until("post sent", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The post is sent asynchronously after Publish, so the feed is polled until
                // exactly one post is on it.
                return posts().size() == 1;
            }
        });
        List<Feed.Entry> posts = posts();
        assertEquals(me, posts.get(0).uid);
        // The post is checked on both sides: its uid is the registered author's, and the server
        // files it under the circle the page was opened with.
        assertEquals(circle, CircleEndpoints.circleOf(rig.server, posts.get(0).id));
    }

    @Test
    public void aTooShortTextIsNotSent() throws Exception {
        rig.register("moment-short@jobs.example", "Author");
        MomentPostPublishActivity activity = rig.launch(MomentPostPublishActivity.class,
                intent(CircleEndpoints.circleId(rig.server, "Dogs")));
        ((EditText) activity.findViewById(R.id.content)).setText("Too short");
        AppTestRig.clickText(activity, "Publish");
        // Waiting a second gives a send that wrongly went out time to reach the server before the
        // two checks.
        AppTestRig.idleFor(1000);
        assertFalse(activity.isFinishing());
        assertEquals(0, posts().size());
    }

    @Test
    public void backClosesTheFacePanelAndKeepsTheDraft() throws Exception {
        rig.register("moment-back@jobs.example", "Author");
        final MomentPostPublishActivity activity = rig.launch(MomentPostPublishActivity.class,
                intent(CircleEndpoints.circleId(rig.server, "Cats")));
        ((EditText) activity.findViewById(R.id.content)).setText("My cat sleeps all day long");
        // the input bar takes the text field a second after the screen opens
        AppTestRig.until("the input bar on the text", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() throws Exception {
                // The input bar's field named "mEditText" is read reflectively and stays null
                // until the bar takes the text field, so the face icon is only clicked after that.
                return AppTestRig.fieldOf(activity.findViewById(R.id.input_bar), "mEditText") != null;
            }
        });
        AppTestRig.click(activity, R.id.face_icon);
        // With the face panel open, Back is expected to close the panel only, so the screen keeps
        // running and the typed text stays.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("My cat sleeps all day long", ((EditText) activity.findViewById(R.id.content)).getText().toString());
    }

    /** The circle posts on the server (a post synced to the feed also makes a share). */
    private List<Feed.Entry> posts() {
        // The feed's newest-first entries are filtered to TYPE_POST, so a share made when a post
        // is synced to the feed is not counted twice.
        List<Feed.Entry> posts = new ArrayList<Feed.Entry>();
        for (Feed.Entry entry : Feed.of(rig.server).newestFirst()) {
            if (entry.dynamicType == Feed.TYPE_POST) {
                posts.add(entry);
            }
        }
        return posts;
    }

    /**
     * Builds the launch for a circle post form: the moment launch type plus the circle id under
     * "momentsId".
     */
    private static Intent intent(long circleId) {
        return new Intent(RuntimeEnvironment.getApplication(), MomentPostPublishActivity.class)
                .putExtra("launchType", MomentPostPublishActivity.LAUNCH_TYPE_MOMENT)
                .putExtra("momentsId", circleId);
    }
}
