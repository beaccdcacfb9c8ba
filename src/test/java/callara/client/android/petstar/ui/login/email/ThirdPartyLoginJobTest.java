/*
 * Tests the third-party sign-in buttons on the e-mail login screen. Installing a package through
 * the shadow package manager makes that app look present. Clicking the found button must then end
 * on the main screen as a registered, authorised non-visitor whose display name has the expected
 * prefix. With no package installed, the first button must show a notice dialog with the
 * explaining text and start nothing. Picking the other way from the dialog opened by the more
 * button must toast that the login failed. In every case without a sign-in, the account stays a
 * visitor.
 */
package callara.client.android.petstar.ui.login.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;

/**
 * Third-party login from LoginEmailActivity: with the WeChat app, a new WeChat account signs
 * in, is registered on the server's 4101 answer and lands on the main screen; without the app the
 * screen explains that and starts no login, and QQ without its app says the login failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void newWechatAccountIsRegisteredAndOpensMain() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Robolectric's package manager reports the package as absent unless it is installed this
        // way.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

        LoginEmailActivity login = rig.launch(LoginEmailActivity.class, null);
        // the sign-in ways below the form say their names
        ArrayList<View> wechatButton = new ArrayList<View>();
        // The button is found by its content description rather than by its id, so the test also
        // checks that it is labelled.
        login.getWindow().getDecorView().findViewsWithText(wechatButton, "WeChat", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // get(0) throws if no view carried the label, so a missing label fails here.
        assertTrue(wechatButton.get(0).isShown());
        // The click goes by the id of the view that was found by its label.
        AppTestRig.click(login, wechatButton.get(0).getId());

        assertEquals(MainActivity.class.getName(), AppTestRig.nextScreen(login));
        assertFalse(rig.account().isVistor());
        assertTrue(BaseApplication.isGetAuthSuccess());
        // The display name prefix shows the account was registered through this sign-in way.
        assertTrue(rig.account().getDisplayName().startsWith("Wechat "));
    }

    @Test
    public void wechatWithoutClientSaysSo() throws Exception {
        LoginEmailActivity login = rig.launch(LoginEmailActivity.class, null);
        AppTestRig.click(login, R.id.weichat_login_button);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content must equal the pet_text_289 string exactly.
        assertEquals(login.getString(R.string.pet_text_289), dialog.getContentView().getText().toString());
        assertTrue(AppTestRig.texts(dialog.getWindow().getDecorView()).contains("Notice"));
        // No started activity means no login was begun without the app.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(rig.account().isVistor());
    }

    @Test
    public void qqWithoutClientSaysTheLoginFailed() throws Exception {
        LoginEmailActivity login = rig.launch(LoginEmailActivity.class, null);
        AppTestRig.click(login, R.id.more);
        // clickText returns whether a view with that text was found in the dialog and clicked, so
        // a missing choice fails here.
        assertTrue(AppTestRig.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ"));
        assertEquals("QQ login failed", AppTestRig.toast());
        // The failed login leaves the account a visitor.
        assertTrue(rig.account().isVistor());
    }
}
