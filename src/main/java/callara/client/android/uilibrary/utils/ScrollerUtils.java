/*
 * Wraps a ScrollListener in a RecyclerView.OnScrollListener that reduces the state stream to
 * paired start and end calls, with an optional listener chained after it.
 */
package callara.client.android.uilibrary.utils;

import android.support.v7.widget.RecyclerView;

/**
 * Turns RecyclerView scroll states into scrolling / scroll-end calls.
 */
public class ScrollerUtils {

    public interface ScrollListener {
        void onScrolling();

        void onScrollEnd();
    }

    /**
     * onScrolling fires once when a drag starts, onScrollEnd once when the list comes to rest.
     * The optional next listener gets every event as well.
     */
    public static RecyclerView.OnScrollListener getOnScrollListener(final ScrollListener listener,
                                                                   final RecyclerView.OnScrollListener next) {
        return new RecyclerView.OnScrollListener() {
            // True from the first non-idle state until the next idle one. Each returned listener
            // keeps one flag, so sharing it across lists would mix their states.
            private boolean mScrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mScrolling) {
                        mScrolling = false;
                        listener.onScrollEnd();
                    }
                } else if (!mScrolling) {
                    mScrolling = true;
                    listener.onScrolling();
                }
                if (next != null) {
                    // Forwarded after this listener's own handling, for every state including
                    // repeats.
                    next.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (next != null) {
                    // Scroll deltas are not used here, only passed on.
                    next.onScrolled(recyclerView, dx, dy);
                }
            }
        };
    }
}
