package callara.client.android.library.statistics;

/**
 * A user logged in; makes StatisticsController report the login and upload its buffer.
 */
public class LoginStatistics extends BaseStatistics {
}
