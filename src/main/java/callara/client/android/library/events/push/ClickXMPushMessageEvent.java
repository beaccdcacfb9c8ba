/*
 * Same shape as the Meizu click event: title, content and custom payload strings, all stored
 * unchanged in constructor order.
 */
package callara.client.android.library.events.push;

/**
 * A Xiaomi push notification was clicked; customContent is its custom payload.
 */
public class ClickXMPushMessageEvent {
    public String title;
    public String content;
    public String customContent;

    public ClickXMPushMessageEvent(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }
}
