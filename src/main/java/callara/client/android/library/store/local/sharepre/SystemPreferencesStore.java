/*
 * Singleton facade over LocalPreferencesHelper for device-wide and per-account settings. Each
 * method builds a fresh helper for a named file. "common" holds device-wide values; "common",
 * "host" or "updatedContact_" plus the account UUID hold per-account values; "statistics" holds
 * the statistics list. Objects are stored as JSON strings through GsonUtils and read back with
 * parseIfNull. Only the socket-connect date and the APK patch time call commmitToDisk after
 * writing; other writes rely on whatever saveOrUpdate does by itself. The keyboard height is also
 * cached in a static field.
 */
package callara.client.android.library.store.local.sharepre;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.http.bean.ConfigureInfoBean;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.ScreenUtils;

import java.util.LinkedList;
import java.util.List;

public class SystemPreferencesStore {
    /**
     * Public key names for other code. The methods below use the same literal strings, not these
     * constants, so editing a constant alone does not change the stored key.
     */
    public static final String INSTALLATION_ID = "installationId";
    public static final String LAST_SERVER_TYPE = "lastServerType";
    public static final String STATISTICS_ID = "statisticsId";
    /**
     * Process-wide cache of the keyboard height; 0 or less means not loaded yet, so the getter
     * reads the preference.
     */
    private static int sKeyboardHeight;

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
     * initialization ensures there is a single instance across threads.
     */
    private static class SingletonHolder {
        public static final SystemPreferencesStore INSTANCE = new SystemPreferencesStore();
    }

    private SystemPreferencesStore() {
    }

    public static SystemPreferencesStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads from the per-account "common"+UUID file and, unlike the save method, does not check
     * context for null.
     */
    public int getLastSocketConnectDate(Account account, Context context) {
        return new LocalPreferencesHelper(context, "common" + account.getUuid()).getInt("SocketConnectDate");
    }

    /**
     * A null context skips the write silently; otherwise the value is committed to disk right
     * after saving.
     */
    public void saveLastSocketConnectDate(Account account, Context context, int dayOfYear) {
        if (context != null) {
            LocalPreferencesHelper pre = new LocalPreferencesHelper(context, "common" + account.getUuid());
            pre.saveOrUpdate("SocketConnectDate", dayOfYear);
            pre.commmitToDisk();
        }
    }

    public long getLastApkPatchTime(Context context) {
        return new LocalPreferencesHelper(context, "common").getLong("GetApkPatchTime", 0);
    }

    public void saveLastApkPatchTime(Context context, long time) {
        if (context != null) {
            LocalPreferencesHelper pre = new LocalPreferencesHelper(context, "common");
            pre.saveOrUpdate("GetApkPatchTime", time);
            pre.commmitToDisk();
        }
    }

    /**
     * Returns an empty string for a null context; otherwise returns the helper's value for the
     * key.
     */
    public String getInstallationId(Context context) {
        if (context == null) {
            return "";
        }
        return new LocalPreferencesHelper(context, "common").getString("installationId");
    }

    public void saveInstallationId(Context context, String installationId) {
        // Null or empty ids are never written, so this method cannot clear a stored id.
        if (context != null && !TextUtils.isEmpty(installationId)) {
            new LocalPreferencesHelper(context, "common").saveOrUpdate("installationId", installationId);
        }
    }

    public long getStatisticsId(Context context) {
        if (context != null) {
            // Negative stored values are clamped to 0, so callers always get 0 or more.
            return Math.max(0, new LocalPreferencesHelper(context, "common").getLong("statisticsId"));
        }
        return 0;
    }

    public void saveStatisticsId(Context context, long statisticsId) {
        // Zero is never written, so an existing id cannot be reset to 0 through this method.
        if (context != null && statisticsId != 0) {
            new LocalPreferencesHelper(context, "common").saveOrUpdate("statisticsId", statisticsId);
        }
    }

    /**
     * Any failure, whether a null context or an exception from the helper, is rethrown as a new
     * ClientException without the original cause. Negative stored values are clamped to 0.
     */
    public int getLastServerType(Context context) throws ClientException {
        int serverType;
        try {
            if (context != null) {
                serverType = Math.max(0, new LocalPreferencesHelper(context, "common").getInt("lastServerType"));
            } else {
                throw new ClientException();
            }
        } catch (Exception e) {
            throw new ClientException();
        }
        return serverType;
    }

    public void saveLastServerType(Context context, int serverType) {
        if (context != null) {
            new LocalPreferencesHelper(context, "common").saveOrUpdate("lastServerType", serverType);
        }
    }

    /**
     * Returns ten hosts in a fixed order: biz, session, upload, staticmap, web, store, shop,
     * device, news, circle. Position matters; for example, index 1 is the same session value that
     * getSessionHostCache returns. A null context still yields ten empty strings, so the length
     * stays 10.
     */
    public String[] getHostCache(Context context, Account account) {
        String[] strArr;
        if (context == null) {
            strArr = new String[]{"", "", "", "", "", "", "", "", "", ""};
        } else {
            LocalPreferencesHelper pre = new LocalPreferencesHelper(context, "host" + account.getUuid());
            strArr = new String[]{pre.getString("biz"), pre.getString("session"), pre.getString("upload"), pre.getString("staticmap"), pre.getString("web"), pre.getString("store"), pre.getString("shop"), pre.getString("device"), pre.getString("news"), pre.getString("circle")};
        }
        return strArr;
    }

    public String getSessionHostCache(Context context, Account account) {
        if (context == null) {
            return "";
        }
        return new LocalPreferencesHelper(context, "host" + account.getUuid()).getString("session");
    }

    /**
     * hostType is used directly as the key, so only the ten names read by getHostCache appear in
     * its array. Any null argument skips the write.
     */
    public void saveHostCache(Context context, Account account, String hostType, String hostCache) {
        if (context != null && hostType != null && hostCache != null) {
            LocalPreferencesHelper pre = new LocalPreferencesHelper(context, "host" + account.getUuid());
            pre.saveOrUpdate(hostType, hostCache);
        }
    }

    /**
     * Sets the static cache before persisting, so later reads in this process skip preferences. A
     * height of 0 or less is still saved but makes the next get read the preference again.
     */
    public void saveSoftKeyBoardHeight(Context context, int height) {
        sKeyboardHeight = height;
        new LocalPreferencesHelper(context, "common").saveOrUpdate("SoftKeyBoardHeight", height);
    }

    public int getSoftKeyBoardHeight(Context context) {
        if (sKeyboardHeight > 0) {
            return sKeyboardHeight;
        }
        // Falls back to half the screen height when nothing is stored; on a 1920-pixel-high screen
        // the default is 960. A result of 0 or less is assigned but is re-read on the next call
        // because of the > 0 check.
        sKeyboardHeight = new LocalPreferencesHelper(context, "common").getInt("SoftKeyBoardHeight", ScreenUtils.getScreenHeight(context) / 2);
        return sKeyboardHeight;
    }

    public void saveLaunchAdTime(Context context, long time) {
        new LocalPreferencesHelper(context, "common").saveOrUpdate("LaunchAd_time", time);
    }

    public long getLaunchAdLastTime(Context context) {
        return new LocalPreferencesHelper(context, "common").getLong("LaunchAd_time");
    }

    public void saveLaunchAdOpenCount(Context context, int count) {
        new LocalPreferencesHelper(context, "common").saveOrUpdate("LaunchAd_openCount", count);
    }

    public int getLaunchAdOpenCount(Context context) {
        return new LocalPreferencesHelper(context, "common").getInt("LaunchAd_openCount");
    }

    public void saveLaunchConfigure(Context context, ConfigureInfoBean configureInfo) {
        // Stored as JSON under "LaunchAd"; getLaunchConfigure reverses this with parseIfNull.
        new LocalPreferencesHelper(context, "common").saveOrUpdate("LaunchAd", GsonUtils.getInstance().parse(configureInfo));
    }

    public ConfigureInfoBean getLaunchConfigure(Context context) {
        return GsonUtils.getInstance().parseIfNull(ConfigureInfoBean.class, new LocalPreferencesHelper(context, "common").getString("LaunchAd"));
    }

    public void saveDownloadApkId(Context context, long id) {
        new LocalPreferencesHelper(context, "common").saveOrUpdate("DownloadApkId", id);
    }

    public long getDownloadApkId(Context context) {
        return new LocalPreferencesHelper(context, "common").getLong("DownloadApkId");
    }

    /**
     * Reads the comma-joined list written by saveUploadedPhoneContact; for example, "a,b,c" yields
     * [a, b, c]. A null context or an empty stored value yields an empty list.
     */
    public LinkedList<String> getUploadedPhoneContact(Context context) {
        LinkedList<String> uploadedList;
        if (context == null) {
            uploadedList = new LinkedList<>();
        } else {
            // Requires a logged-in account, whose UUID selects the file, rather than taking an
            // account argument.
            Account account = AccountManager.getInstance().getLoginAccount();
            String uploaded = new LocalPreferencesHelper(context, "updatedContact_" + account.getUuid()).getString("phone");
            if (TextUtils.isEmpty(uploaded)) {
                uploadedList = new LinkedList<>();
            } else {
                String[] split = uploaded.split(",");
                uploadedList = new LinkedList<>();
                for (String id : split) {
                    uploadedList.add(id);
                }
            }
        }
        return uploadedList;
    }

    /**
     * Joins items with commas: [a, b] becomes "a,b," and then "a,b" once the last comma is
     * removed. An item that contains a comma reads back as several entries, and an empty list
     * stores "", which reads back as an empty list.
     */
    public void saveUploadedPhoneContact(Context context, List<String> uploadedList) {
        if (context != null && uploadedList != null) {
            StringBuffer uploaded = new StringBuffer();
            for (String mobile : uploadedList) {
                uploaded.append(mobile).append(",");
            }
            // Removes the trailing separator added after the last item; this is skipped for an
            // empty list, where there is no separator.
            if (uploaded.length() > 0) {
                uploaded.deleteCharAt(uploaded.length() - 1);
            }
            LocalPreferencesHelper pre = new LocalPreferencesHelper(context, "updatedContact_" + AccountManager.getInstance().getLoginAccount().getUuid());
            pre.saveOrUpdate("phone", uploaded.toString());
        }
    }

    /**
     * Same scheme as the phone list, using key "weibo" in the same per-account file.
     */
    public LinkedList<String> getUploadedWeiboContact(Context context) {
        LinkedList<String> uploadedList;
        if (context == null) {
            uploadedList = new LinkedList<>();
        } else {
            Account account = AccountManager.getInstance().getLoginAccount();
            String uploaded = new LocalPreferencesHelper(context, "updatedContact_" + account.getUuid()).getString("weibo");
            if (TextUtils.isEmpty(uploaded)) {
                uploadedList = new LinkedList<>();
            } else {
                String[] split = uploaded.split(",");
                uploadedList = new LinkedList<>();
                for (String id : split) {
                    uploadedList.add(id);
                }
            }
        }
        return uploadedList;
    }

    /**
     * Mirrors saveUploadedPhoneContact, writing to key "weibo".
     */
    public void saveUploadedWeiboContact(Context context, List<String> uploadedList) {
        if (context != null && uploadedList != null) {
            StringBuffer uploaded = new StringBuffer();
            for (String uploadedItem : uploadedList) {
                uploaded.append(uploadedItem).append(",");
            }
            if (uploaded.length() > 0) {
                uploaded.deleteCharAt(uploaded.length() - 1);
            }
            LocalPreferencesHelper pre = new LocalPreferencesHelper(context, "updatedContact_" + AccountManager.getInstance().getLoginAccount().getUuid());
            pre.saveOrUpdate("weibo", uploaded.toString());
        }
    }

    /**
     * Only ever writes true; nothing in this class resets the flag.
     */
    public void setLauncherShortcut(Context context) {
        new LocalPreferencesHelper(context, "common").saveOrUpdate("setLauncherShortcut", true);
    }

    public boolean isSetLauncherShortcut(Context context) {
        return new LocalPreferencesHelper(context, "common").getBoolean("setLauncherShortcut");
    }

    /**
     * Statistics live in the separate "statistics" file under key "common"; each save replaces the
     * whole list.
     */
    public void saveStatistics(Context context, StatisticsListBean statisticsListBean) {
        new LocalPreferencesHelper(context, "statistics").saveOrUpdate("common", GsonUtils.getInstance().parse(statisticsListBean));
    }

    /**
     * Writes an empty string rather than removing the key; getStatistics then passes "" to
     * parseIfNull.
     */
    public void clearStatistics(Context context) {
        new LocalPreferencesHelper(context, "statistics").saveOrUpdate("common", "");
    }

    public StatisticsListBean getStatistics(Context context) {
        return GsonUtils.getInstance().parseIfNull(StatisticsListBean.class, new LocalPreferencesHelper(context, "statistics").getString("common"));
    }

    public void saveReceiveProfessionalTaskNumBody(Context context, Account account, ReceiveProfessionalTaskNumBody receiveProfessionalTaskNumBody) {
        // Made per-account by appending the UUID to the key, while sharing the device-wide
        // "common" file.
        new LocalPreferencesHelper(context, "common").saveOrUpdate("receiveProfessionalTaskNumBody" + account.getUuid(), GsonUtils.getInstance().parse(receiveProfessionalTaskNumBody));
    }

    public ReceiveProfessionalTaskNumBody getReceiveProfessionalTaskNumBody(Context context, Account account) {
        return GsonUtils.getInstance().parseIfNull(ReceiveProfessionalTaskNumBody.class, new LocalPreferencesHelper(context, "common").getString("receiveProfessionalTaskNumBody" + account.getUuid()));
    }
}
