package callara.client.android.library.statistics;

/**
 * An event handed to StatisticsController.onStatisticsEvent; the subclass says which.
 */
public abstract class BaseStatistics {
}
