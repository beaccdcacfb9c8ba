/*
 * Carries the new cover as a string, stored unchanged by the constructor.
 */
package callara.client.android.library.events.person;

/**
 * The cover image of the user space changed.
 */
public class CoverUpdateEvent {
    public String cover;

    public CoverUpdateEvent(String cover) {
        this.cover = cover;
    }
}
