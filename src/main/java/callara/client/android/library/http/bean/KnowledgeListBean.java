/*
 * Unpaged wrapper holding knowledge entries in an ArrayList.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.KnowledgeBean;

import java.util.ArrayList;

public class KnowledgeListBean {
    public ArrayList<KnowledgeBean> knowledgeList;
}
