/*
 * Carries only the pet id, which covers all of that pet's notices at once.
 */
package callara.client.android.library.events;

/**
 * The notices of a pet were deleted.
 */
public class PetNoticeDeleteEvent {
    public long petId;

    public PetNoticeDeleteEvent(long petId) {
        this.petId = petId;
    }
}
