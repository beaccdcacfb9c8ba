/*
 * Adds the medicine list to the paging fields inherited from BasePageBean; the list stays null
 * until filled.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * A page of medicines.
 */
public class MedicineListBean extends BasePageBean {
    public List<MedicineBean> medicineList;
}
