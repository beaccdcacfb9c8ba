/*
 * Plain data for one app entry; isInstall is a flag the class never computes itself.
 */
package callara.client.android.library.bean;

/**
 * An app shown in the app summary window.
 */
public class AppBean {
    public String developer;
    public String icon;
    public String introduce;
    public boolean isInstall;
    public String name;
}
