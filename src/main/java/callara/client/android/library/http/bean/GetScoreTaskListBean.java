package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ScoreTaskBean;

import java.util.List;

/**
 * TODO
 */
public class GetScoreTaskListBean {
    public List<ScoreTaskBean> tasks;
}
