/*
 * Wrapper for the score task list tied to sign-in.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ScoreTaskBean;

import java.util.List;

public class SignScoreTaskListBean {

    /**任务列表*/
    public List<ScoreTaskBean> tasks;

}
