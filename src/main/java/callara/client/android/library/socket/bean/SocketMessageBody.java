/*
 * Subclasses add only public fields; all serialization lives in this one toString, so logging any
 * body prints its JSON.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.support.GsonUtils;

/**
 * Base of every socket message body; the body goes on the wire as its Gson JSON.
 */
public class SocketMessageBody {

    @Override
    public String toString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
