/*
 * Keeps one login account per process behind a lazily created singleton, caching it in
 * mLoginAccount and mirroring user accounts as JSON in a private preferences file. Reads go
 * through getLoginAccount, which fills the cache from disk on first use; saveLoginAccount,
 * commmitToDisk and logoutToVistor replace or persist it. The two last-login user names are
 * separate preference entries that logout leaves alone. The account methods are synchronized on
 * the instance, so the cache and the stored JSON change together; the user-name methods are not,
 * and they touch only their own keys.
 */
package callara.client.android.library.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.LogUtils;

/**
 * Holds the login account of this process: a visitor (uid 0 or below) until a user logs in.
 * A user account is kept in the "account" preferences file (only its @Expose fields); a visitor
 * lives in memory only and gets a new session at the next start.
 */
public class AccountManager {
    private static final String TAG = "AccountManager";

    private static final String PREFERENCES_NAME = "account";
    private static final String KEY_LOGIN_ACCOUNT = "loginAccount";
    private static final String KEY_LAST_LOGIN_USER_NAME = "lastLoginUserName";
    private static final String KEY_LAST_LOGIN_EMAIL_USER_NAME = "lastLoginEmailUserName";

    private final Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Null until the first getLoginAccount call; every writer in this class then assigns either a
     * non-null argument or the result of Account.newAccount.
     */
    private Account mLoginAccount;

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, so
     * creation is lazy and thread-safe without any explicit locking.
     */
    private static class SingletonHolder {
        public static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AccountManager() {
    }

    /**
     * The login account; loaded from disk on first use, or a new visitor when none is stored.
     */
    public synchronized Account getLoginAccount() {
        // The check runs under the instance lock, so two threads cannot both load from disk and
        // end up holding different account objects.
        if (mLoginAccount == null) {
            mLoginAccount = loadFromDisk();
        }
        return mLoginAccount;
    }

    /**
     * The account whose stored values every Account getter reads. In this process that is the
     * one login account kept in memory, so all Account objects of the same uid agree with it.
     */
    public Account getLoginAccountNoCache() {
        return getLoginAccount();
    }

    /**
     * Makes the account the login account; a user account is also written to disk.
     */
    public synchronized void saveLoginAccount(Account account) {
        // A null argument is ignored, leaving both the cache and the stored JSON as they were.
        if (account == null) {
            return;
        }
        mLoginAccount = account;
        // A visitor replaces only the cached account and leaves any stored user JSON in place;
        // loadFromDisk returns that stored user after a restart unless logoutToVistor removed it.
        if (!account.isVistor()) {
            writeToDisk(account);
        }
    }

    /**
     * Writes the current login account to disk (visitors are never written).
     */
    public synchronized void commmitToDisk() {
        // Lets callers change fields on the cached account and then persist them; if nothing is
        // loaded yet, or a visitor is cached, nothing is written.
        if (mLoginAccount != null && !mLoginAccount.isVistor()) {
            writeToDisk(mLoginAccount);
        }
    }

    /**
     * Forgets the stored user and makes a new visitor the login account.
     */
    public synchronized Account logoutToVistor() {
        // commit writes synchronously, so the stored account is gone before the new visitor is
        // returned; the last-login user names are kept.
        getPreferences().edit().remove(KEY_LOGIN_ACCOUNT).commit();
        mLoginAccount = Account.newAccount(Account.VISTOR_UID);
        return mLoginAccount;
    }

    public void saveLastLoginAccountUserName(String userName) {
        getPreferences().edit().putString(KEY_LAST_LOGIN_USER_NAME, userName).commit();
    }

    public String getLastLoginAccountUserName() {
        return getPreferences().getString(KEY_LAST_LOGIN_USER_NAME, "");
    }

    public void saveLastLoginEmailAccountUserName(String userName) {
        getPreferences().edit().putString(KEY_LAST_LOGIN_EMAIL_USER_NAME, userName).commit();
    }

    public String getLastLoginEmailAccountUserName() {
        return getPreferences().getString(KEY_LAST_LOGIN_EMAIL_USER_NAME, "");
    }

    private Account loadFromDisk() {
        // The null default and the isEmpty check send both a missing entry and an empty entry
        // straight to a new visitor.
        String json = getPreferences().getString(KEY_LOGIN_ACCOUNT, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                Account account = mGson.fromJson(json, Account.class);
                // A stored visitor, or JSON that parses to null, is treated like no entry, so
                // loading never yields a stored visitor.
                if (account != null && !account.isVistor()) {
                    return account;
                }
            } catch (Exception e) {
                // Malformed JSON is logged, and the method falls through to a fresh visitor
                // instead of failing the caller.
                LogUtils.e(TAG, "loadFromDisk", e);
            }
        }
        return Account.newAccount(Account.VISTOR_UID);
    }

    private void writeToDisk(Account account) {
        // Overwrites the previous entry; commit blocks until the write finishes, so a caller on
        // the main thread waits for disk.
        getPreferences().edit().putString(KEY_LOGIN_ACCOUNT, mGson.toJson(account)).commit();
    }

    private SharedPreferences getPreferences() {
        // Looked up on every call through BaseApplication.app, so the manager holds no Context;
        // that field must be set before any account method runs.
        return BaseApplication.app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
