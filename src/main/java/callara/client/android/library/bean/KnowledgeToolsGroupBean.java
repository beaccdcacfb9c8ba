/*
 * Names one group and holds the KnowledgeBean tools that belong to it.
 */
package callara.client.android.library.bean;

import java.util.List;

public class KnowledgeToolsGroupBean {
    public String name;
    public List<KnowledgeBean> knowledgeTools;
}
