package callara.client.android.library.http.bean;

/**
 * TODO
 */
public class CheckVersionBean {
    public String content;
    public int flag;
    public int openType;
    public String title;
    public String url;
}
