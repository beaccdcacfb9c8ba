/*
 * Data without logic, read field by field; showType is kept as a raw number.
 */
package callara.client.android.library.bean;

/**
 * One news item of a news chat message.
 */
public class NewsInfoBean {
    public String image;
    public long newsId;
    public String redirectUrl;
    public int showType;
    public String summary;
    public String title;
}
