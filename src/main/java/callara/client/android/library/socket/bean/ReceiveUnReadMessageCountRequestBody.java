/*
 * Three public fields plus a helper that gives their JSON.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.support.GsonUtils;

/**
 * Socket 81014/81015: new unread comments or likes.
 */
public class ReceiveUnReadMessageCountRequestBody extends SocketMessageBody {
    public String content;
    public long createTime;
    public int num;

    /**
     * Gives the same text as the inherited toString, since both pass this object to GsonUtils
     * parseIfNull.
     */
    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
