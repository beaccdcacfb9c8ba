/*
 * Posts runnables to the main thread through a Handler that only ever sees wrappers holding them
 * by weak reference. A WeakHashMap ties each runnable to one wrapper, so posting the same runnable
 * again reuses it and removeCallbacks can find what to cancel. Once the caller drops its runnable,
 * both the map entry and the wrapper's referent can be collected, and a wrapper that fires after
 * that does nothing.
 */
package callara.client.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A main-looper Handler that holds posted runnables only weakly, so a pending post does not keep
 * its owner alive. The owner keeps its own runnables (as fields) for as long as it needs them.
 */
public class WeakHandler {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Posted runnable -> the wrapper actually handed to the Handler. */
    private final Map<Runnable, Runnable> mWrappers = new WeakHashMap<>();

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mHandler.postDelayed(wrap(runnable), delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        Runnable wrapper;
        // WeakHashMap is not thread-safe, so every access takes its lock; weak keys let an entry
        // vanish once the runnable is unreachable elsewhere.
        synchronized (mWrappers) {
            wrapper = mWrappers.remove(runnable);
        }
        if (wrapper != null) {
            // Cancels every pending post of the runnable at once, since all of them share this one
            // wrapper. After the removal, a later post gets a fresh wrapper.
            mHandler.removeCallbacks(wrapper);
        }
    }

    private Runnable wrap(Runnable runnable) {
        synchronized (mWrappers) {
            Runnable wrapper = mWrappers.get(runnable);
            if (wrapper == null) {
                wrapper = new WeakRunnable(runnable);
                mWrappers.put(runnable, wrapper);
            }
            return wrapper;
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> mDelegate;

        WeakRunnable(Runnable delegate) {
            mDelegate = new WeakReference<>(delegate);
        }

        @Override
        public void run() {
            // Read once into a local, so the referent cannot be cleared between the null check and
            // run.
            Runnable delegate = mDelegate.get();
            if (delegate != null) {
                delegate.run();
            }
        }
    }
}
