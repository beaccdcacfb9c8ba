/*
 * Data only; openType is stored as sent and not interpreted here.
 */
package callara.client.android.library.bean;

/**
 * A notice from a system account, opening a page or a command.
 */
public class NoticeSystemUserBean {
    public String content;
    public String imageUrl;
    public int openType;
    public String redirectUrl;
}
