/*
 * Data only; type is a raw number and lastUpdateTime a long.
 */
package callara.client.android.library.bean;

/**
 * When a resource type was last updated locally.
 */
public class UpdateResourceBean {
    public long lastUpdateTime;
    public int type;
}
