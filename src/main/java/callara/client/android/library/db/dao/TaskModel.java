/*
 * Plain entity read and written by TaskModelDao: each field is one column of the tasks table. The
 * full constructor is used when a row is read into a new object, and the setters when an existing
 * instance is refreshed.
 */
package callara.client.android.library.db.dao;

/**
 * How often a coin task was finished locally on the day of time.
 */
public class TaskModel {

    /**
     * Boxed so it can be null before the first insert; the DAO then leaves the key unbound and
     * later writes the new row id back here.
     */
    private Long _id;
    private int taskId;
    private int finishCount;
    private long time;

    public TaskModel() {
    }

    public TaskModel(Long _id, int taskId, int finishCount, long time) {
        this._id = _id;
        this.taskId = taskId;
        this.finishCount = finishCount;
        this.time = time;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
