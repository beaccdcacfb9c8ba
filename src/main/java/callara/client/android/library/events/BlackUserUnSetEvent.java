/*
 * Counterpart of BlackUserSetEvent, carrying the unblocked user's UserBean as passed.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * A user was taken off the black list.
 */
public class BlackUserUnSetEvent {
    public UserBean user;

    public BlackUserUnSetEvent(UserBean user) {
        this.user = user;
    }
}
