/*
 * Tag with its id, name and the articles under it.
 */
package callara.client.android.library.bean;

import java.util.List;

public class RaiseTagArticleBean {

    public long tagId;

    public String tagName;

    public List<RaiseArticleBean> articles;
}
