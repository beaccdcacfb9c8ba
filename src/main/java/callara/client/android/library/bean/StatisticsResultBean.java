package callara.client.android.library.bean;

/**
 * TODO
 */
public class StatisticsResultBean {
    public int status;
}
