/*
 * Response holding a list of knowledge items.
 */
package callara.client.android.library.bean;

import java.util.List;

public class RaiseToolListBean {

    public List<KnowledgeBean> knowledgeList;

}
