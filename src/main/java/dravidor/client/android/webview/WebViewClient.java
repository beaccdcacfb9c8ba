/*
 * Gives every page-load callback forwarded by SystemWebView a default behaviour. An app subclasses
 * it and overrides only what it needs.
 */
package dravidor.client.android.webview;

import android.graphics.Bitmap;

/**
 * Hears the page loads of an IWebView; every method does the default thing unless overridden.
 */
public class WebViewClient {

    /**
     * Return true to handle the url yourself instead of loading it in the view.
     */
    public boolean shouldOverrideUrlLoading(IWebView view, String url) {
        // False lets the view load the URL itself.
        return false;
    }

    public void onPageStarted(IWebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(IWebView view, String url) {
    }

    public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * A page with a bad certificate is not loaded unless overridden.
     */
    public void onReceivedSslError(IWebView view, SslErrorHandler handler, SslError error) {
        // The handler wraps the platform one, so this cancel reaches the engine directly.
        handler.cancel();
    }
}
