package callara.client.android.library.bean;

/**
 * TODO
 */
public class AppBean {
    public String developer;
    public String icon;
    public String introduce;
    public boolean isInstall;
    public String name;
}
