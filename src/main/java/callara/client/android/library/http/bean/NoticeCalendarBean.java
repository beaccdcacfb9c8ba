/*
 * One reminder entry for a pet, where only isFinished equal to 1 counts as finished.
 */
package callara.client.android.library.http.bean;

public class NoticeCalendarBean {
    public long petId;
    public long noticeTime;
    public int isFinished;
    public int type;

    public boolean isFinished() {
        return isFinished == 1;
    }

}
