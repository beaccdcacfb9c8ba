/*
 * Divides the view's padded height into equal rows, one per letter, draws each letter centred in
 * its row, and maps a touch's y to a row through letterIndexAt. onTouchEvent keeps the chosen row
 * in mChoose, calls the listener only when the row changes, and invalidates so onDraw can colour
 * that row and draw the large letter beside the bar. Lifting or cancelling resets mChoose to -1,
 * which hides the large letter. setLetters replaces the rows and clears the choice.
 */
package callara.client.android.uilibrary.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical index bar of letters (A to Z and "#" by default). Touching or sliding on it reports
 * the letter under the finger each time it changes; while touched, the chosen letter is also
 * drawn large, lettersOffset pixels to the left of the bar.
 */
public class SlideBarView extends View {

    /**
     * Told the letter under the finger whenever it changes during a touch.
     */
    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    private static final String[] DEFAULT_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Copied into an ArrayList because setLetters clears and refills it, and the list from
     * Arrays.asList has a fixed size.
     */
    private final List<String> mLetters = new ArrayList<>(Arrays.asList(DEFAULT_LETTERS));
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListener mListener;
    /**
     * -1 means no row is chosen; it also makes the first touched row always count as a change.
     */
    private int mChoose = -1;
    private int mLettersOffset;
    private final int mTextColor = 0xff666666;
    private final int mChooseColor = 0xff6da1d7;

    public SlideBarView(Context context) {
        this(context, null);
    }

    public SlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 11sp turned into pixels with the display's scaled density, so the bar follows the user's
        // font size setting.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        mWavePaint.setTextAlign(Paint.Align.CENTER);
        mWavePaint.setColor(mChooseColor);
        mWavePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the letters; an empty or null list keeps the current ones.
     */
    public void setLetters(List letters) {
        if (letters == null || letters.isEmpty()) {
            return;
        }
        // Each element goes through String.valueOf, so non-strings become their toString text and
        // a null element becomes "null".
        mLetters.clear();
        for (Object letter : letters) {
            mLetters.add(String.valueOf(letter));
        }
        // Reset so an old index can't point past the end of a shorter list.
        mChoose = -1;
        invalidate();
    }

    /**
     * Text size in pixels of the large letter shown while touched.
     */
    public void setWaveTextSize(int size) {
        mWavePaint.setTextSize(size);
        invalidate();
    }

    /**
     * Distance in pixels from the bar's centre to the large letter.
     */
    public void setLettersOffset(int offset) {
        mLettersOffset = offset;
        invalidate();
    }

    /**
     * A letter is special when it is empty, is "#" or is not one of the bar's own letters; such
     * rows are listed under "#".
     */
    public boolean isSpecialLetter(String letter) {
        // contains is a linear scan of the letters, and the comparison is case-sensitive.
        return letter == null || letter.length() == 0 || "#".equals(letter) || !mLetters.contains(letter);
    }

    /**
     * The index of the letter at height y, kept within the letters.
     */
    int letterIndexAt(float y) {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mLetters.isEmpty() || contentHeight <= 0) {
            return -1;
        }
        // Example: 270 px of content with 27 letters gives 10 px rows; y = 125 gives 125 * 27 /
        // 270 = 12.5, truncated to 12, which is "M". Multiplying before dividing keeps the float
        // precision.
        int index = (int) ((y - getPaddingTop()) * mLetters.size() / contentHeight);
        // A finger dragged above or below the bar is clamped to the first or last letter, so -1
        // comes only from an empty list or no height.
        return Math.max(0, Math.min(mLetters.size() - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = letterIndexAt(event.getY());
                // Staying in the same row triggers neither a callback nor a redraw.
                if (index >= 0 && index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChange(mLetters.get(index));
                    }
                    invalidate();
                }
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture, so sliding keeps
                    // reaching the bar; it is asked again on every DOWN and MOVE.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                return true;
            default:
                // Returning true for every action keeps the rest of the gesture coming to the bar.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = mLetters.size();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (size == 0 || contentHeight <= 0) {
            return;
        }
        float itemHeight = (float) contentHeight / size;
        // The padded width's centre; with Paint.Align.CENTER, drawText centres each letter on this
        // x.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < size; i++) {
            mPaint.setColor(i == mChoose ? mChooseColor : mTextColor);
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            // Baseline equals centre minus (ascent + descent) / 2; ascent is negative, so with
            // ascent -30 and descent 8 the baseline is 11 px below the centre, which centres the
            // glyph box in the row.
            canvas.drawText(mLetters.get(i), x, centerY - (fm.ascent + fm.descent) / 2, mPaint);
        }
        // The large letter is drawn only while a row is chosen, at that row's height and
        // mLettersOffset to the left; a negative offset puts it to the right.
        if (mChoose >= 0 && mChoose < size) {
            Paint.FontMetrics wfm = mWavePaint.getFontMetrics();
            float centerY = getPaddingTop() + itemHeight * mChoose + itemHeight / 2;
            canvas.drawText(mLetters.get(mChoose), x - mLettersOffset, centerY - (wfm.ascent + wfm.descent) / 2, mWavePaint);
        }
    }
}
