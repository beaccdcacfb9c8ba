/*
 * Robolectric tests that seed the in-process test server through the rig, then drive the main
 * screen or call the controllers directly. Each test waits with AppTestRig.until until the feed or
 * the server reflects the expected state. The content is set up and the viewer registered before
 * any launch, so the first load already sees them. Private helpers find the feed fragment through
 * nested fragment managers, climb from a view to its list row, and search the view tree by content
 * description.
 */
package callara.client.android.petstar.ui.dynamic.choice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.utils.ScreenUtils;
import replacement.server.CircleEndpoints;
import replacement.server.Feed;
import replacement.server.Pets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Show tab of MainActivity opens on the choice feed (ChoiceShareListFragment), which lists the
 * chosen (liked) shares, each card with its author, Follow and its likes; the card's like button
 * counts a like on the post; liking a share that is gone fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChoiceShareListJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void choiceFeedListsChosenSharesAndTakesALike() throws Exception {
        final Feed feed = Feed.of(rig.server);
        // A second liked share by another author. The test expects its card directly below the
        // chosen card's foot row.
        feed.like(rig.share(rig.user("Earlier"), "Rainy walk"), rig.user("Reader"));
        final long author = rig.user("Author");
        Pets.Pet mochi = Pets.of(rig.server).add(author);
        mochi.name = "Mochi";
        final Feed.Entry chosen = rig.share(author, mochi.id, "Sunny nap");
        // One like from Fan, so the card shows "Likes: 1"; the viewer's like later makes it 2.
        feed.like(chosen, rig.user("Fan"));
        final long me = rig.register("choice@jobs.example", "Viewer").getUid();

        final MainActivity activity = rig.launch(MainActivity.class, null);
        AppTestRig.until("chosen share", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(activity).contains("Sunny nap");
            }
        });
        AppTestRig.until("the like count", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(activity).contains("Likes: 1");
            }
        });
        // the card names its author, offers Follow and says how many liked it
        assertTrue(AppTestRig.texts(activity).contains("Author"));
        // and the pet the share is about
        assertTrue(AppTestRig.texts(activity).contains("Mochi"));
        assertTrue(AppTestRig.texts(activity).contains("Follow"));
        // the grey gap closes the card below its Like row, before the next author, not above it
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.choice_shares_list_view);
        // rowOf climbs from the text view up to the list's direct child, which is the card's foot
        // row holding the like count.
        View foot = rowOf(list, AppTestRig.find(list, "Likes: 1"));
        int row = list.indexOfChild(foot);
        // The foot row touches the row above it with no gap between them.
        assertEquals(list.getChildAt(row - 1).getBottom(), foot.getTop());
        assertTrue(AppTestRig.texts(list.getChildAt(row + 1)).contains("Earlier"));
        // With xxhdpi (density 3), 12 dp is 36 px; at least that much space separates the foot
        // from the next author's card.
        assertTrue(list.getChildAt(row + 1).getTop() - foot.getBottom() >= ScreenUtils.dp2px(activity, 12));

        // the card's like button (its picture says Like) takes the like
        View like = described(activity.getWindow().getDecorView(), activity.getString(R.string.add_like));
        like.performClick();
        AppTestRig.until("like counted", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The count is read from the server: Fan's like plus the one just tapped.
                return feed.likeCount(chosen) == 2;
            }
        });
        // The new like is recorded under the uid returned when the viewer registered.
        assertTrue(feed.likes(chosen, me));
    }

    @Test
    public void aDeletedCommentLeavesTheChosenPostsCard() throws Exception {
        Feed.Entry post = CircleEndpoints.addPost(rig.server, rig.user("Author"),
                CircleEndpoints.circleId(rig.server, "Dogs"), 0, "Bath day");
        Feed.of(rig.server).like(post, rig.user("Fan"));
        rig.register("uncomment@jobs.example", "Viewer");
        AppTestRig.Result<ReviewMomentsPostBean> review = new AppTestRig.Result<ReviewMomentsPostBean>();
        // The comment is posted through the controller before launch, so the card first loads with
        // it. await blocks until the callback, and its value carries the id that the delete needs.
        MomentsController.getInstance().reviewMomentsPost(rig.account(), post.id, null, "Warm water only", review);
        long reviewId = review.await().value.id;

        final MainActivity activity = rig.launch(MainActivity.class, null);
        AppTestRig.until("the comment on the card", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(activity, "Warm water only");
            }
        });
        // deleting it takes it off the card at once
        AppTestRig.Result<Boolean> delete = new AppTestRig.Result<Boolean>();
        MomentsController.getInstance().deleteMomentsPostReview(rig.account(), post.id, reviewId, 0, delete);
        // await only blocks until the callback; the test checks no error, so the on-screen check
        // below is what matters.
        delete.await();
        // Runs the looper for 300 ms, then checks once rather than polling, so the comment must be
        // gone within that time.
        AppTestRig.idleFor(300);
        assertFalse(AppTestRig.shows(activity, "Warm water only"));
    }

    @Test
    public void theHeadRowComesBackWhenTheFeedsViewIsMadeAgain() throws Exception {
        rig.register("head@jobs.example", "Viewer");
        final MainActivity activity = rig.launch(MainActivity.class, null);
        AppTestRig.until("the head row", activity, headShows(activity));
        // a pager takes a page's view away and makes it again, keeping the page itself
        Fragment feed = feedOf(activity.getSupportFragmentManager());
        FragmentManager manager = feed.getFragmentManager();
        // Detaching destroys the fragment's view but keeps the fragment; attaching makes the view
        // again. executePendingTransactions runs each commit at once, so the attach sees a
        // completed detach.
        manager.beginTransaction().detach(feed).commit();
        manager.executePendingTransactions();
        manager.beginTransaction().attach(feed).commit();
        manager.executePendingTransactions();
        AppTestRig.until("the head row again", activity, headShows(activity));
    }

    private static AppTestRig.Check headShows(final MainActivity activity) {
        return new AppTestRig.Check() {
            @Override
            public boolean ok() {
                View list = activity.findViewById(R.id.choice_shares_list_view);
                // The head row is recognised by its two entries, Topics and Sections, both found
                // inside the list.
                return list != null && AppTestRig.find(list, "Topics") != null && AppTestRig.find(list, "Sections") != null;
            }
        };
    }

    /** The choice feed page among the fragments under the manager. */
    private static Fragment feedOf(FragmentManager manager) {
        // Depth-first: each fragment is checked, then its child fragments, before the next
        // sibling. A null entry fails the instanceof and is skipped by the guard below.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ChoiceShareListFragment) {
                return fragment;
            }
            Fragment found = fragment == null ? null : feedOf(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list's row that holds the view. */
    private static View rowOf(RecyclerView list, View view) {
        // The view must lie under the list, otherwise the climb reaches the root and fails on a
        // null parent. The loop stops at the list's direct child.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first shown view whose description (what a reader says for a picture) is text. */
    private static View described(View view, String text) {
        // A view that is not visible is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // String.valueOf turns a missing description into "null", so views without one compare as
        // that text.
        if (text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = described(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void likingAShareThatIsGoneFails() throws Exception {
        Feed.Entry share = rig.share(rig.user("Author"), "soon gone");
        Feed.of(rig.server).remove(share);
        rig.register("gone-like@jobs.example", "Viewer");

        AppTestRig.Result<Boolean> like = new AppTestRig.Result<Boolean>();
        // The call goes straight to the controller, since the share has no card to tap once it is
        // removed on the server.
        DynamicController.getInstance().likeDynamic(rig.account(), share.id, Feed.TYPE_SHARE, like);
        // await returns the same result object, so its error field is read again on the next line.
        assertNotNull(like.await().error);
        assertEquals(6103, like.error.getCode());
    }
}
