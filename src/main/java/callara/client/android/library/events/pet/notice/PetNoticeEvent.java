/*
 * Carries the reminder's display type, pet id, type code and text as four public fields. The
 * constructor fills them in that same argument order.
 */
package callara.client.android.library.events.pet.notice;

/**
 * A pet care reminder arrived on the socket (81021).
 */
public class PetNoticeEvent {
    public int displayType;
    public long petId;
    public int type;
    public String content;

    public PetNoticeEvent(int displayType, long petId, int type, String content) {
        this.displayType = displayType;
        this.petId = petId;
        this.type = type;
        this.content = content;
    }
}
