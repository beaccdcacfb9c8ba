package callara.client.android.library.bean;

/**
 * TODO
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
