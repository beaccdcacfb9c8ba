package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.UserBean;

/**
 * TODO
 */
public class ReceiveMessageRequestBody extends SocketMessageBody {
    public String attachment;
    public Object content;
    public long datetime;
    public long msgid;
    public int msgtype;
    public int type;
    public UserBean user;
}
