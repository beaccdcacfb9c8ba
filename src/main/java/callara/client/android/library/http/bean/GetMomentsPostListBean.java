/*
 * Page of posts within a circle, built on BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;

import java.util.List;

public class GetMomentsPostListBean extends BasePageBean {

    /**
     * 圈子帖子列表
     */
    public List<MomentPostBean> posts;
}
