/*
 * Holds a birthday time together with a flag saying whether the age tip should be shown. The
 * constructor sets both values at once.
 */
package callara.client.android.library.bean;

public class RaisePetAgeTipsBean {

    /**
     * 生日时间
     */
    public long time;

    /**
     * 是否需要显示
     */
    public boolean needShow;

    public RaisePetAgeTipsBean(long time, boolean needShow){
        this.time = time;
        this.needShow = needShow;
    }
}
