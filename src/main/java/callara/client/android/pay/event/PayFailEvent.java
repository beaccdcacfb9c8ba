/*
 * Carries the payKey of the payment that failed.
 */
package callara.client.android.pay.event;

/**
 * A payment failed.
 */
public class PayFailEvent {
    public long payKey;

    public PayFailEvent(long payKey) {
        this.payKey = payKey;
    }
}
