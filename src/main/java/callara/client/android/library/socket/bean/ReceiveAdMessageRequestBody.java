package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.AdBean;

import java.util.List;

/**
 * TODO
 */
public class ReceiveAdMessageRequestBody extends SocketMessageBody {
    public List<AdBean> ads;
}
