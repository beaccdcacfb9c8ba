package callara.client.android.petstar.ui.person.other;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsDRig;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import replacement.server.People;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J29: follow, special-follow and block a user (UserInfoSettingActivity); the user's QR card from there. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingJobTest {

    private JobsDRig rig;
    private long me;
    private long eve;

    @Before
    public void setUp() throws Exception {
        rig = new JobsDRig().start();
        me = rig.login("setter@pets.example", "Setter");
        eve = rig.user("Eve Other");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private UserInfoSettingActivity open() throws Exception {
        JobsDRig.Result<UserInfoBean> info = new JobsDRig.Result<UserInfoBean>();
        UserController.getInstance().getUserInfo(rig.account(), eve, info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoSettingActivity.class)
                .putExtra("userId", eve).putExtra("user", info.await().value);
        return rig.launch(UserInfoSettingActivity.class, intent);
    }

    @Test
    public void blockingAUserIsConfirmedAndKeptByTheServer() throws Exception {
        UserInfoSettingActivity activity = open();
        assertTrue(JobsDRig.texts(activity).contains("Eve Other"));
        ((SwitchButton) activity.findViewById(R.id.set_black_contact_checkbox)).setChecked(true);
        JobsDRig.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        JobsDRig.until("the block", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return People.of(rig.server).blocks(me, eve);
            }
        });
    }

    @Test
    public void theUsersQrCardIsNotTitledAsMine() throws Exception {
        UserInfoSettingActivity activity = open();
        activity.findViewById(R.id.qrcode_layout).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(QRcodeActivity.class.getName(), next.getComponent().getClassName());
        QRcodeActivity card = rig.launch(QRcodeActivity.class, next);
        assertTrue(JobsDRig.texts(card).contains("QR code"));
        assertFalse(JobsDRig.texts(card).contains("My QR code"));
    }

    @Test
    public void specialFollowAlsoFollowsTheUser() throws Exception {
        final UserInfoSettingActivity activity = open();
        final TextView attention = (TextView) activity.findViewById(R.id.attention_text);
        assertTrue(PetStringUtil.getString(R.string.pet_text_300).equals(attention.getText().toString()));

        ((SwitchButton) activity.findViewById(R.id.special_checkbox)).setChecked(true);
        assertEquals("Add this user to your special follows?", JobsDRig.dialog().getContentView().getText().toString());
        JobsDRig.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        JobsDRig.until("the special follow", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return People.of(rig.server).isSpecial(me, eve)
                        && PetStringUtil.getString(R.string.pet_text_1113).equals(attention.getText().toString());
            }
        });
        assertTrue(Social.of(rig.server).follows(me, eve));
        assertFalse(People.of(rig.server).blocks(me, eve));
    }
}
