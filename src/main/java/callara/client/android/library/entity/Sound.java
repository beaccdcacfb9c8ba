/*
 * Plain holder of an effect's file name, icon and display name.
 */
package callara.client.android.library.entity;

/**
 * A funny voice effect.
 */
public class Sound {
    public String fileName;
    public String icon;
    public String name;
}
