/*
 * Lists, as abstract methods, the settings an IWebView exposes. The names and types mirror
 * android.webkit.WebSettings, so an engine's subclass can forward each one. SystemWebView builds a
 * SystemWebViewSettings around the platform settings. Only getUserAgentString reads a value back;
 * everything else only writes.
 */
package dravidor.client.android.webview;

/**
 * The settings of an IWebView, whichever engine draws it.
 */
public abstract class WebViewSetting {

    /**
     * The one getter, so callers can add to the current agent string rather than replace it.
     */
    public abstract String getUserAgentString();

    public abstract void setUserAgentString(String userAgentString);

    public abstract void setSupportZoom(boolean support);

    public abstract void setBuiltInZoomControls(boolean enabled);

    public abstract void setAllowFileAccess(boolean allow);

    public abstract void setLoadWithOverviewMode(boolean overview);

    public abstract void setSaveFormData(boolean save);

    public abstract void setUseWideViewPort(boolean use);

    public abstract void setSupportMultipleWindows(boolean support);

    public abstract void setLoadsImagesAutomatically(boolean flag);

    /**
     * Blocks network images only, while setBlockNetworkLoads below blocks every network resource.
     */
    public abstract void setBlockNetworkImage(boolean flag);

    public abstract void setJavaScriptEnabled(boolean flag);

    public abstract void setAppCacheEnabled(boolean flag);

    public abstract void setDomStorageEnabled(boolean flag);

    public abstract void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    public abstract void setSavePassword(boolean save);

    public abstract void setDatabaseEnabled(boolean flag);

    public abstract void setGeolocationDatabasePath(String path);

    public abstract void setGeolocationEnabled(boolean flag);

    public abstract void setMediaPlaybackRequiresUserGesture(boolean require);

    public abstract void setDisplayZoomControls(boolean enabled);

    public abstract void setAllowContentAccess(boolean allow);

    /**
     * Takes a percentage, as WebSettings does, where 100 is normal size.
     */
    public abstract void setTextZoom(int textZoom);

    public abstract void setBlockNetworkLoads(boolean flag);

    public abstract void setAllowUniversalAccessFromFileURLs(boolean flag);

    public abstract void setAllowFileAccessFromFileURLs(boolean flag);
}
