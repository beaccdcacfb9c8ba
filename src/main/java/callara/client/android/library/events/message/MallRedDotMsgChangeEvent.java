/*
 * Empty marker class; instances carry no state beyond their type.
 */
package callara.client.android.library.events.message;

public class MallRedDotMsgChangeEvent {

	public MallRedDotMsgChangeEvent() {
		
	}
}
