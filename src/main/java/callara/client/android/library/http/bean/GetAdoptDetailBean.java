/*
 * Keeps the collect flag as an int, with a boolean view through the two methods below.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdoptDetailBean;

/**
 * An adoption post and whether the user collected it.
 */
public class GetAdoptDetailBean {
    public int isCollect;
    public AdoptDetailBean adoptInfo;

    /**
     * Only exactly 1 counts as collected, so 0 or any other value reads as false.
     */
    public boolean isCollect() {
        return isCollect == 1;
    }

    /**
     * Writes back 1 or 0, so a later isCollect() call agrees with the boolean passed in.
     */
    public void setCollect(boolean collect) {
        isCollect = collect ? 1 : 0;
    }
}
