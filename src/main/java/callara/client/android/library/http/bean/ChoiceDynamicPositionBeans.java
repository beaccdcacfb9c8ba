/*
 * Response wrapper carrying only the list of recommended slots.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class ChoiceDynamicPositionBeans {

    public List<ChoiceDynamicPositionBean> positions;

}
