/*
 * Pins a copy of the tab row below the title bar once the real row scrolls up to it, and turns
 * taps on that copy into tab clicks. onDrawOver draws the tab model's own item view, shifted down
 * by the title and status bar height, whenever isTabModelShowed returns false. Every touch goes
 * through a GestureDetector. A single tap inside the pinned band clicks the poster tab on the left
 * half or the photo tab on the right half. Taps reach it only if the object is also added as an
 * OnItemTouchListener, not only as a decoration.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.petstar.ui.person.model.UserTabModel;
import callara.client.android.uilibrary.titlebar.TitleBar;

public class UserTabStickyDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private UserTabModel mUserTabModel;
    private RecyclerView mRecyclerView;
    private GestureDetector mTapDetector;

    public UserTabStickyDecoration(RecyclerView recyclerView, UserTabModel tabModel) {
        mRecyclerView = recyclerView;
        mUserTabModel = tabModel;
        mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // The holder and its item view are checked because the model may not have been bound to a
        // view yet.
        if (!isTabModelShowed() && mUserTabModel.getHolder() != null && mUserTabModel.getHolder().getItemView() != null) {
            View view = mUserTabModel.getHolder().getItemView();
            // save and restore keep the translation from shifting anything drawn after it.
            c.save();
            c.translate(0, TitleBar.getTitleBarAndStatusBarHeight(mRecyclerView.getContext()));
            view.draw(c);
            c.restore();
        }
    }

    /**
     * Walks the attached children in order. A child at adapter position 0 returns true. Otherwise
     * the first UserTabModel child decides: true while its top is below the title bar bottom,
     * false once it reaches it. With neither attached, the result is false and the copy is pinned.
     */
    private boolean isTabModelShowed() {
        int childCount = mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mRecyclerView.getChildAt(i);
            if (view != null) {
                if (mRecyclerView.getLayoutManager().getPosition(view) == 0) {
                    return true;
                } else {
                    RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                    if (holder != null && holder instanceof EpoxyViewHolder) {
                        EpoxyViewHolder viewHolder = (EpoxyViewHolder) holder;
                        EpoxyModel model = viewHolder.getModel();
                        if (viewHolder.itemView != null && model != null && model instanceof UserTabModel) {
                            if (viewHolder.itemView.getTop() <= TitleBar.getTitleBarAndStatusBarHeight(mRecyclerView.getContext())) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The band runs from the title bar bottom down by the tab view's height; strict comparisons
     * leave both edges outside it.
     */
    private boolean inStickyArea(MotionEvent e) {
        float yPosition = e.getY();
        if (!isTabModelShowed() && mUserTabModel.getHolder() != null && mUserTabModel.getHolder().getItemView() != null) {
            int top = TitleBar.getTitleBarAndStatusBarHeight(mRecyclerView.getContext());
            int bottom = top + mUserTabModel.getHolder().getItemView().getHeight();
            if (!isTabModelShowed() && yPosition < bottom && yPosition > top) {
                return true;
            }
        }

        return false;
    }

    /**
     * Claims the gesture only when the detector's listener returns true, which onSingleTapUp does
     * for taps in the band; onDoubleTap and onScroll return false, so those gestures stay with the
     * list.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return mTapDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (inStickyArea(e)) {
                mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                // Taps left of the middle choose the poster tab and all others the photo tab.
                if (e.getX() < mRecyclerView.getWidth()/2) {
                    mUserTabModel.getHolder().posterTextView.performClick();
                } else {
                    mUserTabModel.getHolder().photoTextView.performClick();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }
}
