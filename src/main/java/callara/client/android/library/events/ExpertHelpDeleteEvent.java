/*
 * Carries only the id of the deleted question, set by the constructor.
 */
package callara.client.android.library.events;

/**
 * An expert help question was deleted.
 */
public class ExpertHelpDeleteEvent {
    public long helpId;

    public ExpertHelpDeleteEvent(long helpId) {
        this.helpId = helpId;
    }
}
