/*
 * Plain holder linking a numeric filterId to its icon and display name.
 */
package callara.client.android.library.entity;

/**
 * A photo filter.
 */
public class Filter {
    public int filterId;
    public String icon;
    public String name;
}
