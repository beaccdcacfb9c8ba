package callara.client.android.library.message;

import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.RedDotPublishTmeBean;
import callara.client.android.library.bean.UserNoticeBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.events.ReceiveCoinEvent;
import callara.client.android.library.events.ShowPullRefreshAdEvent;
import callara.client.android.library.events.ShowTipWindowAdEvent;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.events.message.AdminKickEvent;
import callara.client.android.library.events.message.BgMusicMsgChangeEvent;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ConnectMessageServiceEvent;
import callara.client.android.library.events.message.DynamicStickersRedDotMsgChangeEvent;
import callara.client.android.library.events.message.LoginMessageServiceEvent;
import callara.client.android.library.events.message.MallRedDotMsgChangeEvent;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.events.message.ReceiveAdEvent;
import callara.client.android.library.events.message.ReceiveCommentEvent;
import callara.client.android.library.events.message.ReceiveLikeEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.events.message.ReceivePartyEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.StaticStickersRedDotMsgChangeEvent;
import callara.client.android.library.events.message.ThemeSkinRedDotMsgChangeEvent;
import callara.client.android.library.events.message.UnReadPartyChangeEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.events.message.UploadFileLogEvent;
import callara.client.android.library.events.pet.notice.PetNoticeEvent;
import callara.client.android.library.events.push.ReceiveHudEvent;
import callara.client.android.library.events.push.ReceivePushProfessionalTaskNumEvent;
import callara.client.android.library.events.share.DynamicUnReadCountEvent;
import callara.client.android.library.exception.SocketException;
import callara.client.android.library.socket.bean.AdminkickMessageRequestBody;
import callara.client.android.library.socket.bean.LoginMessageResponseBody;
import callara.client.android.library.socket.bean.ReceiveAdMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveCoinRequestBody;
import callara.client.android.library.socket.bean.ReceiveDynamicUnReadMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveHudBody;
import callara.client.android.library.socket.bean.ReceiveMessageArrayRequestBody;
import callara.client.android.library.socket.bean.ReceiveMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveMessageResponseBody;
import callara.client.android.library.socket.bean.ReceiveNoticeMessageResponseBody;
import callara.client.android.library.socket.bean.ReceivePetNoticeRequestBody;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.library.socket.bean.ReceiveRedDotMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.socket.bean.ReceiveUnReadPartyMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveUserNoticeRequestBody;
import callara.client.android.library.socket.bean.SendMessageResponseBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.statistics.StartStatistics;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.store.local.sharepre.DynamicPreferencesStore;
import callara.client.android.library.store.local.sharepre.PartyPreferencesStore;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import dravidor.client.android.controller.R;

public class MessageReceiverImpl {
    public static final String TAG = "MessageReceiverImpl";
    
    private final AtomicInteger mHeartTimeOutCounter = new AtomicInteger(0);
    private boolean isLogin = false;
    private MessageSenderImpl mMessageSender;

    private MessageReceiverImpl() {
    }

    public static MessageReceiverImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final MessageReceiverImpl INSTANCE = new MessageReceiverImpl();
    }

    public void setMessageSender(MessageSenderImpl messageSender) {
        this.mMessageSender = messageSender;
    }

    public void reset() {
        isLogin = false;
        mHeartTimeOutCounter.set(0);
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Marks a message failed (-1), saves it and posts the event. The private chat row, if there is
     * one, is refreshed to show the failed state.
     */
    private void sendMessageFail(Account account, MessageModel m, Object event) {
        m.setStatus(-1);
        account.getDBStoreManager().getMessageDBStore().updateMessage(m);
        EventBusUtil.getInstance().getMessageEventBus().post(event);

        ChatModel chatRecord = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, m.getTargetId());
        if (chatRecord != null) {
            chatRecord.setLastMsg(m.toJsonString());
            account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecord);
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
        }
    }

    /**
     * Most IDs are handled on the calling thread. Login success, send replies, chat messages, user
     * notices and unread counts go to the DB queue instead, so their database work runs in
     * submission order.
     */
    private void onPush(final SocketMessage pushMessage) {
        if (pushMessage == null) {
            return;
        }
        LogUtils.d(TAG, "onPush--->" + pushMessage.toString());
        // Any exception from a malformed body is caught here, so one bad push cannot break the
        // receive loop.
        try {
            if (pushMessage.getMessageID() == 83001) {
                log("收到服务器消息: 登录失败 " + pushMessage.toString());
                // Every ID that signals a login or session problem clears isLogin. writeable()
                // then rejects all but the whitelisted frames until the next login succeeds.
                isLogin = false;
                EventBusUtil.getInstance().getMessageEventBus().post(new LoginMessageServiceEvent(false));
            } else if (pushMessage.getMessageID() == 82004) {
                log("收到服务器消息: 收到心跳答复 " + pushMessage.toString());
                mHeartTimeOutCounter.set(0);
            } else if (pushMessage.getMessageID() == 81006) {
                log("收到服务器消息: 未登录，重新进行socket登录 " + pushMessage.toString());
                isLogin = false;
                // The server says the socket session is not logged in, so only the socket login is
                // repeated. The client account session is left alone.
                loginSocket();
            } else if (pushMessage.getMessageID() == 81008) {
                log("收到服务器消息: 无权访问,重新登录，重新进行客户端登录 " + pushMessage.toString());
                isLogin = false;
                Account account = AccountManager.getInstance().getLoginAccount();
                // Access is denied, so the account-level token is treated as expired. Retrying the
                // socket login alone would not help here.
                EventBusUtil.getInstance().getCommonEventBus().post(new TokenExpireEvent(account));
            } else if (pushMessage.getMessageID() == 81011) {
                log("收到服务器消息: 已在其他地方登录 " + pushMessage.toString());
                isLogin = false;
                EventBusUtil.getInstance().getMessageEventBus().post(new PassiveLogoutEvent());
            } else if (pushMessage.getMessageID() == 81012) {
                LogUtils.d(TAG, "收到服务器消息: 广告推送" + pushMessage.toString());
                Account account = AccountManager.getInstance().getLoginAccount();
                ReceiveAdMessageRequestBody receiveAdMessageBody = pushMessage
                        .getContentBody(ReceiveAdMessageRequestBody.class);
                receiveAdMessage(account, receiveAdMessageBody);
            } else if (pushMessage.getMessageID() == 81016) {
                LogUtils.d(TAG, "收到服务器消息: 推送积分消息" + pushMessage.toString());
                ReceiveCoinRequestBody receiveCoinRequestBody = pushMessage
                        .getContentBody(ReceiveCoinRequestBody.class);
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveCoinEvent(receiveCoinRequestBody));
            } else if (pushMessage.getMessageID() == 81017) {
                log("收到服务器消息: 被管理员踢下线 " + pushMessage.toString());
                AdminkickMessageRequestBody adminkickMessageRequestBody = pushMessage
                        .getContentBody(AdminkickMessageRequestBody.class);
                isLogin = false;
                // The body is not null-checked. A kick frame without a body throws here, which the
                // outer catch absorbs after isLogin is already cleared.
                EventBusUtil.getInstance().getMessageEventBus().post(new AdminKickEvent(adminkickMessageRequestBody.content));
            } else if (pushMessage.getMessageID() == 81019) {
                LogUtils.d(TAG, "收到服务器消息: 未读活动消息 " + pushMessage.toString());
                Account account = AccountManager.getInstance().getLoginAccount();
                ReceiveUnReadPartyMessageRequestBody unReadPartyMessageRequestBody = pushMessage
                        .getContentBody(ReceiveUnReadPartyMessageRequestBody.class);
                receiveUnReadPartyMessage(account, unReadPartyMessageRequestBody);
            } else if (pushMessage.getMessageID() == 81021) {
                LogUtils.d(TAG, "收到服务器消息: 收到养护提醒" + pushMessage.toString());
                ReceivePetNoticeRequestBody receivePetNoticeRequestBody = pushMessage.getContentBody(ReceivePetNoticeRequestBody.class);
                if (receivePetNoticeRequestBody == null) {
                    return;
                }
                EventBusUtil.getInstance().getMessageEventBus().post(new PetNoticeEvent(receivePetNoticeRequestBody.displayType,
                        receivePetNoticeRequestBody.petId,
                        receivePetNoticeRequestBody.type,
                        receivePetNoticeRequestBody.content));
            } else if (pushMessage.getMessageID() == 81025) {
                log("收到服务器消息: 上传日志信息 " + pushMessage.toString());
                EventBusUtil.getInstance().getMessageEventBus().post(new UploadFileLogEvent());
            } else if (pushMessage.getMessageID() == 81026) {
                log("收到服务器消息: 收到专家任务评论和邀请数量 " + pushMessage.toString());
                ReceiveProfessionalTaskNumBody receiveProfessionalTaskNumBody = pushMessage
                        .getContentBody(ReceiveProfessionalTaskNumBody.class);
                if (receiveProfessionalTaskNumBody != null) {
                    SystemPreferencesStore.getInstance().saveReceiveProfessionalTaskNumBody(BaseApplication.app,
                            AccountManager.getInstance().getLoginAccount(), receiveProfessionalTaskNumBody);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushProfessionalTaskNumEvent
                            (receiveProfessionalTaskNumBody));
                }
            } else if (pushMessage.getMessageID() == 81027) {
                log("收到服务器消息: 弹出hud " + pushMessage.toString());
                ReceiveHudBody receiveHudBody = pushMessage.getContentBody(ReceiveHudBody.class);
                if (receiveHudBody != null) {
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveHudEvent(receiveHudBody));
                }
            } else if (pushMessage.getMessageID() == 81028) {
                log("收到服务器消息: 收到圆点消息 " + pushMessage.toString());
                ReceiveRedDotMessageRequestBody unReadCircleDotMessageRequestBody =
                        pushMessage.getContentBody(ReceiveRedDotMessageRequestBody.class);
                Account account = AccountManager.getInstance().getLoginAccount();
                receiveUnReadRedDotMessage(account, unReadCircleDotMessageRequestBody);
            } else if (pushMessage.getMessageID() == 81029) {
                log("收到服务器消息: 收到动态未读消息 " + pushMessage.toString());
                ReceiveDynamicUnReadMessageRequestBody dynamicUnReadMessageRequestBody =
                        pushMessage.getContentBody(ReceiveDynamicUnReadMessageRequestBody.class);
                Account account = AccountManager.getInstance().getLoginAccount();
                // The body is not null-checked here either. A missing body throws before the event
                // is posted.
                DynamicPreferencesStore.saveDynamicUnReadCount(account, dynamicUnReadMessageRequestBody.value);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicUnReadCountEvent());
            } else {
                AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (pushMessage.getMessageID() == 82001) {
                                log("收到服务器消息: 登录成功 " + pushMessage.toString());
                                // isLogin is set on the DB queue thread. Frames checked by
                                // writeable() just before this runnable runs are still refused.
                                isLogin = true;
                                EventBusUtil.getInstance().getMessageEventBus().post(new LoginMessageServiceEvent(true));

                                Account account = AccountManager.getInstance().getLoginAccount();
                                List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore()
                                        .getSendMessagesWithStatus(3);
                                for (MessageModel m : messageModels) {
                                    if (m != null) {
                                        // On login every status-3 message up to 10 minutes old
                                        // (600,000 ms by server time) is resent. There is no
                                        // 45-second minimum here, unlike in the reply handlers,
                                        // because nothing was sent on the new session yet.
                                        if (BaseApplication.getServerTime() - m.getTime() <= (10 *
                                                60 * 1000)) {
                                            // A message that cannot rebuild its socket frame is
                                            // failed rather than dropped, so it never stays in
                                            // status 3.
                                            SocketMessage socketMessage = m.getResendSocketMessage();
                                            if (socketMessage != null) {
                                                MessageSenderImpl.getInstance().sendChatMessage(
                                                        account, m.getFlag(), socketMessage);
                                            } else {
                                                sendMessageFail(account, m, new UpdateMessageEvent(m));
                                            }
                                        } else {
                                            sendMessageFail(account, m, new UpdateMessageEvent(m));
                                        }
                                    }
                                }
                                LoginMessageResponseBody loginMessageResponseBody = pushMessage.getContentBody(LoginMessageResponseBody.class);
                                if (loginMessageResponseBody != null) {
                                    // The session time from the login reply is recorded only when
                                    // the body parses.
                                    BaseApplication.setLastLoginSessionTime(loginMessageResponseBody.loginSessionTime);
                                }
                            } else if (pushMessage.getMessageID() == 82002) {//消息通知发送成功
                                Account account = AccountManager.getInstance().getLoginAccount();
                                SendMessageResponseBody sendMessageResponseBody = pushMessage.getContentBody(SendMessageResponseBody.class);
                                // getMessageByFlag may return null for an unknown flag. The
                                // NullPointerException that follows ends up in the runnable's
                                // catch, and the rest of this branch is skipped.
                                MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(sendMessageResponseBody.flag);
                                messageModel.setMessageId(sendMessageResponseBody.msgid);
                                LogUtils.d(TAG, "收到服务器消息: 发送消息成功 " + pushMessage.toString());
                                log("收到服务器消息: 发送消息成功 " + messageModel.getFlag());
                                // A server code of -300 maps to status 5 and -400 to status 6.
                                // Every other code counts as delivered (status 1).
                                if (sendMessageResponseBody.code == -300) {
                                    messageModel.setStatus(5);
                                } else if (sendMessageResponseBody.code == -400) {
                                    messageModel.setStatus(6);
                                } else {
                                    messageModel.setStatus(1);
                                }
                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel));

                                ChatModel chatRecord = account.getDBStoreManager().getChatDBStore()
                                        .getChatByChaterId(1, messageModel.getTargetId());
                                if (chatRecord != null) {
                                    chatRecord.setLastMsg(messageModel.toJsonString());
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecord);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                }

                                List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore()
                                        .getSendMessagesWithStatus(3);
                                for (MessageModel m : messageModels) {
                                    if (m != null) {
                                        long intervalTime = BaseApplication.getServerTime() - m.getTime();
                                        // Pending messages still in status 3 are resent only if
                                        // they are between 45 seconds and 10 minutes old (45,000
                                        // to 600,000 ms of server time). Younger ones are left
                                        // alone because their own reply may still arrive. Older
                                        // ones are marked failed.
                                        if (intervalTime <= (10 * 60 * 1000) && intervalTime >= (45 * 1000)) {
                                            // Only messages whose flag is lower than the one just
                                            // acknowledged are resent. Flags are taken from
                                            // System.nanoTime(), so a lower flag means an earlier
                                            // message that was overtaken by a later reply.
                                            if (m.getFlag() < messageModel.getFlag()) {
                                                SocketMessage socketMessage = m.getResendSocketMessage();
                                                if (socketMessage != null) {
                                                    MessageSenderImpl.getInstance().sendChatMessage(
                                                            account, m.getFlag(), socketMessage);
                                                } else {
                                                    sendMessageFail(account, m, new UpdateMessageEvent(m));
                                                }
                                            }
                                        } else if (intervalTime > (10 * 60 * 1000)) {
                                            sendMessageFail(account, m, new UpdateMessageEvent(m));
                                        }
                                    }
                                }
                            } else if (pushMessage.getMessageID() == 83002) {
                                Account account = AccountManager.getInstance().getLoginAccount();
                                SendMessageResponseBody sendMessageResponseBody = pushMessage.getContentBody(SendMessageResponseBody.class);
                                MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(sendMessageResponseBody.flag);
                                // The message is marked failed before the retry scan. Its status
                                // is then -1, so getSendMessagesWithStatus(3) no longer returns
                                // it.
                                sendMessageFail(account, messageModel, new SendMessageEvent(messageModel, new ClientException(sendMessageResponseBody.error)));
                                LogUtils.d(TAG, "收到服务器消息: 发送消息失败 " + pushMessage.toString());
                                log("收到服务器消息: 发送消息失败 " + messageModel.getFlag());
                                List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore()
                                        .getSendMessagesWithStatus(3);
                                for (MessageModel m : messageModels) {
                                    if (m != null) {
                                        long intervalTime = BaseApplication.getServerTime() - m.getTime();
                                        // This uses the same 45-second to 10-minute window and the
                                        // same lower-flag rule as the success reply. A failure
                                        // reply also moves the older pending messages along.
                                        if (intervalTime <= (10 * 60 * 1000) && intervalTime >= (45 * 1000)) {
                                            if (m.getFlag() < messageModel.getFlag()) {
                                                SocketMessage socketMessage = m.getResendSocketMessage();
                                                if (socketMessage != null) {
                                                    MessageSenderImpl.getInstance().sendChatMessage(
                                                            account, m.getFlag(), socketMessage);
                                                } else {
                                                    sendMessageFail(account, m, new UpdateMessageEvent(m));
                                                }
                                            }
                                        } else if (intervalTime > (10 * 60 * 1000)) {
                                            sendMessageFail(account, m, new UpdateMessageEvent(m));
                                        }
                                    }
                                }
                            } else if (pushMessage.getMessageID() == 81003) {//收到消息
                                LogUtils.d(TAG, "收到服务器消息: 收到推送消息 " + pushMessage.toString());
                                Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveMessageRequestBody receiveMessageBody = pushMessage
                                        .getContentBody(ReceiveMessageRequestBody.class);
                                receiveMessage(account, receiveMessageBody);
                            } else if (pushMessage.getMessageID() == 81010) {//批量收到消息
                                LogUtils.d(TAG, "收到服务器消息: 收到批量推送消息 " + pushMessage.toString());
                                Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveMessageArrayRequestBody receiveMessageBodys =
                                        pushMessage.getContentBody(ReceiveMessageArrayRequestBody.class);
                                // A batch with no body is ignored. receiveMessages also ignores a
                                // null list.
                                if (receiveMessageBodys != null) {
                                    receiveMessages(account, receiveMessageBodys.messages);
                                }
                            } else if (pushMessage.getMessageID() == 81013) {
                                LogUtils.d(TAG, "收到服务器消息: 收到用户通知" + pushMessage.toString());
                                Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveUserNoticeRequestBody receiveUserNoticeRequestBody =
                                        pushMessage.getContentBody(ReceiveUserNoticeRequestBody.class);
                                if (receiveUserNoticeRequestBody != null) {
                                    receiveUserNotice(account, receiveUserNoticeRequestBody);
                                }
                            } else if (pushMessage.getMessageID() == 81014) {//未读消息数
                                LogUtils.d(TAG, "收到服务器消息: 收到未读消息数量" + pushMessage.toString());
                                Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody =
                                        pushMessage.getContentBody(ReceiveUnReadMessageCountRequestBody.class);
                                if (receiveUnReadMessageCountRequestBody != null) {
                                    // Comment counts are kept on a pseudo chat row with chater
                                    // type 0 and id -999. Likes use -1000 and user notices use
                                    // -1001.
                                    ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -999L);
                                    ReceiveUnReadMessageCountRequestBody oldReceiveUnReadMessageCountRequestBody = null;
                                    // When no such row exists yet, the count held in preferences
                                    // is carried over once and then cleared, so it is never added
                                    // twice.
                                    if (chat == null) {
                                        chat = new ChatModel();
                                        chat.setChaterType(0);
                                        chat.setChaterId(-999L);
                                        oldReceiveUnReadMessageCountRequestBody =
                                                ChatPreferencesStore.getUnReadCommentCountBean(account);
                                        ChatPreferencesStore.clearUnReadCommentCountBean(account);
                                    } else {
                                        oldReceiveUnReadMessageCountRequestBody = chat.getReceiveUnReadMessageCountRequestBody();
                                    }
                                    // Counts add up. An old num of 3 plus an incoming num of 2 is
                                    // stored and posted as 5.
                                    if (oldReceiveUnReadMessageCountRequestBody != null) {
                                        receiveUnReadMessageCountRequestBody.num = receiveUnReadMessageCountRequestBody.num +
                                                oldReceiveUnReadMessageCountRequestBody.num;
                                    }
                                    chat.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                                    chat.setTime(receiveUnReadMessageCountRequestBody.createTime);
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveCommentEvent
                                            (receiveUnReadMessageCountRequestBody));
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                }
                            } else if (pushMessage.getMessageID() == 81015) {//未读消息数
                                LogUtils.d(TAG, "收到服务器消息: 收到未读消息数量" + pushMessage.toString());
                                Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody =
                                        pushMessage.getContentBody(ReceiveUnReadMessageCountRequestBody.class);
                                if (receiveUnReadMessageCountRequestBody != null) {
                                    ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -1000L);
                                    ReceiveUnReadMessageCountRequestBody oldReceiveUnReadMessageCountRequestBody = null;
                                    if (chat == null) {
                                        chat = new ChatModel();
                                        chat.setChaterType(0);
                                        chat.setChaterId(-1000L);
                                        oldReceiveUnReadMessageCountRequestBody =
                                                ChatPreferencesStore.getUnReadLikeCountBean(account);
                                        ChatPreferencesStore.clearUnReadLikeCountBean(account);
                                    } else {
                                        oldReceiveUnReadMessageCountRequestBody = chat.getReceiveUnReadMessageCountRequestBody();
                                    }
                                    if (oldReceiveUnReadMessageCountRequestBody != null) {
                                        receiveUnReadMessageCountRequestBody.num = receiveUnReadMessageCountRequestBody.num +
                                                oldReceiveUnReadMessageCountRequestBody.num;
                                    }
                                    chat.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                                    chat.setTime(receiveUnReadMessageCountRequestBody.createTime);
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveLikeEvent
                                            (receiveUnReadMessageCountRequestBody));
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Incoming red-dot publish times replace the stored set. Each placeType keeps the checkTime
     * the user last saw locally, so a fresh push does not count as checked.
     */
    private void receiveUnReadRedDotMessage(final Account loginAccount, final ReceiveRedDotMessageRequestBody msgBody) {
        // A null or empty set is ignored so the stored times are not wiped.
        if (msgBody == null || msgBody.publishTimes == null || msgBody.publishTimes.isEmpty()) {
            return;
        }
        AsyncQueueExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                ReceiveRedDotMessageRequestBody localMsgBody = RedDotMsgPreferencesStore.getRedDotMsg(loginAccount);
                if (localMsgBody != null) {
                    for (RedDotPublishTmeBean bean : msgBody.publishTimes) {
                        for (RedDotPublishTmeBean localBean : localMsgBody.publishTimes) {
                            if (bean.placeType == localBean.placeType) {
                                bean.checkTime = localBean.checkTime;
                                // Only the first local entry with a matching placeType is used.
                                break;
                            }
                        }
                    }
                }
                RedDotMsgPreferencesStore.saveRedDotMsg(loginAccount, msgBody);
                //商城
                EventBusUtil.getInstance().getMessageEventBus().post(new MallRedDotMsgChangeEvent());
                //背景皮肤
                EventBusUtil.getInstance().getMessageEventBus().post(new ThemeSkinRedDotMsgChangeEvent());
                //背景音乐
                EventBusUtil.getInstance().getMessageEventBus().post(new BgMusicMsgChangeEvent());
                //贴纸
                EventBusUtil.getInstance().getMessageEventBus().post(new StaticStickersRedDotMsgChangeEvent());
                //动态贴纸
                EventBusUtil.getInstance().getMessageEventBus().post(new DynamicStickersRedDotMsgChangeEvent());
            }
        });
    }

    /**
     * Socket login is attempted only for a non-visitor account once auth has succeeded. Otherwise
     * nothing is sent and isLogin stays false.
     */
    private void loginSocket() {
        final Account account = AccountManager.getInstance().getLoginAccount();
        if (!account.isVistor() && BaseApplication.isGetAuthSuccess()) {
            mMessageSender.sendControllerMessage(SocketMessage.getLoginRequestMessage(account.getSessionKey()));
        }
    }

    /**
     * Saves user notices not yet stored (matched by id and createTime), updates the notice pseudo
     * chat (-1001) and acknowledges the last notice id seen.
     */
    private void receiveUserNotice(final Account account, final ReceiveUserNoticeRequestBody receiveUserNoticeRequestBody) {
        if (account == null || receiveUserNoticeRequestBody == null) {
            return;
        }
        AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                long lastMsgId = -1;
                int lastMsgType = -1;
                List<NoticeModel> noticeModels = new ArrayList<NoticeModel>();
                for (UserNoticeBean noticeBean : receiveUserNoticeRequestBody.notices) {
                    if (noticeBean != null) {
                        // The last non-null notice is acknowledged even if it was a duplicate.
                        // That way the server stops resending what is already stored.
                        lastMsgId = noticeBean.id;
                        lastMsgType = noticeBean.type;
                        if (!account.getDBStoreManager().getMessageDBStore().hasNotice(noticeBean.id, noticeBean.createTime)) {
                            NoticeModel noticeModel = new NoticeModel();
                            noticeModel.setNoticeId(noticeBean.id);
                            noticeModel.setContent(noticeBean.content);
                            noticeModel.setTime(noticeBean.createTime);
                            noticeModel.setType(noticeBean.type);
                            noticeModel.setCommon(GsonUtils.getInstance().parseIfNull(noticeBean.common));
                            if (noticeBean.user != null) {
                                noticeModel.setUser(noticeBean.user.toJsonString());
                            }
                            // The chat row is touched only when the insert reports a row id above
                            // 0.
                            if (account.getDBStoreManager().getMessageDBStore().saveNotice(noticeModel
                            ) > 0) {
                                ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -1001L);
                                if (chat == null) {
                                    chat = new ChatModel();
                                    chat.setChaterType(0);
                                    chat.setChaterId(-1001L);
                                }
                                chat.setLastMsg(noticeModel.toJsonString());
                                chat.setTime(noticeModel.getTime());
                                account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                noticeModels.add(noticeModel);
                            }
                        }
                    }
                }
                // An id of -1 means no usable notice came in, so no acknowledgement is sent. An
                // empty event is still posted.
                if (lastMsgId > 0) {
                    responseReceiveNoticeMessage(lastMsgId, lastMsgType);
                }
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveNoticeEvent(noticeModels));
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
            }
        });
    }

    private void receiveUnReadPartyMessage(final Account account,
                                final ReceiveUnReadPartyMessageRequestBody unReadPartyMessageRequestBody) {
        if (unReadPartyMessageRequestBody == null) {
            return;
        }
        AsyncQueueExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                PartyPreferencesStore.saveUnReadPartyCount(account, unReadPartyMessageRequestBody);
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePartyEvent());
                EventBusUtil.getInstance().getMessageEventBus().post(new UnReadPartyChangeEvent());
            }
        });
    }

    /**
     * Pushed ads are grouped by placeType. Each non-empty group overwrites the "Adverts" cache
     * under its own placeType key. Unknown placeTypes are dropped.
     */
    private void receiveAdMessage(final Account account, final ReceiveAdMessageRequestBody receiveMessageBody) {
        if (account == null || receiveMessageBody == null) {
            return;
        }
        AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                List<AdBean> choiceAds = new ArrayList<AdBean>();
                List<AdBean> findAds = new ArrayList<AdBean>();
                List<AdBean> expertHelpAds = new ArrayList<AdBean>();
                List<AdBean> momentsAds = new ArrayList<AdBean>();
                List<AdBean> newAccountTipAds = new ArrayList<AdBean>();
                List<AdBean> tipAds = new ArrayList<AdBean>();
                List<AdBean> pullRefreshAds = new ArrayList<AdBean>();
                for (AdBean ad : receiveMessageBody.ads) {
                    if (ad.placeType == 1) {
                        choiceAds.add(ad);
                    } else if (ad.placeType == 2) {
                        findAds.add(ad);
                    } else if (ad.placeType == 4) {
                        expertHelpAds.add(ad);
                    } else if (ad.placeType == 7) {
                        momentsAds.add(ad);
                    } else if (ad.placeType == 16) {
                        newAccountTipAds.add(ad);
                    } else if (ad.placeType == 23) {
                        tipAds.add(ad);
                    } else if (ad.placeType == 24) {
                        pullRefreshAds.add(ad);
                    }
                }
                /**
                 * 精选广告推送
                 */
                if (!choiceAds.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = choiceAds;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 1);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(1));
                }
                /**
                 * 发现广告推送
                 */
                if (!findAds.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = findAds;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 2);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(2));
                }
                /**
                 * 专家帮助广告推送
                 */
                if (!expertHelpAds.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = expertHelpAds;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 4);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(4));
                }

                /**
                 * 动态流广告推送
                 */
                if (!momentsAds.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = momentsAds;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 7);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(7));
                }

                /**
                 * 新用户广告推送
                 */
                if (!newAccountTipAds.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = newAccountTipAds;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 16);
                    // Tip-window ads (16 and 23) show only the first ad of their group. The rest
                    // are only cached.
                    EventBusUtil.getInstance().getMessageEventBus().post(new ShowTipWindowAdEvent(newAccountTipAds.get(0), 16));
                }
                /**
                 * 弹窗广告推送
                 */
                if (!tipAds.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = tipAds;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 23);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ShowTipWindowAdEvent(tipAds.get(0), 23));
                }

                /**
                 * 下拉刷新广告推送
                 */
                if (!pullRefreshAds.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = pullRefreshAds;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 24);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ShowPullRefreshAdEvent(pullRefreshAds.get(0)));
                }
            }
        });
    }

    /**
     * A single pushed chat message. A msgid and datetime already stored is only acknowledged
     * again, which stops redelivery without saving a duplicate.
     */
    private void receiveMessage(final Account account, final ReceiveMessageRequestBody receiveMessageBody) {
        if (account == null || receiveMessageBody == null) {
            return;
        }
        AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (account.getDBStoreManager().getMessageDBStore().hasMessageWithMessageIdAndTime(receiveMessageBody.msgid, receiveMessageBody.datetime)) {
                    responseReceiveMessage(receiveMessageBody.msgid, 1);
                } else {
                    log("收到服务器消息: 收到推送消息 " + receiveMessageBody.msgid);
                    final MessageModel messageModel = new MessageModel();
                    // The local flag comes from System.nanoTime(), so flags grow in order of
                    // arrival. The resend logic compares flags on that basis.
                    messageModel.setFlag(System.nanoTime());
                    messageModel.setMessageId(receiveMessageBody.msgid);
                    messageModel.setAttachment(receiveMessageBody.attachment);
                    messageModel.setTargetType(receiveMessageBody.msgtype);
                    messageModel.setTime(receiveMessageBody.datetime);
                    messageModel.setType(receiveMessageBody.type);
                    if (receiveMessageBody.user != null) {
                        if (messageModel.getTargetType() == 1) {
                            messageModel.setTargetId(receiveMessageBody.user.uid);
                        }
                        messageModel.setUser(receiveMessageBody.user.toJsonString());
                    }
                    // Types 1 to 3 keep the content as plain text, with null becoming "". All
                    // other types store the content as serialized JSON.
                    if ((messageModel.getType() == 1) || (messageModel.getType() == 2)
                            || (messageModel.getType() == 3)) {
                        messageModel.setMsg(receiveMessageBody.content == null ? "" : String.valueOf(receiveMessageBody.content));
                    } else {
                        messageModel.setMsg(GsonUtils.getInstance().parseIfNull(receiveMessageBody.content));
                    }

                    // A voice message is saved when its download starts if the network is up.
                    // Without a network it is saved right away. A voice message with no voiceUri
                    // is never saved or acknowledged.
                    if (messageModel.getType() == 3) {
                        VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                        if (voiceMessage != null && voiceMessage.voiceUri != null) {
                            if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                                MessagingController.getInstance().downloadVoiceMessage(account, messageModel, new Listener<File>() {

                                    @Override
                                    public void onStart(Controller controller) {
                                        saveReceiveMessage(account, messageModel, receiveMessageBody);
                                    }

                                });
                            } else {
                                saveReceiveMessage(account, messageModel, receiveMessageBody);
                            }
                        }
                    } else {
                        saveReceiveMessage(account, messageModel, receiveMessageBody);
                    }
                }
            }

        });
    }

    /**
     * The message is saved before it is acknowledged, so the server stops resending only once it
     * is stored. It needs a non-null user: user.uid keys the chat row.
     */
    private void saveReceiveMessage(final Account account, MessageModel messageModel, ReceiveMessageRequestBody receiveMessageBody) {
        account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel);
        responseReceiveMessage(receiveMessageBody.msgid, 1);
        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveMessageEvent(messageModel));
        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1,
                receiveMessageBody.user.uid);
        if (chat == null) {
            chat = new ChatModel();
            chat.setChaterType(1);
            chat.setChaterId(receiveMessageBody.user.uid);
        }
        chat.setChaterName(receiveMessageBody.user.getDisplayName());
        chat.setChaterIcon(receiveMessageBody.user.getIcon());
        chat.setChaterBody(messageModel.getUser());
        // The chater type is overwritten with the message's target type after a new row defaulted
        // to 1.
        chat.setChaterType(messageModel.getTargetType());
        chat.setLastMsg(messageModel.toJsonString());
        chat.setTime(messageModel.getTime());
        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
    }

    /**
     * A batch is processed as a whole and acknowledged once, with type 2, using the msgid of the
     * last non-null entry. Entries that fail are skipped silently, so one bad entry does not block
     * the rest.
     */
    private void receiveMessages(final Account account, final List<ReceiveMessageRequestBody> receiveMessageBodys) {
        if (account == null || receiveMessageBodys == null) {
            return;
        }
        AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                long lastMsgId = -1;
                List<MessageModel> messageModels = new ArrayList<MessageModel>();
                for (ReceiveMessageRequestBody receiveMessageBody : receiveMessageBodys) {
                    if (receiveMessageBody != null) {
                        try {
                            // lastMsgId is set before the duplicate check, so a batch made only of
                            // duplicates is still acknowledged.
                            lastMsgId = receiveMessageBody.msgid;
                            if (!account.getDBStoreManager().getMessageDBStore().hasMessageWithMessageIdAndTime(receiveMessageBody.msgid,
                                    receiveMessageBody.datetime)) {
                                log("收到服务器消息: 收到推送消息 " + receiveMessageBody.msgid);
                                final MessageModel messageModel = new MessageModel();
                                messageModel.setFlag(System.nanoTime());
                                messageModel.setMessageId(receiveMessageBody.msgid);
                                messageModel.setAttachment(receiveMessageBody.attachment);
                                messageModel.setTargetType(receiveMessageBody.msgtype);
                                messageModel.setTime(receiveMessageBody.datetime);
                                messageModel.setType(receiveMessageBody.type);
                                if (receiveMessageBody.user != null) {
                                    if (messageModel.getTargetType() == 1) {
                                        messageModel.setTargetId(receiveMessageBody.user.uid);
                                    }
                                    messageModel.setUser(receiveMessageBody.user.toJsonString());
                                }
                                if ((messageModel.getType() == 1) || (messageModel.getType() == 2)
                                        || (messageModel.getType() == 3)) {
                                    messageModel.setMsg(receiveMessageBody.content == null ? "" : String.valueOf(receiveMessageBody.content));
                                } else {
                                    messageModel.setMsg(GsonUtils.getInstance().parseIfNull(receiveMessageBody.content));
                                }
                                account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel);

                                ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                        1, receiveMessageBody.user.uid);
                                if (chat == null) {
                                    chat = new ChatModel();
                                    chat.setChaterType(1);
                                    chat.setChaterId(receiveMessageBody.user.uid);
                                }
                                chat.setChaterName(receiveMessageBody.user.getDisplayName());
                                chat.setChaterIcon(receiveMessageBody.user.getIcon());
                                chat.setChaterBody(messageModel.getUser());
                                chat.setChaterType(messageModel.getTargetType());
                                chat.setLastMsg(messageModel.toJsonString());
                                chat.setTime(messageModel.getTime());
                                account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);

                                messageModels.add(messageModel);
                            }
                        } catch (Exception exception) {
                        }
                    }
                }
                if (lastMsgId > 0) {
                    responseReceiveMessage(lastMsgId, 2);
                }
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveMessagesEvent(messageModels));
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
            }

        });
    }

    /**
     * The acknowledgement is sent from the general executor so it does not wait behind the DB
     * queue. A ClientException from building the frame is dropped.
     */
    private void responseReceiveMessage(final long msgId, final int type) {
        AsyncExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    ReceiveMessageResponseBody body = new ReceiveMessageResponseBody();
                    body.msgid = msgId;
                    body.type = type;
                    SocketMessage socketMessage = SocketMessage.getReceiveMessageResponseMessage(body);
                    mMessageSender.sendControllerMessage(socketMessage);
                } catch (ClientException e) {
                }
            }
        });
    }

    private void responseReceiveNoticeMessage(long msgId, int type) {
        ReceiveNoticeMessageResponseBody body = new ReceiveNoticeMessageResponseBody();
        body.msgid = msgId;
        body.type = type;
        SocketMessage socketMessage = SocketMessage.getReceiveNoticeMessageResponseMessage(body);
        mMessageSender.sendControllerMessage(socketMessage);
    }

    public final void onReceive(SocketMessage data) {
        onPush(data);
    }

    public void onSendMessageFail(final SocketMessage socketMessage) {
        if (!TextUtils.isEmpty(socketMessage.getContentBody())) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The frame's JSON body carries the message's local flag. optLong returns
                        // 0 when it is missing, and the check below ignores non-positive flags.
                        long flag = new JSONObject(socketMessage.getContentBody()).optLong("flag");
                        if (flag > 0) {
                            Account account = AccountManager.getInstance().getLoginAccount();
                            MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(flag);
                            if (messageModel != null) {
                                sendMessageFail(account, messageModel, new SendMessageEvent(messageModel, new SocketException(
                                        BaseApplication.app.getResources().getString(R.string.pet_text_2492))));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void onSendMessageSuccess(final SocketMessage socketMessage) {
        if (!TextUtils.isEmpty(socketMessage.getContentBody())) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        long flag = new JSONObject(socketMessage.getContentBody()).optLong("flag");
                        if (flag > 0) {
                            Account account = AccountManager.getInstance().getLoginAccount();
                            MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(flag);
                            // Only status 0 moves to 3 once the socket write succeeds. A server
                            // reply that already set 1, 5 or 6 is never pushed back to 3,
                            // whichever arrives first.
                            if (messageModel != null && messageModel.getStatus() == 0) {
                                // Status 3 marks a message as written but not yet confirmed. The
                                // login and reply handlers rescan this status to resend or fail.
                                messageModel.setStatus(3);
                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));

                                ChatModel chatRecord = account.getDBStoreManager().getChatDBStore()
                                        .getChatByChaterId(1, messageModel.getTargetId());
                                if (chatRecord != null) {
                                    chatRecord.setLastMsg(messageModel.toJsonString());
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecord);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Login (81001) and what looks like a control frame (81004) may always be written. Everything
     * else waits until the server has confirmed login.
     */
    public boolean writeable(SocketMessage socketMessage) {
        if (socketMessage != null && (socketMessage.getMessageID() == 81001
                || socketMessage.getMessageID() == 81004)) {
            return true;
        }
        return isLogin;
    }

    /**
     * Each tick counts one unanswered heartbeat, and a heartbeat reply (82004) resets the count.
     * On the second tick without a reply the connection is dropped for a reconnect instead of
     * sending a third ping.
     */
    public final void onHeartTime() {
        if (mHeartTimeOutCounter.incrementAndGet() >= 2) {
            isLogin = false;
            ((MessagingApplication) BaseApplication.appLike).disConnect("心跳超过2次没有答复,断开连接重连");
        } else {
            mMessageSender.sendControllerMessage(SocketMessage.getHeartRequestMessage());
        }
    }

    public void onDisConnect() {
        isLogin = false;
        EventBusUtil.getInstance().getMessageEventBus().post(new ConnectMessageServiceEvent());
    }

    /**
     * The counter is reset before login so stale misses from the old connection cannot force an
     * immediate disconnect.
     */
    public final void onConnected() {
        mHeartTimeOutCounter.set(0);
        loginSocket();
        Account account = AccountManager.getInstance().getLoginAccount();
        // The start statistic fires at most once per day of the year. A stored day equal to today
        // is skipped. This compares only the day number, so the same day in another year also
        // matches.
        int currentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int lastSocketConnectDayOfYear =
                SystemPreferencesStore.getInstance().getLastSocketConnectDate(account, BaseApplication.app);
        if (lastSocketConnectDayOfYear != currentDayOfYear) {
            StatisticsController.getInstance().onStatisticsEvent(new StartStatistics(true));
            SystemPreferencesStore.getInstance().saveLastSocketConnectDate(account, BaseApplication.app,
                    currentDayOfYear);
        }
        EventBusUtil.getInstance().getMessageEventBus().post(new ConnectMessageServiceEvent());
    }

    /**
     * Logs to logcat and also to the file log, so server events can be collected later by the
     * upload-log push (81025).
     */
    private static void log(String message) {
        LogUtils.d(TAG, message);
        FileLogUtils.wtf(TAG, message);
    }

}
