/*
 * Page of tasks with two timeout timestamps. Because it is Serializable, the fixed
 * serialVersionUID keeps serialized instances compatible.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.TaskBean;

import java.io.Serializable;
import java.util.List;

public class GetTaskListBean extends BasePageBean implements Serializable {

    private static final long serialVersionUID = -7181014132038194541L;

    /**任务列表*/
    public List<TaskBean> tasks;

    /**系统当前时间，小于当前时间自动过期*/
    public long systemTimeOut;

    /**邀请有效期，小于当前时间自动过期*/
    public long inviteTimeOut;

}
