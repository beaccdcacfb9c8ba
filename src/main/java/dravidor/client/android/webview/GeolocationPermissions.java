/*
 * Holds the Callback that answers a page's location request, independent of the WebView engine.
 * WebViewChromeClient's prompt hook receives an instance so the app can grant or deny access for
 * an origin.
 */
package dravidor.client.android.webview;

public class GeolocationPermissions {

    public interface Callback {
        /**
         * Sets the Geolocation permission state for the supplied origin.
         *
         * @param origin     The origin for which Geolocation permissions are set.
         * @param allow      Whether or not to allow Geolocation permissions for the
         *                   supplied origin.
         * @param retain     Whether the permission should be retained beyond the lifetime
         *                   of a page currently being displayed by a WebView.
         */
        void invoke(String origin, boolean allow, boolean retain);
    }
}
