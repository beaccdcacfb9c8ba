/*
 * Plain data holder for a display ratio pair and a show count, with no behavior.
 */
package callara.client.android.library.bean;

public class SceneShowDetailBean {
    public float ratioHeight;
    public float ratioWidth;
    public int showNum;
}
