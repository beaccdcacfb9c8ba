/*
 * Knowledge card tying a tag id and a target id to its articles.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RaiseArticleBean;

import java.util.List;

public class KnowledgeCardBean {

    public long tagId;
    public long targetId;
    public List<RaiseArticleBean> articles;

}
