/*
 * Reads and writes the conversation table in the account's local database through its DAO, keyed
 * by the pair (chaterType, chaterId). Every public method is synchronized on the store and
 * resolves the DAO again on each call. Every public method also catches exceptions and turns them
 * into null, false or an empty list, so callers never see a database error. An upsert first looks
 * up the existing row and reuses its primary key.
 */
package callara.client.android.library.store.local.db;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.ChatModelDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of one account: one row per (chaterType, chaterId).
 */
public class ChatDBStore {
    private Account mAccount;

    public ChatDBStore(Account account) {
        mAccount = account;
    }

    /**
     * This returns null both when no row exists and when the query throws. limit(1) means only the
     * first match is used if a pair ever has more than one row.
     */
    public synchronized ChatModel getChatByChaterId(int chaterType, long chaterId) {
        try {
            List<ChatModel> chats = getChatDao().queryBuilder()
                    .where(ChatModelDao.Properties.ChaterType.eq(chaterType), ChatModelDao.Properties.ChaterId.eq(chaterId))
                    .limit(1)
                    .list();
            return chats.isEmpty() ? null : chats.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Updates the row of the chat's (chaterType, chaterId), or inserts it when there is none.
     */
    public synchronized boolean updateOrInsertChat(ChatModel chat) {
        if (chat == null) {
            return false;
        }
        try {
            // The lookup re-enters the same monitor, which Java allows because the lock is
            // reentrant.
            ChatModel old = getChatByChaterId(chat.getChaterType(), chat.getChaterId());
            if (old != null) {
                // Copying the old id makes update replace the existing row instead of adding a
                // second row for the same chater.
                chat.set_id(old.get_id());
                getChatDao().update(chat);
            } else {
                // The id is cleared so that the database assigns a new key rather than using any
                // id left in the caller's object.
                chat.set_id(null);
                getChatDao().insert(chat);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * All chats, pinned ones first (latest pin first), then by the time of their last message.
     */
    public synchronized List<ChatModel> getAllChats() {
        try {
            // Rows are sorted by IsTop descending, and ties on IsTop are broken by Time
            // descending, newest first.
            return getChatDao().queryBuilder()
                    .orderDesc(ChatModelDao.Properties.IsTop, ChatModelDao.Properties.Time)
                    .list();
        } catch (Exception e) {
            // A failure gives an empty list, never null, so callers can iterate it at once.
            return new ArrayList<ChatModel>();
        }
    }

    public synchronized boolean deleteChat(int chaterType, long chaterId) {
        try {
            // Deleting a chat that does not exist still returns true; false means only that a
            // query or delete threw.
            ChatModel chat = getChatByChaterId(chaterType, chaterId);
            if (chat != null) {
                getChatDao().delete(chat);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The DAO is looked up through the account's uuid on every call, so the store holds no DAO of
     * its own.
     */
    private synchronized ChatModelDao getChatDao() {
        return LocalSqliteHelper.getInstance(mAccount.getUuid()).getChatModelDao();
    }
}
