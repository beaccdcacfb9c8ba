/*
 * Static accessors over the account's preferences store for resource update times, the last time a
 * popup ad was shown, and a once-per-day version check flag. Times are stored as longs with the
 * ByAccount variants; the version check stores a date string with the plain common-DB call.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UpdateResourceBean;
import callara.client.android.utils.TimeUtils;

public class BusinessPreferencesStore {

    private BusinessPreferencesStore(){}


    /**
     * Key is built from type, so type 2 reads "update_resource_time_2"; the saver builds the same
     * key from bean.type, so the type must match for a round trip.
     */
    public static UpdateResourceBean getLastUpdateResourceTimes(Account account,int type) {
        UpdateResourceBean updateResourceBean = new UpdateResourceBean();
        updateResourceBean.type = type;
        updateResourceBean.lastUpdateTime = account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("update_resource_time_" + type);
        return updateResourceBean;
    }
    public static void saveLastUpdateResourceTimes(Account account, UpdateResourceBean updateResourceBean) {
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(updateResourceBean.lastUpdateTime, "update_resource_time_" + updateResourceBean.type);
    }

    /**
     * 获取上次显示弹窗广告的时间
     * @param account
     * @return
     */
    public static long getLastShowTipWindowAdsTime(Account account){
        // The key ends in '_' but nothing is appended; the saver uses the identical literal, which
        // must stay in step with this one.
        return account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("last_show_tip_windows_ads_time_");
    }
    /**
     * 保存本次显示弹窗广告的时间
     * @param account
     * @param lastShowTipWindowAdsTime
     */
    public static void saveLastShowTipWindowAdsTime(Account account,long lastShowTipWindowAdsTime){
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(lastShowTipWindowAdsTime,"last_show_tip_windows_ads_time_");
    }

    /**
     * 每天检查是否更新时候用到，判断是否已经检查过。
     * @param account
     * @return
     */
    public static boolean isCheckedVersion(Account account) {
        // Reading has a side effect: today's date is written back before comparing. The first call
        // on a day returns false (previous date differs or is absent) and every later call that
        // day returns true.
        String preDate = account.getPreferencesStoreManager().getStringCacheToCommonDB("checkversion");
        String currentDate = TimeUtils.timeFormatToday();
        account.getPreferencesStoreManager().saveStringCacheToCommonDB(currentDate, "checkversion");
        return currentDate.equals(preDate);
    }

}
