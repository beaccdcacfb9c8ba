/*
 * Page of posts under a topic, built on BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;

import java.util.List;

public class GetTopicPostListBean extends BasePageBean {

    /**
     * 帖子列表
     */
    public List<MomentPostBean> posts;
}
