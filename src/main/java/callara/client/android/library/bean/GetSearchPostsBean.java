/*
 * One page of post search results, with paging fields inherited from BasePageBean and the matching
 * moment posts in postList.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.io.Serializable;
import java.util.List;

public class GetSearchPostsBean extends BasePageBean implements Serializable {

    private static final long serialVersionUID = -1772649519662244221L;
    public List<MomentPostBean> postList;
}
