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
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import replacement.server.CircleEndpoints;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A user's space (UserSpaceActivity) shows the user and their posts on a dated timeline. */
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
        CircleEndpoints.addPost(rig.server, dora, 0, 0, "Dora's first walk");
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

        RecyclerView list = (RecyclerView) space.findViewById(R.id.recycle_view);
        JobsERig.untilListText(list, "Dora's first walk");
        // the post is a timeline row, which the date decoration draws its day beside
        TextView post = JobsERig.find(list, "Dora's first walk");
        assertEquals(R.id.record_item, list.findContainingItemView(post).getId());
        // the head labels its counts; the list's footer says there is no more, and only that
        assertTrue(JobsDRig.texts(space).contains(PetStringUtil.getString(R.string.pet_text_468)));
        JobsERig.untilListText(list, PetStringUtil.getString(R.string.pet_text_751));
        assertFalse(JobsDRig.texts(space).contains(PetStringUtil.getString(R.string.pet_text_564)));

        assertTrue(JobsERig.clickText(bottom, PetStringUtil.getString(R.string.pet_text_300)));
        JobsDRig.until("the follow", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return Social.of(rig.server).follows(me, dora)
                        && PetStringUtil.getString(R.string.pet_text_346).equals(attention.getText().toString());
            }
        });

        // once followed, a popup offers the special follow; later the button offers it and unfollow
        assertTrue(JobsDRig.texts(JobsERig.latestPopup().getContentView()).contains(PetStringUtil.getString(R.string.special_care)));
        JobsERig.latestPopup().dismiss();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(JobsERig.clickText(bottom, PetStringUtil.getString(R.string.pet_text_346)));
        View popup = JobsERig.latestPopup().getContentView();
        assertTrue(JobsERig.clickText(popup, PetStringUtil.getString(R.string.pet_text_1113)));
        JobsDRig.until("the unfollow", new JobsDRig.Check() {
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
        String label = PetStringUtil.getString(R.string.channel) + "-Dogs";
        JobsERig.untilListText(list, label);

        JobsERig.find(list, label).performClick();
        Intent opened = Shadows.shadowOf(space).getNextStartedActivity();
        assertEquals(MomentsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(dogs, opened.getLongExtra("momentsId", 0));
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
