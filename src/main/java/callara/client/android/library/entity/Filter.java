package callara.client.android.library.entity;

/**
 * TODO
 */
public class Filter {
    public long filterId;
    public String icon;
    public String name;
}
