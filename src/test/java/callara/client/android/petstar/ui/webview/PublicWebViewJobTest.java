package callara.client.android.petstar.ui.webview;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dravidor.client.android.webview.YCWebView;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An in-app web page loads its (signed) address; a youchong:// address opens its screen; a page asks the user before it gets the location. */
@RunWith(RobolectricTestRunner.class)
public class PublicWebViewJobTest {

    /**
     * JUnit builds a new test instance for each test, so each one gets a fresh rig; only the
     * user-info test registers an account through it.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    @Test
    public void pageLoadsItsAddress() throws Exception {
        String url = BaseApplication.HOST_WEB + "/help/about.html";
        // Each test here builds its intent with these three extras.
        Intent intent = new Intent().putExtra("open_type", 1).putExtra("default_title", "About").putExtra("url", url);
        PublicWebViewActivity activity = Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
        // Lets queued work run so the page load has started before the view is inspected.
        AppTestRig.idleFor(200);
        YCWebView web = find(activity.getWindow().getDecorView());
        assertNotNull(web);
        // Compared by its start only, since the loaded address may carry more after the requested
        // one; the loaded URL doubles as the failure message.
        assertTrue(web.getUrl(), web.getUrl().startsWith(url));
        // the loading progress is a bar that fills, not a wheel that spins on for good
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBar);
        assertFalse(progress.isIndeterminate());
        // A thin bar, under a tenth of the web view's height, e.g. below 100 px for a 1000 px
        // page.
        assertTrue(progress.getHeight() < web.getHeight() / 10);
    }

    @Test
    public void appLinkOpensItsScreen() throws Exception {
        Intent intent = new Intent().putExtra("open_type", 1).putExtra("default_title", "Adopt").putExtra("url", "youchong://adopt/list");
        PublicWebViewActivity activity = Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
        assertEquals(AdoptPetActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageGetsTheNameAndPictureOfAUserWhoNeverSetOne() throws Exception {
        rig.register("13900005501", "Tester501");
        Intent intent = new Intent().putExtra("open_type", 1).putExtra("default_title", "Card")
                .putExtra("url", BaseApplication.HOST_WEB + "/card.html");
        PublicWebViewActivity activity = Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
        AppTestRig.idleFor(200);
        final YCWebView web = find(activity.getWindow().getDecorView());
        // the page asks for the user, naming the function to call back
        activity.executeCommand("youchong://user/info?callback=gotUser");
        AppTestRig.until("the page's user call", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return web.getUrl().startsWith("javascript:gotUser(");
            }
        });
        // The JSON argument carries the registered name.
        assertTrue(web.getUrl(), web.getUrl().contains("\"name\":\"Tester501\""));
        // the default avatar came down and went to the page as a picture
        assertTrue(web.getUrl().contains("\"base64Icon\""));
    }

    @Test
    public void aPageAskingForTheLocationAsksTheUserFirst() throws Exception {
        Intent intent = new Intent().putExtra("open_type", 1).putExtra("default_title", "Map")
                .putExtra("url", BaseApplication.HOST_WEB + "/map.html");
        PublicWebViewActivity activity = Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
        AppTestRig.idleFor(200);
        // The real WebView is taken as the YCWebView's first child, whose chrome client handles
        // the permission prompt.
        WebView page = (WebView) find(activity.getWindow().getDecorView()).getChildAt(0);
        // Records each allow flag handed back to the page.
        final List<Boolean> answers = new ArrayList<Boolean>();
        // the page asks for the location, as WebView passes it on
        Shadows.shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://maps.example",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answers.add(allow);
                    }
                });
        MaterialDialog dialog = AppTestRig.dialog();
        // The dialog names the origin that asked.
        assertTrue(dialog.getContentView().getText().toString().contains("http://maps.example"));
        // Nothing is answered until the user picks a button.
        assertTrue(answers.isEmpty());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // Declining yields exactly one answer, false.
        assertEquals(Arrays.asList(false), answers);
    }

    /**
     * Depth-first search returning the view itself if it is a YCWebView, else the first one among
     * its descendants in child order; null when the tree holds none.
     */
    private static YCWebView find(View view) {
        if (view instanceof YCWebView) {
            return (YCWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                YCWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
