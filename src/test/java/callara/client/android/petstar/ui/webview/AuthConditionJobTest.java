package callara.client.android.petstar.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.JobsDRig;
import callara.client.android.petstar.ui.JobsERig;
import callara.client.android.petstar.ui.person.me.AuthConditionActivity;
import callara.client.android.petstar.ui.person.me.EditAuthenticationActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import replacement.server.Accounts;
import replacement.server.ReplacementServer;
import replacement.server.Social;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J31: apply for verified status. The conditions screen shows what the server knows of the user
 * (it decodes the user's avatar first); with them met, the form is sent with a proof photo.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthConditionJobTest {

    private JobsDRig rig;
    private long me;

    @Before
    public void setUp() throws Exception {
        rig = new JobsDRig().start();
        rig.server.files().put("avatars/author.png", png(480));
        Account visitor = Account.newAccount(Account.VISTOR_UID);
        JobsDRig.Result<Boolean> mail = new JobsDRig.Result<Boolean>();
        BusinessControllers.getInstance().getEmailVerifyCode(visitor, 1, "author@pets.example", mail);
        mail.await();
        JobsDRig.Result<LoginBean> register = new JobsDRig.Result<LoginBean>();
        UserController.getInstance().register(visitor, 7, "", "author@pets.example", "Pass1", "", 0, "",
                rig.server.emailCode("author@pets.example"), "86", "Author",
                ReplacementServer.HOST_FILES + "/files/avatars/author.png", 1, 0, register);
        assertNotNull("register failed: " + register.await().error, register.value);
        me = AccountManager.getInstance().getLoginAccount().getUid();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void theConditionsShowAndTheApplicationIsSentWithAPhoto() throws Exception {
        rig.server.accounts().addLogin(Accounts.key(Accounts.TYPE_PHONE, "13900002222", "86"), me,
                Accounts.TYPE_PHONE, "13900002222");
        for (String fan : new String[]{"Fan One", "Fan Two", "Fan Three"}) {
            Social.of(rig.server).follow(rig.user(fan), me);
        }
        AuthConditionWebViewActivity web = rig.launch(AuthConditionWebViewActivity.class, null);
        assertTrue(JobsDRig.texts(web).contains("Check my conditions"));
        JobsERig.clickText(web.getWindow().getDecorView(), "Check my conditions");
        Intent next = Shadows.shadowOf(web).getNextStartedActivity();
        final AuthConditionActivity conditions = Robolectric.buildActivity(AuthConditionActivity.class, next).setup().get();
        JobsDRig.until("conditions listed", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return JobsDRig.texts(conditions).containsAll(java.util.Arrays.asList("Clear avatar", "Bound phone", "Followers"));
            }
        });

        conditions.findViewById(R.id.nextbutton).performClick();
        next = Shadows.shadowOf(conditions).getNextStartedActivity();
        assertEquals(EditAuthenticationActivity.class.getName(), next.getComponent().getClassName());
        final EditAuthenticationActivity form = Robolectric.buildActivity(EditAuthenticationActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.auth_name)).setText("Ann Author");
        ((EditText) form.findViewById(R.id.auth_phone)).setText("13900002222");
        ((EditText) form.findViewById(R.id.auth_card_id)).setText("110101199001011234");
        ((EditText) form.findViewById(R.id.auth_explain)).setText("I write about pets");
        // the photo the picker hands back
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "proof.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(ImageIO.read(new java.io.ByteArrayInputStream(png(640))), "jpg", photo);
        form.onPickerImage(Uri.fromFile(photo));
        form.findViewById(R.id.rightTextView).performClick();
        JobsDRig.until("application sent", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return "Application received, it will be reviewed soon".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        JobsDRig.Result<AuthInfoBean> info = new JobsDRig.Result<AuthInfoBean>();
        UserController.getInstance().getAuthInfo(rig.account(), info);
        assertEquals(1, info.await().value.status);
    }

    @Test
    public void settingsLeadToTheVerificationConditions() throws Exception {
        SettingActivity setting = rig.launch(SettingActivity.class, null);
        assertTrue(JobsERig.clickText(setting.getWindow().getDecorView(), "Verification"));
        Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
        assertEquals(AuthConditionWebViewActivity.class.getName(), next.getComponent().getClassName());
        AuthConditionWebViewActivity web = Robolectric.buildActivity(AuthConditionWebViewActivity.class, next).setup().get();
        web.findViewById(R.id.bottom_view).performClick();
        next = Shadows.shadowOf(web).getNextStartedActivity();
        final AuthConditionActivity conditions = Robolectric.buildActivity(AuthConditionActivity.class, next).setup().get();
        JobsDRig.until("conditions listed", new JobsDRig.Check() {
            @Override
            public boolean ok() {
                return JobsDRig.texts(conditions).contains("Followers");
            }
        });
    }

    private static byte[] png(int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, (x * 255 / size) << 16 | (y * 255 / size));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
