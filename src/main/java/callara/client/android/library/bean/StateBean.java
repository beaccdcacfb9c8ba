/*
 * Wraps a single status code; isAppealing is true only for status 1.
 */
package callara.client.android.library.bean;

public class StateBean {

    /**
     * 0无申诉，1申诉处理中
     */
    public int status;

    public boolean isAppealing() {
        return status == 1;
    }
}
