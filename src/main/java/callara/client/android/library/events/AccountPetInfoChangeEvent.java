/*
 * Event carrying one flag, isAddpet, which stays false when built with the no-argument
 * constructor.
 */
package callara.client.android.library.events;

public class AccountPetInfoChangeEvent {
    public boolean isAddpet;

    public AccountPetInfoChangeEvent() {
    }

    public AccountPetInfoChangeEvent(boolean isAddpet) {
        this.isAddpet = isAddpet;
    }
}
