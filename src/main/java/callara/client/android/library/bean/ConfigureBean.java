/*
 * Plain data holding a single integer model setting.
 */
package callara.client.android.library.bean;

public class ConfigureBean {
    public int model;
}
