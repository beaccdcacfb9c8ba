package callara.client.android.petstar.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.setting.bind.AccountAppealResultActivity;
import replacement.server.People;

/**
 * Settings and log out: SettingActivity shows the bound login ways (/account/bindList) and,
 * after the confirmation, logs out at the server (/login/logout) and locally to a visitor; the
 * notification switches, found by their words, are saved at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void boundEmailShownThenLogout() throws Exception {
        rig.register("set@pets.example", "First1", "Tester", "");
        rig.logout();
        rig.login("set@pets.example", "First1");
        final String session = rig.account().getSessionKey();
        SettingActivity setting = rig.launch(SettingActivity.class, null);
        final ImageView email = (ImageView) setting.findViewById(R.id.setting_bind_email);
        AppTestRig.until("the bound e-mail icon", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return email.getDrawable() != null
                        && Shadows.shadowOf(email.getDrawable()).getCreatedFromResId() == R.drawable.setting_bind_email;
            }
        });
        // an account not linked has the look every unlinked one has
        ImageView mobile = (ImageView) setting.findViewById(R.id.setting_bind_mobile);
        assertEquals(R.drawable.setting_unbind_mobile, Shadows.shadowOf(mobile.getDrawable()).getCreatedFromResId());

        AppTestRig.click(setting, R.id.logout_layout);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Log out of this account?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        AppTestRig.until("the server session to end", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return rig.server.sessions().find(session) == null;
            }
        });
        assertTrue(rig.account().isVistor());
        assertFalse(BaseApplication.isGetAuthSuccess());
    }

    @Test
    public void aNewAccountsNoticesStartOnAndASwitchFoundByItsWordReachesTheServer() throws Exception {
        rig.register("notice@pets.example", "First1", "Tester", "");
        final long uid = rig.logout();
        rig.login("notice@pets.example", "First1");
        SettingActivity setting = rig.launch(SettingActivity.class, null);
        AppTestRig.click(setting, R.id.msg_notice_layout);
        Intent next = AppTestRig.nextIntent(setting);
        assertEquals(MessageNoticeSettingActivity.class.getName(), next.getComponent().getClassName());
        MessageNoticeSettingActivity notices = rig.launch(MessageNoticeSettingActivity.class, next);
        View screen = notices.getWindow().getDecorView();
        // the app posts chat, like and comment notices only while these are on
        assertTrue(((CompoundButton) AppTestRig.find(screen, "All notifications")).isChecked());
        assertTrue(((CompoundButton) notices.findViewById(R.id.newmessage_cb)).isChecked());
        assertTrue(((CompoundButton) notices.findViewById(R.id.newlike_cb)).isChecked());
        assertTrue(rig.account().isShowNotice());
        Switch comments = (Switch) AppTestRig.find(screen, "New comments");
        assertTrue(comments.isEnabled() && comments.isChecked());
        comments.performClick();
        AppTestRig.until("the switch saved at the server", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // bit 5 is the master switch, bit 3 new comments
                return (People.of(rig.server).profile(uid).privacy & 0x28) == 0x20;
            }
        });
    }

    @Test
    public void theAppealsResultPageSaysItWasSent() throws Exception {
        rig.register("appeal@pets.example", "First1", "Tester", "");
        // the page the account binding's appeal opens once the appeal is stored
        AccountAppealResultActivity result = rig.launch(AccountAppealResultActivity.class, null);
        AppTestRig.untilText(result, "Your appeal was sent and will be reviewed.");
    }
}
