/*
 * Pairs the deleted record with the id of its pet as a separate long. The constructor fills both
 * public fields together.
 */
package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetRecordBean;

/**
 * A record of a pet was deleted.
 */
public class PetRecordDelEvent {
    public long petId;
    public PetRecordBean petRecordBean;

    public PetRecordDelEvent(long petId, PetRecordBean petRecordBean) {
        this.petId = petId;
        this.petRecordBean = petRecordBean;
    }
}
