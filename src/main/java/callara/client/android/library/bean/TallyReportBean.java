/*
 * Data only; money is a long and percent a float, neither checked here.
 */
package callara.client.android.library.bean;

/**
 * Money spent in one tally category; percent is its share of the total.
 */
public class TallyReportBean {
    public long money;
    public float percent;
}
