/*
 * Plain data for one entry; type is an int code and redirectUrl a string target, and neither is
 * checked.
 */
package callara.client.android.library.bean;

/**
 * A raising tool or knowledge entry that opens a page or a command.
 */
public class KnowledgeBean {
    public long id;
    public String name;
    public String newIcon;
    public String redirectUrl;
    public int type;
}
