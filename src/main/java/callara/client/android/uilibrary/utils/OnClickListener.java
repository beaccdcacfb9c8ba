/*
 * Base click listener whose onClick forwards every click to the subclass's onSafeClick, with no
 * filtering.
 */
package callara.client.android.uilibrary.utils;

import android.view.View;

/**
 * Click listener that hands every click on to onSafeClick.
 */
public abstract class OnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
