package callara.client.android.library.socket.bean;

/**
 * TODO
 */
public class ReceivePetNoticeRequestBody extends SocketMessageBody {
    public String content;
    public int displayType;
    public long petId;
    public int type;
}
