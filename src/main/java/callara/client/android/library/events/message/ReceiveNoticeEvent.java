/*
 * Holds the saved notices as the exact list given to the constructor. The list is not copied, so
 * changes the caller makes to it later show through.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.NoticeModel;

import java.util.List;

/**
 * User notices that arrived on the socket and were saved.
 */
public class ReceiveNoticeEvent {
    public List<NoticeModel> noticeModels;

    public ReceiveNoticeEvent(List<NoticeModel> noticeModels) {
        this.noticeModels = noticeModels;
    }
}
