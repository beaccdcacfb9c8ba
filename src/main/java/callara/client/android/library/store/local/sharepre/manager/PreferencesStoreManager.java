/*
 * Reads, writes and removes keyed values in named local preference stores. Each store is either
 * shared by every account or is a per-account copy whose name is the store name followed by the
 * account's uuid. Each operation builds a fresh LocalPreferencesHelper for the resolved store name
 * and makes one call on it, so the manager keeps no helpers or values between calls. Objects pass
 * through GsonUtils parseIfNull on the way in and out, while primitives and strings go straight to
 * the helper. The ToCommonDB variants fix the store name to "common", and commmitToDisk asks a
 * fixed list of shared and per-account stores to persist.
 */
package callara.client.android.library.store.local.sharepre.manager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;

/**
 * Every public method is synchronized on the manager instance, so calls through one manager run
 * one at a time, but two managers built for the same account do not share that lock. Wrappers call
 * other synchronized methods of the same instance, which the reentrant monitor allows.
 */
public class PreferencesStoreManager {

    /**
     * The uuid of this account is appended to the store name by every ByAccount method and by the
     * second half of commmitToDisk. getUuid is called on each use rather than stored, so if the
     * uuid it returns changes, later calls go to a different store.
     */
    private Account mAccount;

    /**
     * The account is not checked here. A null account fails with a NullPointerException only when
     * a method that calls getUuid runs, and the shared-store methods keep working.
     */
    public PreferencesStoreManager(Account account) {
        mAccount = account;
    }

    public synchronized <T> T getCacheByAccount(Class<T> clazz, String dbname, String key) {
        // The name is a plain concatenation with no separator. For dbname "Chat_Draft_" and a uuid
        // "42", the store is "Chat_Draft_42", which is a different store from the plain
        // "Chat_Draft_" used by getCache.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        // The stored string is read and handed to GsonUtils parseIfNull together with the target
        // class. Whatever that returns for a missing or unparsable entry goes back to the caller
        // unchanged.
        return GsonUtils.getInstance().parseIfNull(clazz, helper.getString(key));
    }

    /**
     * With no default argument, the result for an absent key is whatever LocalPreferencesHelper
     * getLong falls back to. Use the three-argument overload when the caller must choose the value
     * returned for an absent key.
     */
    public synchronized long getLongCacheByAccount(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        return helper.getLong(key);
    }

    /**
     * defaultValue is passed through to the helper, which decides when it applies. The int, String
     * and boolean pairs below follow the same two-form pattern.
     */
    public synchronized long getLongCacheByAccount(String dbname, String key, long defaultValue) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        return helper.getLong(key, defaultValue);
    }

    public synchronized int getIntCacheByAccount(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        return helper.getInt(key);
    }

    public synchronized int getIntCacheByAccount(String dbname, String key, int defaultValue) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        return helper.getInt(key, defaultValue);
    }

    public synchronized float getFloatCacheByAccount(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        return helper.getFloat(key);
    }

    public synchronized String getStringCacheByAccount(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        return helper.getString(key);
    }

    public synchronized String getStringCacheByAccount(String dbname, String key, String defaultValue) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        return helper.getString(key, defaultValue);
    }

    public synchronized boolean getBooleanCacheByAccount(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        return helper.getBoolean(key);
    }

    public synchronized boolean getBooleanCacheByAccount(String dbname, String key, boolean defaultValue) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        return helper.getBoolean(key, defaultValue);
    }

    /**
     * This is getCacheByAccount with dbname fixed to "common". With uuid "42" it reads store
     * "common42", not the shared "common" store that getCacheToCommonDB reads.
     */
    public synchronized <T> T getCacheToCommonDBByAccount(Class<T> clazz, String key) {
        return getCacheByAccount(clazz, "common", key);
    }

    public synchronized long getLongCacheToCommonDBByAccount(String key) {
        return getLongCacheByAccount("common", key);
    }

    public synchronized int getIntCacheToCommonDBByAccount(String key) {
        return getIntCacheByAccount("common", key);
    }

    public synchronized float getFloatCacheToCommonDBByAccount(String key) {
        return getFloatCacheByAccount("common", key);
    }

    public synchronized String getStringCacheToCommonDBByAccount(String key) {
        return getStringCacheByAccount("common", key);
    }

    public synchronized boolean getBooleanCacheToCommonDBByAccount(String key) {
        return getBooleanCacheByAccount("common", key);
    }

    public synchronized boolean getBooleanCacheToCommonDBByAccount(String key, boolean def) {
        return getBooleanCacheByAccount("common", key, def);
    }

    /**
     * This is a shared-store read: the name is used exactly as given with no uuid, so the value is
     * the same for every account and these methods never touch mAccount.
     */
    public synchronized <T> T getCache(Class<T> clazz, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        return GsonUtils.getInstance().parseIfNull(clazz, helper.getString(key));
    }

    /**
     * Like the per-account getters without a default, the absent-key result is left to the helper.
     * No default-taking overloads exist for the shared store.
     */
    public synchronized long getLongCache(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        return helper.getLong(key);
    }

    public synchronized int getIntCache(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        return helper.getInt(key);
    }

    public synchronized float getFloatCache(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        return helper.getFloat(key);
    }

    public synchronized String getStringCache(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        return helper.getString(key);
    }

    public synchronized boolean getBooleanCache(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        return helper.getBoolean(key);
    }

    public synchronized <T> T getCacheToCommonDB(Class<T> clazz, String key) {
        return getCache(clazz, "common", key);
    }

    public synchronized long getLongCacheToCommonDB(String key) {
        return getLongCache("common", key);
    }

    public synchronized int getIntCacheToCommonDB(String key) {
        return getIntCache("common", key);
    }

    public synchronized float getFloatCacheToCommonDB(String key) {
        return getFloatCache("common", key);
    }

    public synchronized String getStringCacheToCommonDB(String key) {
        return getStringCache("common", key);
    }

    public synchronized boolean getBooleanCacheToCommonDB(String key) {
        return getBooleanCache("common", key);
    }

    /**
     * This write path mirrors getCacheByAccount. The object goes through GsonUtils parseIfNull and
     * the result is saved under key in the per-account store. A value saved here is read back by
     * getCacheByAccount with the same dbname and key, parsed as the given class.
     */
    public synchronized <T> void saveCacheByAccount(T result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        helper.saveOrUpdate(key, GsonUtils.getInstance().parseIfNull(result));
    }

    /**
     * Primitive and string writes skip GsonUtils and hand the value straight to the matching
     * saveOrUpdate overload. The getter of the same type, dbname and key is the matching read.
     */
    public synchronized void saveLongCacheByAccount(long result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        helper.saveOrUpdate(key, result);
    }

    public synchronized void saveIntCacheByAccount(int result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        helper.saveOrUpdate(key, result);
    }

    public synchronized void saveFloatCacheByAccount(float result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        helper.saveOrUpdate(key, result);
    }

    public synchronized void saveBooleanCacheByAccount(boolean result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        helper.saveOrUpdate(key, result);
    }

    public synchronized void saveStringCacheByAccount(String result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        helper.saveOrUpdate(key, result);
    }

    /**
     * Despite the word order in the name, this writes to the per-account "common" store. It is the
     * counterpart of getCacheToCommonDBByAccount, not of getCacheToCommonDB.
     */
    public synchronized <T> void saveCacheByAccountToCommonDB(T result, String key) {
        saveCacheByAccount(result, "common", key);
    }

    public synchronized void saveLongCacheByAccountToCommonDB(long result, String key) {
        saveLongCacheByAccount(result, "common", key);
    }

    public synchronized void saveIntCacheByAccountToCommonDB(int result, String key) {
        saveIntCacheByAccount(result, "common", key);
    }

    public synchronized void saveFloatCacheByAccountToCommonDB(float result, String key) {
        saveFloatCacheByAccount(result, "common", key);
    }

    public synchronized void saveBooleanCacheByAccountToCommonDB(boolean result, String key) {
        saveBooleanCacheByAccount(result, "common", key);
    }

    public synchronized void saveStringCacheByAccountToCommonDB(String result, String key) {
        saveStringCacheByAccount(result, "common", key);
    }

    /**
     * This is a shared-store write, so a manager for any account that calls getCache with the same
     * dbname and key reaches this entry.
     */
    public synchronized <T> void saveCache(T result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        helper.saveOrUpdate(key, GsonUtils.getInstance().parseIfNull(result));
    }

    public synchronized void saveLongCache(long result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        helper.saveOrUpdate(key, result);
    }

    public synchronized void saveIntCache(int result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        helper.saveOrUpdate(key, result);
    }

    public synchronized void saveFloatCache(float result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        helper.saveOrUpdate(key, result);
    }

    public synchronized void saveBooleanCache(boolean result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        helper.saveOrUpdate(key, result);
    }

    public synchronized void saveStringCache(String result, String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        helper.saveOrUpdate(key, result);
    }

    public synchronized <T> void saveCacheToCommonDB(T result, String key) {
        saveCache(result, "common", key);
    }

    public synchronized void saveLongCacheToCommonDB(long result, String key) {
        saveLongCache(result, "common", key);
    }

    public synchronized void saveIntCacheToCommonDB(int result, String key) {
        saveIntCache(result, "common", key);
    }

    public synchronized void saveFloatCacheToCommonDB(float result, String key) {
        saveFloatCache(result, "common", key);
    }

    public synchronized void saveBooleanCacheToCommonDB(boolean result, String key) {
        saveBooleanCache(result, "common", key);
    }

    public synchronized void saveStringCacheToCommonDB(String result, String key) {
        saveStringCache(result, "common", key);
    }

    /**
     * Removes one key from the per-account store. Other keys in that store, and the same key in
     * the shared store of that dbname, are left alone.
     */
    public synchronized <T> void clearCacheByAccount(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        helper.del(key);
    }

    /**
     * Removes the key from the per-account "common" store, for example "common42". The shared
     * "common" store keeps its entry.
     */
    public synchronized <T> void clearCacheByAccountToCommonDB(String key) {
        clearCacheByAccount("common", key);
    }

    /**
     * Removes the key from the shared store only. Per-account stores built from the same dbname
     * keep any entry under that key.
     */
    public synchronized <T> void clearCache(String dbname, String key) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        helper.del(key);
    }

    public synchronized <T> void clearCacheToCommonDB(String key) {
        clearCache("common", key);
    }

    /**
     * Without a key, the helper's clear runs on the whole per-account store. The shared store of
     * the same dbname and other accounts' stores are untouched.
     */
    public synchronized <T> void clearCacheByAccount(String dbname) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname + mAccount.getUuid());
        helper.clear();
    }

    public synchronized <T> void clearCacheByAccountToCommonDB() {
        clearCacheByAccount("common");
    }

    /**
     * Clears the shared store only. Per-account stores named from this dbname plus a uuid keep
     * their entries.
     */
    public synchronized <T> void clearCache(String dbname) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, dbname);
        helper.clear();
    }

    public synchronized <T> void clearCacheToCommonDB() {
        clearCache("common");
    }

    /**
     * Walks a fixed list of store names, first the shared forms and then the per-account forms
     * built with the current uuid, and calls commmitToDisk on a new helper for each. A store
     * written under any dbname not listed here is not reached by this method.
     */
    public synchronized void commmitToDisk() {
        // The order matters when the account is null. The thirteen shared stores are committed
        // before getUuid is first called, so those commits go through before the
        // NullPointerException.
        LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "common");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "host");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "LastLoginAccount");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "LoginAccount");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "Chat_Draft_");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "Chat_Setting_");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "updatedContact_");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "statistics");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "face");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "hardware");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "news");
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "skin_plugin_pref");
        helper.commmitToDisk();

        // These are the per-account forms of the shared names above, eleven stores in all.
        // LastLoginAccount and LoginAccount are committed only in their shared form.
        helper = new LocalPreferencesHelper(BaseApplication.app, "common" + mAccount.getUuid());
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "host" + mAccount.getUuid());
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "Chat_Draft_" + mAccount.getUuid());
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "Chat_Setting_" + mAccount.getUuid());
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "updatedContact_" + mAccount.getUuid());
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "statistics" + mAccount.getUuid());
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation" + mAccount.getUuid());
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "face" + mAccount.getUuid());
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "hardware" + mAccount.getUuid());
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "news" + mAccount.getUuid());
        helper.commmitToDisk();

        helper = new LocalPreferencesHelper(BaseApplication.app, "skin_plugin_pref" + mAccount.getUuid());
        helper.commmitToDisk();
    }
}
