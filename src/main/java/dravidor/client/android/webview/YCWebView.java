/*
 * A FrameLayout that, at construction, creates one concrete IWebView (an X5WebView or a
 * SystemWebView), adds it as a full-size child, and forwards each IWebView call to it unchanged.
 * All four constructors call initView right after super, so the delegate is in place once
 * construction finishes. The hosting screen is expected to route its destroy, activity-result and
 * back-press events through this view so they reach the delegate.
 */
package dravidor.client.android.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import callara.client.android.utils.AndroidUtils;

/**
 * Wraps a web view: X5WebView on KitKat (4.4.x), SystemWebView on every other version.
 */
public class YCWebView extends FrameLayout implements IWebView{

    /**
     * The one delegate, set only in initView. Every interface method uses it without a null check.
     */
    private IWebView iWebView;

    public YCWebView(@NonNull Context context) {
        super(context);
        initView();
    }

    public YCWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YCWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only this constructor needs API 21, because FrameLayout's four-argument super constructor
     * exists only from that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public YCWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The choice is made once per instance: X5WebView when hasKitkat() is true and hasLollipop()
     * is false, otherwise SystemWebView. The same object is both the child view and iWebView, so
     * forwarded calls act on the view the user sees. MATCH_PARENT in both directions makes it fill
     * this layout.
     */
    private void initView() {
        if(AndroidUtils.hasKitkat() && !AndroidUtils.hasLollipop()) {
            X5WebView x5WebView = new X5WebView(getContext());
            addView(x5WebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            iWebView = x5WebView;
        } else {
            SystemWebView systemWebView = new SystemWebView(getContext());
            addView(systemWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            iWebView = systemWebView;
        }
    }

    @Override
    public void loadUrl(String url) {
        iWebView.loadUrl(url);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        iWebView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        iWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public String getTitle() {
        return iWebView.getTitle();
    }

    @Override
    public String getUrl() {
        return iWebView.getUrl();
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        iWebView.addJavascriptInterface(object, name);
    }

    @Override
    public boolean canGoBack() {
        return iWebView.canGoBack();
    }

    @Override
    public void goBack() {
        iWebView.goBack();
    }

    @Override
    public WebViewSetting getWebViewSettings() {
        return iWebView.getWebViewSettings();
    }

    @Override
    public void setWebViewChromeClient(WebViewChromeClient webViewChromeClient) {
        iWebView.setWebViewChromeClient(webViewChromeClient);
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        iWebView.setWebViewClient(webViewClient);
    }

    @Override
    public void onDestroy() {
        // The call is only forwarded. This method does not remove the child view from this layout.
        iWebView.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        iWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // The delegate's boolean result is returned as is.
        return iWebView.onBackPressed();
    }
}
