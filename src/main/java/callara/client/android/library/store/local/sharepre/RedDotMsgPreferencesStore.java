/*
 * Keeps per-account red-dot state in the account's common cache store. One cached
 * ReceiveRedDotMessageRequestBody under "RedDotMsg" holds a list of publish-time entries, and each
 * entry is looked up by place type. The save*CheckTime methods stamp the server time into the
 * matching entry and write the whole body back. The get*IsShowed methods report whether that
 * entry's begin time is later than its last check time. Separate boolean keys track the
 * new-version, find-friends and dynamics dots, apart from the cached body.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.RedDotPublishTmeBean;
import callara.client.android.library.socket.bean.ReceiveRedDotMessageRequestBody;

import java.util.Iterator;

public class RedDotMsgPreferencesStore {
    /**
     * Returns null for a null account; otherwise returns whatever the store manager yields for
     * "RedDotMsg" under this account.
     */
    public static ReceiveRedDotMessageRequestBody getRedDotMsg(Account account) {
        if (account == null) {
            return null;
        }
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ReceiveRedDotMessageRequestBody.class, "RedDotMsg");
    }

    /**
     * A null account is ignored; otherwise the body replaces any earlier body cached under the
     * same key.
     */
    public static void saveRedDotMsg(Account account, ReceiveRedDotMessageRequestBody msgBody) {
        if (account != null) {
            account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(msgBody, "RedDotMsg");
        }
    }

    public static void saveThemeSkinRedDotCheckTime(Account account) {
        setCheckTime(account, RedDotPublishTmeBean.TYPE_THEME_SKIN);
    }

    public static boolean getThemeSkinRedDotIsShowed(Account account) {
        return isShow(account, RedDotPublishTmeBean.TYPE_THEME_SKIN);
    }

    /**
     * Unlike the body-based methods, this does not check for null, so a null account throws
     * NullPointerException here and in the other boolean-key methods.
     */
    public static void saveNewVersionRedDotIsShowed(Account account, boolean hasShowed) {
        account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(hasShowed, "NewVersionRedDotHasShowed");
    }

    /**
     * Uses the one-argument read, so the store manager decides the unset default, whereas
     * find-friends and dynamics pass true explicitly.
     */
    public static boolean getNewVersionRedDotIsShowed(Account account) {
        return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("NewVersionRedDotHasShowed");
    }

    public static void saveMallRedDotChekTime(Account account) {
        setCheckTime(account, RedDotPublishTmeBean.TYPE_MALL);
    }

    public static boolean getMallRedDotIsShowed(Account account) {
        return isShow(account, RedDotPublishTmeBean.TYPE_MALL);
    }

    public static void saveStaticStickersCheckTime(Account account) {
        setCheckTime(account, RedDotPublishTmeBean.TYPE_STATIC_STICKERS);
    }

    public static boolean getStaticStickersIsShowed(Account account) {
        return isShow(account, RedDotPublishTmeBean.TYPE_STATIC_STICKERS);
    }

    public static void saveDynamicStickersCheckTime(Account account) {
        setCheckTime(account, RedDotPublishTmeBean.TYPE_DYNAMIC_STICKERS);
    }

    public static boolean getDynamicStickersIsShowed(Account account) {
        return isShow(account, RedDotPublishTmeBean.TYPE_DYNAMIC_STICKERS);
    }

    public static boolean getBgMusicIsShowed(Account account) {
        return isShow(account, RedDotPublishTmeBean.TYPE_BG_MUSIC);
    }

    public static void saveBgMusicCheckTime(Account account) {
        setCheckTime(account, RedDotPublishTmeBean.TYPE_BG_MUSIC);
    }

    /**
     * Read-modify-write: loads the cached body, updates the matching entry, then saves the whole
     * body back. A missing body, a null list or an empty list means nothing is written.
     */
    private static void setCheckTime(Account account, int placeType) {
        ReceiveRedDotMessageRequestBody msgBody = getRedDotMsg(account);
        if (msgBody == null || msgBody.publishTimes == null || msgBody.publishTimes.isEmpty()) {
            return;
        }
        for (RedDotPublishTmeBean publishTime : msgBody.publishTimes) {
            if (publishTime.placeType == placeType) {
                publishTime.checkTime = BaseApplication.getServerTime();
                // Only the first matching entry is stamped; a second entry with the same place
                // type keeps its old checkTime.
                break;
            }
        }
        // Runs even when no entry matched, which rewrites the body unchanged.
        saveRedDotMsg(account, msgBody);
    }

    /**
     * Decides from the first entry whose placeType matches; a missing body, a null list or no
     * matching entry gives false.
     */
    private static boolean isShow(Account account, int placeType) {
        ReceiveRedDotMessageRequestBody msgBody = getRedDotMsg(account);
        if (msgBody == null || msgBody.publishTimes == null) {
            return false;
        }
        boolean isShow = false;
        Iterator<RedDotPublishTmeBean> it = msgBody.publishTimes.iterator();
        while (it.hasNext()) {
            RedDotPublishTmeBean publishTime = it.next();
            if (publishTime.placeType == placeType) {
                // True only if the last check came before publication. With beginTime 1000 and
                // checkTime 0 the result is true; after setCheckTime stamps a server time of 1500
                // it is false. Equal times also give false.
                if (publishTime.checkTime < publishTime.beginTime) {
                    isShow = true;
                }
                return isShow;
            }
        }
        return isShow;
    }

    public static void saveFindFriendsRedDotIsShowed(Account account, boolean hasShowed) {
        account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(hasShowed, "FindFriendsRedDotIsShowed");
    }

    public static boolean getFindFriendsRedDotIsShowed(Account account) {
        // Passes true as the default, so this returns true until a value has been saved for the
        // account.
        return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("FindFriendsRedDotIsShowed", true);
    }

    public static void saveDynamicsRedDotIsShowed(Account account, boolean hasShowed) {
        account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(hasShowed, "DynamicsRedDotIsShowed");
    }

    public static boolean getDynamicsRedDotIsShowed(Account account) {
        return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("DynamicsRedDotIsShowed", true);
    }
}
