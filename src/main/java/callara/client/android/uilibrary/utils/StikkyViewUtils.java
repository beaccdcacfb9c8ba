/*
 * Tracks the accumulated scroll in mScrolled and moves the header up by that amount. The movement
 * is clamped between 0 and the header height minus mMinVisibleHeight, and reset returns it to 0.
 */
package callara.client.android.uilibrary.utils;

import android.view.View;

/**
 * Keeps a header view stuck to the top of a scrolling list by translating it with the scroll,
 * never further than its own height minus the part that stays visible.
 */
public class StikkyViewUtils {

    public interface GetStikkyAnimationViewCallBack {
        View getStikkyAnimationView();
    }

    private final View mHeaderView;
    private final int mMinVisibleHeight;
    private int mScrolled;

    public StikkyViewUtils(View headerView, int minVisibleHeight) {
        mHeaderView = headerView;
        mMinVisibleHeight = minVisibleHeight;
    }

    /**
     * Follows a scroll of dy pixels.
     */
    public void onScrolled(int dy) {
        // Height is read on every call. Before layout it is 0, so max is 0 and the header does not
        // move.
        int max = Math.max(0, mHeaderView.getHeight() - mMinVisibleHeight);
        // A header 200 high with 50 kept visible gives max 150. At mScrolled 100, a dy of 80
        // clamps to 150, and a later dy of -300 clamps back to 0.
        mScrolled = Math.max(0, Math.min(max, mScrolled + dy));
        mHeaderView.setTranslationY(-mScrolled);
    }

    /**
     * Puts the header back where it started.
     */
    public void reset() {
        mScrolled = 0;
        mHeaderView.setTranslationY(0);
    }
}
