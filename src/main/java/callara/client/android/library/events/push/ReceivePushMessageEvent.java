/*
 * Groups six strings of a received push message into public mutable fields, assigned without
 * checks, so any may be null.
 */
package callara.client.android.library.events.push;

public class ReceivePushMessageEvent {
    public String title;
    public String content;
    public String customContent;
    public String type;
    public String sender;
    public String msgId;

    /**
     * Arguments fill the same-named fields in order; two swapped strings would still compile.
     */
    public ReceivePushMessageEvent(String title, String content, String customContent, String type,
            String sender, String msgId) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.type = type;
        this.sender = sender;
        this.msgId = msgId;
    }
}
