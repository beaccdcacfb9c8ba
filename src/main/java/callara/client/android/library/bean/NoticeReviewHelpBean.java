/*
 * Notice data whose expert flag is read through isExpert.
 */
package callara.client.android.library.bean;

/**
 * Notice about a review or reply on an expert help question.
 */
public class NoticeReviewHelpBean {
    public int isExpert;
    public String content;
    public long helpId;
    public String reply;
    public long reviewId;
    public String title;
    public int type;

    /**
     * True only for 1; 0 or any other value means not an expert.
     */
    public boolean isExpert() {
        return isExpert == 1;
    }
}
