/*
 * Pairs a task type code with per-task limit rows, each giving a limit, a name, a finished count
 * and a coin count.
 */
package callara.client.android.library.bean;

import java.util.List;

public class TaskManagerLimitBean {
    public int taskType; //3微爱
    public List<TaskManagerLimitListBean> limitList;

    public class TaskManagerLimitListBean {
        public int limit;
        public String taskName;
        public int finishCount;
        public int coinCount;
    }
}
