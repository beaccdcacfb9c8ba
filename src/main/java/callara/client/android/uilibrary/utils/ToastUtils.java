/*
 * Shows a toast through one shared static Toast, cancelling the previous toast before showing the
 * next. Calls from other threads are re-posted to the main looper, where the same method runs
 * again and passes the thread check.
 */
package callara.client.android.uilibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts; one toast is reused so a new message replaces the one showing. Any thread may
 * call: off the main thread the toast is posted to it.
 */
public class ToastUtils {
    private static Toast sToast;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /** duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void show(final Context context, final CharSequence text, final int duration) {
        // A null context, or null or empty text, shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, duration);
                }
            });
            return;
        }
        if (sToast != null) {
            // Cancelling first makes the new message replace the old one at once instead of
            // queueing behind it.
            sToast.cancel();
        }
        // The application context keeps the static toast from holding on to an Activity.
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        sToast.show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId));
    }
}
