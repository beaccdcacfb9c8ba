/*
 * Plain data for one game. type, uiType and status are int codes, and downloadProgress is an int
 * that the class never bounds or updates.
 */
package callara.client.android.library.bean;

/**
 * A game, native (downloaded apk) or web; status and downloadProgress track a download.
 */
public class GameBean {
    public int downloadProgress;
    public String downloadUrl;
    public String icon;
    public long id;
    public String introduce;
    public String name;
    public String packageName;
    public int status;
    public int type;
    public int uiType;
    public String url;
}
