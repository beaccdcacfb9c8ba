/*
 * Paged response listing recommended users.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * 推荐达人Bean
 */
public class RecommendStarBean extends BasePageBean {
    public List<UserBean> users;
}
