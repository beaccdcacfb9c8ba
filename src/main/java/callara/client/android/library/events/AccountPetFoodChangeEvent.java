/*
 * Event object built with the pet id and its new food; both fields are public and set only by the
 * constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.PetFoodBean;

/**
 * The food of one of the user's pets changed; food is null when it was cleared.
 */
public class AccountPetFoodChangeEvent {
    public long petId;
    public PetFoodBean food;

    public AccountPetFoodChangeEvent(long petId, PetFoodBean food) {
        this.petId = petId;
        this.food = food;
    }
}
