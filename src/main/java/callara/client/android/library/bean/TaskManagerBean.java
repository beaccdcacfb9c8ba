/*
 * Aggregates counters, help categories, a TaskManagerMonthlyBean and a list of
 * TaskManagerLimitBean entries. workStatus is private and read only through isWork, which is true
 * only for 1, so the default 0 reads as paused.
 */
package callara.client.android.library.bean;

import java.util.List;

public class TaskManagerBean {
    public int professionalType; //是否是专家
    public int messageCount; //代盯求助/待接受数量
    public int coinCount; //已赚赚趣币
    public int answerToday;
    public int acceptedToday;
    public List<HelpCategoryBean> categorys;
    public TaskManagerMonthlyBean monthlyTask;
    public List<TaskManagerLimitBean> dailyTaskList;
    public String rewardAboutUrl;
    private int workStatus; //1：接单，0：暂停
    public int invitedCount; //微爱求助/待接收 数量

    public boolean isWork() {
        return workStatus == 1;
    }
}
