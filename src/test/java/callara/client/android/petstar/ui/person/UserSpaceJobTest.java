package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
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
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;

/** J28: a user's space (UserSpaceActivity). */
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
    public void spaceShowsTheUserAndFollowsThem() throws Exception {
        final long dora = rig.user("Dora Space");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class).putExtra("uid", dora);
        final UserSpaceActivity space = rig.launch(UserSpaceActivity.class, intent);
        final TextView attention = (TextView) space.findViewById(R.id.attention_view);
        JobsDRig.settle(4000);
        System.out.println("DEBUG " + JobsDRig.texts(space) + " att=" + attention.getText() + " rv=" + space.findViewById(R.id.recycle_view).getHeight());
        JobsDRig.until("the profile", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return JobsDRig.texts(space).contains("Dora Space")
                        && PetStringUtil.getString(R.string.pet_text_300).equals(attention.getText().toString());
            }
        });

        java.lang.reflect.Field f = UserSpaceActivity.class.getDeclaredField("mUserInfoBean");
        f.setAccessible(true);
        callara.client.android.library.http.bean.UserInfoBean info = (callara.client.android.library.http.bean.UserInfoBean) f.get(space);
        System.out.println("DEBUG bean " + info + " rel=" + (info == null ? -1 : info.user.relation) + " sp=" + (info == null ? -1 : info.user.isSpecialAttention()) + " uid=" + (info == null ? -1 : info.user.uid));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("DEBUG clock " + android.os.SystemClock.elapsedRealtime());
        android.view.View al = space.findViewById(R.id.attention_layout);
        Object li = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(al, "mListenerInfo"), "mOnClickListener");
        System.out.println("DEBUG listener " + li.getClass() + " super=" + li.getClass().getSuperclass());
        System.out.println("DEBUG click " + space.findViewById(R.id.attention_layout).performClick());
        JobsDRig.settle(3000);
        System.out.println("DEBUG after " + Social.of(rig.server).follows(me, dora) + " att=" + attention.getText() + " uid=" + rig.account().getUid() + " me=" + me + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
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
}
