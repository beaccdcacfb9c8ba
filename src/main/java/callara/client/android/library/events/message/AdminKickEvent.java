/*
 * Carries the admin's text in content, stored as received in the constructor.
 */
package callara.client.android.library.events.message;

/**
 * An admin kicked the account off (socket 81017); content is shown to the user.
 */
public class AdminKickEvent {
    public String content;

    public AdminKickEvent(String content) {
        this.content = content;
    }
}
