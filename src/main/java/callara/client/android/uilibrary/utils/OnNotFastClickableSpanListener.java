/*
 * Adds click throttling to span listeners. onClickNotFast forwards to onSafeClickNotFast unless it
 * is called within OnNotFastClickListener's interval of the last forwarded click.
 */
package callara.client.android.uilibrary.utils;

import android.os.SystemClock;
import android.widget.TextView;

/**
 * Span click listener that drops a second click arriving too soon after the first one.
 */
public abstract class OnNotFastClickableSpanListener extends OnClickableSpanListener {
    /**
     * Elapsed-realtime milliseconds of the last forwarded click. It stays zero until the first
     * one, which is why the first call always passes.
     */
    private long mLastClickTime;

    /**
     * Passes the click on unless the previous one came less than the click interval ago.
     */
    public void onClickNotFast(TextView textView, String clickString) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < OnNotFastClickListener.MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSafeClickNotFast(textView, clickString);
    }
}
