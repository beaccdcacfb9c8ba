/*
 * Data only: one public field, rendered as JSON by the inherited toString.
 */
package callara.client.android.library.socket.bean;

/**
 * Socket 81017: an admin kicked the account; content is shown.
 */
public class AdminkickMessageRequestBody extends SocketMessageBody {
    public String content;
}
