/*
 * Top-level wrapper holding the list of pet event groups.
 */
package callara.client.android.library.bean;

import java.util.List;

public class PetEventGroupListBean {
    public List<PetEventGroupBean> groupList;
}
