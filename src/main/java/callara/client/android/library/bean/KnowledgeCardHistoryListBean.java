/*
 * One page of RaiseArticleBean entries, with paging fields inherited from BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class KnowledgeCardHistoryListBean extends BasePageBean {

    public List<RaiseArticleBean> articles;

}
