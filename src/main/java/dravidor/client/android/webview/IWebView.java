/*
 * WebView surface that does not depend on the engine, so the app can drive the system WebView or
 * the X5 one through one type. Settings come back as a WebViewSetting, and events go to
 * WebViewChromeClient and WebViewClient.
 */
package dravidor.client.android.webview;

import android.content.Intent;

public interface IWebView {

    public void setHorizontalFadingEdgeEnabled(boolean enabled);

    public void setVerticalFadingEdgeEnabled(boolean enabled);

    public void setScrollbarFadingEnabled(boolean enabled);

    public void setWebViewChromeClient(WebViewChromeClient client);

    public void setWebViewClient(WebViewClient client);

    public void setSoundEffectsEnabled(boolean enabled);

    public WebViewSetting getWebViewSettings();


    public void loadUrl(String url);


    public void loadData(String data, String mimeType, String encoding);


    public void loadDataWithBaseURL(String baseUrl, String data,
                                    String mimeType, String encoding, String historyUrl);


    public void addJavascriptInterface(Object object, String name);


    public String getUrl();

    public String getTitle();


    public void goBack();


    public boolean canGoBack();


    /**
     * The host activity forwards its results here, because the view cannot receive them on its
     * own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);


    public void onDestroy();

    /**
     * The boolean result tells the host whether the back press was handled by the web view.
     */
    public boolean onBackPressed();
}
