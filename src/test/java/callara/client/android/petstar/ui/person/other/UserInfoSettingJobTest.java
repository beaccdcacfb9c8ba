/*
 * Drives the other-user settings screen under Robolectric against the rig's in-process server.
 * setUp registers the signed-in account and a second user. open() fetches that user's info through
 * UserController and launches UserInfoSettingActivity with both the id and the fetched bean. Each
 * test taps a control and confirms any dialog through AppTestRig. It then polls with
 * AppTestRig.until until the server's People or Social state shows the change, because replies
 * arrive asynchronously. The report test follows the started intent into ReportActivity and reads
 * the stored report back.
 */
package callara.client.android.petstar.ui.person.other;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import replacement.server.People;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A user's settings: follow, special-follow, block and report a user (UserInfoSettingActivity, ReportActivity); the user's QR card from there. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingJobTest {

    /**
     * Each test method gets its own test instance and so its own rig, which means the users made
     * in setUp are new for every test.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Uid of the signed-in account, the acting side in every server check.
     */
    private long me;
    /**
     * Id of the other user whose settings are shown.
     */
    private long eve;

    @Before
    public void setUp() throws Exception {
        me = rig.register("setter@pets.example", "Setter").getUid();
        eve = rig.user("Eve Other");
    }

    /**
     * Launches the screen the way other screens do, with the user id and a fetched UserInfoBean as
     * extras; await() holds the test until the controller's callback has delivered the bean, so
     * the intent carries filled data.
     */
    private UserInfoSettingActivity open() throws Exception {
        AppTestRig.Result<UserInfoBean> info = new AppTestRig.Result<UserInfoBean>();
        UserController.getInstance().getUserInfo(rig.account(), eve, info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoSettingActivity.class)
                .putExtra("userId", eve).putExtra("user", info.await().value);
        return rig.launch(UserInfoSettingActivity.class, intent);
    }

    @Test
    public void blockingAUserIsConfirmedAndKeptByTheServer() throws Exception {
        UserInfoSettingActivity activity = open();
        // The name comes from the bean passed in the intent.
        assertTrue(AppTestRig.texts(activity).contains("Eve Other"));
        // the switch carries its word
        SwitchButton block = (SwitchButton) AppTestRig.find(activity.getWindow().getDecorView(), "Blacklist");
        // The block reaches the server only after the dialog is confirmed, and the check polls
        // because the request completes asynchronously.
        block.performClick();
        AppTestRig.confirmDialog();
        AppTestRig.until("the block", new AppTestRig.Check() {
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
        // The shadow records the started intent instead of running it, so the QR screen is
        // launched by hand through the rig.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(QRcodeActivity.class.getName(), next.getComponent().getClassName());
        QRcodeActivity card = rig.launch(QRcodeActivity.class, next);
        assertTrue(AppTestRig.texts(card).contains("QR code"));
        // The card must use the generic title, not the wording of one's own card.
        assertFalse(AppTestRig.texts(card).contains("My QR code"));
    }

    @Test
    public void specialFollowAlsoFollowsTheUser() throws Exception {
        final UserInfoSettingActivity activity = open();
        final TextView attention = (TextView) activity.findViewById(R.id.attention_text);
        // Before any tap, the attention label holds the pet_text_300 string.
        assertTrue(PetStringUtil.getString(R.string.pet_text_300).equals(attention.getText().toString()));

        AppTestRig.find(activity.getWindow().getDecorView(), "Special follow").performClick();
        // The special-follow tap first asks for confirmation with this exact text.
        assertEquals("Add this user to your special follows?", AppTestRig.dialog().getContentView().getText().toString());
        AppTestRig.confirmDialog();
        AppTestRig.until("the special follow", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Server flag and label are polled together, so the check passes only once both
                // the server and the screen show the special follow.
                return People.of(rig.server).isSpecial(me, eve)
                        && PetStringUtil.getString(R.string.pet_text_1113).equals(attention.getText().toString());
            }
        });
        // A special follow also leaves an ordinary follow on the server and does not block the
        // user.
        assertTrue(Social.of(rig.server).follows(me, eve));
        assertFalse(People.of(rig.server).blocks(me, eve));
    }

    @Test
    public void aReportCarriesTheChosenReasonAndTheWords() throws Exception {
        UserInfoSettingActivity settings = open();
        // Report starts ReportActivity by intent, which is taken from the shadow and launched
        // through the rig.
        AppTestRig.clickText(settings, "Report");
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        final ReportActivity report = rig.launch(ReportActivity.class, next);
        View root = report.getWindow().getDecorView();
        // the first reason is chosen at the start; the tapped one takes its place
        assertTrue(AppTestRig.find(root, "Spam or ads").isSelected());
        assertTrue(AppTestRig.clickText(root, "Animal cruelty"));
        assertTrue(AppTestRig.find(root, "Animal cruelty").isSelected());
        assertFalse(AppTestRig.find(root, "Spam or ads").isSelected());

        ((TextView) report.findViewById(R.id.edit_view)).setText("Hits his dog in every video");
        assertTrue(AppTestRig.clickText(root, "Submit"));
        AppTestRig.until("the report", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Waits until a report is stored and the report screen has finished itself after
                // submitting.
                return !People.of(rig.server).reports().isEmpty() && report.isFinishing();
            }
        });
        People.Report sent = People.of(rig.server).reports().get(0);
        assertEquals(eve, sent.targetId);
        // After "Animal cruelty" replaces the first reason, the stored type is expected to be 6.
        assertEquals(6, sent.reportType);
        assertEquals("Hits his dog in every video", sent.reason);
    }
}
