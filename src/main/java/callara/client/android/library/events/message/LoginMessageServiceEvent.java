/*
 * One event type covers both outcomes; isSuccess false means the login failed.
 */
package callara.client.android.library.events.message;

/**
 * The socket login finished, successfully or not.
 */
public class LoginMessageServiceEvent {
    public boolean isSuccess;

    public LoginMessageServiceEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
