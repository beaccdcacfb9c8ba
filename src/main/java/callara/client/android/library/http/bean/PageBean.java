/*
 * Base for paged responses, where each subclass names which of its lists holds the page items.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public abstract class PageBean<T> extends BasePageBean {

    public abstract List<T> getPageBeanList();
}
