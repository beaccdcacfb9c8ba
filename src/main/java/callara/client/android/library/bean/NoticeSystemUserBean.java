package callara.client.android.library.bean;

/**
 * TODO
 */
public class NoticeSystemUserBean {
    public String content;
    public String imageUrl;
    public int openType;
    public String redirectUrl;
}
