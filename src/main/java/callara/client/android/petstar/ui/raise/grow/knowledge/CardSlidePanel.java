/*
 * Shows a stack of cards that the user throws away by dragging the top one sideways. Data is
 * appended with addData, and mShowIndex marks which item is on top. bindCards gives the three
 * reused card views the items from that index on, each lower one smaller and pushed down. A
 * ViewDragHelper moves the top card and drives the release animation through computeScroll. When a
 * released card reaches a full width off centre, onTopCardVanished recycles its view to the
 * bottom, advances the index and tells the listener.
 */
package callara.client.android.petstar.ui.raise.grow.knowledge;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of knowledge cards. The top card is swiped left or right to throw it away; the card
 * beneath then comes up. Up to three cards are visible, each lower one a little smaller.
 */
public class CardSlidePanel extends FrameLayout {

    public interface CardSwitchListener {
        /**
         * The card of this data index is now on top.
         */
        void onShow(int index);

        /**
         * The card of this data index was thrown away; type 0 to the left, 1 to the right.
         */
        void onCardVanish(int index, int type);

        void onItemClick(View cardImageView, int index);
    }

    public static final int VANISH_TYPE_LEFT = 0;
    public static final int VANISH_TYPE_RIGHT = 1;

    /**
     * Only this many card views are ever made; they are recycled as cards are thrown.
     */
    private static final int VIEW_COUNT = 3;
    /**
     * Each card below the top is drawn 5% smaller than the one above it: scales 1, 0.95 and 0.90.
     */
    private static final float SCALE_STEP = 0.05f;

    private final List<CardDataItem> mDataList = new ArrayList<>();
    // Card views from top (index 0) to bottom.
    private final List<CardItemView> mCards = new ArrayList<>();
    private final ViewDragHelper mDragHelper;
    private final GestureDetector mTapDetector;
    private final int mYOffsetStep;
    /**
     * Data index of the top card. The card at stack position i shows item mShowIndex + i. Once
     * this reaches mDataList.size(), no card can be dragged or tapped.
     */
    private int mShowIndex;
    private CardSwitchListener mListener;

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mYOffsetStep = ScreenUtils.dp2px(context, 10);
        mDragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener != null && !mCards.isEmpty() && mShowIndex < mDataList.size()) {
                    mListener.onItemClick(mCards.get(0), mShowIndex);
                }
                // The tap is always consumed, even when no listener or card is there to receive
                // it.
                return true;
            }
        });
    }

    public void setCardSwitchListener(CardSwitchListener listener) {
        mListener = listener;
    }

    /**
     * Appends cards; the first data ever added is shown on top.
     */
    public void addData(List<CardDataItem> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // This is true on the very first call (0 >= 0) and after every card has been thrown, so
        // onShow below only fires when a new top card appears.
        boolean wasEmpty = mShowIndex >= mDataList.size();
        mDataList.addAll(data);
        if (mCards.isEmpty()) {
            // Each card is inserted at child index 0, under every child added before it.
            // mCards.get(0) therefore ends up last in drawing order and is drawn on top.
            for (int i = 0; i < VIEW_COUNT; i++) {
                CardItemView card = new KnowledgeTipsCard(getContext());
                mCards.add(card);
                // The top card is added last so it is drawn above the others.
                addView(card, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        bindCards();
        if (wasEmpty && mListener != null) {
            mListener.onShow(mShowIndex);
        }
    }

    private void bindCards() {
        for (int i = 0; i < mCards.size(); i++) {
            CardItemView card = mCards.get(i);
            // With 5 items and mShowIndex 3, the cards show items 3 and 4, and the third card is
            // hidden.
            int dataIndex = mShowIndex + i;
            if (dataIndex < mDataList.size()) {
                card.bindView(mDataList.get(dataIndex));
                card.setVisibility(VISIBLE);
            } else {
                card.setVisibility(INVISIBLE);
            }
            float scale = 1f - SCALE_STEP * i;
            card.setScaleX(scale);
            card.setScaleY(scale);
            // The vertical step is 10dp converted to pixels, so the lower cards sit 1 and 2 steps
            // down.
            card.setTranslationY(mYOffsetStep * i);
            // Moves a card that was dragged or settled off to the side back to left 0.
            card.offsetLeftAndRight(-card.getLeft());
        }
    }

    private void onTopCardVanished(int type) {
        int vanishedIndex = mShowIndex;
        // The removal from mCards must happen before mShowIndex advances, so that bindCards pairs
        // the new top view with the next item.
        CardItemView top = mCards.remove(0);
        mShowIndex++;
        // The thrown card goes to the bottom of the stack, back in place.
        removeView(top);
        top.offsetLeftAndRight(-top.getLeft());
        mCards.add(top);
        // Inserting at child index 0 draws the recycled card beneath the others, matching its new
        // last place in mCards.
        addView(top, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bindCards();
        if (mListener != null) {
            mListener.onCardVanish(vanishedIndex, type);
            if (mShowIndex < mDataList.size()) {
                // After the last card is gone, only onCardVanish is reported.
                mListener.onShow(mShowIndex);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap detector sees every event first. Returning true keeps the whole gesture coming
        // to this view, so the drag helper can track it.
        mTapDetector.onTouchEvent(event);
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // This runs each frame of the release animation until settling ends.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        /**
         * Set on release to the side the card is flung toward, or -1 when it snaps back. A vanish
         * is reported only while this is set.
         */
        private int mVanishType = -1;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the top card can be grabbed, and only while it shows an item.
            return !mCards.isEmpty() && child == mCards.get(0) && mShowIndex < mDataList.size();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper check horizontal touch slop for this card.
            return getWidth();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Slight rotation while dragging.
            changedView.setRotation(left * 10f / Math.max(1, getWidth()));
            // The settle target is exactly plus or minus the width, so this is reached at the end
            // of a fling. The type is cleared first so that later position callbacks cannot report
            // the same card twice.
            if (mVanishType >= 0 && Math.abs(left) >= getWidth()) {
                int type = mVanishType;
                mVanishType = -1;
                changedView.setRotation(0);
                onTopCardVanished(type);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int left = releasedChild.getLeft();
            // On a 1080px-wide panel, a card released more than 270px off centre is thrown. A
            // faster fling, over ten times the helper's minimum velocity, throws it from anywhere.
            int threshold = getWidth() / 4;
            if (left > threshold || xvel > mDragHelper.getMinVelocity() * 10) {
                mVanishType = VANISH_TYPE_RIGHT;
                mDragHelper.settleCapturedViewAt(getWidth(), releasedChild.getTop());
            } else if (left < -threshold || xvel < -mDragHelper.getMinVelocity() * 10) {
                mVanishType = VANISH_TYPE_LEFT;
                mDragHelper.settleCapturedViewAt(-getWidth(), releasedChild.getTop());
            } else {
                mVanishType = -1;
                releasedChild.setRotation(0);
                mDragHelper.settleCapturedViewAt(0, releasedChild.getTop());
            }
            // This starts the frames that make computeScroll advance the settle.
            invalidate();
        }
    }
}
