/*
 * Carries the affected user as a UserBean reference, stored exactly as passed, even when null.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * A user was removed from the special attentions.
 */
public class AttentionUnSpecialEvent {
    public UserBean user;

    public AttentionUnSpecialEvent(UserBean user) {
        this.user = user;
    }
}
