/*
 * Describes one mall scene block: display settings for the title, subtitle, more link, time window
 * and colors, plus its list of scene items. getSpeNumPx turns the private separator style into a
 * pixel size.
 */
package callara.client.android.library.bean;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

import java.io.Serializable;
import java.util.List;

public class MallScenesBean implements Serializable{

    private static final long serialVersionUID = -2535245189500363800L;

    /**
     * Layout type codes; the values do not follow declaration order (TYPE_FOUR is 1, TYPE_ONE is
     * 5), so refer to them by name.
     */
    public static final int TYPE_ONE = 5;
    public static final int TYPE_TWO = 3;
    public static final int TYPE_THREE = 2;
    public static final int TYPE_THREE_HORIZONTAL = 4;
    public static final int TYPE_FOUR =1;
    public static final int TYPE_FIVE = 6;
    public static final int TYPE_SIX =8;
    public static final int TYPE_LIST = 7;
    public static final int TYPE_MORE = 12;
    //标题
    public String title;
    //是否显示标题，1显示
    public int titleIsShow;
    //副标题
    public String subTitle;
    //是否显示副标题，1显示
    public int subTitleIsShow;
    //more地址
    public String subUrl;
    //跳转方式
    public int subUrlOpenType;
    //时间标准，1开始，2结束
    public int timeStateType;
    //开始时间
    public long startTime;
    //结束时间
    public long endTime;
    //前景色
    public String color;
    //背景色
    public String speColor;
    //1:竖线 0:点
    private int speType;
    //类型
    public int type;
    public SceneShowDetailBean showDetail;
    //数据集合
    public List<MallScenes> scenes;
    // 来源模块id
    public int modelId;

    /**
     * Dot style (speType 0) yields 10dp converted to pixels through the application context.
     * Vertical line style (1) yields exactly 1 pixel. Any other value leaves the result at 0.
     */
    public int getSpeNumPx() {
        int px = 0;
        if (speType == 0) {
            px = ScreenUtils.dp2px(BaseApplication.app,10);
        }

        if (speType == 1) {
            px = 1;
        }
        return px;
    }
}
