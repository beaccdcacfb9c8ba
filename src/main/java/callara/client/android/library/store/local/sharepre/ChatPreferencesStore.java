package callara.client.android.library.store.local.sharepre;

import android.text.TextUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.entity.ChatDraft;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;

/**
 * 聊天缓存主要保存两类，一个是聊天相关的设置，一个是聊天相关的缓存。
 * 聊天相关设置包含聊天背景，而聊天相关的缓存主要是对聊天草稿的缓存。
 */
public class ChatPreferencesStore {

    private ChatPreferencesStore(){}

    /**
     * 获取草稿
     * @param account
     * @param targetUser
     * @return
     */
    public static ChatDraft getPrivateChatDraft(Account account, UserBean targetUser) {
        // The new-format draft is stored per account as JSON.
        String jsonDraft = account.getPreferencesStoreManager().getStringCacheByAccount(Constant.CHAT_DRAFT, "chat_draft_1_" + targetUser.uid);
        // An old-format draft is a plain string stored under a key built from the uuid. It is
        // cleared once read, so it is migrated only once.
        String draft = account.getPreferencesStoreManager().getStringCache(Constant.CHAT_SETTING + account.getUuid() + "_1_" + targetUser.uid, "chat_draft");
        if(!TextUtils.isEmpty(draft)){
            account.getPreferencesStoreManager().clearCache(Constant.CHAT_SETTING + account.getUuid() + "_1_" + targetUser.uid);
        }
        ChatDraft chatDraft = null;
        if(!TextUtils.isEmpty(jsonDraft)){
            chatDraft = GsonUtils.getInstance().parseIfNull(ChatDraft.class, jsonDraft);
        }else if(!TextUtils.isEmpty(draft)){//旧格式的草稿转存为新格式
            chatDraft = new ChatDraft();
            chatDraft.content = draft;
            chatDraft.time = 0;
            savePrivateChatDraft(account,targetUser,chatDraft);
        }
        return chatDraft;
    }

    /**
     * 保存草稿
     * @param account
     * @param targetUser
     * @param draft
     */
    public static void savePrivateChatDraft(Account account, UserBean targetUser, ChatDraft draft) {
        // Reading here may itself migrate an old draft and save it through a nested call.
        ChatDraft oldChatDraft = getPrivateChatDraft(account, targetUser);
        // With no existing draft, a null draft goes past this check and fails at draft.time
        // further on if no chat row exists.
        if(oldChatDraft != null && (draft == null || draft.content == null ||
                draft.content.equals(oldChatDraft.content))){
            //已有草稿且新草稿为空或内容未改变，不做任何处理
            return;
        }

        account.getPreferencesStoreManager().saveCacheByAccount(draft, Constant.CHAT_DRAFT, "chat_draft_1_" + targetUser.uid);

        // A chat row is created so that a draft with no chat yet still appears in the chat list.
        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, targetUser.uid);
        if(chat == null){
            ChatModel chatModel = new ChatModel();
            chatModel.setChaterType(1);
            chatModel.setChaterId(targetUser.uid);
            chatModel.setChaterName(targetUser.getDisplayName());
            chatModel.setChaterIcon(targetUser.getIcon());
            chatModel.setChaterBody(targetUser.toJsonString());
            chatModel.setChaterType(1);
            chatModel.setTime(draft.time);
            account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
        }

        ChatRecordChangeEvent changeEvent = new ChatRecordChangeEvent();
        EventBusUtil.getInstance().getMessageEventBus().post(changeEvent);
    }

    /**
     * 清除草稿
     * @param account
     * @param targetUser
     */
    public static void clearPrivateChatDraft(Account account, UserBean targetUser) {
        account.getPreferencesStoreManager().clearCacheByAccount(Constant.CHAT_DRAFT, "chat_draft_1_" + targetUser.uid);

        ChatRecordChangeEvent changeEvent = new ChatRecordChangeEvent();
        EventBusUtil.getInstance().getMessageEventBus().post(changeEvent);
    }

    /**
     * 获取聊天背景、私聊默认背景
     * @param account
     * @param targetType
     * @param targetId
     * @return
     */
    public static BackgroundBean getChatBackground(Account account, int targetType, long targetId) {

        // Lookup order is the per-target background, then the common background, then the old
        // uuid-keyed format.
        BackgroundBean chatBackgroundBean = account.getPreferencesStoreManager().getCacheByAccount(BackgroundBean.class, Constant.CHAT_SETTING, "chat_background_" + targetType + "_" + targetId);

        if(chatBackgroundBean == null){
            String tmpCommJson = account.getPreferencesStoreManager().getStringCacheByAccount(Constant.CHAT_SETTING, "chat_background_comm");
            BackgroundBean tmpCommBackground = GsonUtils.getInstance().parseIfNull(BackgroundBean.class, tmpCommJson);
            if(tmpCommBackground!=null){
                chatBackgroundBean = tmpCommBackground;
            }else {
                chatBackgroundBean = account.getPreferencesStoreManager().getCache(BackgroundBean.class, Constant.CHAT_SETTING + account.getUuid() +"_"+targetType+"_"+targetId, "chat_background");
            }
        }

        return chatBackgroundBean;
    }

    /**
     * 保存指定聊天的背景
     * @param account
     * @param targetType
     * @param targetId
     * @param chatBackgroundBean
     */
    public static void saveChatBackground(Account account, int targetType, long targetId, BackgroundBean chatBackgroundBean) {
        account.getPreferencesStoreManager().saveCacheByAccount(chatBackgroundBean, Constant.CHAT_SETTING, "chat_background_" + targetType + "_" + targetId);
    }

    /**
     * 获取通用聊天背景
     * @param account
     * @return
     */
    public static BackgroundBean getChatBackgroundComm(Account account) {
        return account.getPreferencesStoreManager().getCacheByAccount(BackgroundBean.class, Constant.CHAT_SETTING, "chat_background_comm");
    }

    /**
     * 保存通用聊天背景
     * @param account
     * @param backgroundBean
     * @param isSaveAll 是否同时设置其他人
     */
    public static void saveChatBackgroundComm(Account account, BackgroundBean backgroundBean, boolean isSaveAll) {
        if(account!=null){
            if(isSaveAll){
                // Clears every saved per-chat background, so the common background applies to all
                // chats.
                account.getPreferencesStoreManager().clearCacheByAccount(Constant.CHAT_SETTING);//清除之前缓存起来的聊天背景
            }
            account.getPreferencesStoreManager().saveCacheByAccount(backgroundBean, Constant.CHAT_SETTING, "chat_background_comm");
        }
    }

    public static void setUnAttentionChatIsTop(Account account, long lastTime) {
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(lastTime, "UnAttentionChatIsTop");
    }

    public static long getUnAttentionChatIsTop(Account account) {
        return account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("UnAttentionChatIsTop");
    }

    public static ReceiveUnReadMessageCountRequestBody getUnReadCommentCountBean(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ReceiveUnReadMessageCountRequestBody.class, "UnReadCommentCountBean");
    }

    public static ReceiveUnReadMessageCountRequestBody getUnReadLikeCountBean(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ReceiveUnReadMessageCountRequestBody.class, "UnReadLikeCountBean");
    }

    public static void clearUnReadCommentCountBean(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccountToCommonDB("UnReadCommentCountBean");
    }

    public static void clearUnReadLikeCountBean(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccountToCommonDB("UnReadLikeCountBean");
    }
}
