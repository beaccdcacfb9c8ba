/*
 * Drives the coin mall and the in-app web screen under Robolectric against the rig's server. One
 * test opens MallActivity and follows a goods app link into PublicWebViewActivity. The other sends
 * a pay bridge link from a goods page and waits for the result page. Both tests store their
 * activity controller in a shared field so tearDown can wind it down. Both reach WebView behaviour
 * through its shadow, calling the installed WebViewClient by hand instead of loading real pages.
 */
package callara.client.android.petstar.ui.mall;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

import replacement.server.PayEndpoints;
import replacement.server.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The coin mall (MallActivity / MallFragment) opens the shop site; a goods link opens its web
 * page; the page's pay bridge (youchong://pay/send) prepares the order through PayController and
 * the billing stand-in answers unpaid, so the page gets the failure result and nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class MallJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Holds the controller of the activity the running test launched, or null until the test
     * assigns it. Each test assigns it right after setup, so a later failing assertion still gets
     * the activity torn down.
     */
    private ActivityController<?> launched;

    @After
    public void tearDown() {
        // A test that fails before assigning a controller leaves this null, and then nothing is
        // torn down.
        if (launched != null) {
            // Calls pause, stop and destroy in lifecycle order, so the activity does not stay
            // resumed into the next test.
            launched.pause().stop().destroy();
        }
    }

    @Test
    public void mallOpensTheShopAndAGoodsLinkOpensItsPage() throws Exception {
        rig.register("13900005301", "Tester301");
        ActivityController<MallActivity> controller = Robolectric.buildActivity(MallActivity.class).setup();
        launched = controller;
        final MallActivity mall = controller.get();
        // The web view is polled for rather than looked up once, since the cast below needs it to
        // exist and it may be added after setup returns.
        AppTestRig.until("the mall's web page", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return mall.findViewById(R.id.mall_web) != null;
            }
        });
        WebView web = (WebView) mall.findViewById(R.id.mall_web);
        // The shadow records the last URL handed to loadUrl, so this shows which site the mall
        // opened without any network.
        String loaded = Shadows.shadowOf(web).getLastLoadedUrl();
        assertNotNull(loaded);
        assertTrue(loaded, loaded.startsWith(BaseApplication.HOST_SHOP));
        assertEquals(View.VISIBLE, mall.findViewById(R.id.mall_back).getVisibility());
        // the page gets the room below the back bar
        assertTrue(mall.findViewById(R.id.mall_view).getHeight() > mall.findViewById(R.id.mall_back).getHeight());

        // the shop page's goods link is an app link: it opens the goods page in the in-app web screen
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "youchong://goods/detail?goodsId=5"));
        // A true return above means the web view does not load the youchong link itself. Instead
        // the app starts an activity, which Robolectric records and this reads back.
        Intent opened = Shadows.shadowOf(mall).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(PublicWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Only checks that the goods id 5 appears somewhere in the url extra, not the full page
        // address.
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").contains("5"));
    }

    @Test
    public void payBridgeAnsweredUnpaidReportsFailureAndPaysNothing() throws Exception {
        // The returned account's uid owns both the stored order and the purse checked at the end.
        Account account = rig.register("13900005302", "Tester302");
        // The order is stored on the server first, so the pay link below names an outTradeId the
        // server knows.
        PayEndpoints.Order order = PayEndpoints.of(rig.server).storeOrder(account.getUid(), "Cat tree", 9900);
        String page = BaseApplication.HOST_SHOP + "/goods/detail?goodsId=5";
        // Opens the goods page directly with url, default_title and open_type extras, without
        // going through the mall.
        Intent intent = new Intent().putExtra("open_type", 1).putExtra("default_title", "Goods").putExtra("url", page);
        ActivityController<PublicWebViewActivity> controller = Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup();
        launched = controller;
        PublicWebViewActivity goods = controller.get();
        // Gives the screen 200 ms of idle time before its view tree is searched.
        AppTestRig.idleFor(200);
        // No view id is used here, so the web view is found by walking the decor view.
        final WebView web = webView(goods.getWindow().getDecorView());
        assertNotNull(web);

        // the page asks the app to pay its order, then to show its result page
        String result = BaseApplication.HOST_SHOP + "/pay/result?orderId=" + order.outTradeId + "&status=";
        // redirectUrl is URL-encoded, turning its '?' into %3F and its '&' into %26, so the pay
        // link still parses into just type, outTradeId and redirectUrl. Its trailing status= is
        // left empty.
        String pay = "youchong://pay/send?type=pay.weixin.app&outTradeId=" + order.outTradeId
                + "&redirectUrl=" + URLEncoder.encode(result, "UTF-8");
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay));
        // Waits until the last loaded URL is the result page named in redirectUrl.
        AppTestRig.until("the pay result page", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                String url = Shadows.shadowOf(web).getLastLoadedUrl();
                return url != null && url.contains("/pay/result?");
            }
        });
        // the result page is told "1" (failed), never "0" (paid)
        Uri shown = Uri.parse(Shadows.shadowOf(web).getLastLoadedUrl());
        // The order id comes back unchanged, and the app has filled the empty status= with its
        // code.
        assertEquals(order.outTradeId, shown.getQueryParameter("orderId"));
        assertEquals("1", shown.getQueryParameter("status"));
        // A failed payment leaves the goods screen open instead of finishing it.
        assertFalse(goods.isFinishing());
        // The purse is read straight from the server, so zero coin and zero diamond show nothing
        // was credited.
        Wallet.Purse purse = Wallet.of(rig.server).purse(account.getUid());
        assertEquals(0, purse.coin);
        assertEquals(0, purse.diamond);
    }

    /**
     * Searches depth-first and returns the first WebView in child order, or null when the tree has
     * none; the caller asserts it is non-null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
