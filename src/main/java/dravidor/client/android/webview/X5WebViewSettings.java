/*
 * Adapts the X5 engine's WebSettings from com.tencent.smtt.sdk to WebViewSetting, so IWebView
 * users configure it exactly like the system engine. Each override passes its argument straight to
 * the wrapped object, with no conversion, validation or caching. getUserAgentString therefore
 * always reflects the current engine value.
 */
package dravidor.client.android.webview;

import com.tencent.smtt.sdk.WebSettings;

public class X5WebViewSettings extends WebViewSetting {
    /**
     * Settings of one X5 WebView, so changes apply only to the view that produced this object.
     */
    private WebSettings mWebSettings;

    /**
     * The constructor does not check for null, so a null argument makes every later call throw
     * NullPointerException.
     */
    public X5WebViewSettings(WebSettings webSettings) {
        mWebSettings = webSettings;
    }

    @Override
    public String getUserAgentString() {
        return mWebSettings.getUserAgentString();
    }

    @Override
    public void setUserAgentString(String userAgentString) {
        mWebSettings.setUserAgentString(userAgentString);
    }

    @Override
    public void setSupportZoom(boolean support) {
        mWebSettings.setSupportZoom(support);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        mWebSettings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        mWebSettings.setAllowFileAccess(allow);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        mWebSettings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setSaveFormData(boolean save) {
        mWebSettings.setSaveFormData(save);
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        // This pairs with setLoadWithOverviewMode, and both are forwarded separately, so callers
        // must set both for fit-to-width layout.
        mWebSettings.setUseWideViewPort(use);
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        mWebSettings.setSupportMultipleWindows(support);
    }
    
    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        mWebSettings.setLoadsImagesAutomatically(flag);
    }

    @Override
    public void setBlockNetworkImage(boolean flag) {
        // This stops only images from the network. setBlockNetworkLoads stops all network
        // resources.
        mWebSettings.setBlockNetworkImage(flag);
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        mWebSettings.setJavaScriptEnabled(flag);
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        mWebSettings.setAppCacheEnabled(flag);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        mWebSettings.setDomStorageEnabled(flag);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    @Override
    public void setSavePassword(boolean save) {
        mWebSettings.setSavePassword(save);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        mWebSettings.setDatabaseEnabled(flag);
    }

    @Override
    public void setGeolocationDatabasePath(String path) {
        mWebSettings.setGeolocationDatabasePath(path);
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        mWebSettings.setGeolocationEnabled(flag);
    }

    /**
     * Unlike the system variant, this carries no API-level annotation, because the call goes to
     * the X5 settings class, not the platform one.
     */
    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        mWebSettings.setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public void setDisplayZoomControls(boolean enabled) {
        mWebSettings.setDisplayZoomControls(enabled);
    }

    @Override
    public void setAllowContentAccess(boolean allow) {
        mWebSettings.setAllowContentAccess(allow);
    }

    @Override
    public void setTextZoom(int textZoom) {
        // The integer passes through unchanged, so the caller chooses any range checks.
        mWebSettings.setTextZoom(textZoom);
    }

    @Override
    public void setBlockNetworkLoads(boolean flag) {
        mWebSettings.setBlockNetworkLoads(flag);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        // This widens file: pages to read any origin. The next method limits the same access to
        // file: URLs.
        mWebSettings.setAllowUniversalAccessFromFileURLs(flag);
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean flag) {
        mWebSettings.setAllowFileAccessFromFileURLs(flag);
    }
}
