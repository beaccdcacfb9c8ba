/*
 * Carries the blocked user's UserBean exactly as passed to the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * A user was put on the black list.
 */
public class BlackUserSetEvent {
    public UserBean user;

    public BlackUserSetEvent(UserBean user) {
        this.user = user;
    }
}
