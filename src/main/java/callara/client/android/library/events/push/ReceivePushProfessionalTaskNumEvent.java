/*
 * Wraps one ReceiveProfessionalTaskNumBody in a public field; the constructor stores the reference
 * with no null check or copy.
 */
package callara.client.android.library.events.push;

import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;

public class ReceivePushProfessionalTaskNumEvent {

	public ReceiveProfessionalTaskNumBody data;

	public ReceivePushProfessionalTaskNumEvent(ReceiveProfessionalTaskNumBody data) {
		this.data = data;
	}
}
