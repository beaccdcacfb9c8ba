/*
 * Unpaged wrapper holding the list of professionals.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ProfessionalBean;

import java.util.List;

public class ProfessionalListBean {

    /**
     * 专业人士列表
     */
    public List<ProfessionalBean> professionalList;
}
