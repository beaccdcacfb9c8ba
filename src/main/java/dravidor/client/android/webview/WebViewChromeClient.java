/*
 * Callbacks with empty defaults. Subclasses override only the page events they need.
 */
package dravidor.client.android.webview;

public class WebViewChromeClient {
    public void onProgressChanged(IWebView view, int progress) {
    }

    public void onReceivedTitle(IWebView view, String title) {
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    }
}
