/*
 * Answers an SSL error for either engine, either dropping or continuing the connection.
 */
package dravidor.client.android.webview;

public interface SslErrorHandler {
    /**
     * Instructs the WebView to cancel the connection.
     */
    public void cancel();

    /**
     * Instructs the WebView to proceed with the SSL connection.
     */
    public void proceed();
}
