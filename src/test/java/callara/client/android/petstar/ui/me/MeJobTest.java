/*
 * Checks that MyCommunityActivity lists the circles and topics that the user registered in setUp
 * has joined, with both memberships written to the rig's server before launch.
 */
package callara.client.android.petstar.ui.me;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.ui.person.me.MyCommunityActivity;
import replacement.server.Social;

/**
 * My circles and topics (MyCommunityActivity, opened from the Me tab). MeMainFragment itself
 * needs MainActivity as its host and is not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    private long me;

    @Before
    public void setUp() throws Exception {
        // Only the uid is kept; each test uses it to add this user's memberships on the server.
        me = rig.register("me@pets.example", "Me Myself").getUid();
    }

    @Test
    public void myCirclesAndTopicsAreListed() throws Exception {
        Social social = Social.of(rig.server);
        social.join(me, Social.COMMUNITY_CIRCLE, 7, "Cat Lovers", "");
        social.join(me, Social.COMMUNITY_TOPIC, 9, "Daily Walks", "");
        // join runs before launch, so the screen's first load already sees both entries; until
        // then polls the shown texts for both names.
        final MyCommunityActivity activity = rig.launch(MyCommunityActivity.class, null);
        AppTestRig.until("both communities", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(activity).contains("Cat Lovers") && AppTestRig.texts(activity).contains("Daily Walks");
            }
        });
    }
}
