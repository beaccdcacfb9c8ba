/*
 * Receives the Bitmap from IMapAdapter.getMapScreenShot; one overload also carries an int status.
 */
package dravidor.client.android.map.callback;

import android.graphics.Bitmap;

public interface OnMapScreenShotListener {
    void onMapScreenShot(Bitmap bitmap);

    void onMapScreenShot(Bitmap bitmap, int status);
}
