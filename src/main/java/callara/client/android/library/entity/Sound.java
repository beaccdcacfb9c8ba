package callara.client.android.library.entity;

/**
 * TODO
 */
public class Sound {
    public String fileName;
    public String icon;
    public String name;
}
