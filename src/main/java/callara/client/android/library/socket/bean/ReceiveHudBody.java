/*
 * Message body with a title, content text and redirect URL, which toJsonString turns into JSON
 * through GsonUtils.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.support.GsonUtils;

public class ReceiveHudBody extends SocketMessageBody {

    public String title;
    public String content;
    public String redirectUrl;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
