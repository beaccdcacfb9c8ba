/*
 * No fields or logic; only the class identity is meaningful here.
 */
package callara.client.android.library.events.prossfessionall;

public class ProssfessionallWorkEvent {
    public ProssfessionallWorkEvent() {
    }
}
