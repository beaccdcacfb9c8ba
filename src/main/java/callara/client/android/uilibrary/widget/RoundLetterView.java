/*
 * Draws a title centred in a pill-shaped outline whose width follows the text. onMeasure derives
 * the text size from the height and sizes the width to fit the text. onDraw recomputes the text
 * size from the actual height, so text and outline stay in step even when the parent imposes a
 * height.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tag: its whole title in a rounded outline. The background colour is drawn as the outline
 * only, so a title in the same colour still reads against what is behind the view.
 */
public class RoundLetterView extends View {
    private static final int DEFAULT_COLOR = 0xff2f6fb5;

    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOutline = new RectF();
    private String mTitle = "";

    public RoundLetterView(Context context) {
        this(context, null);
    }

    public RoundLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mOutlinePaint.setColor(DEFAULT_COLOR);
        mTextPaint.setColor(DEFAULT_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the whole title; the view's width follows it. */
    public void setTitleText(String title) {
        mTitle = title == null ? "" : title;
        requestLayout();
        invalidate();
    }

    /** Colour of the title. */
    public void setTitleColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    /** Colour of the outline (0 draws none); the inside stays clear. */
    @Override
    public void setBackgroundColor(int color) {
        // Super is not called, so the view gets no background drawable; the colour goes to the
        // outline paint only.
        mOutlinePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a fixed height is kept; otherwise a 20dp line
        int height = resolveSize((int) (20 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        // Text is 60% of the height, plus 40% of the height as side room on each side. E.g. 20dp
        // at density 2 is 40 px: text size 24, width = text width + 32.
        mTextPaint.setTextSize(height * 0.6f);
        int width = (int) Math.ceil(mTextPaint.measureText(mTitle) + height * 0.8f);
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the outline from being clipped at the view's
        // edges.
        float half = mOutlinePaint.getStrokeWidth() / 2f;
        mOutline.set(half, half, getWidth() - half, getHeight() - half);
        // A radius of half the height gives fully round ends.
        float radius = mOutline.height() / 2f;
        canvas.drawRoundRect(mOutline, radius, radius, mOutlinePaint);
        mTextPaint.setTextSize(getHeight() * 0.6f);
        // Centres the glyphs vertically. Ascent is negative, so subtracting half of ascent +
        // descent moves the baseline below the middle by the right amount.
        float baseline = getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        canvas.drawText(mTitle, getWidth() / 2f, baseline, mTextPaint);
    }
}
