/*
 * Holds only the shared int event-id constants. Being abstract, it is never instantiated itself;
 * each event is a subclass instance carrying its own fields.
 */
package callara.client.android.library.statistics;

/**
 * An event handed to StatisticsController.onStatisticsEvent; the subclass says which.
 * Event ids shared by the statistics kinds (the number in each name is its id).
 */
public abstract class BaseStatistics {

    public static final int COMMON_EAS_NAME_ID_34003003_HOT_H5_CLICK = 34003003;
    public static final int COMMON_EAS_NAME_ID_32003004_HOT_POST_COMMENT = 32003004;
    public static final int DURATION_EAS_NAME_ID_30320015_OGANIZATION_LINK = 30320015;
    public static final int COUNT_EAS_NAME_ID_30320016_ACTIVITY_HOT_COMMENT_COMMENT = 30320016;
    public static final int COUNT_EAS_NAME_ID_30320019_ACTIVITY_COMMENT_COMMENT = 30320019;
}
