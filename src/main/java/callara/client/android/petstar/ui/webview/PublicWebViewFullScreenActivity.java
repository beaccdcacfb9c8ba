/*
 * Shows a link or an inline HTML string in a full-screen web view with no title bar, using an open
 * type (1 or 6 from the launchers) carried in the Intent. onSafeCreate switches the window to full
 * screen before the base setup, then reads the extras and finishes when the type is unknown or its
 * content is empty. onLoadWebView registers command handlers and loads the content. After each
 * page finishes, the page is told whether Wi-Fi is connected, and bus events feed address, payment
 * and video-close results back into it.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.WebViewDraviDorCommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.petstar.ui.event.NewsWebViewVideoCloseEvent;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import dravidor.client.android.webview.IWebView;

/**
 * 全屏链接跳转界面
 */
public class PublicWebViewFullScreenActivity extends WebViewActivity {

    /**
     * Same extra keys and values as the windowed screen, so the two launch Intents have the same
     * layout.
     */
    private static final String OPEN_TYPE = "open_type";
    private static final String TITLE = "default_title";
    private static final String URL = "url";
    private static final String HTML = "html";

    /**
     * Built in onLoadWebView and returned by onGetCommandHandlers as the same instance.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();

    private int mOpenType;

    private String mDefaultTitleString;

    private String mUrlString;

    private String mHtmlString;

    public static void launch(Activity activity, String url, String defaultTitle) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, PublicWebViewFullScreenActivity.class).putExtra(OPEN_TYPE, 1)
                    .putExtra(TITLE, defaultTitle).putExtra(URL, url));
        }
    }
    
    public static void launchHtml(Activity activity, String html, String defaultTitle) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, PublicWebViewFullScreenActivity.class).putExtra(OPEN_TYPE, 6)
                    .putExtra(TITLE, defaultTitle).putExtra(HTML, html));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
    	// Android requires window features to be requested before any content is added, so both
    	// window calls come before the super call.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onSafeCreate(savedInstanceState);

        Intent intent = getIntent();
        mOpenType = intent.getIntExtra(OPEN_TYPE, 0);
        // Type 4 is accepted here like type 1 although neither launcher in this class sends it.
        if (mOpenType == 1 || mOpenType == 4) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mUrlString = intent.getStringExtra(URL);
            if (TextUtils.isEmpty(mUrlString)) {
                finish();
            }
        } else if (mOpenType == 6) {
            mDefaultTitleString = intent.getStringExtra(TITLE);
            mHtmlString = intent.getStringExtra(HTML);
            if (TextUtils.isEmpty(mHtmlString)) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_web_view_full_screen;
    }

    /**
     * Left empty because the window has no title bar to fill.
     */
    @Override
    public void onInitTitleBar(TitleBar titleBar) {
    	
    }

    @Override
    public void onInitView() {

    }
    
    @Override
    public boolean isInterceptUrlTitle() {
        // Inline HTML returns false instead of the base-class decision.
        if(mOpenType == 6){
            return false;
        }
        
        return super.isInterceptUrlTitle();
    }

    @Override
    public void onLoadWebView(IWebView webview, LoadingView loadingView) {
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        // No game icon exists in this screen, so an empty string is passed where the windowed
        // screen passes the icon.
        mCommandHandlersList.add(new WebViewDraviDorCommandHandlers(this, webview, "", mDefaultTitleString));
        // Only URL types and HTML load anything; for other types the screen has already been
        // finished.
        if (mOpenType == 1 || mOpenType == 2 || mOpenType == 4) {
            loadUrl(mUrlString);
        } else if (mOpenType == 6) {
            loadHtml(mHtmlString);
        }
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }
    
    @Override
    public boolean isInterceptUrlShowRightButton() {
        // Only plain links enable the URL-driven right button.
        return mOpenType == 1;
    }
    
    @Override
    public void onLoadUrlFinished(IWebView webView, String url) {
        super.onLoadUrlFinished(webView, url);
        // Runs after every finished page load, sending "1" when Wi-Fi is connected and "0"
        // otherwise, as a quoted string argument.
        loadUrl("javascript:isWifi(\"" + (NetworkUtils.isWifiConnected(this) ? 1 : 0) + "\")");
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChoiceAddressFromExchangeOrderEvent event) {
        // The id goes into single quotes as-is; the other fields are escaped and double-quoted by
        // JSONObject.quote.
        DeliveryAddressBean bean = event.bean;
        // address fields are passed as escaped JavaScript string literals
        loadUrl("javascript:addrCb('" + bean.id + "'," + JSONObject.quote(bean.area + bean.address) + ","
                + JSONObject.quote(String.valueOf(bean.mobile)) + ","
                + JSONObject.quote(String.valueOf(bean.name)) + ")");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        // "0" marks a successful payment and "1" a failed one on the result page.
        loadUrl(WebUrlConfig.sPayResultUrl + "0");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFailEvent event) {
        loadUrl(WebUrlConfig.sPayResultUrl + "1");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCloseEvent event) {
        finish();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsWebViewVideoCloseEvent event) {
        // Passes the event's time value to the page as a double-quoted string so the page can
        // leave full screen.
        loadUrl("javascript:cancelFullScreen(\"" + event.time + "\")");
    }
}
