/*
 * Carries the Account object whose session ended, as passed to the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.account.Account;

/**
 * The socket reported that the session of this account expired.
 */
public class TokenExpireEvent {
    public Account account;

    public TokenExpireEvent(Account account) {
        this.account = account;
    }
}
