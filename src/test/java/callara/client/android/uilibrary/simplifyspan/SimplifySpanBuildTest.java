/*
 * Checks that a SpecialTextUnit given to SimplifySpanBuild colours every occurrence of its text by
 * default and only the first one under CONVERT_FIRST. It does this by counting the
 * ForegroundColorSpans on the built text.
 */
package callara.client.android.uilibrary.simplifyspan;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SimplifySpanBuildTest {

    @Test
    public void unitStylesTheOccurrencesItsModeNames() {
        // With no convert mode set, both 7s in "7 of 7" get a span, so two spans are found.
        SpannableStringBuilder all = new SimplifySpanBuild("7 of 7", new SpecialTextUnit("7").setTextColor(0xffff0000)).build();
        assertEquals(2, all.getSpans(0, all.length(), ForegroundColorSpan.class).length);

        SpannableStringBuilder first = new SimplifySpanBuild("7 of 7",
                new SpecialTextUnit("7").setTextColor(0xffff0000).setConvertMode(SpecialTextUnit.CONVERT_FIRST)).build();
        ForegroundColorSpan[] spans = first.getSpans(0, first.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The single span starts at index 0, the first 7, and not at index 5 where the second 7
        // sits.
        assertEquals(0, first.getSpanStart(spans[0]));
    }
}
