/*
 * Unpaged wrapper holding the reminder calendar entries.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class GetNoticeCalendarListBean {
    public List<NoticeCalendarBean> calendars;
}
