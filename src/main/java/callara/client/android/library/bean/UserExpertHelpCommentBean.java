/*
 * Comment data whose expert flag is read through isExpert.
 */
package callara.client.android.library.bean;

/**
 * A comment of the user on an expert help question.
 */
public class UserExpertHelpCommentBean {
    public int isExpert;
    public String content;
    public long createTime;
    public String reply;
    public int reviewType;
    public String title;

    /**
     * True only for 1; any other value means not an expert.
     */
    public boolean isExpert() {
        return isExpert == 1;
    }
}
