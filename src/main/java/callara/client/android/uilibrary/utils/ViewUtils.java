/*
 * Helpers for TextView compound drawables, which replace one side while keeping the others. Also
 * tells single from double clicks on a view, using a main-thread Handler and a click counter.
 */
package callara.client.android.uilibrary.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

/**
 * Small view helpers: compound drawables and single/double click telling.
 */
public class ViewUtils {
    // A second click within this time makes a double click.
    private static final long DOUBLE_CLICK_INTERVAL = 300;

    public interface OnDoubleClickListener {
        void OnSingleClick(View v);

        void OnDoubleClick(View v);
    }

    /**
     * A click waits DOUBLE_CLICK_INTERVAL for a second one; then it is a double click, otherwise
     * a single click.
     */
    public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
        if (view == null || listener == null) {
            return;
        }
        // One Handler per registered view. Its delayed runnable runs on the main thread, where
        // clicks are delivered too, so the counter is only touched from one thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        view.setOnClickListener(new View.OnClickListener() {
            private int mClickCount;

            @Override
            public void onClick(final View v) {
                mClickCount++;
                if (mClickCount == 1) {
                    // The first click schedules the decision: if no second click has come when the
                    // delay ends, it is a single click. The counter is reset then in every case,
                    // so the next click starts a new pair.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mClickCount == 1) {
                                listener.OnSingleClick(v);
                            }
                            mClickCount = 0;
                        }
                    }, DOUBLE_CLICK_INTERVAL);
                } else if (mClickCount == 2) {
                    // The double click is reported at once. The pending runnable then sees a count
                    // of 2, skips the single click and resets the counter.
                    listener.OnDoubleClick(v);
                }
            }
        });
    }

    public static void clearCompoundDrawable(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    public static void setLeftDrawable(TextView textView, int resId) {
        // resId 0 clears the left drawable. Any other id is loaded through ContextCompat with the
        // view's context.
        setLeftDrawable(textView, resId == 0 ? null : ContextCompat.getDrawable(textView.getContext(), resId));
    }

    public static void setLeftDrawable(TextView textView, Drawable drawable) {
        Drawable[] drawables = textView.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 0 is replaced and
        // indexes 1 to 3 are kept.
        textView.setCompoundDrawables(bounded(drawable), drawables[1], drawables[2], drawables[3]);
    }

    public static void setRightDrawable(TextView textView, int resId) {
        setRightDrawable(textView, resId == 0 ? null : ContextCompat.getDrawable(textView.getContext(), resId));
    }

    public static void setRightDrawable(TextView textView, Drawable drawable) {
        Drawable[] drawables = textView.getCompoundDrawables();
        // Index 2 is the right side. The other three are kept.
        textView.setCompoundDrawables(drawables[0], drawables[1], bounded(drawable), drawables[3]);
    }

    private static Drawable bounded(Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables uses the bounds already on each drawable, so each drawable is
            // given its intrinsic width and height here.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
