/*
 * Hands out one instance of each per-account database store, creating it on first request with
 * this manager's account and returning that same instance on later calls, so every caller of one
 * manager shares each store.
 */
package callara.client.android.library.store.local.db.manager;

import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.db.ChatDBStore;
import callara.client.android.library.store.local.db.CountryDBStore;
import callara.client.android.library.store.local.db.MessageDBStore;
import callara.client.android.library.store.local.db.TaskDBStore;
import callara.client.android.library.store.local.db.UserDBStore;

public class DBStoreManager {
    private Account mAccount;

    /**
     * Each store field stays null until its getter first runs; after that the getter never
     * replaces it.
     */
    private ChatDBStore mChatDBStore;
    private MessageDBStore mMessageDBStore;
    private UserDBStore mUserDBStore;
    private TaskDBStore mTaskDBStore;
    private CountryDBStore mCountryDBStore;

    /**
     * The account given here is passed to every store this manager creates.
     */
    public DBStoreManager(Account account){
        mAccount = account;
    }

    public ChatDBStore getChatDBStore() {
        if(mChatDBStore == null) {
            mChatDBStore = new ChatDBStore(mAccount);
        }
        return mChatDBStore;
    }

    public MessageDBStore getMessageDBStore() {
        if(mMessageDBStore == null) {
            mMessageDBStore = new MessageDBStore(mAccount);
        }
        return mMessageDBStore;
    }

    public UserDBStore getUserDBStore() {
        if(mUserDBStore == null) {
            mUserDBStore = new UserDBStore(mAccount);
        }
        return mUserDBStore;
    }

    public TaskDBStore getTaskDBStore() {
        if(mTaskDBStore == null) {
            mTaskDBStore = new TaskDBStore(mAccount);
        }
        return mTaskDBStore;
    }

    public CountryDBStore getCountryDBStore() {
        if(mCountryDBStore == null) {
            mCountryDBStore = new CountryDBStore(mAccount);
        }
        return mCountryDBStore;
    }
}
