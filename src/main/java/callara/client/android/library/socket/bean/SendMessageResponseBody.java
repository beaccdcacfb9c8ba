/*
 * flag equals the flag of the SendMessageRequestBody that was sent, so the reply can find its
 * local message.
 */
package callara.client.android.library.socket.bean;

/**
 * Socket 82002/83002: a sent chat message was accepted (code) or failed (error).
 */
public class SendMessageResponseBody extends SocketMessageBody {
    public int code;
    public String error;
    public long flag;
    public long msgid;
}
