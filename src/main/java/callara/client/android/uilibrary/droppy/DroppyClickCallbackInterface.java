/*
 * Single-method callback for a drop-down menu's row clicks, called after the popup has closed.
 */
package callara.client.android.uilibrary.droppy;

import android.view.View;

/**
 * Told which menu item was clicked; id is the item's index in the order the items were added.
 */
public interface DroppyClickCallbackInterface {
    void call(View v, int id);
}
