/*
 * Task data without logic; limit, finishCount and todayFinish are raw counts, not compared here.
 */
package callara.client.android.library.bean;

/**
 * A coin task with how often it was done today.
 */
public class ScoreTaskBean {
    public int coinCount;
    public int finishCount;
    public String icon;
    public long id;
    public int limit;
    public String taskName;
    public int taskType;
    public int todayFinish;
}
