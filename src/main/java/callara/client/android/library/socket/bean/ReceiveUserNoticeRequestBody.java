/*
 * The notice list stays null if the frame's JSON leaves it out.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.UserNoticeBean;

import java.util.List;

/**
 * Socket 81013: user notices.
 */
public class ReceiveUserNoticeRequestBody extends SocketMessageBody {
    public List<UserNoticeBean> notices;
}
