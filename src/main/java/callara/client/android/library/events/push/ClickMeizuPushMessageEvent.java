/*
 * Keeps the clicked notification's title, text and custom payload as three strings. The
 * constructor takes and stores them in that order, unchanged.
 */
package callara.client.android.library.events.push;

/**
 * A Meizu push notification was clicked; customContent is its custom payload.
 */
public class ClickMeizuPushMessageEvent {
    public String title;
    public String content;
    public String customContent;

    public ClickMeizuPushMessageEvent(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }
}
