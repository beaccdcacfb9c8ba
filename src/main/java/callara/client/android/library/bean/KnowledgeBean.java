package callara.client.android.library.bean;

/**
 * TODO
 */
public class KnowledgeBean {
    public long id;
    public String name;
    public String newIcon;
    public String redirectUrl;
    public int type;
}
