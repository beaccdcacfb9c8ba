/*
 * Checks how MultiColorCircleDrawable.getSweepAngles turns each report's percent into a slice of
 * the 360-degree ring, returning one sweep per report in list order.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import callara.client.android.library.bean.TallyReportBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiColorCircleDrawableTest {

    /**
     * Builds a report bean with only its percent set, which is all getSweepAngles reads in these
     * tests.
     */
    private static TallyReportBean report(float percent) {
        TallyReportBean bean = new TallyReportBean();
        bean.percent = percent;
        return bean;
    }

    @Test
    public void arcsShareTheRingByPercentAndNegativeSharesDrawNothing() {
        // The positive shares sum to 0.8, so 0.5 gets 0.5 / 0.8 × 360 = 225 degrees and 0.3 gets
        // 135, filling the ring, while the negative share gets 0.
        List<TallyReportBean> reports = Arrays.asList(report(0.5f), report(0.3f), report(-0.2f));
        float[] sweeps = MultiColorCircleDrawable.getSweepAngles(reports);
        assertEquals(225f, sweeps[0], 0.01f);
        assertEquals(135f, sweeps[1], 0.01f);
        assertEquals(0f, sweeps[2], 0.01f);
    }

    @Test
    public void noSpendingGivesNoArcs() {
        List<TallyReportBean> reports = new ArrayList<>(Arrays.asList(report(0f), report(0f)));
        float[] sweeps = MultiColorCircleDrawable.getSweepAngles(reports);
        // With a delta of zero, a NaN sweep would fail this check just as a nonzero one would.
        assertEquals(0f, sweeps[0] + sweeps[1], 0f);
    }
}
