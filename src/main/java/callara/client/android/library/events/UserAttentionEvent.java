/*
 * Carries the followed user's UserBean exactly as passed to the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * The user started following someone.
 */
public class UserAttentionEvent {
    public UserBean user;

    public UserAttentionEvent(UserBean user) {
        this.user = user;
    }
}
