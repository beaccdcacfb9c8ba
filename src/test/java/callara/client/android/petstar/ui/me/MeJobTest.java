package callara.client.android.petstar.ui.me;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.ui.JobsDRig;
import callara.client.android.petstar.ui.person.me.MyCommunityActivity;
import replacement.server.Social;

/**
 * My circles and topics (MyCommunityActivity, opened from the Me tab). MeMainFragment itself
 * needs MainActivity as its host and is not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobTest {

    private JobsDRig rig;
    private long me;

    @Before
    public void setUp() throws Exception {
        rig = new JobsDRig().start();
        me = rig.login("me@pets.example", "Me Myself");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void myCirclesAndTopicsAreListed() throws Exception {
        Social social = Social.of(rig.server);
        social.join(me, Social.COMMUNITY_CIRCLE, 7, "Cat Lovers", "");
        social.join(me, Social.COMMUNITY_TOPIC, 9, "Daily Walks", "");
        final MyCommunityActivity activity = rig.launch(MyCommunityActivity.class, null);
        JobsDRig.until("both communities", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return JobsDRig.texts(activity).contains("Cat Lovers") && JobsDRig.texts(activity).contains("Daily Walks");
            }
        });
    }
}
