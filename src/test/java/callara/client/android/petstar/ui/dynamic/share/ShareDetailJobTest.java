/*
 * Covers the share detail screen on Robolectric: loading a share's text, head and reviews, sending
 * a review, opening the likes list, and closing when the share does not exist. The test seeds a
 * share on the rig's server and launches ShareDetailActivity with its id through intent(). The
 * review is sent through ShareController with the rig's account, as the screen's input bar would
 * send it. The screen is only polled for the review after its first review page has loaded.
 * Started activities are read from Robolectric's record rather than opened.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicLikesActivity;
import replacement.server.Feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A share opened on ShareDetailActivity shows its author, text and the comments' head with
 * "Likes", which opens who liked it; a review sent as the screen's input bar sends it appears in
 * the list under its writer's name; a share that is gone closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareDetailJobTest {

    /**
     * A fresh rig per test keeps share ids and review counts independent between the two tests.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void openShareAndComment() throws Exception {
        Feed.Entry share = rig.share(rig.user("Author"), "Walk in the park");
        // Registering after the share is made leaves the viewer as the rig's account, so the
        // review below is written as "Viewer".
        rig.register("detail@jobs.example", "Viewer");

        final ShareDetailActivity activity = rig.launch(ShareDetailActivity.class, intent(share.id));
        AppTestRig.until("share text", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(activity).contains("Walk in the park");
            }
        });
        // the first (empty) review page lands, then a review is sent as the input bar does (the
        // screen takes a new review into its list only once the review list has loaded)
        AppTestRig.until("no comments yet", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(activity).contains("No comments yet");
            }
        });
        // Only the id is filled in; it is all the test gives reviewShare to name the share being
        // reviewed.
        ShareBean bean = new ShareBean();
        bean.id = share.id;
        AppTestRig.Result<IdBean> review = new AppTestRig.Result<IdBean>();
        // The numeric and null arguments are passed as they stand; the test relies only on the
        // review being stored and shown.
        ShareController.getInstance().reviewShare(rig.account(), bean, 1, null, "Lovely dog", review);
        assertNull(review.await().error);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        AppTestRig.until("review in list", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // the review is added at the end of the list
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return AppTestRig.texts(activity).contains("Lovely dog");
            }
        });
        assertTrue(AppTestRig.texts(list).contains("Viewer"));
        // The count is read from the entry the rig returned when the share was created.
        assertTrue(share.reviewNum == 1);

        // the head shows the author and "Follow"; "Likes" on the comments' head lists who liked it
        list.scrollToPosition(0);
        AppTestRig.until("author and likes", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(activity, "Author") && AppTestRig.find(list, "Likes") != null;
            }
        });
        assertTrue(AppTestRig.shows(activity, "Follow"));
        AppTestRig.clickText(activity, "Likes");
        // The click is expected to start DynamicLikesActivity, read from Robolectric's record of
        // the next started intent.
        assertEquals(DynamicLikesActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShareThatIsGoneClosesTheScreen() throws Exception {
        rig.register("gone@jobs.example", "Viewer");
        // No share is added in this test, so id 9999 names none and the screen is expected to
        // finish itself once the server answers.
        final ShareDetailActivity activity = rig.launch(ShareDetailActivity.class, intent(9999));
        AppTestRig.until("screen closed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Builds the launch intent with the share id under "shareId", used by both tests.
     */
    private static Intent intent(long shareId) {
        return new Intent(RuntimeEnvironment.getApplication(), ShareDetailActivity.class).putExtra("shareId", shareId);
    }
}
