/*
 * Carries the payKey of the payment that succeeded.
 */
package callara.client.android.pay.event;

/**
 * A payment succeeded.
 */
public class PaySuccessEvent {
    public long payKey;

    public PaySuccessEvent(long payKey) {
        this.payKey = payKey;
    }
}
