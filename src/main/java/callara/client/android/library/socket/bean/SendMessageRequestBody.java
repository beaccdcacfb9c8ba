/*
 * flag goes out with the message and comes back in the response's flag, which pairs the reply with
 * the local message.
 */
package callara.client.android.library.socket.bean;

/**
 * Socket 81002: a chat message to send; flag is the local id.
 */
public class SendMessageRequestBody extends SocketMessageBody {
    public String attachment;
    public Object content;
    public long flag;
    public int msgtype;
    public long targetid;
    public int type;
}
