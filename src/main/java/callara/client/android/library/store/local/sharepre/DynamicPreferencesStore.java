/*
 * Static accessors for the unread dynamic count and the last dynamic refresh time, stored as longs
 * with the ByAccount variants. Each method accepts a null account: getters then return 0 and
 * setters do nothing.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;

public class DynamicPreferencesStore {

    private DynamicPreferencesStore(){}

    public static long getDynamicUnReadCount(Account account){
        return account==null?0:account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("DynamicUnReadCount");
    }

    public static void saveDynamicUnReadCount(Account account, long unReadCount){
        if(account!=null){
            account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(unReadCount,"DynamicUnReadCount");
        }
    }

    public static void saveLastDynamicChoiceTime(Account account, long time) {
        if(account!=null){
            account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(time, "LastDynamicTime");
        }
    }

    /**
     * 获取上次动态列表刷新的时间
     * @param account
     * @return
     */
    public static long getLastDynamicChoiceTime(Account account) {
        // Clamps a negative stored value to 0, so callers always get a non-negative time.
        return account!=null?Math.max(0,account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("LastDynamicTime")):0;
    }
}
