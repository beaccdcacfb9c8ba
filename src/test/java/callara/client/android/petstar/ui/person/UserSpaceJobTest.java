/*
 * Robolectric tests for a user's space page: the profile header, the follow button in the bottom
 * bar, a timeline of posts and walks, the failure state, and launch routing by uid. Users, posts,
 * walks and follows are seeded directly on the rig's server through CircleEndpoints, Walks and
 * Social. The activity is then launched with the user's id in the "uid" extra. Checks alternate
 * between polling the views and reading Social on the server, because the follow button updates
 * the screen and the server at different moments. Activities the page starts are read back with
 * getNextStartedActivity and are not launched.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.walk.WalkTrackActivity;
import replacement.server.CircleEndpoints;
import replacement.server.Social;
import replacement.server.Walks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A user's space (UserSpaceActivity) shows the user and their posts on a dated timeline. */
@RunWith(RobolectricTestRunner.class)
public class UserSpaceJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * The visiting account's uid, the follower in every Social check.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        me = rig.register("visitor@pets.example", "Visitor").getUid();
    }

    @Test
    public void spaceShowsTheUserAndTheirPostsAndFollowsThem() throws Exception {
        final long dora = rig.user("Dora Space");
        // The third argument of addPost is a circle id, as in the circle test, so 0 leaves this
        // post outside any circle.
        CircleEndpoints.addPost(rig.server, dora, 0, 0, "Dora's first walk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", dora);
        final UserSpaceActivity space = rig.launch(UserSpaceActivity.class, intent);
        // the header has views of the same ids: the follow button is the bottom bar's
        final View bottom = space.findViewById(R.id.bottom_layout);
        final TextView attention = (TextView) bottom.findViewById(R.id.attention_view);
        AppTestRig.until("the profile", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Wait for the name and for pet_text_300, the button label while not following;
                // after a follow it becomes pet_text_346.
                return AppTestRig.texts(space).contains("Dora Space")
                        && PetStringUtil.getString(R.string.pet_text_300).equals(attention.getText().toString());
            }
        });

        RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        AppTestRig.untilListText(list, "Dora's first walk");
        // the post is a timeline row, which the date decoration draws its day beside
        TextView post = AppTestRig.find(list, "Dora's first walk");
        // findContainingItemView returns the adapter row holding the text, and that row must be a
        // record_item.
        assertEquals(R.id.record_item, list.findContainingItemView(post).getId());
        // the head labels its counts; the list's footer says there is no more, and only that
        assertTrue(AppTestRig.texts(space).contains(PetStringUtil.getString(R.string.pet_text_468)));
        AppTestRig.untilListText(list, PetStringUtil.getString(R.string.pet_text_751));
        assertFalse(AppTestRig.texts(space).contains(PetStringUtil.getString(R.string.pet_text_564)));

        assertTrue(AppTestRig.clickText(bottom, PetStringUtil.getString(R.string.pet_text_300)));
        AppTestRig.until("the follow", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return Social.of(rig.server).follows(me, dora)
                        && PetStringUtil.getString(R.string.pet_text_346).equals(attention.getText().toString());
            }
        });

        // once followed, a popup offers the special follow; later the button offers it and unfollow
        assertTrue(AppTestRig.texts(AppTestRig.latestPopup().getContentView()).contains(PetStringUtil.getString(R.string.special_care)));
        // Dismiss the follow popup and idle 600 ms so it is gone before the button is tapped again
        // and latestPopup is read for the new one.
        AppTestRig.latestPopup().dismiss();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(AppTestRig.clickText(bottom, PetStringUtil.getString(R.string.pet_text_346)));
        View popup = AppTestRig.latestPopup().getContentView();
        // pet_text_1113 in the button's popup unfollows: the server stops recording the follow and
        // the label goes back to pet_text_300.
        assertTrue(AppTestRig.clickText(popup, PetStringUtil.getString(R.string.pet_text_1113)));
        AppTestRig.until("the unfollow", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return !Social.of(rig.server).follows(me, dora)
                        && PetStringUtil.getString(R.string.pet_text_300).equals(attention.getText().toString());
            }
        });
    }

    @Test
    public void aCirclePostsLabelNamesItsCircleAndOpensIt() throws Exception {
        long dora = rig.user("Dora Space");
        long dogs = CircleEndpoints.circleId(rig.server, "Dogs");
        CircleEndpoints.addPost(rig.server, dora, dogs, 0, "Dora among the dogs");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", dora);
        UserSpaceActivity space = rig.launch(UserSpaceActivity.class, intent);
        RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        // The label is the channel string, a hyphen and the circle name, e.g. "<channel>-Dogs".
        String label = PetStringUtil.getString(R.string.channel) + "-Dogs";
        AppTestRig.untilListText(list, label);

        AppTestRig.find(list, label).performClick();
        Intent opened = Shadows.shadowOf(space).getNextStartedActivity();
        // The label opens MomentsDetailActivity with the circle's id as "momentsId", not the
        // post's id.
        assertEquals(MomentsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(dogs, opened.getLongExtra("momentsId", 0));
    }

    @Test
    public void aWalkIsAmongTheUsersPostsAndOpensItsTrack() throws Exception {
        long dora = rig.user("Dora Space");
        CircleEndpoints.addPost(rig.server, dora, 0, 0, "Dora's older post");
        // Sleep so the walk is created at least 5 ms after the post and the newest-first order
        // checked below cannot rest on a tie.
        Thread.sleep(5);
        Walks.Walk walk = Walks.of(rig.server).add(dora);
        walk.walkDistance = 1234;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", dora);
        UserSpaceActivity space = rig.launch(UserSpaceActivity.class, intent);
        RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        // A distance of 1234 is shown with a thousands separator, as "Walked 1,234 m".
        AppTestRig.untilListText(list, "Walked 1,234 m");
        // labelled as a walk, it opens the walk's track
        View walkRow = list.findContainingItemView(AppTestRig.find(list, "Walked 1,234 m"));
        assertTrue(AppTestRig.texts(walkRow).contains(PetStringUtil.getString(R.string.pet_walk)));
        // Record the walk's adapter position before the click, to compare with the older post's
        // position at the end.
        int walkAt = list.getChildAdapterPosition(walkRow);
        walkRow.performClick();
        Intent opened = Shadows.shadowOf(space).getNextStartedActivity();
        assertEquals(WalkTrackActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(walk.id, opened.getLongExtra(WalkTrackActivity.WALK_ID, 0));
        // newest first
        AppTestRig.untilListText(list, "Dora's older post");
        // A smaller adapter position means higher in the list, so the newer walk comes before the
        // older post.
        assertTrue(walkAt < list.getChildAdapterPosition(list.findContainingItemView(AppTestRig.find(list, "Dora's older post"))));
    }

    @Test
    public void aSpaceThatFailsToLoadStillShowsItsWayBack() throws Exception {
        // No user was seeded with this uid, so loading the space fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", 987654L);
        final UserSpaceActivity space = rig.launch(UserSpaceActivity.class, intent);
        AppTestRig.until("the failure", space, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(space, "Loading failed");
            }
        });
        // draws confirms the title bar's back view is still drawn after the failure, so the user
        // can leave the page.
        assertTrue(AppTestRig.draws(space.findViewById(R.id.titleBar).findViewById(R.id.leftTextView)));
    }

    @Test
    public void systemAccountsOpenTheSpecialSpace() {
        // A bare Activity exists only to call the static launch and read back the intent it
        // starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // launch picks its target from the uid alone: 1000 opens SpecialSpaceActivity, while
        // 100001 opens the ordinary space.
        UserSpaceActivity.launch(from, 1000);
        assertEquals(SpecialSpaceActivity.class.getName(),
                Shadows.shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        UserSpaceActivity.launch(from, 100001);
        assertEquals(UserSpaceActivity.class.getName(),
                Shadows.shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFollowShowsInTheSpacesFansCountAtOnce() throws Exception {
        final long eli = rig.user("Eli Space");
        // Seed one existing fan so the header starts at "1".
        Social.of(rig.server).follow(rig.user("Early Fan"), eli);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", eli);
        final UserSpaceActivity space = rig.launch(UserSpaceActivity.class, intent);
        final RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        AppTestRig.until("one fan", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The fans view lives in the list's header, which may not be bound yet, so null
                // counts as not ready.
                TextView fans = (TextView) list.findViewById(R.id.fans);
                return fans != null && "1".equals(fans.getText().toString());
            }
        });

        // attention_layout in the bottom bar is the follow control; its click should raise the
        // header count to "2".
        space.findViewById(R.id.bottom_layout).findViewById(R.id.attention_layout).performClick();
        AppTestRig.until("two fans", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return "2".equals(((TextView) list.findViewById(R.id.fans)).getText().toString());
            }
        });
        // the count moves before the server answers; the follow reaches it after
        AppTestRig.until("the follow on the server", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Only after that does the follow reach the server; this waits for it.
                return Social.of(rig.server).follows(me, eli);
            }
        });
    }
}
