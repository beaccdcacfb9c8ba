/*
 * Wraps one ReceiveHudBody in a public mutable field, storing the constructor's reference as
 * given, null included.
 */
package callara.client.android.library.events.push;

import callara.client.android.library.socket.bean.ReceiveHudBody;

public class ReceiveHudEvent {
    public ReceiveHudBody data;

    public ReceiveHudEvent(ReceiveHudBody data) {
        this.data = data;
    }
}
