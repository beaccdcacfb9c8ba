/*
 * Wraps the list of KnowledgeToolsGroupBean groups in the order they are given.
 */
package callara.client.android.library.bean;

import java.util.List;

public class KnowledgeToolsGroupListBean {
    public List<KnowledgeToolsGroupBean> groupList;
}
