package callara.client.android.petstar.ui.dynamic.moments;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.petstar.ui.dynamic.JobsBRig;
import callara.client.android.petstar.ui.main.MainActivity;
import replacement.server.CircleEndpoints;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A circle is joined with the Follow on its page (MomentsDetailActivity), then shows on the
 * Channel page of the Show tab (MomentsFragment); its head opens Circle info, whose Unfollow
 * takes it out of the joined list again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MomentsJobTest {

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
    public void aCircleJoinedOnItsPageShowsOnTheCirclesPage() throws Exception {
        final long me = rig.login("circles@jobs.example", "Viewer");
        long cats = CircleEndpoints.circleId(rig.server, "Cats");
        final MomentsDetailActivity circle = rig.launch(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", cats));
        JobsBRig.until("the circle's head with Follow", circle, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.shows(circle, "Cats") && JobsBRig.find(circle.getWindow().getDecorView(), "Follow") != null;
            }
        });
        JobsBRig.clickText(circle, "Follow");
        JobsBRig.until("joined", circle, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return Social.of(rig.server).communitiesOf(me).size() == 1;
            }
        });

        final MainActivity main = rig.launch(MainActivity.class, null);
        JobsBRig.until("the Channel tab", main, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.find(main.getWindow().getDecorView(), "Channel") != null;
            }
        });
        JobsBRig.clickText(main, "Channel");
        JobsBRig.until("joined circle under My circles", main, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.shows(main, "My circles") && JobsBRig.texts(main).contains("Cats");
            }
        });
    }

    @Test
    public void unfollowInCircleInfoLeavesTheCircle() throws Exception {
        final long me = rig.login("leave@jobs.example", "Viewer");
        MomentBean dogs = new MomentBean();
        dogs.id = CircleEndpoints.circleId(rig.server, "Dogs");
        JobsBRig.Result<Boolean> join = new JobsBRig.Result<Boolean>();
        MomentsController.getInstance().joinMoments(rig.account(), dogs, 0, join);
        assertNull(join.await().error);
        assertEquals(1, Social.of(rig.server).communitiesOf(me).size());

        // the circle's head strip opens its info, whose bottom bar says Unfollow
        final MomentsDetailActivity circle = rig.launch(MomentsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", dogs.id));
        JobsBRig.until("the circle's head", circle, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.find(circle.getWindow().getDecorView(), "Dogs") != null;
            }
        });
        JobsBRig.clickText(circle, "Dogs");
        Intent info = Shadows.shadowOf(circle).getNextStartedActivity();
        assertEquals(MomentsInfoActivity.class.getName(), info.getComponent().getClassName());
        final MomentsInfoActivity infoScreen = rig.launch(MomentsInfoActivity.class, info);
        JobsBRig.until("Unfollow", infoScreen, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.texts(infoScreen).contains("Unfollow");
            }
        });
        JobsBRig.clickText(infoScreen, "Unfollow");
        JobsBRig.until("left, Follow offered again", infoScreen, new JobsBRig.Check() {
            @Override
            public boolean ok() {
                return JobsBRig.texts(infoScreen).contains("Follow") && Social.of(rig.server).communitiesOf(me).isEmpty();
            }
        });
    }
}
