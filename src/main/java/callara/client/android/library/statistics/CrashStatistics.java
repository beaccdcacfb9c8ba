/*
 * Public mutable fields set by the constructor, which copies its five arguments in order without
 * checks, so null strings pass through.
 */
package callara.client.android.library.statistics;

/**
 * A crash to report (statistics code 10003): who, when, a title, a description and the stack
 * trace.
 */
public class CrashStatistics extends BaseStatistics {
    public long uid;
    public long time;
    public String title;
    public String describ;
    public String trace;

    public CrashStatistics(long uid, long time, String title, String describ, String trace) {
        this.uid = uid;
        this.time = time;
        this.title = title;
        this.describ = describ;
        this.trace = trace;
    }
}
