/*
 * Drops clicks that arrive within MIN_CLICK_INTERVAL milliseconds of the last accepted one and
 * passes the rest to onSafeClickNotFast.
 */
package callara.client.android.uilibrary.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click arriving too soon after the first one.
 */
public abstract class OnNotFastClickListener implements View.OnClickListener {
    // Clicks closer together than this are treated as one.
    public static final long MIN_CLICK_INTERVAL = 500;

    private long mLastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A zero time means no click yet, so the first click always passes. Dropped clicks do not
        // update the time, so the interval counts from the last accepted click.
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSafeClickNotFast(v);
    }

    public abstract void onSafeClickNotFast(View v);
}
