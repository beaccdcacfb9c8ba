/*
 * Extends StatisticsResultBean with a list of disabled integer codes and an int ycid.
 */
package callara.client.android.library.bean;

import java.util.List;

public class StartStatisticsResultBean extends StatisticsResultBean {
    public List<Integer> disabled; // 功能禁用
    public int ycid;
}
