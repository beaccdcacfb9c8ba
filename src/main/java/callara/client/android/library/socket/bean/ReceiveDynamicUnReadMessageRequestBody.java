/*
 * Message body carrying a single long value.
 */
package callara.client.android.library.socket.bean;

public class ReceiveDynamicUnReadMessageRequestBody extends SocketMessageBody {
    
    public long value;
}
