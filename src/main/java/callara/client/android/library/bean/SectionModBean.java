/*
 * Groups a module's DynamicBean list with its name and numeric id, data only.
 */
package callara.client.android.library.bean;

import java.util.List;

public class SectionModBean {
    public List<DynamicBean> dynamics;
    public String modName;
    public long modId;
}
