/*
 * Carries the pet id and the new weight as an int, both set by the constructor.
 */
package callara.client.android.library.events;

/**
 * The weight of one of the user's pets changed.
 */
public class AccountPetWeightChangeEvent {
    public long petId;
    public int weight;

    public AccountPetWeightChangeEvent(long petId, int weight) {
        this.petId = petId;
        this.weight = weight;
    }
}
