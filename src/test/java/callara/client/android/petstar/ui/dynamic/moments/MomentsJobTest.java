/*
 * Robolectric tests of the circle screens. Each test registers a viewer, seeds the test server
 * through CircleEndpoints or Editorial or replaces a route, and launches the screen under test
 * with the rig. It then polls until the UI or the server's Social records show the expected state.
 * Screens are driven by tapping visible text. When one screen starts another, the intent it fired
 * is read back and launched by hand. openChannel is shared by the two tests that reach the Channel
 * page of the main screen.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.publicview.SearchEditView;
import replacement.server.Answer;
import replacement.server.Call;
import replacement.server.CircleEndpoints;
import replacement.server.Editorial;
import replacement.server.Endpoint;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * A circle is joined with the Follow on its page (MomentsDetailActivity), then shows on the
 * Channel page of the Show tab (MomentsFragment); its head opens Circle info, whose Unfollow
 * takes it out of the joined list again. The magazine circle opens its issues (MagazineListActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MomentsJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void aCircleJoinedOnItsPageShowsOnTheCirclesPage() throws Exception {
        final long me = rig.register("circles@jobs.example", "Viewer").getUid();
        // The id of the seeded circle named Cats, looked up on the test server.
        long cats = CircleEndpoints.circleId(rig.server, "Cats");
        // The circle page reads which circle to show from the momentsId extra.
        final MomentsDetailActivity circle = rig.launch(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", cats));
        AppTestRig.until("the circle's head with Follow", circle, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Waits for both the name and the Follow text, so the tap below lands on a loaded
                // head.
                return AppTestRig.shows(circle, "Cats") && AppTestRig.find(circle.getWindow().getDecorView(), "Follow") != null;
            }
        });
        AppTestRig.clickText(circle, "Follow");
        AppTestRig.until("joined", circle, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Membership is checked on the server, not on screen: exactly one circle for this
                // uid.
                return Social.of(rig.server).communitiesOf(me).size() == 1;
            }
        });

        // The main screen is launched only once the server holds the membership.
        final MainActivity main = rig.launch(MainActivity.class, null);
        openChannel(main);
        AppTestRig.until("joined circle under My circles", main, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.shows(main, "My circles") && AppTestRig.texts(main).contains("Cats");
            }
        });
    }

    @Test
    public void aUserInNoCircleSeesTheTipAndTheWayToTheCircles() throws Exception {
        rig.register("nocircle@jobs.example", "Viewer");
        final MainActivity main = rig.launch(MainActivity.class, null);
        openChannel(main);
        AppTestRig.untilText(main, "My circles");
        // the page sets its tip as it comes into view; coming back once its head has loaded shows it
        AppTestRig.click(main, R.id.dynamic_main_title_recommend);
        // Runs the looper for 600 ms on the other page, giving the Channel page's head time to
        // load before it comes back into view.
        AppTestRig.idleFor(600);
        AppTestRig.clickText(main, "Channel");
        AppTestRig.untilText(main, "Join circles to see their posts here");
        AppTestRig.clickText(main, "My circles");
        // nextScreen gives the class name of the activity that main started next; My circles leads
        // to the full circle list.
        assertEquals(MomentsListActivity.class.getName(), AppTestRig.nextScreen(main));
    }

    @Test
    public void unfollowInCircleInfoLeavesTheCircle() throws Exception {
        final long me = rig.register("leave@jobs.example", "Viewer").getUid();
        MomentBean dogs = new MomentBean();
        dogs.id = CircleEndpoints.circleId(rig.server, "Dogs");
        AppTestRig.Result<Boolean> join = new AppTestRig.Result<Boolean>();
        // Joins through the controller rather than the UI. The asserts then check that the call
        // succeeded and that the server holds one circle for the user.
        MomentsController.getInstance().joinMoments(rig.account(), dogs, 0, join);
        assertNull(join.await().error);
        assertEquals(1, Social.of(rig.server).communitiesOf(me).size());

        // the circle's head strip opens its info, whose bottom bar says Unfollow
        final MomentsDetailActivity circle = rig.launch(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", dogs.id));
        AppTestRig.until("the circle's head", circle, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.find(circle.getWindow().getDecorView(), "Dogs") != null;
            }
        });
        AppTestRig.clickText(circle, "Dogs");
        // Robolectric only records the started activity. Its intent is taken from the shadow and
        // launched by the rig, so the info screen gets the same extras.
        Intent info = Shadows.shadowOf(circle).getNextStartedActivity();
        assertEquals(MomentsInfoActivity.class.getName(), info.getComponent().getClassName());
        final MomentsInfoActivity infoScreen = rig.launch(MomentsInfoActivity.class, info);
        AppTestRig.until("Unfollow", infoScreen, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(infoScreen).contains("Unfollow");
            }
        });
        AppTestRig.clickText(infoScreen, "Unfollow");
        AppTestRig.until("left, Follow offered again", infoScreen, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Besides the button text, the server must have no circle left for the user.
                return AppTestRig.texts(infoScreen).contains("Follow") && Social.of(rig.server).communitiesOf(me).isEmpty();
            }
        });
    }

    @Test
    public void theMagazineCircleOpensItsIssues() throws Exception {
        rig.register("magazine@jobs.example", "Reader");
        Editorial.News issue = Editorial.content(rig.server).addNews("Spring issue", "Pets in spring", "");
        // The category is set after addNews to mark the issue as a magazine issue. redirectUrl is
        // the page the issue should open.
        issue.categoryId = Editorial.NEWS_MAGAZINE;
        issue.redirectUrl = "http://web.petstar.local/magazine/spring.html";
        MomentsListActivity circles = rig.launch(MomentsListActivity.class, null);
        AppTestRig.untilText(circles, "Magazine");
        AppTestRig.clickText(circles, "Magazine");
        Intent next = AppTestRig.nextIntent(circles);
        assertEquals(MagazineListActivity.class.getName(), next.getComponent().getClassName());

        // the magazine lists its issues; an issue opens its page
        MagazineListActivity magazine = rig.launch(MagazineListActivity.class, next);
        RecyclerView list = (RecyclerView) magazine.findViewById(R.id.recycle_view);
        AppTestRig.untilListText(list, "Spring issue");
        AppTestRig.clickText(list, "Spring issue");
        // Tapping the issue starts a screen whose url extra is the issue's redirect page.
        assertEquals(issue.redirectUrl, AppTestRig.nextIntent(magazine).getStringExtra("url"));
    }

    @Test
    public void theMagazineLoadsOlderIssuesAtTheEndOfItsFirstPage() throws Exception {
        rig.register("magazines@jobs.example", "Reader");
        // 25 issues are more than one page of 20, so not all of them arrive with the first page.
        for (int i = 1; i <= 25; i++) {
            Editorial.content(rig.server).addNews("Issue " + i, "Pets", "").categoryId = Editorial.NEWS_MAGAZINE;
        }
        MagazineListActivity magazine = rig.launch(MagazineListActivity.class, null);
        RecyclerView list = (RecyclerView) magazine.findViewById(R.id.recycle_view);
        AppTestRig.untilListText(list, "Issue 25");
        // a page holds 20 issues; scrolling to its end brings the older ones
        AppTestRig.untilListText(list, "Issue 1");
    }

    @Test
    public void aSearchWithNoResultsClearsTheEarlierResults() throws Exception {
        long me = rig.register("search@jobs.example", "Searcher").getUid();
        CircleEndpoints.addPost(rig.server, me, CircleEndpoints.circleId(rig.server, "Small pets"), 0, "My hamster built a nest");
        final MomentSearchActivity search = rig.launch(MomentSearchActivity.class, null);
        SearchEditView box = (SearchEditView) search.findViewById(R.id.search_layout);
        // SearchEditView.search runs a search for the word as if it had been typed and submitted.
        box.search("hamster");
        AppTestRig.untilListText((RecyclerView) search.findViewById(R.id.recycler_view), "My hamster built a nest");
        box.search("zebra");
        // With no hits, the cannot-find message shows, and the previous search's hamster post must
        // no longer be visible.
        AppTestRig.untilText(search, search.getString(R.string.cannot_find_post));
        assertFalse(AppTestRig.shows(search, "My hamster built a nest"));
    }

    /** Taps the Show tab's Channel once the main screen shows it. */
    private static void openChannel(final MainActivity main) throws Exception {
        AppTestRig.until("the Channel tab", main, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The tab is tapped only once its text exists in the window, otherwise clickText
                // would find nothing.
                return AppTestRig.find(main.getWindow().getDecorView(), "Channel") != null;
            }
        });
        AppTestRig.clickText(main, "Channel");
    }

    @Test
    public void theMagazineShowsTheFailureWhenItsFirstPageCannotLoad() throws Exception {
        rig.register("magazinefail@jobs.example", "Reader");
        // Replaces the magazine list's route for this test with one that answers a server
        // exception on every call.
        rig.server.route("/news/cateNews", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.error(Answer.SERVER_EXCEPTION, "Server busy");
            }
        });
        MagazineListActivity magazine = rig.launch(MagazineListActivity.class, null);
        RecyclerView list = (RecyclerView) magazine.findViewById(R.id.recycle_view);
        // After the failed first page, the list shows the load-fail text, and the loading text is
        // gone.
        AppTestRig.untilListText(list, magazine.getString(R.string.load_fail));
        assertFalse(AppTestRig.shows(list, magazine.getString(R.string.loading)));
    }
}
