/*
 * Saves and reads the last unread-party notice body through the account's preferences store, under
 * one fixed key.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.socket.bean.ReceiveUnReadPartyMessageRequestBody;

/**
 * The unread-activities notice last pushed to the account (socket 81019), stored as it came.
 */
public class PartyPreferencesStore {

    private static final String KEY_UNREAD_PARTY = "UnReadPartyCount";

    private PartyPreferencesStore() {
    }

    /**
     * The body is read back with this key and ReceiveUnReadPartyMessageRequestBody.class, so both
     * methods must keep the same key.
     */
    public static void saveUnReadPartyCount(Account account, ReceiveUnReadPartyMessageRequestBody body) {
        account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(body, KEY_UNREAD_PARTY);
    }

    public static ReceiveUnReadPartyMessageRequestBody getUnReadPartyCount(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ReceiveUnReadPartyMessageRequestBody.class, KEY_UNREAD_PARTY);
    }
}
