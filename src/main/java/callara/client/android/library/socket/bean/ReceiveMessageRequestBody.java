/*
 * content is typed Object, so Gson gives a String for JSON text and a map for a JSON object;
 * readers must check its runtime type.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.UserBean;

/**
 * Socket 81003: one chat message; content is text or a JSON object by type.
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
