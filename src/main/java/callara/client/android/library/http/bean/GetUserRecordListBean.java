/*
 * Adds the record list to the inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetRecordBean;

import java.util.List;

/**
 * A page of a pet's records.
 */
public class GetUserRecordListBean extends BasePageBean {
    public List<PetRecordBean> records;
}
