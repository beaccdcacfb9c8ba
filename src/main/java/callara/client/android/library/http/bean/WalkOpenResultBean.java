/*
 * Result of opening a walk, holding a single time interval value.
 */
package callara.client.android.library.http.bean;

public class WalkOpenResultBean {

    /**
     * timeInterval：从1到86399（即0:00:01~23:59:59），单位秒
     */
    public long timeInterval;
}
