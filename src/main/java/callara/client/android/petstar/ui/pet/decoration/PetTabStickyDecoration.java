/*
 * Shows a pet tab strip pinned to the top of a RecyclerView once the real tab row has scrolled
 * away, and turns taps on that pinned copy into clicks on the real tab buttons. onDrawOver paints
 * the bound PetTabModel holder's item view at the top whenever isTabModelShowed reports the real
 * row as not on screen. The same check, through inStickyArea, gates touches. The GestureDetector
 * is fed every event from onInterceptTouchEvent, and its SingleTapDetector forwards a tap to the
 * poster or photo button. The decoration must be both added as an item decoration and registered
 * as an item touch listener for drawing and tapping to work together.
 */
package callara.client.android.petstar.ui.pet.decoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.petstar.ui.person.model.UserTabModel;
import callara.client.android.petstar.ui.pet.model.PetTabModel;
import callara.client.android.uilibrary.titlebar.TitleBar;

public class PetTabStickyDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private RecyclerView mRecyclerView;

    private PetTabModel mPetTabModel;

    private GestureDetector mTapDetector;

    public PetTabStickyDecoration(RecyclerView recyclerView, PetTabModel tabModel) {
        this.mRecyclerView = recyclerView;
        this.mPetTabModel = tabModel;

        mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!isTabModelShowed() && mPetTabModel.getHolder() != null && mPetTabModel.getHolder().getItemView() != null) {
            View itemView = mPetTabModel.getHolder().getItemView();
            final int l = 0;
            final int t = 0;

            c.save();
            c.translate(l, t);
            itemView.draw(c);
            c.restore();
        }
    }

    /**
     * Scans the attached children: the tab row counts as shown if the adapter item at position 0
     * is on screen, or if a UserTabModel child exists, in which case the answer is whether its top
     * sits below the title bar plus status bar. With neither present it returns false, which is
     * what lets the sticky copy appear.
     */
    private boolean isTabModelShowed() {
        int childCount = mRecyclerView.getChildCount();
        for (int ci = 0; ci < childCount; ci++) {
            View child = mRecyclerView.getChildAt(ci);
            if (child != null) {
                if (mRecyclerView.getLayoutManager().getPosition(child) == 0) {
                    return true;
                }
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
                if (holder != null && holder instanceof EpoxyViewHolder) {
                    EpoxyViewHolder viewHolder = (EpoxyViewHolder) holder;
                    EpoxyModel model = viewHolder.getModel();
                    if (viewHolder.itemView != null && model != null && model instanceof UserTabModel) {
                        // Example: with a title bar and status bar of 200 px, a UserTabModel row
                        // whose top is at 250 px counts as shown, while one at 150 px does not.
                        return viewHolder.itemView.getTop() > TitleBar.getTitleBarAndStatusBarHeight(mRecyclerView.getContext());
                    }
                }
            }
        }
        return false;
    }

    private boolean inStickyArea(MotionEvent e) {
        float yPosition = e.getY();
        //这里需要确保是可见和有效的PetTabModel，否则空指针异常。
        int top;
        int bottom;
        if (isTabModelShowed() || mPetTabModel.getHolder() == null || mPetTabModel.getHolder().getItemView() == null) {
            //不可见或还没有创建TabItemView。
            return false;
        } else {
            top = 0;
            // The sticky band runs from the top of the RecyclerView down to the height of the real
            // tab view, matching where onDrawOver paints it.
            bottom = top + mPetTabModel.getHolder().getItemView().getHeight();
        }
        //只处理纵向的点击。
        return !isTabModelShowed() && yPosition < bottom && yPosition > top;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // When onSingleTapUp returns true, this returns true and RecyclerView intercepts the rest
        // of the gesture, sending later events to the empty onTouchEvent so the rows under the
        // sticky band don't also get the tap.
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
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean isDividerTouched = inStickyArea(e);

            if (isDividerTouched) {
                mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                // Splits the band in half by width: on a 1080 px wide list, a tap at x = 400 goes
                // to the poster button and one at x = 700 goes to the photo button.
                if (e.getX() < mRecyclerView.getWidth() / 2) {
                    mPetTabModel.getHolder().posterTextView.performClick();
                } else {
                    mPetTabModel.getHolder().photoTextView.performClick();
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    }
}
