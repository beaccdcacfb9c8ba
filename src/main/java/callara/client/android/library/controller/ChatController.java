/*
 * Serves the conversation list and chat extras through one singleton whose methods return a
 * Controller and report through a Listener. Local work goes through runLocal onto the database
 * queue, server calls through runDataController or runCommandController, and place search through
 * the AMap search library. Every change to chat rows or to the pin of the -2000 entry posts
 * ChatRecordChangeEvent on the message bus, the cue for listeners to reload with getChats. The
 * Sync methods run on the caller's thread and post only after a successful save. The controller
 * keeps no state of its own: rows live in the account's database and the -2000 pin in
 * ChatPreferencesStore.
 */
package callara.client.android.library.controller;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.POIBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list (local database) and the chat extras: backgrounds and place search.
 * Private chats with users not followed are grouped under the entry -2000 in getChats and listed
 * by getUnAttentionChats.
 */
public class ChatController extends BaseControllers {

    /** Chater id of the grouped entry for chats with users not followed. */
    public static final long UNATTENTION_CHATER_ID = -2000L;

    /** Background list type of chat backgrounds (1 is the user space background). */
    public static final int BACKGROUND_TYPE_CHAT = 2;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once even with several threads.
     */
    private static class SingletonHolder {
        public static final ChatController INSTANCE = new ChatController();
    }

    public static ChatController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ChatController() {
        super();
    }

    /**
     * Only a private chat (type 1) with a positive id whose stored user is neither followed nor a
     * friend qualifies; a row whose getChaterBean is null stays in the main list and is never
     * grouped.
     */
    private static boolean isUnAttentionChat(ChatModel chat) {
        if (chat.getChaterType() != 1 || chat.getChaterId() <= 0) {
            return false;
        }
        UserBean user = chat.getChaterBean();
        return user != null && !user.isAttentionOrFriend();
    }

    /** Fills the parts of a row that are not stored: unread count, send state, draft. */
    private static void fillChat(Account account, ChatModel chat) {
        // Private rows get their unread count from the message store for this target and type 1,
        // replacing any earlier value.
        if (chat.getChaterType() == 1 && chat.getChaterId() > 0) {
            chat.unReadCount = (int) account.getDBStoreManager().getMessageDBStore().getUnReadedCountWithTarget(chat.getChaterId(), 1);
            MessageModel last = chat.getMessageModel();
            if (last != null) {
                // The last message alone sets the sending and failed flags; with no last message
                // they keep their previous values.
                chat.isSending = last.isMessageSending();
                chat.isSendFail = last.isMessageSendFail();
            }
            UserBean user = chat.getChaterBean();
            // Drafts are looked up by user, so a row without a user gets no draft.
            if (user != null) {
                chat.draft = ChatPreferencesStore.getPrivateChatDraft(account, user);
            }
        } else if (chat.getChaterId() == -1001L) {
            // The -1001 entry counts unread notices instead of messages.
            chat.unReadCount = (int) account.getDBStoreManager().getMessageDBStore().getUnReadedNoticeCount();
        } else if (chat.getReceiveUnReadMessageCountRequestBody() != null) {
            // Other rows take the count carried in their unread request body; rows without one
            // keep unReadCount unchanged.
            chat.unReadCount = chat.getReceiveUnReadMessageCountRequestBody().num;
        }
    }

    /**
     * Builds the conversation list: chats with followed users and system entries, plus one
     * -2000 entry standing for all chats with users not followed (its time and unread count are
     * theirs, its pin time the stored one).
     */
    static List<ChatModel> buildChatList(Account account, List<ChatModel> all) {
        List<ChatModel> result = new ArrayList<ChatModel>();
        // Stays null until the first unfollowed chat, so no -2000 entry is added when there is
        // none.
        ChatModel group = null;
        for (ChatModel chat : all) {
            // Runs for every row before grouping, because the group sums the filled unread counts.
            fillChat(account, chat);
            if (isUnAttentionChat(chat)) {
                if (group == null) {
                    group = new ChatModel();
                    // Type 0 and a negative id keep the group itself from ever matching
                    // isUnAttentionChat.
                    group.setChaterType(0);
                    group.setChaterId(UNATTENTION_CHATER_ID);
                    group.setLastMsg(chat.getLastMsg());
                    group.setChaterName(chat.getChaterName());
                    group.setTime(chat.getTime());
                    // The pin time comes from preferences, not from any row, so pinning a single
                    // unfollowed chat does not move the group.
                    group.setIsTop(ChatPreferencesStore.getUnAttentionChatIsTop(account));
                }
                // Example: unfollowed chats with 3 and 2 unread give the group 5.
                group.unReadCount += chat.unReadCount;
                // Strictly later only: with two rows at time 100, the first one seen keeps its
                // message and name in the group.
                if (chat.getTime() > group.getTime()) {
                    group.setTime(chat.getTime());
                    group.setLastMsg(chat.getLastMsg());
                    group.setChaterName(chat.getChaterName());
                }
            } else {
                result.add(chat);
            }
        }
        if (group != null) {
            // Placed by pin time, then by time, like the stored rows.
            int index = 0;
            // Skips rows pinned later (larger isTop) and rows with the same pin and a time not
            // older, then inserts before the first lower row. Example: pins [t, 0, 0], times [x,
            // 100, 50], group pin 0 and time 70: index 0 passes on pin, index 1 on 100 >= 70,
            // index 2 stops on 50, so the group goes in at 2. The scan stops at the first lower
            // row, so it relies on result already being in this order.
            while (index < result.size() && (result.get(index).getIsTop() > group.getIsTop()
                    || (result.get(index).getIsTop() == group.getIsTop() && result.get(index).getTime() >= group.getTime()))) {
                index++;
            }
            result.add(index, group);
        }
        return result;
    }

    /**
     * Reads all rows on the database queue and returns them through buildChatList, so the listener
     * sees unfollowed private chats only as the -2000 entry.
     */
    public Controller getChats(final Account account, Listener<List<ChatModel>> listener) {
        return runLocal(account, listener, new ControllerRunnable<List<ChatModel>>() {
            @Override
            public List<ChatModel> run(Controller controller) {
                return buildChatList(account, account.getDBStoreManager().getChatDBStore().getAllChats());
            }
        });
    }

    /**
     * Lists the rows the -2000 entry stands for, in the order getAllChats gives them;
     * isUnAttentionChat runs before fillChat here, which works because it reads none of the fields
     * fillChat writes.
     */
    public Controller getUnAttentionChats(final Account account, Listener<List<ChatModel>> listener) {
        return runLocal(account, listener, new ControllerRunnable<List<ChatModel>>() {
            @Override
            public List<ChatModel> run(Controller controller) {
                List<ChatModel> result = new ArrayList<ChatModel>();
                for (ChatModel chat : account.getDBStoreManager().getChatDBStore().getAllChats()) {
                    if (isUnAttentionChat(chat)) {
                        fillChat(account, chat);
                        result.add(chat);
                    }
                }
                return result;
            }
        });
    }

    public Controller deleteChatRecord(final Account account, final int chaterType, final long chaterId, Listener<Boolean> listener) {
        return runLocal(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The change event is posted even when deleteChat returned false; the Boolean
                // tells the caller which happened.
                boolean result = account.getDBStoreManager().getChatDBStore().deleteChat(chaterType, chaterId);
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                return result;
            }
        });
    }

    /** Pins the chat (pin time now) or unpins it (0). */
    public Controller setChatIsTop(final Account account, final ChatModel chatModel, final boolean isTop, Listener<Boolean> listener) {
        return runLocal(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The stored row is used when present, so only its pin time changes; without one
                // the caller's model is passed to updateOrInsertChat instead.
                ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(chatModel.getChaterType(), chatModel.getChaterId());
                if (chat == null) {
                    chat = chatModel;
                }
                // The pin time is the current time, so the chat pinned last has the largest value,
                // matching the larger-pin-first order buildChatList assumes; 0 means unpinned.
                chat.setIsTop(isTop ? System.currentTimeMillis() : 0);
                // Copies the pin time back so the caller's model matches the saved row without a
                // reload.
                chatModel.setIsTop(chat.getIsTop());
                boolean result = account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                return result;
            }
        });
    }

    /** Toggles the pin of the -2000 entry: given its current pin time, unpins or pins it now. */
    public Controller setUnAttentionChatIsTop(final Account account, final long currentTopTime, Listener<Boolean> listener) {
        return runLocal(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Toggles from the value passed in, not from the stored one: any positive time
                // unpins and 0 pins at now; the result is always true.
                ChatPreferencesStore.setUnAttentionChatIsTop(account, currentTopTime > 0 ? 0 : System.currentTimeMillis());
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                return true;
            }
        });
    }

    /** The chat backgrounds offered (/user/background/list, type 2). */
    public Controller getChatBackgroundList(final Account account, final int pageNo, final int pageSize, boolean needCache, Listener<GetChatBackGroundListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "ChatBackgroundList", pageNo, pageSize, BACKGROUND_TYPE_CHAT), account, listener,
                new ControllerRunnable<GetChatBackGroundListBean>() {
                    @Override
                    public GetChatBackGroundListBean run(Controller controller) {
                        // userBackgroundList takes page, type, then size, an order unlike this
                        // method's parameters; the screen dpi of the app context is sent as well.
                        return account.getHttpStoreManager().getStore(HttpUserStore.class).userBackgroundList(controller.getTag(), pageNo,
                                BACKGROUND_TYPE_CHAT, pageSize, ScreenUtils.getDpi(BaseApplication.app));
                    }
                });
    }

    /** Tells the server which chat background was chosen (/user/background/update, type 2). */
    public Controller useChatBackground(final Account account, final long targetId, final long backgroundId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The target id goes to the server as text.
                return account.getHttpStoreManager().getStore(HttpUserStore.class).userBackgroundUpdate(controller.getTag(), backgroundId, BACKGROUND_TYPE_CHAT, String.valueOf(targetId));
            }
        });
    }

    /** Places matching the keyword, from the map service's place search (pageNum from 1). */
    public Controller searchPOI(final Account account, final String keyword, final int pageNum, final int pageSize, Listener<GetPOIListBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetPOIListBean>() {
            @Override
            public GetPOIListBean run(Controller controller) {
                // Only the keyword restricts the query; category and city are empty strings.
                PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
                query.setPageNum(pageNum);
                query.setPageSize(pageSize);
                try {
                    // searchPOI() is the blocking call, so this runnable waits for the network
                    // answer.
                    PoiResult poiResult = new PoiSearch(BaseApplication.app, query).searchPOI();
                    GetPOIListBean result = new GetPOIListBean();
                    result.placeList = new ArrayList<POIBean>();
                    // A null result or a null list gives an empty placeList with count left at its
                    // default.
                    if (poiResult != null && poiResult.getPois() != null) {
                        for (PoiItem item : poiResult.getPois()) {
                            POIBean bean = new POIBean();
                            bean.name = item.getTitle();
                            bean.address = item.getSnippet();
                            // Items without a point keep lat and lng at 0.0.
                            if (item.getLatLonPoint() != null) {
                                bean.lat = item.getLatLonPoint().getLatitude();
                                bean.lng = item.getLatLonPoint().getLongitude();
                            }
                            result.placeList.add(bean);
                        }
                        // count is the number of result pages, not of places: for example, 45
                        // matches at pageSize 20 give 3.
                        result.count = poiResult.getPageCount();
                    }
                    return result;
                } catch (Exception e) {
                    // Any failure, checked ones from the search included, leaves as a
                    // ClientException.
                    throw new ClientException(e);
                }
            }
        });
    }

    /*****************************************************************************
     * updates of private chat rows, run on the caller's thread
     ****************************************************************************/

    /** Refreshes name, icon and user of the chat row of this user, if there is one. */
    public boolean updatePrivateChatUserInfoSync(Account account, UserBean user) {
        // No user means nothing to match, so false without a database call.
        if (user == null) {
            return false;
        }
        // Only an existing private row is updated; these methods never create a chat.
        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
        if (chat == null) {
            return false;
        }
        chat.setChaterName(user.getDisplayName());
        chat.setChaterIcon(user.getIcon());
        // Stores the full user as JSON in the row body, replacing the old one.
        chat.setChaterBody(user.toJsonString());
        return saveAndNotify(account, chat);
    }

    /** Marks the user of the chat row as followed (relation 2) or not (0). */
    public boolean updatePrivateChatUserIsAttentionSync(Account account, long uid, boolean isAttention) {
        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, uid);
        UserBean user = chat == null ? null : chat.getChaterBean();
        // A missing row and a row without a stored user both give false.
        if (user == null) {
            return false;
        }
        // Only the relation changes; the rest of the stored user is written back as it was read.
        user.relation = isAttention ? 2 : 0;
        chat.setChaterBody(user.toJsonString());
        return saveAndNotify(account, chat);
    }

    /** Shows the note given to the user as the chat's name. */
    public boolean updatePrivateChatUserNoteSync(Account account, long uid, String displayName) {
        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, uid);
        if (chat == null) {
            return false;
        }
        // Only the name changes; icon and stored user stay as they were.
        chat.setChaterName(displayName);
        return saveAndNotify(account, chat);
    }

    private boolean saveAndNotify(Account account, ChatModel chat) {
        // Posts the change event only when the save succeeded, unlike deleteChatRecord and
        // setChatIsTop, which always post.
        boolean result = account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
        if (result) {
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
        }
        return result;
    }

    /** A local database request: like runCommandController, on the database queue. */
    private <T> Controller runLocal(Account account, Listener<T> listener, final ControllerRunnable<T> runnable) {
        final Controller controller = new Controller(account, listener);
        // callStart runs on the caller's thread before the work is queued, so the listener always
        // hears start first.
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    // callNext and then callComplete run only when the runnable returns; an
                    // exception skips both.
                    T result = runnable.run(controller);
                    callNext(controller, result);
                    callComplete(controller);
                } catch (ClientException e) {
                    // A ClientException is passed on as is and anything else is wrapped, so
                    // callError always gets a ClientException.
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(e));
                }
            }
        });
        // Returned right away, before the queued work has run.
        return controller;
    }
}
