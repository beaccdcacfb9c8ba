/*
 * Statistics event for an app start, carrying one flag fixed at construction.
 */
package callara.client.android.library.statistics;

/**
 * 应用启动
 */
public class StartStatistics extends BaseStatistics {
    //true 表示非人工手动打开APP
    public boolean auto;

    public StartStatistics(boolean auto) {
        this.auto = auto;
    }
}
