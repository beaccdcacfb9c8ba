/*
 * Robolectric tests cover the party screens: a vote event, a weekly, and its list of past
 * weeklies, all served by the rig's server. The events are seeded through Editorial content. setUp
 * registers the voter, adds a two-option event, "Cats" then "Dogs", and adds one review by another
 * user. Tests launch screens with rig.launch and an id extra, then check the shown views and also
 * the server's Party object, whose item counts, votes and reviews change as the app calls the
 * server. Waits are polls built on AppTestRig helpers.
 */
package callara.client.android.petstar.ui.party;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import callara.client.android.library.controller.PartyController;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import replacement.server.Accounts;
import replacement.server.Editorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A vote event (PartyDetailVoteAcivity): voting unlocks the comments, each with Reply (a reply
 * shows under its comment) and its like; a user votes once. A weekly (PartyWeeklyDetailActivity)
 * shows its picks and links the past weeklies (PartyPastWeeklyActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PartyDetailVoteJobTest {

    /**
     * The rig is the only rule here, so it sets up and tears down the server and the account
     * around each test.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * The voter's uid, which is also the key into party.votes.
     */
    private long uid;
    /**
     * The server-side event object, read by the tests to see what the app's calls changed.
     */
    private Editorial.Party party;

    @Before
    public void setUp() throws Exception {
        uid = rig.register("party@pets.example", "Voter").getUid();
        Editorial.Content content = Editorial.content(rig.server);
        // Options are kept in the order given, so items.get(0) is Cats and items.get(1) is Dogs,
        // as the asserts below use them.
        party = content.addParty(4, "Cats or dogs?", "<p>Pick one</p>", "Cats", "Dogs");
        Accounts.User other = rig.server.accounts().newUser();
        other.nickName = "Neighbour";
        // A review by a second user, so the comment list has a row before the voter writes
        // anything.
        content.addReview(party, other.uid, "Dogs, always");
    }

    @Test
    public void votingCountsOnTheServerAndShowsTheComments() throws Exception {
        PartyDetailVoteAcivity detail = rig.launch(PartyDetailVoteAcivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyDetailVoteAcivity.class).putExtra("partyId", party.id));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        AppTestRig.untilListText(list, "Dogs");
        // Until a vote is cast, the comment text is absent from the list.
        assertNull(AppTestRig.find(list, "Dogs, always"));
        AppTestRig.untilText(detail, "Vote to see the comments");
        // before voting each option shows a ring to tap
        assertNotNull(AppTestRig.find(list, "Cats").getCompoundDrawables()[0]);
        assertNotNull(AppTestRig.find(list, "Dogs").getCompoundDrawables()[0]);

        // clickText returns whether it found and clicked a view with that text.
        assertTrue(AppTestRig.clickText(list, "Dogs"));
        AppTestRig.untilListText(list, "Dogs, always");
        // then only the option voted for keeps its mark
        assertNotNull(AppTestRig.find(list, "Dogs").getCompoundDrawables()[0]);
        assertNull(AppTestRig.find(list, "Cats").getCompoundDrawables()[0]);
        // each comment offers Reply and its like, not taken yet
        View row = AppTestRig.find(list, "Dogs, always");
        // Walks up from the comment text to the first parent that contains the like view, which is
        // the comment's row.
        while (row.findViewById(R.id.like) == null) {
            row = (View) row.getParent();
        }
        assertFalse(row.findViewById(R.id.like).isSelected());
        assertNotNull(AppTestRig.find(row, "Reply"));
        // The server counted one vote for Dogs and recorded it under the voter's uid.
        assertEquals(1, party.item(party.items.get(1).id).count);
        assertEquals(party.items.get(1).id, (long) party.votes.get(uid));

        // a reply sent from the comment's Reply shows under it, also when the event is opened again
        assertTrue(AppTestRig.clickText(row, "Reply"));
        // Runs the main looper's work queued within 600 ms, so the reply input can open before
        // text is typed.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ((EditText) detail.findViewById(R.id.message_edit)).setText("Mine too");
        assertTrue(AppTestRig.clickText(detail.findViewById(R.id.input_bar), "Send"));
        untilShows(list, "Mine too");
        // A second launch loads the event again from the server, so the reply must have been
        // stored there and not only shown.
        untilShows(rig.launch(PartyDetailVoteAcivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PartyDetailVoteAcivity.class).putExtra("partyId", party.id)).findViewById(R.id.recyclerView), "Mine too");

        // a comment is posted as the screen's send button does
        AppTestRig.Result<ReviewPartyBean> review = new AppTestRig.Result<ReviewPartyBean>();
        // The review lands first in party.reviews, and its supported option is Dogs because this
        // voter voted Dogs.
        PartyController.getInstance().review(rig.account(), party.id, 4, "Dogs for me", review);
        assertNotNull(review.await().value);
        assertEquals("Dogs for me", party.reviews.get(0).content);
        assertEquals(party.items.get(1).id, party.reviews.get(0).supported);
    }

    @Test
    public void commentsShowTheirFloorsAndPageOnToTheOldest() throws Exception {
        Editorial.Content content = Editorial.content(rig.server);
        // with the one from setUp, 23 comments: one page of 20 and 3 older ones
        for (int i = 2; i <= 23; i++) {
            // Comments 2 to 23 follow the one added in setUp, so the newest is floor 23.
            content.addReview(party, uid, "Comment " + i);
        }
        party.status = 1;
        PartyDetailVoteAcivity detail = rig.launch(PartyDetailVoteAcivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyDetailVoteAcivity.class).putExtra("partyId", party.id));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        AppTestRig.untilListText(list, "Comment 23");
        // Each comment carries its floor number followed by F.
        assertNotNull(AppTestRig.find(list, "23F"));
        // scrolling down loads the older page, down to the first floor
        AppTestRig.untilListText(list, "Dogs, always");
        assertNotNull(AppTestRig.find(list, "1F"));
    }

    @Test
    public void theWeeklyShowsItsPicksAndLinksThePastOnes() throws Exception {
        // Last week's weekly is added first, so it is the older one and the one the past list must
        // show.
        Editorial.content(rig.server).addParty(1, "Last week's picks", "<p>Best toy: a paper bag</p>");
        Editorial.Party weekly = Editorial.content(rig.server).addParty(1, "This week's picks", "<p>Best nap spot: the sunny sill</p>");
        final PartyWeeklyDetailActivity detail = rig.launch(PartyWeeklyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyWeeklyDetailActivity.class).putExtra("weeklyId", weekly.id));
        AppTestRig.untilText(detail, "This week's picks");
        // the picks go into the page the screen shows
        AppTestRig.until("the picks in the page", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                ViewGroup page = (ViewGroup) detail.findViewById(R.id.web_view);
                // The web_view id names a container whose first child is the WebView; its shadow
                // records the last loadDataWithBaseURL call.
                ShadowWebView.LoadDataWithBaseURL loaded = page == null ? null
                        : Shadows.shadowOf((WebView) page.getChildAt(0)).getLastLoadDataWithBaseURL();
                return loaded != null && loaded.data.contains("Best nap spot: the sunny sill");
            }
        });
        // its link to the past weeklies lists the earlier one
        AppTestRig.click(detail, R.id.past_weekly);
        // The click only records the intent it starts, so the test launches the past-weeklies
        // screen from that intent itself.
        PartyPastWeeklyActivity past = rig.launch(PartyPastWeeklyActivity.class, AppTestRig.nextIntent(detail));
        AppTestRig.untilListText((RecyclerView) past.findViewById(R.id.recycler_view), "Last week's picks");
    }

    @Test
    public void theWeeklyPageKeepsTheBackslashesOfItsText() throws Exception {
        // In the Java literal each doubled backslash is one backslash of text, so the page data
        // must hold C:\pets\weekly unchanged.
        Editorial.Party weekly = Editorial.content(rig.server).addParty(1, "Tidy desks", "<p>Saved in C:\\pets\\weekly</p>");
        final PartyWeeklyDetailActivity detail = rig.launch(PartyWeeklyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartyWeeklyDetailActivity.class).putExtra("weeklyId", weekly.id));
        AppTestRig.until("the page", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                ViewGroup page = (ViewGroup) detail.findViewById(R.id.web_view);
                return page != null && Shadows.shadowOf((WebView) page.getChildAt(0)).getLastLoadDataWithBaseURL() != null;
            }
        });
        String data = Shadows.shadowOf((WebView) ((ViewGroup) detail.findViewById(R.id.web_view)).getChildAt(0))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(data, data.contains("Saved in C:\\pets\\weekly"));
    }

    @Test
    public void aSecondVoteIsRefused() throws Exception {
        AppTestRig.Result<Boolean> first = new AppTestRig.Result<Boolean>();
        // The first vote, for Cats, must succeed.
        PartyController.getInstance().support(rig.account(), party.id, party.items.get(0).id, first);
        assertTrue(first.await().value);
        AppTestRig.Result<Boolean> second = new AppTestRig.Result<Boolean>();
        PartyController.getInstance().support(rig.account(), party.id, party.items.get(1).id, second);
        // The second vote, for Dogs, must come back as an error, leaving the counts at 1 for Cats
        // and 0 for Dogs.
        assertNotNull(second.await().error);
        assertEquals(1, party.items.get(0).count);
        assertEquals(0, party.items.get(1).count);
    }

    /** Waits until a visible text under view holds part. */
    private static void untilShows(final View view, final String part) throws Exception {
        // The wait's label names the sought text, so a timeout message shows what never appeared.
        AppTestRig.until("a text holding \"" + part + "\"", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(view, part);
            }
        });
    }
}
