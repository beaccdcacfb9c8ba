package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.UserNoticeBean;

import java.util.List;

/**
 * TODO
 */
public class ReceiveUserNoticeRequestBody extends SocketMessageBody {
    public List<UserNoticeBean> notices;
}
