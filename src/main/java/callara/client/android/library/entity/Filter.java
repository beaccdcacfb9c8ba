package callara.client.android.library.entity;

/**
 * A photo filter.
 */
public class Filter {
    public long filterId;
    public String icon;
    public String name;
}
