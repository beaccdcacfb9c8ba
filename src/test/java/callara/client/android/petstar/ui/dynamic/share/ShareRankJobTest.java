package callara.client.android.petstar.ui.dynamic.share;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.JobsBRig;
import replacement.server.Feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J12: the daily popularity ranking, opened on ShareRankActivity, lists today's liked shares with
 * the most liked first; with nothing liked it says there is no data.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareRankJobTest {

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
    public void dayRankShowsTheMostLikedShareFirst() throws Exception {
        long author = rig.user("Author");
        Feed feed = Feed.of(rig.server);
        Feed.Entry once = rig.share(author, "liked once");
        Feed.Entry twice = rig.share(author, "liked twice");
        feed.like(once, rig.user("Fan1"));
        feed.like(twice, rig.user("Fan2"));
        feed.like(twice, rig.user("Fan3"));
        rig.login("rank@jobs.example", "Viewer");

        ShareRankActivity activity = rig.launch(ShareRankActivity.class, null);
        final ListView list = dayList(activity);
        JobsBRig.until("day rank", new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        ListAdapter adapter = list.getAdapter();
        View top = adapter.getView(0, null, list);
        assertEquals("2", ((TextView) top.findViewById(R.id.number)).getText().toString());
        View next = adapter.getView(1, null, list);
        assertEquals("1", ((TextView) next.findViewById(R.id.number1)).getText().toString());
    }

    @Test
    public void dayRankWithNothingLikedSaysNoData() throws Exception {
        rig.share(rig.user("Author"), "nobody likes this");
        rig.login("empty@jobs.example", "Viewer");

        final ShareRankActivity activity = rig.launch(ShareRankActivity.class, null);
        final ListView list = dayList(activity);
        JobsBRig.until("no-data text", new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.texts(activity).contains(activity.getString(R.string.pet_text_173));
            }
        });
        assertTrue(list.getAdapter() == null || list.getAdapter().isEmpty());
    }

    private static ListView dayList(ShareRankActivity activity) throws InterruptedException {
        final ShareRankActivity screen = activity;
        JobsBRig.until("day fragment", new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return dayFragment(screen) != null && dayFragment(screen).getView() != null;
            }
        });
        return (ListView) dayFragment(activity).getView().findViewById(R.id.users_recycler_view);
    }

    private static Fragment dayFragment(ShareRankActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareDayRankFragment) {
                return fragment;
            }
        }
        return null;
    }
}
