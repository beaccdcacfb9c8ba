/*
 * Event wrapping one UserBean in the public field user, stored as given.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

public class OtherUserInfoChangeEvent {
    public UserBean user;

    public OtherUserInfoChangeEvent(UserBean user) {
        this.user = user;
    }
}
