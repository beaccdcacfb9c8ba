/*
 * Field-less marker type; only its class carries any meaning.
 */
package callara.client.android.library.events.share;

public class DynamicUnReadCountEvent {

	public DynamicUnReadCountEvent() {
	}
}
