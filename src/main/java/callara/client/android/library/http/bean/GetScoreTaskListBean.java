/*
 * One public list of coin task beans, null until the answer sets it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ScoreTaskBean;

import java.util.List;

/**
 * The coin tasks.
 */
public class GetScoreTaskListBean {
    public List<ScoreTaskBean> tasks;
}
