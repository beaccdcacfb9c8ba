/*
 * The ad list stays null when the JSON has no ads field, since Gson leaves it unset.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.AdBean;

import java.util.List;

/**
 * Socket 81012: ads pushed by the server.
 */
public class ReceiveAdMessageRequestBody extends SocketMessageBody {
    public List<AdBean> ads;
}
