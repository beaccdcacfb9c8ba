/*
 * Receives callbacks from the XG push library. After registration it uploads the device token for
 * the login account. For each text message it parses the custom JSON content and posts at most one
 * ReceivePushMessageEvent per distinct content string, using PushReceiverUtils as the seen-before
 * record. A message carrying a positive p2 is only surfaced while MessageReceiverImpl reports no
 * login. Other messages, including ones whose custom content fails to parse, are surfaced whatever
 * the login state. The remaining callbacks are deliberately empty.
 */
package callara.client.android.library.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.push.ReceivePushMessageEvent;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.LogUtils;

import org.json.JSONObject;

public class XGPushReceiver extends XGPushBaseReceiver{

    private static final String TAG = "XGPushReceiver";

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {
        final String token = xgPushRegisterResult.getToken();
        Account account = AccountManager.getInstance().getLoginAccount();
        // Sends the token with type 1, where XiaoMiPushReceiver sends 2. Success is logged only
        // when onNext delivers true.
        UserController.getInstance().updatePushToken(account, token, 1, new Listener<Boolean>(){

            @Override
            public void onNext(Controller controller, Boolean aBoolean) {
                if (aBoolean) {
                    log("提交信鸽Push token成功:" + token);
                } else {
                    log("提交信鸽Push token失败");
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                log("提交信鸽Push token失败:" + error.getDetail());
            }
        });
    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        log("onTextMessage");
        // Null input is dropped right after logging, before any parsing.
        if (context == null || xgPushTextMessage == null) {
            return;
        }
        String title = xgPushTextMessage.getTitle();
        String content = xgPushTextMessage.getContent();
        String customContent = xgPushTextMessage.getCustomContent();
        log("title ->" + title);
        log("content ->" + content);
        log("customContent ->" + customContent);
        String type = null;
        String sender = null;
        String msgId = null;
        // Parsed in a separate try, so bad JSON leaves type, sender and msgId null while the code
        // below still proceeds.
        try {
            type = new JSONObject(customContent).optString("p3");
            sender = new JSONObject(customContent).optString("p4");
            msgId = new JSONObject(customContent).optString("p5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String pushId = new JSONObject(customContent).optString("p1");
            // optInt returns 0 when p2 is missing or not numeric, so such messages take the
            // pass-through branch below.
            int notifyId = new JSONObject(customContent).optInt("p2");
            // Example: with p2 = 3 and isLogin true, nothing is posted. With p2 = 3, isLogin false
            // and new content, the content is marked shown and one event is posted.
            if (notifyId > 0) {//信鸽通知消息
                if (!MessageReceiverImpl.getInstance().isLogin()) {//服务器socket不活跃时
                    log("MessageReceiverImpl isLogin false");
                    if (!PushReceiverUtils.getInstance().isShowed(content)) {//没通知过
                        log("PushReceiverUtils isShowed false");
                        PushReceiverUtils.getInstance().showed(content);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushMessageEvent(title, content, pushId, type, sender, msgId));
                    } else {
                        log("PushReceiverUtils isShowed true");
                    }
                } else {
                    log("MessageReceiverImpl isLogin true");
                }
            } else {//透传消息
                // The dedupe key is the content string, not pushId, so two pushes with identical
                // content post only once.
                if (!PushReceiverUtils.getInstance().isShowed(content)) {//没通知过
                    log("PushReceiverUtils isShowed false");
                    PushReceiverUtils.getInstance().showed(content);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushMessageEvent(title, content, pushId, type, sender, msgId));
                } else {
                    log("PushReceiverUtils isShowed true");
                }
            }
        } catch (Exception e) {
            // If parsing fails here, the event still posts once per content, but with a null
            // pushId.
            if (!PushReceiverUtils.getInstance().isShowed(content)) {//没通知过
                log("PushReceiverUtils isShowed false");
                PushReceiverUtils.getInstance().showed(content);
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushMessageEvent(title, content, null, type, sender, msgId));
            } else {
                log("PushReceiverUtils isShowed true");
            }
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
    }

    /**
     * Each message goes both to logcat and to the file log.
     */
    private static void log(String msg) {
        LogUtils.d(TAG, msg);
        FileLogUtils.wtf(TAG, msg);
    }

}
