/*
 * Builds a user-behaviour statistics record. The record is stamped with the logged-in account's
 * uid and the current time, and its event values are serialized into one JSON object string.
 */
package callara.client.android.library.statistics;

import callara.client.android.library.account.AccountManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class YcStatistics extends BaseStatistics {
    public long uid;
    public long time;
    public String eventCode;
    //Json格式，如{"key":"value", "key":"value"}
    public String keyValues;

    /**
     * 生成普通的用户行为统计信息
     */
    public static YcStatistics newCommonStatistics(String eventCode, Map<String, Object> values) {
        YcStatistics statistics = new YcStatistics();
        statistics.eventCode = eventCode;
        statistics.uid = AccountManager.getInstance().getLoginAccount().getUid();
        statistics.time = System.currentTimeMillis();
        try {
            // A null map gives an empty string. If building the JSON throws, keyValues stays null
            // because the empty catch skips the assignment.
            if (values != null) {
                Set<String> keys = values.keySet();
                JSONObject valuesJson = new JSONObject();
                for (String key : keys) {
                    valuesJson.put(key, values.get(key));
                }
                statistics.keyValues = valuesJson.toString();
            } else {
                statistics.keyValues = "";
            }
        } catch (Exception e) {
        } finally {
            // The caller's map is cleared in every case, even after a failure, so callers find it
            // empty afterwards.
            if (values != null) {
                values.clear();
            }
        }
        return statistics;
    }
}
