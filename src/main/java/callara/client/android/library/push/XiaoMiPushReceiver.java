/*
 * Handles the Xiaomi MiPush receiver callbacks. On a successful register command it sets the
 * account uid as alias and uploads the reg id. When a notification with a positive p2 arrives, it
 * clears that notification if the socket is logged in or its content was already recorded;
 * first-seen content is recorded. On a click it records a push_click statistic when p3 is present
 * and posts a ClickXMPushMessageEvent. PushReceiverUtils is the shared seen-before record with
 * XGPushReceiver, keyed here on the raw custom content string.
 */
package callara.client.android.library.push;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.push.ClickXMPushMessageEvent;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class XiaoMiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "XiaoMiPushReceiver";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        // Only the register command with a SUCCESS result does anything; any other command or
        // failure is ignored.
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (miPushCommandMessage.getResultCode() == ErrorCode.SUCCESS) {
                //注册成功
                Account account = AccountManager.getInstance().getLoginAccount();
                // The alias is the login account's uid as a decimal string.
                MiPushClient.setAlias(BaseApplication.app, String.valueOf(account.getUid()), null);
                final String regId = MiPushClient.getRegId(BaseApplication.app);
                // Type 2 marks this token upload, where XGPushReceiver passes 1.
                UserController.getInstance().updatePushToken(account, regId, 2, new Listener<Boolean>(){

                    @Override
                    public void onNext(Controller controller, Boolean aBoolean) {
                        if (aBoolean) {
                            log("提交小米Push token成功:" + regId);
                        } else {
                            log("提交小米Push token失败");
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        log("提交小米Push token失败:" + error.getDetail());
                    }
                });
            }

        }
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        String customContent = miPushMessage.getContent();
        try {
            // optInt yields 0 for a missing or non-numeric p2, so such messages are left as shown.
            // Bad JSON is swallowed below with the same effect.
            int notifyId = new JSONObject(customContent).optInt("p2");
            if (notifyId > 0) {
                // An active socket login clears the notification. The dedupe check below still
                // runs and may record the content.
                if (MessageReceiverImpl.getInstance().isLogin()) {
                    log("MessageReceiverImpl isLogin true");
                    MiPushClient.clearNotification(context, notifyId);
                } else {
                    log("MessageReceiverImpl isLogin false");
                }
                // Example: a first arrival is recorded and stays visible unless logged in. A
                // repeat of the same customContent is cleared, possibly a second time if isLogin
                // was also true.
                if (PushReceiverUtils.getInstance().isShowed(customContent)) {
                    log("PushReceiverUtils isShowed true");
                    MiPushClient.clearNotification(context, notifyId);
                } else {
                    log("PushReceiverUtils isShowed false");
                    PushReceiverUtils.getInstance().showed(customContent);
                }
            }
        } catch (Exception e) {
            //empty
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        String title = miPushMessage.getTitle();
        String content = miPushMessage.getDescription();
        String customContent = miPushMessage.getContent();
        LogUtils.d(TAG, "title ->" + title);
        LogUtils.d(TAG, "content ->" + content);
        LogUtils.d(TAG, "customContent ->" + customContent);
        // Set before any parsing, so it applies even when the click payload is malformed.
        BaseApplication.setNeedRestartMainActivityEvent(false);
        try {
            String type = new JSONObject(customContent).optString("p3");
            String sender = new JSONObject(customContent).optString("p4");
            String msgId = new JSONObject(customContent).optString("p5");
            // The statistic is sent only when p3 is non-empty. sender and msgId may be empty
            // strings, since optString returns "" when a key is missing.
            if (!TextUtils.isEmpty(type)) {
                Map<String, Object> params = new ArrayMap<>();
                params.put("type", type);
                params.put("sender", sender);
                params.put("msgId", msgId);
                StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("push_click", params));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String pushId = new JSONObject(customContent).optString("p1");
            // An empty or missing p1 posts nothing. Only a JSON parse failure posts the event with
            // a null pushId.
            if (!TextUtils.isEmpty(pushId)) {
                log("post ClickXMPushMessageEvent");
                EventBusUtil.getInstance().getMessageEventBus().post(new ClickXMPushMessageEvent(title, content, pushId));
            }
        } catch (Exception e) {
            log("post ClickXMPushMessageEvent");
            EventBusUtil.getInstance().getMessageEventBus().post(new ClickXMPushMessageEvent(title, content, null));
        }
    }

    /**
     * Each message goes both to logcat and to the file log.
     */
    private static void log(String msg) {
        LogUtils.d(TAG, msg);
        FileLogUtils.wtf(TAG, msg);
    }

}
