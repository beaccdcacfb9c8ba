/*
 * Holds one condition's text, icon and id; isAuth reduces the int status to a flag and treats
 * every value other than 1 as not met.
 */
package callara.client.android.library.bean;

/**
 * One condition of the user authentication; status 1 means it is met.
 */
public class ConditionBean {
    public String condition;
    public String content;
    public String icon;
    public long id;
    public int status;

    public boolean isAuth() {
        return status == 1;
    }
}
