/*
 * The constructor order is action, petId, type, nextTime; action takes the codes 1 to 3, and type
 * is a separate int.
 */
package callara.client.android.library.events;

/**
 * A pet care notice was added (1), deleted (2) or done (3); nextTime is its next due time.
 */
public class PetNoticeChangeEvent {
    public int action;
    public long petId;
    public int type;
    public long nextTime;

    public PetNoticeChangeEvent(int action, long petId, int type, long nextTime) {
        this.action = action;
        this.petId = petId;
        this.type = type;
        this.nextTime = nextTime;
    }
}
