/*
 * Topic module with its id, name and articles.
 */
package callara.client.android.library.bean;

import java.util.List;

public class RaiseTopicModBean {

    public long modId;

    public String modName;

    public List<RaiseArticleBean> articles;

}
