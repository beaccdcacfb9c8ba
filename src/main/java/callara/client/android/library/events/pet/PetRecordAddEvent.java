/*
 * Pairs the added record with its pet's id, kept as a separate long. The constructor sets both
 * public fields in a single step.
 */
package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetRecordBean;

/**
 * A record was added to a pet.
 */
public class PetRecordAddEvent {
    public long petId;
    public PetRecordBean petRecordBean;

    public PetRecordAddEvent(long petId, PetRecordBean petRecordBean) {
        this.petId = petId;
        this.petRecordBean = petRecordBean;
    }
}
