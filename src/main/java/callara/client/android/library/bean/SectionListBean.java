/*
 * Carries a list of SectionBean entries on top of the fields BasePageBean holds, with no logic of
 * its own.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.http.bean.SectionBean;

import java.util.List;

public class SectionListBean extends BasePageBean {
    public List<SectionBean> sections;
}
