/*
 * Carries only the int ads type, which the constructor stores unchanged.
 */
package callara.client.android.library.events.message;

/**
 * Ads of one place type arrived on the socket.
 */
public class ReceiveAdEvent {
    public int adsType;

    public ReceiveAdEvent(int adsType) {
        this.adsType = adsType;
    }
}
