/*
 * Extends the simple calendar with selection, today highlighting and notice markers, and asks a
 * NoticeCalendarListener about each day at draw time instead of storing day data. getDayPaint
 * picks bold weight and text colour. drawDayOfMonth paints a rounded selection square and a short
 * bar under days that have notices, then lets the parent draw the number. A single tap is mapped
 * to a day with findDayUnderPosition, reported through onDateSelect, and followed by a redraw so
 * the listener's new selection shows. Without a listener every query answers false and taps change
 * nothing.
 */
package callara.client.android.petstar.ui.pet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class NoticeCalendarView extends SimpleCalendarView {

    private RectF mRectF = new RectF();
    private Paint mSelectBackGroundPaint;
    // Colour depends on whether the notice is finished and whether the day is selected
    private Paint mNoticeLinePaint;

    /**
     * Receives every touch the view gets; see SingleTapDetector for which gestures count.
     */
    private GestureDetector mTapDetector;

    private NoticeCalendarListener mListener;

    public NoticeCalendarView(Context context) {
        super(context);
        initView();
    }

    public NoticeCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoticeCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mSelectBackGroundPaint = new Paint();
        mSelectBackGroundPaint.setStyle(Paint.Style.FILL);
        mSelectBackGroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.vi));

        mNoticeLinePaint = new Paint();
        mNoticeLinePaint.setStyle(Paint.Style.FILL);

        mTapDetector = new GestureDetector(getContext(), new SingleTapDetector());
    }

    /**
     * Neither this nor setCurrentDate calls invalidate, so a caller that switches months on screen
     * has to request the redraw itself.
     */
    public void updateData(int year, int month) {
        mYear = year;
        mMonth = month;
        setCurrentDate(mYear, mMonth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For ACTION_DOWN the detector's result comes from onDown, which returns true, so the view
        // keeps receiving the rest of the gesture.
        return mTapDetector.onTouchEvent(event);
    }

    private boolean isToday(int day) {
        return mListener != null ? mListener.isToday(mYear, mMonth, day) : false;
    }

    private boolean isFinished(int day) {
        return mListener != null ? mListener.isFinished(mYear, mMonth, day) : false;
    }

    public void setNoticeCalendarListener(NoticeCalendarListener listener) {
        mListener = listener;
    }

    private boolean isSelect(int day) {
        return mListener != null ? mListener.isSelected(mYear, mMonth, day) : false;
    }

    private boolean hasNotice(int day) {
        return mListener != null ? mListener.hasNotice(mYear, mMonth, day) : false;
    }

    @Override
    protected TextPaint getDayPaint(int day) {
        // The parent returns the same shared TextPaint for every day, so each call must set both
        // bold and colour, or the previous day's style carries over. The branch order sets the
        // priority: selected, then today, then notice, then the default grey.
        TextPaint textPaint = super.getDayPaint(day);
        textPaint.setFakeBoldText(hasNotice(day));

        if (isSelect(day)) {
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if (isToday(day)) {
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.vi));
        } else if (hasNotice(day)) {
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.c464646));
        } else {
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.b2b2b2));
        }
        return textPaint;
    }

    @Override
    protected void drawDayOfMonth(Canvas canvas, int day, Rect rect) {
        // Builds a square whose side equals the cell height, centred horizontally; at one pixel
        // per dp, a cell 100 wide and 40 tall gives a square from 30 to 70.
        mRectF.set(rect.left + (rect.width() - getDayOfMonthHeight()) / 2, rect.top,
                rect.left + (rect.width() + getDayOfMonthHeight()) / 2, rect.bottom);
        if (isSelect(day)) {
            canvas.drawRoundRect(mRectF, ScreenUtils.dp2px(getContext(), 2), ScreenUtils.dp2px(getContext(), 2), mSelectBackGroundPaint);
        }

        // The bar paint is shared by all days, so its colour is set again on every notice day
        // before drawing.
        if (hasNotice(day)) {
            if (isFinished(day)) {
                if (isSelect(day)) {
                    mNoticeLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.ff7575));
                } else {
                    mNoticeLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.cccccc));
                }
            } else {
                if (isSelect(day)) {
                    mNoticeLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    mNoticeLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.vi));
                }
            }

            // The bar is 6 dp wide and 2 dp tall, centred horizontally, with its top 6 dp above
            // the cell bottom so it sits under the number.
            int left = rect.left + (rect.width() - ScreenUtils.dp2px(getContext(), 6)) / 2;
            int right = left + ScreenUtils.dp2px(getContext(), 6);
            int top = rect.bottom - ScreenUtils.dp2px(getContext(), 6);
            int bottom = top + ScreenUtils.dp2px(getContext(), 2);
            mRectF.set(left, top, right, bottom);
            canvas.drawRoundRect(mRectF, ScreenUtils.dp2px(getContext(), 1), ScreenUtils.dp2px(getContext(), 1), mNoticeLinePaint);
        }

        // This must come last: the parent draws the number over the square and bar, and its
        // drawText overwrites rect with the text bounds, which the lines above still read.
        super.drawDayOfMonth(canvas, day, rect);
    }


    /**
     * Only single taps select a day: onDown returns true so the gesture is claimed from its first
     * event, while onScroll and onDoubleTap return false and do nothing.
     */
    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean consume = false;
            // Any result other than -1 counts as a hit and consumes the tap, even when no listener
            // is set.
            int day = findDayUnderPosition(e.getX(), e.getY());
            if (day != -1) {
                consume = true;
                if (mListener != null) {
                    mListener.onDateSelect(mYear, mMonth, day);
                    // The redraw follows the callback so that getDayPaint and drawDayOfMonth see
                    // the selection the listener has just recorded.
                    invalidate();
                }
            }
            return consume;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

    }

    /**
     * Every query takes the calendar's 1-based month together with a 1-based day. The view calls
     * them several times for each day cell on every draw.
     */
    public interface NoticeCalendarListener {
        boolean isToday(int year, int month, int day);

        boolean isSelected(int year, int month, int day);

        boolean hasNotice(int year, int month, int day);

        boolean isFinished(int year, int month, int day);

        /**
         * Called when a tap lands in the grid; the view redraws right after it returns.
         */
        void onDateSelect(int year, int month, int day);
    }
}
