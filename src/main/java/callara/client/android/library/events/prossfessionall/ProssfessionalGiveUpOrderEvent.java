/*
 * Holds a single mutable public helpId, assigned from the constructor argument as given.
 */
package callara.client.android.library.events.prossfessionall;

public class ProssfessionalGiveUpOrderEvent {
    public long helpId;
    public ProssfessionalGiveUpOrderEvent(long helpId) {
        this.helpId=helpId;
    }
}
