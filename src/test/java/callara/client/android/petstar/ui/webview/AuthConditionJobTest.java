/*
 * Follows the verification flow from settings through the web entry screen and the conditions
 * screen to the application form. The rig's replacement server supplies the user, their avatar
 * file, a phone login and followers. setUp stores a generated PNG as the avatar and registers the
 * user with its URL; png makes every test image. The main test meets the conditions, fills the
 * form, attaches a JPEG proof photo, submits, and reads the auth info back. The last test
 * registers an avatar URL with no stored file and shows that the screen still lists conditions but
 * will not go on.
 */
package callara.client.android.petstar.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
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
import static org.junit.Assert.assertTrue;

/**
 * Apply for verified status. The conditions screen shows what the server knows of the user
 * (it decodes the user's avatar first); with them met, the form is sent with a proof photo.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthConditionJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    private long me;

    @Before
    public void setUp() throws Exception {
        // The file is stored before register, so the avatar URL given to the account already
        // resolves when the conditions screen fetches it.
        rig.server.files().put("avatars/author.png", png(480));
        me = rig.register("author@pets.example", "Pass1", "Author", ReplacementServer.HOST_FILES + "/files/avatars/author.png").getUid();
    }

    @Test
    public void theConditionsShowAndTheApplicationIsSentWithAPhoto() throws Exception {
        // Binds a phone login to the user, for the phone condition.
        rig.server.accounts().addLogin(Accounts.key(Accounts.TYPE_PHONE, "13900002222", "86"), me,
                Accounts.TYPE_PHONE, "13900002222");
        // Three other users follow the account, for the followers condition.
        for (String fan : new String[]{"Fan One", "Fan Two", "Fan Three"}) {
            Social.of(rig.server).follow(rig.user(fan), me);
        }
        AuthConditionWebViewActivity web = rig.launch(AuthConditionWebViewActivity.class, null);
        assertTrue(AppTestRig.texts(web).contains("Check my conditions"));
        // Clicked by its text. The Intent this starts is then used to build the conditions screen.
        AppTestRig.clickText(web.getWindow().getDecorView(), "Check my conditions");
        Intent next = Shadows.shadowOf(web).getNextStartedActivity();
        final AuthConditionActivity conditions = Robolectric.buildActivity(AuthConditionActivity.class, next).setup().get();
        AppTestRig.until("conditions listed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(conditions).containsAll(java.util.Arrays.asList("Clear avatar", "Bound phone", "Followers"));
            }
        });

        // With every condition met, the next button starts the form. The last test shows the same
        // button only shows a toast when the avatar condition fails.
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
        // mkdirs covers a cache directory that does not exist yet. The 640-pixel PNG is re-encoded
        // as a JPEG there and handed to onPickerImage as the picked file.
        photo.getParentFile().mkdirs();
        ImageIO.write(ImageIO.read(new java.io.ByteArrayInputStream(png(640))), "jpg", photo);
        form.onPickerImage(Uri.fromFile(photo));
        // rightTextView submits the form.
        form.findViewById(R.id.rightTextView).performClick();
        AppTestRig.until("application sent", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return "Application received, it will be reviewed soon".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // the form and the conditions screen behind it close: no second application is offered
        AppTestRig.until("conditions closed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return form.isFinishing() && conditions.isFinishing();
            }
        });
        AppTestRig.Result<AuthInfoBean> info = new AppTestRig.Result<AuthInfoBean>();
        UserController.getInstance().getAuthInfo(rig.account(), info);
        // After submitting, the status the server reports must be 1.
        assertEquals(1, info.await().value.status);
    }

    @Test
    public void settingsLeadToTheVerificationConditions() throws Exception {
        SettingActivity setting = rig.launch(SettingActivity.class, null);
        AppTestRig.clickText(setting, "Verification");
        Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
        assertEquals(AuthConditionWebViewActivity.class.getName(), next.getComponent().getClassName());
        AuthConditionWebViewActivity web = Robolectric.buildActivity(AuthConditionWebViewActivity.class, next).setup().get();
        // Here bottom_view is clicked, where the first test clicks the text; both must start the
        // conditions screen.
        web.findViewById(R.id.bottom_view).performClick();
        next = Shadows.shadowOf(web).getNextStartedActivity();
        final AuthConditionActivity conditions = Robolectric.buildActivity(AuthConditionActivity.class, next).setup().get();
        AppTestRig.until("conditions listed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(conditions).contains("Followers");
            }
        });
    }

    @Test
    public void theConditionsShowWhenTheAvatarCannotBeFetched() throws Exception {
        // an avatar whose file the server no longer has
        rig.register("plain@pets.example", "Pass1", "Plain", ReplacementServer.HOST_FILES + "/files/avatars/gone.png");
        // rig.register leaves the plain user logged in, so the conditions screen loads for that
        // account and its missing avatar.
        final AuthConditionActivity conditions = rig.launch(AuthConditionActivity.class, null);
        AppTestRig.until("conditions listed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return AppTestRig.texts(conditions).contains("Followers");
            }
        });
        // the avatar condition is not met, so the next step only says so
        conditions.findViewById(R.id.nextbutton).performClick();
        // The toast is compared with the resource string, so the check holds in any locale the
        // resources provide.
        assertEquals(conditions.getString(R.string.pet_text_781), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a size-by-size gradient with red rising along x and blue along y, each scaled to
     * 0..254 by x*255/size. For example, x=240 of 480 gives 127. Red is shifted into bits 16–23
     * and ORed with blue in bits 0–7.
     */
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
