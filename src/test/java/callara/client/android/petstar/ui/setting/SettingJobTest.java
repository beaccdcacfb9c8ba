/*
 * Robolectric tests that drive the settings and appeal screens through AppTestRig, which registers
 * and logs in an account, launches each activity from the intent the previous screen started, and
 * polls conditions with until. Each test registers its own account, so the rig's server state,
 * such as the session table and a profile's privacy bits, can be read back to prove what a screen
 * sent. The appeal tests walk the flow screen by screen and stand in for the album picker and the
 * camera app by handing results back with receiveResult. tapWord reaches a link inside a text view
 * by touching the word's position.
 */
package callara.client.android.petstar.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.CompoundButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.setting.bind.AccountAppealActivity;
import callara.client.android.petstar.ui.setting.bind.AccountAppealNewMobileActivity;
import callara.client.android.petstar.ui.setting.bind.AccountAppealResultActivity;
import callara.client.android.petstar.ui.setting.bind.OAuthAccountBindActivity;
import callara.client.android.petstar.ui.setting.bind.OldMobileSmsVerificationCodeActivity;
import replacement.server.People;

/**
 * Settings and log out: SettingActivity shows the bound login ways (/account/bindList) and,
 * after the confirmation, logs out at the server (/login/logout) and locally to a visitor; the
 * notification switches, found by their words, are saved at the server. A lost phone's appeal,
 * from the linked accounts, ends on a page saying it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh rig; its server
     * and account are what the assertions read back.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void boundEmailShownThenLogout() throws Exception {
        rig.register("set@pets.example", "First1", "Tester", "");
        // Logging out and in again means the session the settings screen uses comes from a
        // password login.
        rig.logout();
        rig.login("set@pets.example", "First1");
        // The key is read before the logout, so it can still be looked up in the server's session
        // table after the local account has become a visitor.
        final String session = rig.account().getSessionKey();
        SettingActivity setting = rig.launch(SettingActivity.class, null);
        final ImageView email = (ImageView) setting.findViewById(R.id.setting_bind_email);
        // The bind list reaches the screen asynchronously, so the test waits until the e-mail icon
        // has been swapped to the bound drawable instead of asserting at once.
        AppTestRig.until("the bound e-mail icon", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return email.getDrawable() != null
                        && Shadows.shadowOf(email.getDrawable()).getCreatedFromResId() == R.drawable.setting_bind_email;
            }
        });
        // an account not linked has the look every unlinked one has
        ImageView mobile = (ImageView) setting.findViewById(R.id.setting_bind_mobile);
        // Checked without waiting: once the e-mail icon shows bound, the list has been applied, so
        // the mobile icon is already in its final state.
        assertEquals(R.drawable.setting_unbind_mobile, Shadows.shadowOf(mobile.getDrawable()).getCreatedFromResId());

        AppTestRig.click(setting, R.id.logout_layout);
        // The confirmation is read as the latest dialog shown; the logout only goes ahead after
        // its positive button is pressed.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Log out of this account?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        AppTestRig.until("the server session to end", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Null means the server no longer holds the session captured above.
                return rig.server.sessions().find(session) == null;
            }
        });
        // Locally the account falls back to a visitor and the auth flag is cleared; both are
        // checked only after the server's side is confirmed.
        assertTrue(rig.account().isVistor());
        assertFalse(BaseApplication.isGetAuthSuccess());
    }

    @Test
    public void aNewAccountsNoticesStartOnAndASwitchFoundByItsWordReachesTheServer() throws Exception {
        rig.register("notice@pets.example", "First1", "Tester", "");
        // The uid returned by logout names the profile whose privacy bits are read at the server
        // later.
        final long uid = rig.logout();
        rig.login("notice@pets.example", "First1");
        SettingActivity setting = rig.launch(SettingActivity.class, null);
        AppTestRig.click(setting, R.id.msg_notice_layout);
        // The row starts the notice screen; the test checks the intent's target and then launches
        // the screen from that same intent.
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
        // 0x28 masks bits 5 and 3, so a value with both bits set gives 0x28 and fails, while one
        // with only the comment bit cleared gives 0x20 and passes.
        AppTestRig.until("the switch saved at the server", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // bit 5 is the master switch, bit 3 new comments
                return (People.of(rig.server).profile(uid).privacy & 0x28) == 0x20;
            }
        });
    }

    @Test
    public void theChildNoticesComeBackWhenTheMasterIsTurnedOnAgainOnAReopenedScreen() throws Exception {
        rig.register("master@pets.example", "First1", "Tester", "");
        final long uid = rig.logout();
        rig.login("master@pets.example", "First1");
        MessageNoticeSettingActivity notices = rig.launch(MessageNoticeSettingActivity.class, null);
        View screen = notices.getWindow().getDecorView();
        // The comment switch goes off first and is saved, so the server holds the master on and
        // comments off before the master is touched.
        AppTestRig.find(screen, "New comments").performClick();
        AppTestRig.until("new comments off at the server", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return (People.of(rig.server).profile(uid).privacy & 0x28) == 0x20;
            }
        });
        // Then the master goes off; only bit 5 is checked, and it must mask to zero.
        AppTestRig.find(screen, "All notifications").performClick();
        AppTestRig.until("all notifications off at the server", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return (People.of(rig.server).profile(uid).privacy & 0x20) == 0;
            }
        });
        // Finishing and launching a new screen makes it build its switches from saved state rather
        // than from the first screen's views.
        notices.finish();
        // the user comes back and turns all notifications on: new messages on, new comments still off
        MessageNoticeSettingActivity again = rig.launch(MessageNoticeSettingActivity.class, null);
        // Turning the master back on restores new messages but leaves new comments off, as they
        // were set before the master went off.
        AppTestRig.find(again.getWindow().getDecorView(), "All notifications").performClick();
        assertTrue(((CompoundButton) again.findViewById(R.id.newmessage_cb)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.newcomment_cb)).isChecked());
        // 0x38 masks bits 5, 4 and 3; 0x20 | 0x10 = 0x30 passes, while a restored comment bit
        // would give 0x38 and fail.
        AppTestRig.until("the choices saved at the server", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // bit 5 is the master switch, bit 4 new messages, bit 3 new comments
                return (People.of(rig.server).profile(uid).privacy & 0x38) == 0x30;
            }
        });
    }

    @Test
    public void theAppealsResultPageSaysItWasSent() throws Exception {
        // A phone-number account, so the linked accounts screen offers to change the number.
        rig.register("13900001111", "First1", "Tester", "");
        SettingActivity setting = rig.launch(SettingActivity.class, null);
        AppTestRig.clickText(setting, "Linked accounts");
        OAuthAccountBindActivity bind = rig.launch(OAuthAccountBindActivity.class, AppTestRig.nextIntent(setting));
        // The linked accounts come from the server, so the test waits for the entry's words before
        // clicking them.
        AppTestRig.untilText(bind, "Change phone number");
        AppTestRig.clickText(bind, "Change phone number");
        OldMobileSmsVerificationCodeActivity old = rig.launch(OldMobileSmsVerificationCodeActivity.class, AppTestRig.nextIntent(bind));
        // The appeal link is a span inside the tip's text, so it is reached by a touch at the
        // word's position rather than by a view click.
        tapWord((TextView) old.findViewById(R.id.tip), "Account appeal");

        // the new number, checked by its code
        AccountAppealNewMobileActivity number = rig.launch(AccountAppealNewMobileActivity.class, AppTestRig.nextIntent(old));
        final TextView code = (TextView) number.findViewById(R.id.code_tv);
        // The country code is filled in later; the verification code below is fetched using it, so
        // it must be there first.
        AppTestRig.until("the country code", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return code.getText().length() > 0;
            }
        });
        AppTestRig.typeInto(number, "Phone number", "13900002222");
        AppTestRig.clickText(number, "Get code");
        assertEquals("Code sent", AppTestRig.toast());
        AppTestRig.typeInto(number, "Verification code",
                rig.server.phoneCode(code.getText().toString().replace("+", ""), "13900002222"));
        AppTestRig.clickText(number, "Next");

        // the appeal form: the old number, password, name, sign-up date and places, and an ID photo
        final AccountAppealActivity form = rig.launch(AccountAppealActivity.class, AppTestRig.nextIntent(number));
        AppTestRig.typeInto(form, "Old phone number", "13900001111");
        AppTestRig.typeInto(form, "Password", "First1");
        AppTestRig.typeInto(form, "Real name", "Tester");
        AppTestRig.clickText(form, "Sign-up date");
        // Gives the date popup time to show before the latest popup is read; its done button
        // accepts the preset date.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppTestRig.latestPopup().getContentView().findViewById(R.id.done).performClick();
        AppTestRig.typeInto(form, "Choose place you signed up", "Leeds");
        AppTestRig.typeInto(form, "Choose place you usually log in", "York");
        // the ID photo from the album: the picker hands back the chosen file
        AppTestRig.click(form, R.id.identity_imageview);
        assertTrue(AppTestRig.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from album"));
        // The picker's answer is delivered on the same intent the form started, with RESULT_OK and
        // a select_result list holding one file URI.
        Shadows.shadowOf(form).receiveResult(AppTestRig.nextIntent(form), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(Uri.fromFile(AppTestRig.photo()).toString()))));
        AppTestRig.until("the photo in the ID slot", new AppTestRig.Check() {
            @Override
            public boolean ok() throws Exception {
                // The form takes the picked image asynchronously; its private field turns non-null
                // once the photo is in, so that field is polled through reflection.
                return AppTestRig.fieldOf(form, "mIdentityImageUri") != null;
            }
        });
        AppTestRig.clickText(form, "Submit");

        // Submitting starts the result screen, launched here from the intent the form started.
        AccountAppealResultActivity result = rig.launch(AccountAppealResultActivity.class, AppTestRig.nextIntent(form));
        AppTestRig.untilText(result, "Your appeal was sent and will be reviewed.");
    }

    @Test
    public void anIdPhotoTakenWithTheCameraAppShowsInItsSlot() throws Exception {
        rig.register("13900001114", "First1", "Tester", "");
        AccountAppealActivity form = rig.launch(AccountAppealActivity.class, null);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the capture intent resolves
        // in Robolectric's package manager when Take photo is chosen.
        Shadows.shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        AppTestRig.click(form, R.id.identity_imageview);
        assertTrue(AppTestRig.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Take photo"));
        // the camera app writes its picture where the intent asks, then says it is done
        Intent capture = AppTestRig.nextIntent(form);
        // The form names the destination in EXTRA_OUTPUT; the sample photo's bytes are written
        // there through the content resolver, standing in for what the camera app writes.
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(Files.readAllBytes(AppTestRig.photo().toPath()));
        out.close();
        // With EXTRA_OUTPUT set the camera returns no data intent, so the result carries null and
        // the form has to read the file it asked for.
        Shadows.shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        final View slot = form.findViewById(R.id.identity_imageview);
        // Polls the slot's drawn pixels; the test passes once the middle is opaque and red exceeds
        // blue by more than 40, e.g. 128 - 64 = 64 passes while grey's equal channels give 0.
        AppTestRig.until("the taken photo in the ID slot", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // the photo's middle is olive (red 128, blue 64); the empty slot is grey
                int middle = AppTestRig.drawn(slot).getPixel(slot.getWidth() / 2, slot.getHeight() / 2);
                return Color.alpha(middle) == 0xFF && Color.red(middle) - Color.blue(middle) > 40;
            }
        });
    }

    @Test
    public void getCodeTappedBeforeTheCountryArrivesLeavesTheScreenWorking() throws Exception {
        rig.register("13900001113", "First1", "Tester", "");
        // the screen is up, but the country lookup's answer still waits in the queue when the user taps
        ActivityController<AccountAppealNewMobileActivity> screen = Robolectric
                .buildActivity(AccountAppealNewMobileActivity.class).create().start().postCreate(null).resume();
        AccountAppealNewMobileActivity number = screen.get();
        AppTestRig.typeInto(number, "Phone number", "13900002223");
        // Tapped while the country code is still empty; the screen must survive this and stay
        // usable.
        number.findViewById(R.id.verify_button).performClick();
        // Only after visible does the test wait for the country code to arrive.
        screen.visible();
        final TextView code = (TextView) number.findViewById(R.id.code_tv);
        AppTestRig.until("the country code", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return code.getText().length() > 0;
            }
        });
        // A second tap with the country known must send the code as usual.
        AppTestRig.clickText(number, "Get code");
        assertEquals("Code sent", AppTestRig.toast());
    }

    /** Taps the start of a word inside a text view's text (a link span), as a finger on it does. */
    private static void tapWord(TextView view, String word) {
        // One past the word's start, so the tap lands inside the span rather than on its edge; if
        // the word is absent, indexOf gives -1 and the tap goes to offset 0.
        int at = view.getText().toString().indexOf(word) + 1;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at);
        // Layout positions are relative to the text area, so the view's total left and top padding
        // is added; y is the middle of the line holding that offset.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // A down and an up 50 ms later at the same point, the pair a tap on a link span is made
        // of.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
