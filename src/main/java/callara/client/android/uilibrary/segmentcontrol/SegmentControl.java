/*
 * Draws a segmented selector and handles taps on it. All geometry derives from the text widths via
 * getTextMeasureWidth and segmentLeft: onMeasure sums text widths plus gaps, while onDraw and
 * indexAt recompute each segment's left edge from those widths. The selected index is the only
 * state that taps change; a tap on a segment selects it, redraws, and tells the listener.
 */
package callara.client.android.uilibrary.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of equal-height segments with one selected, drawn as a rounded outline with the selected
 * segment filled. The segment texts come from the android:entries array of the layout. Each
 * segment is as wide as its text plus the horizontal gap on both sides.
 */
public class SegmentControl extends View {

    /**
     * Told the index of a segment the user tapped.
     */
    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private static final int DEFAULT_COLOR = 0xff6da1d7;

    private CharSequence[] mTexts = new CharSequence[0];
    private int mSelectedIndex;
    private int mHorizontalGap;
    private int mVerticalGap;
    private float mCornerRadius;
    private float mStrokeWidth;
    /**
     * One colour serves for the selected fill, the outline, the dividers and the unselected texts;
     * selected text is drawn white.
     */
    private final int mColor = DEFAULT_COLOR;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private OnSegmentControlClickListener mListener;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gaps and radius are given in dp and turned into pixels; example: at density 2 the
        // horizontal gap is 24 px, the vertical gap 12 px, the corner radius 8 px and the stroke 2
        // px. The stroke never drops below 1 px.
        float density = context.getResources().getDisplayMetrics().density;
        mHorizontalGap = (int) (12 * density);
        mVerticalGap = (int) (6 * density);
        mCornerRadius = 4 * density;
        mStrokeWidth = Math.max(1, density);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        // Without attrs, or without android:entries, the control has no segments and draws
        // nothing.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            CharSequence[] texts = ta.getTextArray(0);
            ta.recycle();
            if (texts != null) {
                mTexts = texts;
            }
        }
        // Marks the view clickable.
        setClickable(true);
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    /**
     * Sum of the widths of all segment texts, in pixels.
     */
    public float getTextMeasureWidth() {
        // Gaps and padding are not included; onMeasure and segmentLeft add them.
        float width = 0;
        for (CharSequence text : mTexts) {
            width += mTextPaint.measureText(text.toString());
        }
        return width;
    }

    /**
     * Space in pixels left and right of each segment's text.
     */
    public void setHorizontalGap(int gap) {
        mHorizontalGap = Math.max(0, gap);
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indices and the current index are ignored, so no redraw happens for them.
        if (index >= 0 && index < mTexts.length && index != mSelectedIndex) {
            mSelectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: texts 40 px and 60 px wide with a 24 px gap give ceil(100 + 2 * 24 * 2) = 196
        // px plus horizontal padding.
        int width = (int) Math.ceil(getTextMeasureWidth() + 2 * mHorizontalGap * mTexts.length)
                + getPaddingLeft() + getPaddingRight();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // One line of text high plus the vertical gap above and below and the padding.
        int height = (int) Math.ceil(fm.descent - fm.ascent) + 2 * mVerticalGap + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Left edge of segment i, from the left of the content area; segments are laid out from the
     * centre of the view when the view is wider than they are.
     */
    private float segmentLeft(int i) {
        // Total width of all segments, the same sum onMeasure asks for.
        float total = getTextMeasureWidth() + 2 * mHorizontalGap * mTexts.length;
        // Half the spare width centres the row; when the view is narrower than the segments the
        // row starts at the left padding and runs past the right edge.
        float x = getPaddingLeft() + Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2);
        // Called with i equal to the segment count, this gives the right edge of the last segment,
        // which onDraw and indexAt rely on.
        for (int k = 0; k < i; k++) {
            x += mTextPaint.measureText(mTexts[k].toString()) + 2 * mHorizontalGap;
        }
        return x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTexts.length == 0) {
            return;
        }
        // The outline is inset by half the stroke so the whole stroke lands inside the content
        // area.
        float top = getPaddingTop() + mStrokeWidth / 2;
        float bottom = getHeight() - getPaddingBottom() - mStrokeWidth / 2;
        float left = segmentLeft(0) + mStrokeWidth / 2;
        float right = segmentLeft(mTexts.length) - mStrokeWidth / 2;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Puts the text's vertical centre, halfway between ascent and descent, on the box's centre
        // line.
        float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;

        // Selected segment filled.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        float selLeft = segmentLeft(mSelectedIndex);
        float selRight = segmentLeft(mSelectedIndex + 1);
        canvas.save();
        // Clipping the whole rounded box to the selected segment keeps rounded corners on the
        // first and last segments and square edges on inner ones.
        canvas.clipRect(selLeft, top, selRight, bottom);
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        canvas.restore();

        // Outline and dividers.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        // Uses the same rectangle as the fill so outline and fill line up.
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        // Dividers go only between segments, at the inner left edges from index 1 on.
        for (int i = 1; i < mTexts.length; i++) {
            float x = segmentLeft(i);
            canvas.drawLine(x, top, x, bottom, mPaint);
        }

        for (int i = 0; i < mTexts.length; i++) {
            String text = mTexts[i].toString();
            mTextPaint.setColor(i == mSelectedIndex ? Color.WHITE : mColor);
            // Text starts one gap in from its segment's left edge, matching the widths used in
            // measuring.
            float x = segmentLeft(i) + mHorizontalGap;
            canvas.drawText(text, x, baseline, mTextPaint);
        }
    }

    /**
     * The segment under x, or -1 when x is beside the segments.
     */
    int indexAt(float x) {
        for (int i = 0; i < mTexts.length; i++) {
            // Half-open ranges put a point on a divider in the segment to its right.
            if (x >= segmentLeft(i) && x < segmentLeft(i + 1)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled control consumes no touches, so they pass on to views behind it.
        if (!isEnabled()) {
            return false;
        }
        // Only the lifting finger picks a segment, taken from where it lifts.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = indexAt(event.getX());
            if (index >= 0) {
                setSelectedIndex(index);
                // The listener hears every tap on a segment, even a tap on the already selected
                // one, which setSelectedIndex ignores.
                if (mListener != null) {
                    mListener.onSegmentControlClick(index);
                }
            }
        }
        // Consuming ACTION_DOWN is needed for the view to receive the later ACTION_UP.
        return true;
    }
}
