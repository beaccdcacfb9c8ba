package callara.client.android.library.statistics;

/**
 * 立即上传所有数据
 */
public class NowUploadAllStatistics extends BaseStatistics {

}
