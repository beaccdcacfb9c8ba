/*
 * Data holder describing a product entry: name, icon, introduction, package name, and a link with
 * its type code.
 */
package callara.client.android.library.bean;

public class SmartProductBean {
    public String name;
    public String icon;
    public String introduce;
    public String packageName;
    public int urlType;//链接类型 1Andriod，2IOS，3Web
    public String url;
}
