/*
 * Event with no fields; its type alone is the signal.
 */
package callara.client.android.library.events;

public class ProfessionalTaskNumReadedEvent {
}
