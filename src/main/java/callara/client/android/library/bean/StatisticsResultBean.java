/*
 * Holds the status as an int; this class does not check it.
 */
package callara.client.android.library.bean;

/**
 * Answer of the statistics server; status 200 means accepted.
 */
public class StatisticsResultBean {
    public int status;
}
