/*
 * Lays out a one-month calendar grid on a canvas and leaves the painting of each piece to
 * subclasses. onDraw passes the whole canvas to drawCalendar. It places seven weekday labels
 * across the top and a thin line under them. It then places one cell per day, shifted right by the
 * column of the month's first day so that days wrap into rows of seven. findDayUnderPosition
 * reverses the same geometry to turn a touch point into a day number, and getMeasureHeight
 * computes the height the grid needs. All of these read the year and month held in mYear and
 * mMonth, which setCurrentDate changes.
 */
package callara.client.android.petstar.ui.pet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.Date;

public abstract class CalendarView extends View {
    /**
     * Column order of the grid: index 0 is the leftmost column, so getFirstWeekDayInMonth must
     * return 0 for a month whose first day falls on the day labelled here first.
     */
    public static final String[] WEEK_LABELS = new String[]{"日", "一", "二", "三", "四", "五", "六"};

    protected int mYear = 2017;
    /**
     * The month is 1-based: getMonthLength indexes month - 1 and treats 2 as February.
     */
    protected int mMonth = 1;

    private Rect mCalendarRect = new Rect();

    /**
     * Scratch rectangle reused for every label, line and cell; it is reset with set() before each
     * drawing call because subclasses may overwrite it while drawing.
     */
    private Rect mRect = new Rect();

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentDate(int year, int month) {
        mYear = year;
        mMonth = month;
    }

    /**
     * Reads the day count from the month_of_year integer resource, where entry 0 is January.
     * February gets one more day in a Gregorian leap year, so 2000 and 2016 count as leap years
     * and 1900 does not.
     */
    private int getMonthLength(int year, int month) {
        int[] month_of_year_array = getResources().getIntArray(R.array.month_of_year);

        int monthLength;
        if (month == 2) {
            boolean isLeapYear = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
            monthLength = month_of_year_array[month -1] + (isLeapYear ? 1 : 0);
            month_of_year_array[month -1] = monthLength;
        } else {
            monthLength = month_of_year_array[month -1];
        }
        return monthLength;
    }

    /**
     * Gap between the label line and the first row of days; drawing, hit testing and measuring all
     * count it.
     */
    protected int getVerticalSpace() {
        return ScreenUtils.dp2px(getContext(), 8);
    }

    protected int getWeekLabelHeight() {
        return ScreenUtils.dp2px(getContext(), 40);
    }

    protected int getDayOfMonthHeight() {
        return ScreenUtils.dp2px(getContext(), 40);
    }

    /**
     * Column of the 1st of the current month, from 0 to 6 if the helper is 1-based as noted below;
     * drawing, hit testing and measuring all shift days by this value.
     */
    private int getFirstWeekDayInMonth() {
        //Return week of day,SUNDAY=1
        return DateUtils.getDayOfWeek(new Date(TimeUtils.getMillsFromDate(mYear, mMonth, 1))) - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCalendar(canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
    }

    private void drawCalendar(Canvas canvas, int left, int top, int right, int bottom) {
        // Integer division drops the remainder, so up to six pixels on the right are left unused.
        int cell_width = (right - left) / 7;

        int week_label_bottom = top + getWeekLabelHeight();
        for (int i = 0; i < 7; i++) {
            String weekText = WEEK_LABELS[i];
            mRect.set(i * cell_width + left, top, (i + 1) * cell_width + left, week_label_bottom);
            drawWeekLabel(canvas, weekText, mRect);
        }
        // The week line is one pixel tall and covers the last pixel row of the label band.
        mRect.set(left, week_label_bottom -1, right, week_label_bottom);
        drawWeekLine(canvas, mRect);

        int dayOfWeek = getFirstWeekDayInMonth();
        int monthLength = getMonthLength(mYear, mMonth);

        int from_top = week_label_bottom + getVerticalSpace();
        // Example: if the 1st falls in column 3, day 1 sits at position 3 (row 0, column 3), and
        // day 5 sits at position 7, which wraps to row 1, column 0.
        for (int i = 0; i < monthLength; i++) {
            int position = i + dayOfWeek;
            int row = position / 7;
            int column = position % 7;

            int dayLeft = left + column * cell_width;
            int dayTop = from_top + row * getDayOfMonthHeight();
            int dayRight = left + (column + 1) * cell_width;
            int dayBottom = dayTop + getDayOfMonthHeight();
            mRect.set(dayLeft, dayTop, dayRight, dayBottom);
            drawDayOfMonth(canvas, i + 1, mRect);
        }
    }

    /**
     * Returns a 1-based day for a point in view coordinates, or -1 above the labels, at the left
     * edge or below the view. Example: with the 1st in column 3, a tap in row 1, column 2 gives 2
     * + 7 - 3 + 1 = 7.
     */
    protected int findDayUnderPosition(float x, float y) {
        final int cell_width = getWidth() / 7;

        final int dayOfWeek = getFirstWeekDayInMonth();

        final int firstDayX = 0;
        final int firstDayY = getWeekLabelHeight();

        // Rows are measured from the bottom of the labels plus the vertical space added in
        // drawCalendar, so rows line up with the drawn cells.
        if (y > firstDayY && x > firstDayX && y < getHeight()) {
            final int row = (int) ((y - firstDayY - getVerticalSpace()) / getDayOfMonthHeight());
            final int column = (int) ((x - firstDayX) / cell_width);
            return (column + row * 7) - dayOfWeek + 1;
        }
        return -1;
    }

    /**
     * Rows needed are the leading empty cells plus the days, rounded up to whole weeks. For
     * example, 31 days starting in column 5 make 36 cells, so 6 rows. The vertical space is added
     * one and a half times, leaving room under the last row.
     */
    public int getMeasureHeight() {
        int dayOfWeek = getFirstWeekDayInMonth();
        int days = getMonthLength(mYear, mMonth) + (dayOfWeek % 7);
        int nums = days / 7 + (days % 7 == 0 ? 0 : 1);
        return getDayOfMonthHeight() * nums + getWeekLabelHeight() + (getVerticalSpace() * 3 / 2);
    }

    /**
     * Subclasses receive the exact cell rectangle; because mRect is reset before its next use,
     * they may alter it.
     */
    protected abstract void drawWeekLabel(Canvas canvas, String label, Rect rect);

    protected abstract void drawDayOfMonth(Canvas canvas, int day, Rect rect);

    protected abstract void drawWeekLine(Canvas canvas, Rect rect);
}
