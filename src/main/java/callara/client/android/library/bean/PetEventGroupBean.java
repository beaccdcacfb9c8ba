/*
 * Named group of pet events, used to group event items.
 */
package callara.client.android.library.bean;

import java.util.List;

public class PetEventGroupBean {
    public String name;
    public List<PetEventBean> events;
}
