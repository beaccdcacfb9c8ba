/*
 * Adapts the platform WebView to the IWebView interface. It turns the app's own client types into
 * platform WebChromeClient and WebViewClient subclasses that forward each callback. Each forward
 * swaps the platform WebView for this IWebView, and wraps platform SSL and geolocation objects in
 * the app's types. Settings are wrapped lazily, and onDestroy tears the view down.
 */
package dravidor.client.android.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * IWebView on the platform's WebView.
 */
public class SystemWebView extends WebView implements IWebView {
    /**
     * Created on first request and then reused, so every caller changes the same wrapper.
     */
    private SystemWebViewSettings mSettings;

    public SystemWebView(Context context) {
        super(context);
    }

    @Override
    public WebViewSetting getWebViewSettings() {
        if (mSettings == null) {
            mSettings = new SystemWebViewSettings(getSettings());
        }
        return mSettings;
    }

    @Override
    public void setWebViewChromeClient(final WebViewChromeClient client) {
        // Null removes the chrome client; otherwise only progress, title and geolocation prompts
        // are forwarded, and other chrome events get the platform defaults.
        setWebChromeClient(client == null ? null : new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Passes this IWebView rather than the platform view argument, so the app's client
                // sees only the engine-neutral type.
                client.onProgressChanged(SystemWebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                client.onReceivedTitle(SystemWebView.this, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final android.webkit.GeolocationPermissions.Callback callback) {
                // The app's client answers through its own Callback type, and that answer is
                // relayed to the platform callback unchanged.
                client.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        callback.invoke(origin, allow, retain);
                    }
                });
            }
        });
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        // This overloads the platform setWebViewClient by parameter type. Null still installs a
        // plain platform client, so page navigation stays inside this view rather than falling
        // back to the platform's handling for a view with no client.
        setWebViewClient(client == null ? new android.webkit.WebViewClient() : new android.webkit.WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The deprecated String form is the one overridden; the app's boolean decides
                // whether the view loads the URL.
                return client.shouldOverrideUrlLoading(SystemWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(SystemWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(SystemWebView.this, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(SystemWebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, final android.webkit.SslErrorHandler handler, final android.net.http.SslError error) {
                // The platform handler and error are wrapped so the app's client can decide; the
                // base WebViewClient cancels, so a page with a bad certificate loads only when a
                // subclass calls proceed.
                client.onReceivedSslError(SystemWebView.this, new SslErrorHandler() {
                    @Override
                    public void cancel() {
                        handler.cancel();
                    }

                    @Override
                    public void proceed() {
                        handler.proceed();
                    }
                }, new SslError() {
                    @Override
                    public boolean addError(int e) {
                        return error.addError(e);
                    }

                    @Override
                    public boolean hasError(int e) {
                        return error.hasError(e);
                    }

                    @Override
                    public int getPrimaryError() {
                        return error.getPrimaryError();
                    }

                    @Override
                    public SslCertificate getCertificate() {
                        return error.getCertificate();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The platform view takes no activity results.
    }

    @Override
    public void onDestroy() {
        // Loading is stopped and children removed before destroy, since the view is not used after
        // destroy.
        stopLoading();
        removeAllViews();
        destroy();
    }

    /**
     * Goes back in the page history; false when there is none.
     */
    @Override
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
