/*
 * Base for the list beans here. Each shown subclass adds only its own item fields on top of these
 * two.
 */
package callara.client.android.library.http.bean;

/**
 * Paging fields every list answer carries: the total number of items and the cursor time
 * of the last item, which the next request sends back to get the following page.
 */
public class BasePageBean {
    public int count;
    public long time;
}
