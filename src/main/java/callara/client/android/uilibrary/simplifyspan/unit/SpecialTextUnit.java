/*
 * Holds the style settings for one run of text and, in applyTo, turns them into spans over the
 * range it is given: a colour span, a size span and a clickable span built by the
 * SpecialClickableUnit. The setters return the unit, so calls can be chained before it is used.
 * The convert mode is only stored here and read back through getConvertMode.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Text in its own colour and size, optionally clickable. In a SimplifySpanBuild made from a whole
 * text, the convert mode says which occurrences of the unit's text get the style: all (0), the
 * first (1) or the last (2).
 */
public class SpecialTextUnit extends BaseSpecialUnit {
    public static final int CONVERT_ALL = 0;
    public static final int CONVERT_FIRST = 1;
    public static final int CONVERT_LAST = 2;

    private int mTextColor;
    private int mTextSizeSp;
    private int mConvertMode = CONVERT_ALL;
    private SpecialClickableUnit mClickableUnit;

    public SpecialTextUnit(String text) {
        super(text);
    }

    public SpecialTextUnit(String text, int textColor) {
        super(text);
        mTextColor = textColor;
    }

    public SpecialTextUnit setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    /**
     * Text size in sp.
     */
    public SpecialTextUnit setTextSize(int textSizeSp) {
        mTextSizeSp = textSizeSp;
        return this;
    }

    public SpecialTextUnit setConvertMode(int convertMode) {
        mConvertMode = convertMode;
        return this;
    }

    public int getConvertMode() {
        return mConvertMode;
    }

    public SpecialTextUnit setClickableUnit(SpecialClickableUnit clickableUnit) {
        mClickableUnit = clickableUnit;
        return this;
    }

    @Override
    public void applyTo(SpannableStringBuilder builder, int start, int end) {
        // A colour of 0 counts as unset, so fully transparent black can never be applied as a text
        // colour.
        if (mTextColor != 0) {
            builder.setSpan(new ForegroundColorSpan(mTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Sizes of 0 or below are skipped; the true flag makes the span scale the number by
        // display density instead of taking it as pixels.
        if (mTextSizeSp > 0) {
            builder.setSpan(new AbsoluteSizeSpan(mTextSizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mClickableUnit != null) {
            // The clickable span gets the unit's text and colour; when no colour was set it
            // receives 0.
            builder.setSpan(mClickableUnit.createSpan(text, mTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
