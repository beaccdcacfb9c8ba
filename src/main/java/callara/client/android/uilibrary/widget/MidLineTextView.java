/*
 * Strikes through the text, using the built-in paint flag by default, or a separately coloured
 * line drawn in onDraw after setLineColor is called.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text struck through (e.g. an old price).
 */
public class MidLineTextView extends TextView {
    private Paint mLinePaint;

    public MidLineTextView(Context context) {
        this(context, null);
    }

    public MidLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /** Draws the strike line in its own colour instead of the text colour. */
    public void setLineColor(int color) {
        // The first call creates the line paint and clears the built-in strike flag, so only one
        // line shows. Later calls only change the colour.
        if (mLinePaint == null) {
            mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
            setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        mLinePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLinePaint != null && getText().length() > 0) {
            // The line runs from the left content edge across the measured text width, is cut at
            // the right content edge, and sits at the view's vertical middle.
            float textWidth = getPaint().measureText(getText().toString());
            float left = getCompoundPaddingLeft();
            float right = Math.min(getWidth() - getCompoundPaddingRight(), left + textWidth);
            float y = getHeight() / 2f;
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
    }
}
