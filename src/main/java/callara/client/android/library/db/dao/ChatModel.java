/*
 * Holds one conversation-list row as stored in the chats table, plus unstored display state filled
 * in when the list is built. The JSON columns chaterBody and lastMsg are decoded on demand with
 * Gson. Which decoder applies depends on chaterType and chaterId. Each decoder returns null when
 * the row kind does not match or when the text is empty or not valid JSON.
 */
package callara.client.android.library.db.dao;

import com.google.gson.Gson;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.entity.ChatDraft;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

/**
 * One row of the conversation list: a private chat (chaterType 1, chaterId = uid) or a system entry
 * (chaterType 0: -999 comments, -1000 likes, -1001 notices). isTop is the pin time, 0 when not pinned.
 */
public class ChatModel {

    /**
     * Null until the row is inserted; the DAO then writes the row id back.
     */
    private Long _id;
    private int chaterType;
    private long chaterId;
    private String chaterName;
    private String chaterIcon;
    private String chaterBody;
    private String lastMsg;
    private long time;
    private long isTop;

    public ChatModel() {
    }

    /**
     * The argument order follows the column order, because readEntity in ChatModelDao passes the
     * cursor columns in sequence.
     */
    public ChatModel(Long _id, int chaterType, long chaterId, String chaterName, String chaterIcon, String chaterBody, String lastMsg, long time, long isTop) {
        this._id = _id;
        this.chaterType = chaterType;
        this.chaterId = chaterId;
        this.chaterName = chaterName;
        this.chaterIcon = chaterIcon;
        this.chaterBody = chaterBody;
        this.lastMsg = lastMsg;
        this.time = time;
        this.isTop = isTop;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getChaterType() {
        return chaterType;
    }

    public void setChaterType(int chaterType) {
        this.chaterType = chaterType;
    }

    public long getChaterId() {
        return chaterId;
    }

    public void setChaterId(long chaterId) {
        this.chaterId = chaterId;
    }

    public String getChaterName() {
        return chaterName;
    }

    public void setChaterName(String chaterName) {
        this.chaterName = chaterName;
    }

    public String getChaterIcon() {
        return chaterIcon;
    }

    public void setChaterIcon(String chaterIcon) {
        this.chaterIcon = chaterIcon;
    }

    public String getChaterBody() {
        return chaterBody;
    }

    public void setChaterBody(String chaterBody) {
        this.chaterBody = chaterBody;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getIsTop() {
        return isTop;
    }

    public void setIsTop(long isTop) {
        this.isTop = isTop;
    }

    /** Unsent text kept for this chat (not stored). */
    public ChatDraft draft;

    /** State of the last message, filled when the list is built (not stored). */
    public boolean isSending;

    /**
     * True when the last message failed to send. Like isSending, it is not a column, so a row read
     * again from the database starts with false.
     */
    public boolean isSendFail;

    /** Unread messages of this chat (not stored). */
    public int unReadCount;

    /**
     * Any positive pin time counts as pinned; 0 or a negative value does not.
     */
    public boolean isTop() {
        return isTop > 0;
    }

    /** The other user of a private chat (chaterType 1), from chaterBody. */
    public UserBean getChaterBean() {
        // Unlike the other decoders, this one checks no chat kind, so the caller must know that
        // the row is a private chat.
        return parse(chaterBody, UserBean.class);
    }

    /** The last message of a private chat (chaterType 1) or of the strangers entry (-2000), from lastMsg. */
    public MessageModel getMessageModel() {
        // Example: a row with chaterType 0 and chaterId -1001 gets null here, while getNoticeModel
        // parses the same lastMsg.
        return (chaterType == 1 || chaterId == -2000L) ? parse(lastMsg, MessageModel.class) : null;
    }

    /** The last notice of the notice chat (-1001), from lastMsg. */
    public NoticeModel getNoticeModel() {
        return chaterId == -1001L ? parse(lastMsg, NoticeModel.class) : null;
    }

    /** The unread counter of the comment (-999) and like (-1000) chats, from lastMsg. */
    public ReceiveUnReadMessageCountRequestBody getReceiveUnReadMessageCountRequestBody() {
        return (chaterId == -999L || chaterId == -1000L) ? parse(lastMsg, ReceiveUnReadMessageCountRequestBody.class) : null;
    }

    /**
     * Null, empty and malformed JSON all give null instead of an exception, so every getter above
     * can return null. A new Gson is made on each call.
     */
    private static <T> T parse(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
