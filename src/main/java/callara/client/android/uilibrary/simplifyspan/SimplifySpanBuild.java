/*
 * Accumulates text and spans in one SpannableStringBuilder. The default constructor plus append
 * calls add text in order, with each unit styling the range it was appended to. The text-and-units
 * constructor instead searches the given text for each unit's text and lets the unit style the
 * matching ranges, following the unit's convert mode.
 */
package callara.client.android.uilibrary.simplifyspan;

import android.text.SpannableStringBuilder;

import callara.client.android.uilibrary.simplifyspan.unit.BaseSpecialUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;

/**
 * Builds styled text: plain strings and special units appended in order, or a whole text whose
 * occurrences of the units' texts get the units' styles.
 */
public class SimplifySpanBuild {
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

    public SimplifySpanBuild() {
    }

    /**
     * The text, with each unit's style put on its occurrences in the text (see
     * SpecialTextUnit's convert mode).
     */
    public SimplifySpanBuild(String text, BaseSpecialUnit... units) {
        if (text != null) {
            mBuilder.append(text);
        }
        for (BaseSpecialUnit unit : units) {
            String unitText = unit.getText();
            // A unit with empty text is skipped: indexOf of an empty string finds a match without
            // advancing, so the loop below would never end.
            if (unitText.isEmpty() || text == null) {
                continue;
            }
            // Units other than SpecialTextUnit style every occurrence.
            int mode = unit instanceof SpecialTextUnit ? ((SpecialTextUnit) unit).getConvertMode() : SpecialTextUnit.CONVERT_ALL;
            if (mode == SpecialTextUnit.CONVERT_LAST) {
                // Indices found in text match the builder's because the builder holds exactly that
                // text.
                int start = text.lastIndexOf(unitText);
                if (start >= 0) {
                    unit.applyTo(mBuilder, start, start + unitText.length());
                }
                continue;
            }
            int start = text.indexOf(unitText);
            while (start >= 0) {
                unit.applyTo(mBuilder, start, start + unitText.length());
                if (mode == SpecialTextUnit.CONVERT_FIRST) {
                    break;
                }
                // The search resumes after the end of the match, so overlaps are not styled;
                // example: "aa" in "aaa" is styled only at 0.
                start = text.indexOf(unitText, start + unitText.length());
            }
        }
    }

    public SimplifySpanBuild append(String text) {
        if (text != null) {
            mBuilder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild append(BaseSpecialUnit unit) {
        // The span covers exactly the text just appended.
        int start = mBuilder.length();
        mBuilder.append(unit.getText());
        unit.applyTo(mBuilder, start, mBuilder.length());
        return this;
    }

    /**
     * Returns the builder held by this object, not a copy, so later append calls also change what
     * was returned.
     */
    public SpannableStringBuilder build() {
        return mBuilder;
    }
}
