/*
 * Adds the user's posts, named postList, to the inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PosterBean;

import java.util.List;

/**
 * A page of the user's posts.
 */
public class GetMyPostsBean extends BasePageBean {
    public List<PosterBean> postList;
}
