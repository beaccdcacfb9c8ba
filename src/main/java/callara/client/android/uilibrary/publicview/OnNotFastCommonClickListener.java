/*
 * Turns the inherited onSafeClickNotFast callback into an abstract onClickNotFast, so subclasses
 * implement only that one method.
 */
package callara.client.android.uilibrary.publicview;

import android.view.View;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Click listener that ignores a click coming too soon after the previous one, for the app's
 * common views.
 */
public abstract class OnNotFastCommonClickListener extends OnNotFastClickListener {

    @Override
    public void onSafeClickNotFast(View v) {
        onClickNotFast(v);
    }

    public abstract void onClickNotFast(View v);
}
