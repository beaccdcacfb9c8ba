/*
 * Plain data: content, a pet id, and display and kind codes.
 */
package callara.client.android.library.socket.bean;

/**
 * Socket 81021: a pet care reminder.
 */
public class ReceivePetNoticeRequestBody extends SocketMessageBody {
    public String content;
    public int displayType;
    public long petId;
    public int type;
}
