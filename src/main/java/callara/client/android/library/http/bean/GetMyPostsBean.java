package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;

import java.util.List;

/**
 * TODO
 */
public class GetMyPostsBean extends BasePageBean {
    public List<MomentPostBean> postList;
}
