/*
 * Response holding recommended training articles.
 */
package callara.client.android.library.bean;

import java.util.List;

public class RaiseTrainRecommendListBean {

    public List<RaiseArticleBean> articles;

}
