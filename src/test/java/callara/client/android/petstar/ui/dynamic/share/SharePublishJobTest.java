package callara.client.android.petstar.ui.dynamic.share;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.JobsBRig;
import callara.client.android.uilibrary.titlebar.TitleBar;
import replacement.server.Feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * J10: a text typed on SharePublishActivity and sent with the title bar's publish button becomes
 * a share in the feed and the screen closes; a text under five characters is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePublishJobTest {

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
    public void publishATextShare() throws Exception {
        long me = rig.login("publish@jobs.example", "Author");
        final SharePublishActivity activity = rig.launch(SharePublishActivity.class, null);
        ((EditText) activity.findViewById(R.id.content)).setText("First snow for my dog");
        ((TitleBar) activity.findViewById(R.id.titleBar)).getRightView().performClick();
        JobsBRig.until("screen closed", activity, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return activity.isFinishing();
            }
        });
        List<Feed.Entry> feed = Feed.of(rig.server).newestFirst();
        assertEquals(1, feed.size());
        assertEquals(me, feed.get(0).uid);
        assertEquals("First snow for my dog", feed.get(0).body.get("content").getAsString());
    }

    @Test
    public void aTooShortTextIsNotSent() throws Exception {
        rig.login("short@jobs.example", "Author");
        SharePublishActivity activity = rig.launch(SharePublishActivity.class, null);
        ((EditText) activity.findViewById(R.id.content)).setText("Hi");
        ((TitleBar) activity.findViewById(R.id.titleBar)).getRightView().performClick();
        JobsBRig.settle(1000);
        assertFalse(activity.isFinishing());
        assertEquals(0, Feed.of(rig.server).newestFirst().size());
    }
}
