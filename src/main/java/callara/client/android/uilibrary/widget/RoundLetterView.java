package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A coloured disc with the first letter of a title in it (an avatar stand-in).
 */
public class RoundLetterView extends View {
    private static final int[] COLORS = {0xff4fc3f7, 0xff81c784, 0xffffb74d, 0xffe57373, 0xffba68c8, 0xff4db6ac};

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private String mLetter = "";

    public RoundLetterView(Context context) {
        this(context, null);
    }

    public RoundLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows the title's first character; the colour follows the title.
     */
    public void setTitleText(String title) {
        mLetter = title == null || title.isEmpty() ? "" : title.substring(0, 1).toUpperCase();
        mCirclePaint.setColor(COLORS[Math.abs(title == null ? 0 : title.hashCode()) % COLORS.length]);
        invalidate();
    }

    /** Colour of the letter. */
    public void setTitleColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mCirclePaint);
        mTextPaint.setTextSize(radius);
        mTextPaint.getTextBounds(mLetter, 0, mLetter.length(), mTextBounds);
        canvas.drawText(mLetter, getWidth() / 2f, getHeight() / 2f + mTextBounds.height() / 2f, mTextPaint);
    }
}
