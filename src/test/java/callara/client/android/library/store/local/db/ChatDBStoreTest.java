/*
 * Robolectric tests of ChatDBStore's chat list. Each test opens a store for a new account, writes
 * chats with updateOrInsertChat and reads them back with getAllChats and getChatByChaterId.
 */
package callara.client.android.library.store.local.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.db.dao.ChatModel;

@RunWith(RobolectricTestRunner.class)
public class ChatDBStoreTest {

    private ChatDBStore mStore;

    @Before
    public void setUp() {
        // Set on every test, unlike the tests that keep an existing app, so the store works with
        // this test's application.
        BaseApplication.app = RuntimeEnvironment.getApplication();
        // System.nanoTime() gives an account id no earlier test used, so each test starts with its
        // own chat list.
        mStore = new ChatDBStore(Account.newAccount(System.nanoTime()));
    }

    private static ChatModel chat(int type, long id, long time) {
        ChatModel chat = new ChatModel();
        chat.setChaterType(type);
        chat.setChaterId(id);
        chat.setTime(time);
        return chat;
    }

    @Test
    public void updateOrInsertKeepsOneRowPerChater() {
        assertTrue(mStore.updateOrInsertChat(chat(1, 42L, 100L)));
        ChatModel again = chat(1, 42L, 200L);
        again.setLastMsg("new");
        // Same type 1 and id 42 as the first insert, so this updates that row: one chat remains,
        // and its lastMsg is new.
        assertTrue(mStore.updateOrInsertChat(again));
        assertEquals(1, mStore.getAllChats().size());
        assertEquals("new", mStore.getChatByChaterId(1, 42L).getLastMsg());
        // Same id, other type: a system entry is a separate row.
        assertNull(mStore.getChatByChaterId(0, 42L));
    }

    @Test
    public void pinnedChatsComeFirstThenNewest() {
        mStore.updateOrInsertChat(chat(1, 1L, 300L));
        ChatModel pinned = chat(1, 2L, 100L);
        // Pinned with a nonzero isTop, although its time of 100 is the oldest of the three.
        pinned.setIsTop(50L);
        mStore.updateOrInsertChat(pinned);
        mStore.updateOrInsertChat(chat(1, 3L, 200L));
        List<ChatModel> chats = mStore.getAllChats();
        // Expected order: pinned chat 2 first, then the rest by time descending, so chat 1 at 300
        // comes before chat 3 at 200.
        assertEquals(2L, chats.get(0).getChaterId());
        assertEquals(1L, chats.get(1).getChaterId());
        assertEquals(3L, chats.get(2).getChaterId());
        // Deleting by type and id removes one of the three rows.
        assertTrue(mStore.deleteChat(1, 1L));
        assertEquals(2, mStore.getAllChats().size());
    }
}
