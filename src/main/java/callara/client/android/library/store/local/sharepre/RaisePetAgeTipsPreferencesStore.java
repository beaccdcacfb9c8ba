/*
 * Tracks per account whether the pet age tip should show today, holding a RaisePetAgeTipsBean with
 * a server time and a needShow flag. Both public methods load the stored bean and create a fresh
 * one, dated now with needShow true, when none exists. The getter resets needShow to true and
 * saves whenever the stored time falls on a different formatted date than the current server time.
 * The setter always restamps the time, so a value set today holds until the date string changes.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.RaisePetAgeTipsBean;
import callara.client.android.utils.TimeUtils;

/**
 * 养宠年龄提示是否显示的本地记录，按服务器时间每天重置为需要显示。
 */
public class RaisePetAgeTipsPreferencesStore {

    private static RaisePetAgeTipsBean getRaisePetAgeTips(Account account) {
        return account!=null?account.getPreferencesStoreManager().getCacheToCommonDBByAccount(RaisePetAgeTipsBean.class,"RaisePetAgeTipsBean"):null;
    }

    private static void saveRaisePetAgeTips(Account account, RaisePetAgeTipsBean bean){
        if(account!=null){
            account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(bean,"RaisePetAgeTipsBean");
        }
    }

    /**
     * 获取今天是否需要显示提示
     * @param account
     * @return
     */
    public static boolean getRaisePetAgeTipsNeedShow(Account account){
        if(account == null) return false;

        RaisePetAgeTipsBean bean = getRaisePetAgeTips(account);
        // A new bean is dated today, so the check below keeps it unsaved; the first read for an
        // account returns true without writing anything.
        if(bean == null){
            bean = new RaisePetAgeTipsBean(BaseApplication.getServerTime(),true);
        }
        // Example: a bean saved yesterday with needShow false is restamped, flipped to true and
        // persisted, so the tip shows again today.
        if(!isToday(bean.time)){
            bean.time = BaseApplication.getServerTime();
            bean.needShow = true;
            saveRaisePetAgeTips(account,bean);
        }
        return bean.needShow;
    }

    public static void saveRaisePetAgeTipsNeedShow(Account account, boolean needShow){
        if(account == null) return;

        RaisePetAgeTipsBean bean = getRaisePetAgeTips(account);
        if(bean == null){
            bean = new RaisePetAgeTipsBean(BaseApplication.getServerTime(),true);
        }
        // The time is restamped even for an existing bean, so the value passed here counts as
        // today's choice.
        bean.time = BaseApplication.getServerTime();
        bean.needShow = needShow;
        saveRaisePetAgeTips(account,bean);
    }


    /**
     * Compares the server dates after formatting with timeFormatDate, so equality depends on that
     * format's fields.
     */
    private static boolean isToday(long date){
        // Both sides go through timeFormatDate on server time, so a "day" is whatever that
        // format's fields distinguish.
        String today = TimeUtils.timeFormatDate(BaseApplication.getServerTime());
        String current = TimeUtils.timeFormatDate(date);
        return today.equals(current);
    }

}
