/*
 * Serializable service category with id, icon, name and a count.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class RaiseCityServiceCategoryBean implements Serializable {

    private static final long serialVersionUID = -2804747440122318387L;

    public long id;

    public String icon;

    public String name;

    public int num;

}
