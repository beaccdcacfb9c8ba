/*
 * Circles main page response holding the user's circles, recommended circles and a permission tag.
 * It is built on BasePageBean and is Serializable with a fixed serialVersionUID.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentCommonBean;
import callara.client.android.library.bean.MomentMineBean;

import java.io.Serializable;
import java.util.List;

public class MomentsMainCirclesBean extends BasePageBean implements Serializable {

    private static final long serialVersionUID = 7573557942649695075L;

    public List<MomentMineBean> myCircles;

    public List<MomentCommonBean> recommendCircles;

    /**是否有添加圈子权限，0=无权限；1=有权限*/
    public int tag;
}
