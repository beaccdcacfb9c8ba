/*
 * Gives the calendar grid plain text rendering: centred weekday labels in light grey, larger grey
 * day numbers, and a divider-coloured line under the labels. initView builds the paints once.
 * getWeekLabelPaint, getDayPaint and getWeekLineColor hand them out, and subclasses can override
 * these to restyle single labels or days. Both kinds of text go through drawText, which centres
 * horizontally and places the baseline by one of two rules.
 */
package callara.client.android.petstar.ui.pet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class SimpleCalendarView extends CalendarView {

    private TextPaint mWeekLabelPaint;
    /**
     * A single instance is returned for every day, so changes an override makes to it persist into
     * later draws until they are set again.
     */
    private TextPaint mDayPaint;
    private Paint mWeekLinePaint;

    public SimpleCalendarView(Context context) {
        super(context);
        initView();
    }

    public SimpleCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mWeekLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mWeekLabelPaint.setColor(ContextCompat.getColor(getContext(), R.color.cccccc));
        mWeekLabelPaint.setTextSize(ScreenUtils.sp2px(getContext(), 12));
        mWeekLabelPaint.setTextAlign(Paint.Align.CENTER);

        mDayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mDayPaint.setColor(ContextCompat.getColor(getContext(), R.color.b2b2b2));
        mDayPaint.setTextSize(ScreenUtils.sp2px(getContext(), 18));
        mDayPaint.setTextAlign(Paint.Align.CENTER);

        mWeekLinePaint = new Paint();
        mWeekLinePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawWeekLabel(Canvas canvas, String label, Rect rect) {
        drawText(canvas, label, rect, getWeekLabelPaint(label), false);
    }

    protected TextPaint getWeekLabelPaint(String label) {
        return mWeekLabelPaint;
    }

    protected TextPaint getDayPaint(int day) {
        return mDayPaint;
    }

    @Override
    protected void drawWeekLine(Canvas canvas, Rect rect) {
        // The colour is applied on each draw, so an override of getWeekLineColor takes effect
        // without rebuilding the paint.
        mWeekLinePaint.setColor(getWeekLineColor());
        canvas.drawRect(rect, mWeekLinePaint);
    }

    protected int getWeekLineColor() {
        return ContextCompat.getColor(getContext(), R.color.divider);
    }

    @Override
    protected void drawDayOfMonth(Canvas canvas, int day, Rect rect) {
        drawText(canvas, String.valueOf(day), rect, getDayPaint(day), true);
    }

    /**
     * Copies the cell edges first because getTextBounds then writes the text bounds into rect,
     * replacing the cell rectangle the caller passed in.
     */
    private void drawText(Canvas canvas, String text, Rect rect, TextPaint textPaint, boolean needCenterVertical) {
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;

        // rect now holds the text bounds, used for vertical centering
        textPaint.getTextBounds(text, 0, text.length(), rect);

        // The sum is divided as integers before conversion to float, so the centre rounds down to
        // a whole pixel.
        float x = (right + left) / 2;
        // For day numbers the baseline is the cell middle plus half the text height: a cell from
        // 120 to 160 with 24 px tall digits gives 140 + 12 = 152, roughly centring the glyphs.
        // Week labels use a fixed 6 dp below the middle instead.
        float y = (bottom + top) / 2 + (needCenterVertical ? (rect.height() / 2) : ScreenUtils.dp2px(getContext(), 6));
        canvas.drawText(text, x, y, textPaint);
    }
}
