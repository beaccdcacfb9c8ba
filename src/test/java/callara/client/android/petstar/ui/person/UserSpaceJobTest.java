package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsDRig;
import callara.client.android.petstar.ui.JobsERig;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import replacement.server.JobsBEndpoints;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J28: a user's space (UserSpaceActivity) shows the user and their posts. */
@RunWith(RobolectricTestRunner.class)
public class UserSpaceJobTest {

    private JobsDRig rig;
    private long me;

    @Before
    public void setUp() throws Exception {
        rig = new JobsDRig().start();
        me = rig.login("visitor@pets.example", "Visitor");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void spaceShowsTheUserAndTheirPostsAndFollowsThem() throws Exception {
        final long dora = rig.user("Dora Space");
        JobsBEndpoints.addPost(rig.server, dora, 0, 0, "Dora's first walk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", dora);
        final UserSpaceActivity space = rig.launch(UserSpaceActivity.class, intent);
        // the header has views of the same ids: the follow button is the bottom bar's
        final View bottom = space.findViewById(R.id.bottom_layout);
        final TextView attention = (TextView) bottom.findViewById(R.id.attention_view);
        JobsDRig.until("the profile", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return JobsDRig.texts(space).contains("Dora Space")
                        && PetStringUtil.getString(R.string.pet_text_300).equals(attention.getText().toString());
            }
        });

        JobsERig.untilListText((RecyclerView) space.findViewById(R.id.recycle_view), "Dora's first walk");

        bottom.findViewById(R.id.attention_layout).performClick();
        JobsDRig.until("the follow", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return Social.of(rig.server).follows(me, dora)
                        && PetStringUtil.getString(R.string.pet_text_346).equals(attention.getText().toString());
            }
        });
    }

    @Test
    public void systemAccountsOpenTheSpecialSpace() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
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
        Social.of(rig.server).follow(rig.user("Early Fan"), eli);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", eli);
        final UserSpaceActivity space = rig.launch(UserSpaceActivity.class, intent);
        final RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        JobsDRig.until("one fan", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                TextView fans = (TextView) list.findViewById(R.id.fans);
                return fans != null && "1".equals(fans.getText().toString());
            }
        });

        space.findViewById(R.id.bottom_layout).findViewById(R.id.attention_layout).performClick();
        JobsDRig.until("two fans", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return "2".equals(((TextView) list.findViewById(R.id.fans)).getText().toString());
            }
        });
        assertTrue(Social.of(rig.server).follows(me, eli));
    }
}
