/*
 * Theme data without logic; download progress and status sit beside the server fields, and the is
 * flags are raw ints, not booleans.
 */
package callara.client.android.library.bean;

/**
 * A chat theme that can be bought and downloaded.
 */
public class ThemeBean {
    public int activityType;
    public int consumeCount;
    public int consumeType;
    public String coverImage;
    public int discountCount;
    public int downloadProgress;
    public int downloadStatus;
    public int isDefault;
    public int isHot;
    public int isNew;
    public long size;
    public int status;
    public String themeName;
}
