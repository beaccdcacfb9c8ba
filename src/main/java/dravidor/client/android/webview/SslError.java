/*
 * View of the SSL problems met while loading a page that does not depend on the engine.
 * WebViewClient code can inspect the error codes and certificate without tying itself to one
 * engine's class.
 */
package dravidor.client.android.webview;

import android.net.http.SslCertificate;

public interface SslError {
    /**
     * Adds an SSL error.
     *
     * @param error The SSL error to add.
     * @return True on success, false if the error is invalid.
     */
    public boolean addError(int error);

    /**
     * Checks whether this SslError includes the given error.
     *
     * @param error The SSL error to check.
     * @return Whether this SslError includes the given error.
     */
    public boolean hasError(int error);

    /**
     * Gets the most severe SSL error in this SslError object.
     *
     * @return The most severe SSL error in this object.
     */
    public int getPrimaryError();

    /**
     * Gets the SSL Certificate associated with this object.
     *
     * @return The SSL Certificate for this object.
     */
    public SslCertificate getCertificate();
}
