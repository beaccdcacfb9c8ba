/*
 * Keeps the collect flag as an int, read and written as a boolean by the methods below.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MateDetailBean;

/**
 * A mating post and whether the user collected it.
 */
public class GetMateDetailBean {
    public int isCollect;
    public MateDetailBean mateInfo;

    /**
     * Only exactly 1 reads as collected, so the default 0 means not collected.
     */
    public boolean isCollect() {
        return isCollect == 1;
    }

    /**
     * Stores 1 for true and 0 for false.
     */
    public void setCollect(boolean collect) {
        isCollect = collect ? 1 : 0;
    }
}
