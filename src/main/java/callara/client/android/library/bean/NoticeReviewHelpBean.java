package callara.client.android.library.bean;

/**
 * TODO
 */
public class NoticeReviewHelpBean {
    public int isExpert;
    public String content;
    public long helpId;
    public String reply;
    public long reviewId;
    public String title;
    public int type;

    public boolean isExpert() {
        return isExpert == 1;
    }
}
