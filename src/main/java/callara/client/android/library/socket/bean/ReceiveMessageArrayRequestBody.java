package callara.client.android.library.socket.bean;

import java.util.List;

/**
 * TODO
 */
public class ReceiveMessageArrayRequestBody extends SocketMessageBody {
    public List<ReceiveMessageRequestBody> messages;
}
