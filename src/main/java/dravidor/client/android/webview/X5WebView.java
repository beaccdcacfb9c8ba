/*
 * Exists only as a type: it has no code of its own, so everything comes from SystemWebView's
 * platform WebView.
 */
package dravidor.client.android.webview;

import android.content.Context;

/**
 * The IWebView YCWebView picks on KitKat. The X5 engine is not available to this build, so it
 * draws with the platform WebView.
 */
public class X5WebView extends SystemWebView {

    public X5WebView(Context context) {
        super(context);
    }
}
