/*
 * Message body holding a list of RedDotPublishTmeBean entries in publishTimes.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.RedDotPublishTmeBean;

import java.util.List;

public class ReceiveRedDotMessageRequestBody extends SocketMessageBody {
    public List<RedDotPublishTmeBean> publishTimes;
}
