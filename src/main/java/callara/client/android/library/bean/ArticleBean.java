/*
 * Serializable data for one article: id, title, summary, the stated HTML body length, the HTML
 * content object and a list of image entries.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleBean implements Serializable {
    private static final long serialVersionUID = 9127181686597744226L;
    public long id;
    public String title;
    public String summary;
    public int htmlBodyLength;
    public HtmlContent htmlContent;
    public List<ImageUrlBean> imageUrls;
}
