/*
 * Checks the share popularity ranking screens against likes set up directly on the replacement
 * server. The daily list lives in a ShareDayRankFragment inside the ShareRankActivity pager;
 * dayList waits until that fragment has a view and then returns its list, which the tests poll
 * until the adapter holds the expected rows. The first test also checks how the tab marking
 * follows the pager, and follows "More" into the full ranking for one day. The second test checks
 * the empty state.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import replacement.server.Feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The daily popularity ranking, opened on ShareRankActivity, lists today's liked shares with the
 * most liked first, each tile showing its likes; the Daily tab is marked chosen until All time is
 * tapped, whose day opens its full ranking; with nothing liked it says there is no data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareRankJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void dayRankShowsTheMostLikedShareFirst() throws Exception {
        // the shares are made today and the Daily tab asks for today: not across midnight
        Calendar midnight = Calendar.getInstance();
        // The next midnight is built from tomorrow's date with the time cleared. If less than 30
        // seconds remain, the test sleeps until one second past it; for example, at 23:59:45 left
        // is 15000, so it sleeps 16000 ms and starts at 00:00:01. That keeps the shares and the
        // Daily query on the same day.
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long left = midnight.getTimeInMillis() - System.currentTimeMillis();
        if (left < 30000) {
            Thread.sleep(left + 1000);
        }
        long author = rig.user("Author");
        Feed feed = Feed.of(rig.server);
        Feed.Entry once = rig.share(author, "liked once");
        Feed.Entry twice = rig.share(author, "liked twice");
        // One like goes to "once" and two to "twice" from distinct users, so the expected order is
        // twice (2) then once (1).
        feed.like(once, rig.user("Fan1"));
        feed.like(twice, rig.user("Fan2"));
        feed.like(twice, rig.user("Fan3"));
        // The viewer registered last is the signed-in account that opens the ranking; it is not
        // one of the likers.
        rig.register("rank@jobs.example", "Viewer");

        final ShareRankActivity activity = rig.launch(ShareRankActivity.class, null);
        final ListView list = dayList(activity);
        AppTestRig.until("day rank", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        ListAdapter adapter = list.getAdapter();
        // Each row is read from the adapter's own view rather than from a laid-out child; the top
        // tile holds its count in R.id.number and the next tile in R.id.number1, so each is read
        // by its own id.
        View top = adapter.getView(0, null, list);
        assertEquals("2", ((TextView) top.findViewById(R.id.number)).getText().toString());
        View next = adapter.getView(1, null, list);
        assertEquals("1", ((TextView) next.findViewById(R.id.number1)).getText().toString());

        // the chosen tab stands out from the start; tapping the other moves the mark
        final TextView daily = AppTestRig.find(activity.getWindow().getDecorView(), "Daily");
        final TextView allTime = AppTestRig.find(activity.getWindow().getDecorView(), "All time");
        // The marked colour is resolved from the resource; Daily must carry it at launch and All
        // time must not.
        final int marked = ContextCompat.getColor(activity, R.color.ff606a);
        assertEquals(marked, daily.getCurrentTextColor());
        assertTrue(marked != allTime.getCurrentTextColor());
        AppTestRig.clickText(activity, "All time");
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        AppTestRig.until("all-time tab chosen", activity, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The tab change is settled only when the pager is on page 1, the colours have
                // swapped, and the all-time page shows a "More" link.
                return pager.getCurrentItem() == 1 && allTime.getCurrentTextColor() == marked
                        && daily.getCurrentTextColor() != marked && AppTestRig.shows(activity, "More");
            }
        });

        // a past day's "More" opens that day's whole ranking, which fills the screen
        AppTestRig.clickText(activity, "More");
        Intent dayRequest = Shadows.shadowOf(activity).getNextStartedActivity();
        // The started intent must name ShareDayRankActivity; it is then launched so that its list
        // gets its extras.
        assertEquals(ShareDayRankActivity.class.getName(), dayRequest.getComponent().getClassName());
        ShareDayRankActivity day = rig.launch(ShareDayRankActivity.class, dayRequest);
        final ListView dayList = (ListView) day.findViewById(R.id.users_recycler_view);
        AppTestRig.until("the day's ranking", day, new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return dayList.getAdapter() != null && dayList.getAdapter().getCount() == 2;
            }
        });
        // The ranking container must take more than half the screen height in pixels, which fails
        // if it is laid out collapsed.
        assertTrue(day.findViewById(R.id.ranks_framelayout).getHeight() > day.getResources().getDisplayMetrics().heightPixels / 2);
    }

    @Test
    public void dayRankWithNothingLikedSaysNoData() throws Exception {
        // The only share has no likes, so the daily ranking has nothing to list.
        rig.share(rig.user("Author"), "nobody likes this");
        rig.register("empty@jobs.example", "Viewer");

        final ShareRankActivity activity = rig.launch(ShareRankActivity.class, null);
        final ListView list = dayList(activity);
        AppTestRig.until("no-data text", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(activity).contains(activity.getString(R.string.pet_text_173));
            }
        });
        // Either the adapter was never set or it is empty; both count as an empty list.
        assertTrue(list.getAdapter() == null || list.getAdapter().isEmpty());
    }

    /**
     * The fragment is added to the activity after the activity is created, so the search is
     * retried until the fragment is found and has inflated its view.
     */
    private static ListView dayList(ShareRankActivity activity) throws Exception {
        final ShareRankActivity screen = activity;
        AppTestRig.until("day fragment", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return dayFragment(screen) != null && dayFragment(screen).getView() != null;
            }
        });
        return (ListView) dayFragment(activity).getView().findViewById(R.id.users_recycler_view);
    }

    /**
     * The first fragment of the day-ranking type is returned, or null while none has been attached
     * yet.
     */
    private static Fragment dayFragment(ShareRankActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareDayRankFragment) {
                return fragment;
            }
        }
        return null;
    }
}
