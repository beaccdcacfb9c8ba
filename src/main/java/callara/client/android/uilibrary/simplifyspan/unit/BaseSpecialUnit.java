/*
 * Holds a unit's text, turning null into an empty string so getText never returns null, and leaves
 * the styling to subclasses through applyTo, which SimplifySpanBuild calls with the range where
 * the text stands.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

import android.text.SpannableStringBuilder;

/**
 * A piece of styled text (or an image) in a SimplifySpanBuild.
 */
public abstract class BaseSpecialUnit {
    protected final String text;

    protected BaseSpecialUnit(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /**
     * Puts the unit's spans on builder[start, end), where its text stands.
     */
    public abstract void applyTo(SpannableStringBuilder builder, int start, int end);
}
