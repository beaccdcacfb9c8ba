/*
 * Holds the updated user bean by reference. Readers get the same object the sender passed in.
 */
package callara.client.android.library.events.person;

import callara.client.android.library.bean.UserBean;

/**
 * The logged-in user's info changed.
 */
public class UserInfoUpdateEvent {
    public UserBean userBean;

    public UserInfoUpdateEvent(UserBean userBean) {
        this.userBean = userBean;
    }
}
