/*
 * Drives the post detail and review detail screens under Robolectric against the replacement
 * server held by the AppTestRig rule. Each test seeds circle posts through CircleEndpoints and
 * registers a viewer. It then acts through a controller, waits for an open screen to show the
 * change, or reads the server's records through Social. openWithNoComments opens a post page and
 * holds until the empty review list has loaded, so a review sent afterwards has a loaded list to
 * join. hasFieldHinted finds the reply field by walking the window's view tree.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import replacement.server.Feed;
import replacement.server.CircleEndpoints;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A circle post opened on MomentsPostDetailActivity shows its text; a review sent as the screen
 * sends it shows in the list under its writer, whose Reply readies the comment bar for a reply,
 * and collecting the post records it; a reply to a review is listed under that review on the
 * review's own page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MomentsPostDetailJobTest {

    /**
     * Controller calls below pass rig.account() after rig.register, so they act as the registered
     * user; that is why the review's writer later shows as "Viewer".
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void readReviewAndCollectAPost() throws Exception {
        long circle = CircleEndpoints.circleId(rig.server, "Dogs");
        Feed.Entry post = CircleEndpoints.addPost(rig.server, rig.user("Author"), circle, 0, "How often to bathe?");
        // The viewer's uid is kept to look up the collect record on the server at the end.
        long me = rig.register("post@jobs.example", "Viewer").getUid();

        // the screen takes a new review into its list only once the (empty) review list has loaded
        final MomentsPostDetailActivity activity = openWithNoComments(post.id, "How often to bathe?");
        // Looked up once and made final so the anonymous Check below can scroll it on each poll.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviews_list_view);
        // the comment bar's Send looks unusable while the box is empty, and usable once there is text
        TextView send = (TextView) activity.findViewById(R.id.done_input_text);
        // With the box empty, Send is shown but disabled and grey (#b2b2b2); text in the box must
        // enable it and turn it white.
        assertTrue(send.isShown());
        assertFalse(send.isEnabled());
        assertEquals(Color.parseColor("#b2b2b2"), send.getCurrentTextColor());
        EditText box = (EditText) activity.findViewById(R.id.message_edit);
        // The Send assertions follow setText with no wait in between, so the state must change at
        // once as the text changes.
        box.setText("Twice a month");
        assertTrue(send.isEnabled());
        assertEquals(Color.WHITE, send.getCurrentTextColor());
        // The review is sent through MomentsController, not through the bar, so the box is emptied
        // back to its starting state first.
        box.setText("");

        // Result collects the controller callback; await returns it once answered, with error null
        // on success and the answer in value.
        AppTestRig.Result<ReviewMomentsPostBean> review = new AppTestRig.Result<ReviewMomentsPostBean>();
        MomentsController.getInstance().reviewMomentsPost(rig.account(), post.id, null, "Once a month", review);
        assertNull(review.await().error);
        // The returned bean's cell field is expected to equal 1.
        assertEquals(1, review.value.cell);
        // Holds until the review's text shows, since the review reaches the open screen only after
        // the controller call returns.
        AppTestRig.until("review in list", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // RecyclerView binds views only for rows near what is on screen, and the new
                // review lands at the list's end, so each poll scrolls to the last item before
                // reading the shown texts.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return AppTestRig.texts(activity).contains("Once a month");
            }
        });

        // the comment shows under its writer's name, with Reply, which readies the bar for a reply
        assertTrue(AppTestRig.texts(list).contains("Viewer"));
        // The Reply belongs to the one review in the list, so the click targets that review.
        AppTestRig.clickText(activity, "Reply");
        // The hinted field is searched from the decor view because the comment bar sits outside
        // the review list.
        assertTrue(hasFieldHinted(activity.getWindow().getDecorView(), "Reply to Viewer"));

        AppTestRig.Result<Boolean> collect = new AppTestRig.Result<Boolean>();
        // The same value 7 goes to collect and to isCollected, so the check reads the record that
        // this call made.
        UserController.getInstance().collect(rig.account(), 7, post.id, collect);
        assertNull(collect.await().error);
        assertTrue(Social.of(rig.server).isCollected(me, 7, post.id));
    }

    @Test
    public void aReplyIsListedUnderItsReview() throws Exception {
        Feed.Entry post = CircleEndpoints.addPost(rig.server, rig.user("Author"),
                CircleEndpoints.circleId(rig.server, "Cats"), 0, "Cat food question");
        rig.register("reply@jobs.example", "Viewer");
        AppTestRig.Result<ReviewMomentsPostBean> review = new AppTestRig.Result<ReviewMomentsPostBean>();
        MomentsController.getInstance().reviewMomentsPost(rig.account(), post.id, null, "Try wet food", review);
        // The new review's id links the reply, the reply list query and the review's own page.
        long reviewId = review.await().value.id;

        AppTestRig.Result<ReviewMomentsPostBean> reply = new AppTestRig.Result<ReviewMomentsPostBean>();
        // The reply is tied to the review through reviewId and to the post through post.id.
        MomentsController.getInstance().replyMomentsPost(rig.account(), post.id, reviewId, 2, 0, 0, "Thanks", null, reply);
        assertNull(reply.await().error);

        AppTestRig.Result<GetMomentsPostReviewReplyListBean> replies = new AppTestRig.Result<GetMomentsPostReviewReplyListBean>();
        MomentsController.getInstance().getPostReviewReptyList(rig.account(), false, reviewId, 0, 20, replies);
        assertNull(replies.await().error);
        // Exactly one reply is expected, the one just sent, with its text intact.
        assertEquals(1, replies.value.replyList.size());
        assertEquals("Thanks", replies.value.replyList.get(0).content);

        // the comment's own page shows it, its Reply and the reply under it
        final MomentsPostReviewDetailActivity detail = rig.launch(MomentsPostReviewDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsPostReviewDetailActivity.class)
                        .putExtra("postId", post.id).putExtra("postReviewId", reviewId));
        // The review page fetches the review and its replies from the server, so the test waits
        // for both texts and the Reply label.
        AppTestRig.until("the comment and its reply", detail, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(detail, "Try wet food") && AppTestRig.shows(detail, "Thanks")
                        && AppTestRig.texts(detail).contains("Reply");
            }
        });
    }

    @Test
    public void aReviewShowsOnlyOnThePageOfItsPost() throws Exception {
        long circle = CircleEndpoints.circleId(rig.server, "Dogs");
        Feed.Entry first = CircleEndpoints.addPost(rig.server, rig.user("Author"), circle, 0, "Walks in rain?");
        Feed.Entry second = CircleEndpoints.addPost(rig.server, rig.user("Other"), circle, 0, "Best chew toy?");
        rig.register("two-pages@jobs.example", "Viewer");
        // Both pages stay open together, and the first post's page is launched last, so the test
        // can see whether a new review also reaches the page of the other post.
        final MomentsPostDetailActivity below = openWithNoComments(second.id, "Best chew toy?");
        final MomentsPostDetailActivity above = openWithNoComments(first.id, "Walks in rain?");

        AppTestRig.Result<ReviewMomentsPostBean> review = new AppTestRig.Result<ReviewMomentsPostBean>();
        // The review goes to the first post only; the second post's page must not change.
        MomentsController.getInstance().reviewMomentsPost(rig.account(), first.id, null, "Short ones", review);
        assertNull(review.await().error);
        final RecyclerView list = (RecyclerView) above.findViewById(R.id.reviews_list_view);
        AppTestRig.until("review on its post's page", above, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return AppTestRig.texts(above).contains("Short ones");
            }
        });
        // the other post's page still has no comments
        RecyclerView other = (RecyclerView) below.findViewById(R.id.reviews_list_view);
        // The other list is scrolled to its end as well, so a wrongly added review would be bound
        // and visible if it were there.
        other.scrollToPosition(other.getAdapter().getItemCount() - 1);
        // No event marks the absence of a change, so a fixed 300 ms idle gives one a chance to
        // appear before the negative check.
        AppTestRig.idleFor(300);
        assertFalse(AppTestRig.shows(below, "Short ones"));
        // The placeholder still showing confirms that the list under the second post stayed empty.
        assertTrue(AppTestRig.texts(below).contains("No comments yet"));
    }

    @Test
    public void likingAnotherPostLeavesThisPostsLikes() throws Exception {
        long circle = CircleEndpoints.circleId(rig.server, "Cats");
        Feed.Entry shown = CircleEndpoints.addPost(rig.server, rig.user("Author"), circle, 0, "Sleepy cat");
        Feed.Entry other = CircleEndpoints.addPost(rig.server, rig.user("Other"), circle, 0, "Hungry cat");
        rig.register("other-like@jobs.example", "Viewer");
        final MomentsPostDetailActivity activity = openWithNoComments(shown.id, "Sleepy cat");
        // The like count shows this string while the post has no likes; the test waits for it
        // before liking the other post.
        final String noLikes = activity.getString(R.string.add_like);
        AppTestRig.until("no likes yet", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                TextView likes = (TextView) activity.findViewById(R.id.like_count);
                return likes != null && noLikes.equals(likes.getText().toString());
            }
        });

        AppTestRig.Result<Boolean> like = new AppTestRig.Result<Boolean>();
        // The like goes to the other post, typed as a post, while the page for the shown post
        // stays open.
        DynamicController.getInstance().likeDynamic(rig.account(), other.id, Feed.TYPE_POST, like);
        assertNull(like.await().error);
        AppTestRig.idleFor(300);
        assertEquals(noLikes, ((TextView) activity.findViewById(R.id.like_count)).getText().toString());
    }

    /** Opens the post's page and waits until it shows the post and its empty review list. */
    private MomentsPostDetailActivity openWithNoComments(long postId, final String text) throws Exception {
        // The page reads the post's id from the momentsPostId extra.
        final MomentsPostDetailActivity activity = rig.launch(MomentsPostDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsPostDetailActivity.class).putExtra("momentsPostId", postId));
        // The post text is waited for before the review list is checked, so a slow post fetch is
        // not taken for a list fault.
        AppTestRig.untilText(activity, text);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviews_list_view);
        AppTestRig.until("no comments yet", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                // The placeholder row is the list's last item once loading is done, hence the
                // scroll before each read.
                return AppTestRig.texts(activity).contains("No comments yet");
            }
        });
        return activity;
    }

    /**
     * Depth-first search that returns true at the first shown EditText whose hint equals the given
     * text; a null hint becomes "null" through String.valueOf, so it matches only that literal.
     */
    private static boolean hasFieldHinted(View view, String hint) {
        if (view instanceof EditText && view.isShown() && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order; the search stops at the first match found in
            // any branch.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasFieldHinted(((ViewGroup) view).getChildAt(i), hint)) {
                    return true;
                }
            }
        }
        // Reached for any view that is neither a matching field nor a group holding one.
        return false;
    }
}
