/*
 * Carries the whole user bean whose note changed, not just the new note text.
 */
package callara.client.android.library.events.person;

import callara.client.android.library.bean.UserBean;

/**
 * The note (remark name) of a user changed.
 */
public class UserNoteEvent {
    public UserBean user;

    public UserNoteEvent(UserBean user) {
        this.user = user;
    }
}
