/*
 * Turns incoming chat, notice, like, comment, push, coin and HUD events into feedback for the
 * user: beeps and vibration, system notifications, coin toasts and in-app HUD dialogs. Each
 * handler runs on the main thread and first checks whether the app is in the background and
 * whether the logged-in account allows notices. Every system notification goes through
 * showMessageNotification, which posts after a 600 ms delay and opens the login screen instead of
 * the given target when the account is a visitor. The beep player is created lazily and shared by
 * the chat and push handlers.
 */
package callara.client.android.petstar.eventhandler;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.events.ReceiveCoinEvent;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.events.message.ReceiveCommentEvent;
import callara.client.android.library.events.message.ReceiveLikeEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.events.push.ReceiveHudEvent;
import callara.client.android.library.events.push.ReceivePushMessageEvent;
import callara.client.android.library.socket.bean.ReceiveCoinRequestBody;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.NotifitionBridgeActivity;
import callara.client.android.petstar.ui.login.LoginActivity;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.message.NoticeMessagesActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.AddCoinToast;
import callara.client.android.uilibrary.widget.HudView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.BeepManagerUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageEventHandler {

    /**
     * Kept only so the push handler can call setupMessageReadThreadPre on the proxy.
     */
    private ProxyApplication mProxyApplicationLike;
    /**
     * The real Application, used as the Context for beeps, notifications and bridge intents.
     */
    private Application mPetstarApplication;

    /**
     * Both fields are set here once and never reassigned.
     */
    public MessageEventHandler(ProxyApplication application) {
        this.mProxyApplicationLike = application;
        this.mPetstarApplication = application.getApplication();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessagesEvent event) {
        // Only the last model in a batch gets feedback. For a batch of 5 messages, index 4 is
        // forwarded, so the user hears one beep and gets one notification. A null or empty list
        // does nothing.
        if(event.messageModels != null && !event.messageModels.isEmpty()){
            MessageModel messageModel = event.messageModels.get(event.messageModels.size()- 1);
            if(messageModel != null){
                onEventMainThread(new ReceiveMessageEvent(messageModel));
            }
        }
    }

    /**
     * Built on first use by either the chat or the push handler and reused afterwards, so the
     * sound resource is loaded once.
     */
    private BeepManagerUtils mMessageBeepManagerUtils;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ReceiveMessageEvent event) {
        if(mMessageBeepManagerUtils == null){
            mMessageBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.message_beep);
        }
        // The login account is dereferenced without a null check, here and in the other handlers.
        final Account account = AccountManager.getInstance().getLoginAccount();
        // All four conditions must hold: the account allows notices, a message exists, it has a
        // sender, and that sender's notices are not muted. Otherwise there is no beep and no
        // notification.
        if(account.isShowNotice() && event.messageModel != null && event.messageModel.getUserBean() != null && event.messageModel.getUserBean().isShowMessageNotice()){
            // In the foreground, the handler checks whether the user already has this sender's
            // chat open, meaning the top activity is a live UserMessageActivity whose uid equals
            // the sender uid.
            if(!BaseApplication.isBackground()){
                boolean isTalking = false;
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                if (activity != null && activity instanceof BaseActivity && !((BaseActivity) activity).isDestroyedActivity() && activity instanceof UserMessageActivity) {
                    UserMessageActivity userMessageActivity = (UserMessageActivity)activity;
                    if(userMessageActivity.getUid() == event.messageModel.getUserBean().uid){
                        isTalking = true;
                    }
                }
                // -1 is passed where the account disables sound or vibration, and 0 or 500 where
                // it enables them.
                if(isTalking){
                    // Inside the open chat there is never a sound. Vibration happens only when the
                    // account enables it and the message type is not 3.
                    if(event.messageModel != null && event.messageModel.getType() != 3){
                        mMessageBeepManagerUtils.playBeepSoundAndVibrate(-1, account.isShowNoticeHasVibrate() ? 500 : -1);
                    }
                } else {
                    // In the foreground outside the matching chat, sound and vibration follow the
                    // account's two switches.
                    mMessageBeepManagerUtils.playBeepSoundAndVibrate(!account.isShowNoticeHasSound() ? -1 : 0, !account.isShowNoticeHasVibrate() ? -1 : 500);
                }
            } else {
                // In the background this is the same choice as the branch above, and a
                // notification may follow.
                mMessageBeepManagerUtils.playBeepSoundAndVibrate(!account.isShowNoticeHasSound() ? -1 : 0, !account.isShowNoticeHasVibrate() ? -1 : 500);
            }
            // The unread count arrives asynchronously, so the background state is read again
            // inside the callback. If the app came to the foreground meanwhile, no notification is
            // shown.
            MessagingController.getInstance().getUnReadedCount(account, event.messageModel.getTargetId(), event.messageModel.getTargetType(), new Listener<Long>() {
                @Override
                public void onNext(Controller controller, Long result) {
                    boolean isBackground = BaseApplication.isBackground();
                    try {
                        if (isBackground) {
                            // A null count is treated as 1, which leaves out the count prefix.
                            String lastmsg = getNotifycationLastMsg(account, result == null ? 1 : result.intValue(),event.messageModel);
                            // The id comes from the conversation's target type and id, so newer
                            // messages from one conversation replace its earlier notification.
                            // Tapping the notification opens MessageChatsActivity through the
                            // bridge activity.
                            showMessageNotification(createNoticeId(event.messageModel.getTargetType(), event.messageModel.getTargetId()),
                                    lastmsg, NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, MessageChatsActivity.class.getName()));
                        }
                    } catch (Exception e) {
                        // Any failure while building the text only loses the notification; the
                        // beep has already played.
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Notices notify only in the background and when allowed. Batches always use id 2304 with the
     * content of the last notice. A single qualifying party notice is instead posted by
     * isPartyNotice under its own id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveNoticeEvent event) {
        boolean isBackground = BaseApplication.isBackground();
        if (isBackground) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (account.isShowNotice()) {
                try {
                    // An empty list reaches the else branch, where get(-1) throws, and the catch
                    // below swallows it.
                    if(event.noticeModels.size() == 1){
                        NoticeModel noticeModel = event.noticeModels.get(event.noticeModels.size() - 1);
                        if(!isPartyNotice(noticeModel)){
                            showMessageNotification(2304,event.noticeModels.get(event.noticeModels.size() - 1).getContent(), NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, NoticeMessagesActivity.class.getName()));
                        }
                    } else {
                        showMessageNotification(2304,event.noticeModels.get(event.noticeModels.size() - 1).getContent(), NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, NoticeMessagesActivity.class.getName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Not a pure check: when it returns true it has already posted a notification under id 2048.
     * That happens only for type 4 notices with openType 2 whose redirect URL has authority
     * "activity", path "/info" and a positive activityId query parameter. With activityId=12, for
     * example, the notification opens the bridge with the whole redirect URL.
     */
    private boolean isPartyNotice(NoticeModel noticeModel){
        if(noticeModel.getType() == 4){
            NoticeSystemUserBean noticeSystemUserBean = noticeModel.getSystemUserNoticeBean();
            if(noticeSystemUserBean != null && noticeSystemUserBean.openType == 2){
                Uri uri = Uri.parse(noticeSystemUserBean.redirectUrl);
                String authority = uri.getAuthority();
                if("activity".equals(authority)){
                    String path = uri.getPath();
                    if("/info".equals(path)){
                        long activityId = 0;
                        Set<String> keys = uri.getQueryParameterNames();
                        if(keys != null && !keys.isEmpty()){
                            for(String key : keys){
                                if("activityId".equals(key)){
                                    String value = uri.getQueryParameter(key);
                                    if(value != null){
                                        // Digits pass through the encoding unchanged. A
                                        // non-numeric value makes Long.valueOf throw
                                        // NumberFormatException, which reaches the caller's catch,
                                        // so no notification appears for that notice.
                                        value = URLEncoder.encode(value);
                                    }
                                    if(!TextUtils.isEmpty(value)){
                                        activityId = Long.valueOf(value);
                                    }
                                    break;
                                }
                            }
                        }
                        // A missing, empty or zero activityId gives false, so the caller posts the
                        // usual 2304 notice notification.
                        if(activityId > 0){
                            showMessageNotification(2048,noticeModel.getContent(), NotifitionBridgeActivity.getDraviDorIntent(mPetstarApplication, noticeSystemUserBean.redirectUrl));
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Likes use the fixed id 2305, so each new like replaces the previous like notification. The
     * text is the content field from the event body.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveLikeEvent event) {
        boolean isBackground = BaseApplication.isBackground();
        if (isBackground) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (account.isShowNotice()) {
                try {
                    // the likes of the logged-in user, as LikeUserListActivity.launchFormMessage opens them
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFormMessage", true);
                    showMessageNotification(2305, event.receiveUnReadMessageCountRequestBody.content, NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, LikeUserListActivity.class.getName(), bundle));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Comments mirror the like handler, with id 2306 and CommentMessagesActivity as the target.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveCommentEvent event) {
                boolean isBackground = BaseApplication.isBackground();
                if (isBackground) {
                Account account = AccountManager.getInstance().getLoginAccount();
                if (account.isShowNotice()) {
                    try {
                        showMessageNotification(2306, event.receiveUnReadMessageCountRequestBody.content, NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, CommentMessagesActivity.class.getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
    }


    /**
     * Push messages carry their own title and use id 2320. Tapping opens the bridge with the
     * event's customContent. The beep always requests vibration, and the account's sound switch
     * goes in as the third argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceivePushMessageEvent event) {
        boolean isBackground = BaseApplication.isBackground();
        if (isBackground) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (account.isShowNotice()) {
                if(mMessageBeepManagerUtils == null){
                    mMessageBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.message_beep);
                }
                mMessageBeepManagerUtils.playBeepSoundAndVibrate(0, 500, account.isShowNoticeHasSound());
                showMessageNotification(event.title, 2320, event.content, NotifitionBridgeActivity.getDraviDorIntent(mPetstarApplication, event.customContent));
            }
        }
        // Runs whether or not the app is in the background or notices are allowed.
        mProxyApplicationLike.setupMessageReadThreadPre();
    }

    /**
     * Coin rewards show a toast only in the foreground and never produce a notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveCoinEvent event) {
        boolean isBackground = BaseApplication.isBackground();
        if (!isBackground) {
            ReceiveCoinRequestBody message = event.message;
            if(message != null){
                new AddCoinToast().show(message.message, message.score);
            }
        }
        // A SynTaskEvent is posted on every coin event, even when no toast was shown.
        EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
    }

    /**
     * Builds the notification text. A count above 1 adds a formatted count prefix. With details
     * on, the sender's name and per-type text are appended, for example count 3 and type 1 give
     * prefix(3) + "Name:hello". Without details the text is only the count string.
     */
    public static String getNotifycationLastMsg(Account account, int count,MessageModel messageModel) {
                    String lastmsg = "";
                            if (count <= 1) {
                            lastmsg += "";
        } else {
                            lastmsg += String.format(PetStringUtil.getString(R.string.pet_text_916), count);
        }
                            if (account.isShowNoticeDetail()) {
                                // Type 1 shows the raw message text. The other known types show a
                                // fixed label in place of their content.
                                if (messageModel.getType() == 1) {
                                            lastmsg += messageModel.getUserBean().getDisplayName() + ":" + messageModel.getMsg();
            } else if (messageModel.getType() == 2) {
                                                lastmsg += messageModel.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.pet_text_950);
            } else if (messageModel.getType() == 3) {
                                                lastmsg += messageModel.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.pet_text_599);
            } else if (messageModel.getType() == 4) {
                                                lastmsg += messageModel.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.pet_text_1037);
            } else if (messageModel.getType() == 5) {
                                                lastmsg += messageModel.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.pet_text_1077);
            } else if (messageModel.getType() == 6) {
                                                // Type 6 replaces the whole string, count prefix
                                                // included, with the first news title or a fallback.
                                                if(messageModel.getNewsMessageBean() != null && messageModel.getNewsMessageBean().newsList != null && !messageModel.getNewsMessageBean().newsList.isEmpty()){
                                lastmsg = messageModel.getNewsMessageBean().newsList.get(0).title;
            }else{
                                lastmsg = PetStringUtil.getString(R.string.pet_text_709);
            }
                                                } else if (messageModel.getType() == 7) {
                                                lastmsg += messageModel.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.pet_text_156);
                                     } else if (messageModel.getType() == 9) {
                                                            MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
                    lastmsg += messageModel.getUserBean().getDisplayName() + ":[" + mapFaceMessage.name + "]";
                                                        } else if (messageModel.getType() == 8) {
                    PictureTextMessage pictureTextMessage = messageModel.getPictureTextMessageBean();
                    List<PictureTextInfoBean> list = pictureTextMessage.articles;
                    if( list != null && !list.isEmpty()){
                        // Type 8 also drops the prefix, using the first article title or a
                        // fallback.
                        lastmsg = list.get(0).title;
                    } else{
                        lastmsg = PetStringUtil.getString(R.string.pet_text_1108);
                    }
                } else if (messageModel.getType() == 10) {
                    // Types 10 and 11 append the label directly after the name, without a colon.
                    lastmsg += messageModel.getUserBean().getDisplayName() + PetStringUtil.getString(R.string.pet_text_745);
                }else if (messageModel.getType() == 11) {
                    lastmsg += messageModel.getUserBean().getDisplayName() + PetStringUtil.getString(R.string.message_chat_gift_title);
                } else if (messageModel.getType() == 13) {
                    InsideShareBean insideShareBean = messageModel.getInsideShareBean();
                    // Type 13 shows a fixed label plus the shared item's title, without the
                    // sender's name.
                    lastmsg += PetStringUtil.getString(R.string.message_chat_inside_title) + insideShareBean.title;
                } else if (messageModel.getType() == 14) {
                    lastmsg += messageModel.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.message_chat_item_dynamic_text);
                } else {
                    // Any other type falls back to a generic label. This is the only branch that
                    // tolerates a missing sender.
                    lastmsg += (messageModel.getUserBean() != null ? messageModel.getUserBean().getDisplayName() + ":" : "") + PetStringUtil.getString(R.string.pet_text_331);
                }
        } else {
                            // With details off, negative counts are clamped, so -2 is formatted as
                            // 0.
                            lastmsg = String.format(PetStringUtil.getString(R.string.pet_text_345), Math.max(0, count));
        }
                    return lastmsg;
    }

    /**
     * Hashes a string such as "1x42" for type 1 and target 42, so the same conversation always
     * gets the same id. Different pairs can in principle share a hash and replace each other's
     * notification.
     */
    private int createNoticeId(int type,long targetId) {
        return (type + "x" + targetId).hashCode();
    }

    /**
     * Uses the app name as the title. Only push messages supply their own title.
     */
    private void showMessageNotification( int notifyId, String lastMsg, final Intent payloadIntent) {
        showMessageNotification(PetStringUtil.getString(R.string.app_name),  notifyId, lastMsg, payloadIntent);
    }
    private void showMessageNotification(final String title, final int notifyId, final String lastmsg, final Intent payloadIntent) {
        // Posting is deferred 600 ms on the main thread, and all inputs are captured as finals for
        // the Runnable.
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) mPetstarApplication
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mPetstarApplication)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                builder.setContentText(lastmsg);
                // Runs before build(); if the reflective call fails, the error is printed and the
                // builder is used as is.
                fixedNotifucationBuilder(builder);
                Intent resultIntent = null;
                // Visitor status is read when the notification is posted, not when the event
                // arrived.
                if (AccountManager.getInstance().getLoginAccount().isVistor()) {
                    resultIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, LoginActivity.class.getName());
                } else {
                    resultIntent = payloadIntent;
                }
                if (resultIntent != null) {
                    // Using notifyId as the request code keeps the PendingIntents of different
                    // notification ids apart. FLAG_UPDATE_CURRENT refreshes the extras when the
                    // same id is posted again.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(mPetstarApplication.getApplicationContext(), notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(resultPendingIntent);
                }
                // Posting with an id already shown replaces that notification instead of adding
                // one.
                nm.notify(notifyId, builder.build());
            }
        }, 600);
    }


    /**
     * Tries to call the hidden setInternalApp method of Notification.Builder via reflection.
     */
    private static void fixedNotifucationBuilder(NotificationCompat.Builder builder){
        try {
            // The lookup targets the platform Notification.Builder class by name and passes 1 as
            // the int argument.
            Class<?> cls=Class.forName("android.app.Notification$Builder");
            Method setInternalApp=cls.getDeclaredMethod("setInternalApp",int.class);
            setInternalApp.invoke(builder,1);
        }catch(Exception e){
            // Any reflection exception is only printed, so notifications are never blocked by this
            // step.
            e.printStackTrace();
        }
    }

    /**
     * HUD events appear only in the foreground, over a live BaseActivity. In the background, or
     * with no suitable top activity, the event is dropped with no notification fallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveHudEvent event) {
        if (event.data != null) {
            boolean isBackground = BaseApplication.isBackground();
            if (!isBackground) {
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                if (activity != null && activity instanceof BaseActivity && !((BaseActivity) activity).isDestroyedActivity()) {
                    HudView.createBuilder((BaseActivity)activity, ((BaseActivity)activity).getSupportFragmentManager())
                            .setContent(event.data.content)
                            .setTitle(event.data.title)
                            .setRedirectUrl(event.data.redirectUrl)
                            .show();
                }
            }
        }
    }

}
