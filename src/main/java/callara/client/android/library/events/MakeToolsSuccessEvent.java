/*
 * Event carrying a list of KnowledgeBean entries; the constructor stores the list reference
 * itself, not a copy.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.KnowledgeBean;

import java.util.List;

public class MakeToolsSuccessEvent {
    public List<KnowledgeBean> knowledgeBeanList;

    public MakeToolsSuccessEvent(List<KnowledgeBean> knowledgeBeanList) {
        this.knowledgeBeanList = knowledgeBeanList;
    }
}
