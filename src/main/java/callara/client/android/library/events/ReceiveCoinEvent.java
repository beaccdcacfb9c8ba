/*
 * Wraps the socket's ReceiveCoinRequestBody unchanged, so receivers read the coin details from
 * message.
 */
package callara.client.android.library.events;

import callara.client.android.library.socket.bean.ReceiveCoinRequestBody;

/**
 * Coins were earned (socket 81016).
 */
public class ReceiveCoinEvent {
    public ReceiveCoinRequestBody message;

    public ReceiveCoinEvent(ReceiveCoinRequestBody message) {
        this.message = message;
    }
}
