/*
 * Holds the changed pet bean by reference, set once by the constructor.
 */
package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetBean;

/**
 * A pet's info changed.
 */
public class PetInfoUpdateEvent {
    public PetBean petBean;

    public PetInfoUpdateEvent(PetBean petBean) {
        this.petBean = petBean;
    }
}
