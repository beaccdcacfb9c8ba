/*
 * Page of pet photos, built on BasePageBean.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class PetPhotoListBean extends BasePageBean {

    public List<PetPhotoBean> photos;

}
