package callara.client.android.library.bean;

/**
 * TODO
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
