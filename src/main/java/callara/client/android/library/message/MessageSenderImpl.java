/*
 * mMessageLooper is set when the looper service is bound and is copied to a local on each call,
 * since another thread may replace or clear it. Both send methods hand the frame across the
 * binder, and the looper side then reports the outcome through its receiver. Control frames are
 * simply dropped when there is no looper, while chat frames fall back to a local failure report.
 */
package callara.client.android.library.message;

import callara.client.android.library.account.Account;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.utils.LogUtils;

/**
 * Main-process side of sending: hands frames to the looper service. A chat frame that cannot be
 * handed over is reported failed at once, so its message leaves the sending state.
 */
public class MessageSenderImpl {
    public static final String TAG = "MessageSenderImpl";

    private volatile IMessageLooperService mMessageLooper;

    private static class SingletonHolder {
        public static final MessageSenderImpl INSTANCE = new MessageSenderImpl();
    }

    public static MessageSenderImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MessageSenderImpl() {
    }

    /**
     * Passing null unbinds: later control frames are dropped and chat frames are failed.
     */
    public void setMessageLooper(IMessageLooperService messageLooper) {
        mMessageLooper = messageLooper;
    }

    /** Login, heartbeat and acks: dropped when the looper is not bound. */
    public void sendControllerMessage(SocketMessage socketMessage) {
        IMessageLooperService looper = mMessageLooper;
        if (looper == null || socketMessage == null) {
            LogUtils.d(TAG, "looper not bound, drop " + (socketMessage == null ? "" : socketMessage.getMessageID()));
            return;
        }
        try {
            // A binder error is only logged; no failure is reported for control frames.
            looper.sendMessage(socketMessage);
        } catch (Exception e) {
            LogUtils.e(TAG, "sendControllerMessage", e);
        }
    }

    /**
     * Sends the chat message of the given local flag; without a looper it is reported failed.
     */
    public void sendChatMessage(Account account, long flag, SocketMessage socketMessage) {
        IMessageLooperService looper = mMessageLooper;
        if (looper != null) {
            try {
                looper.sendMessage(socketMessage);
                return;
            } catch (Exception e) {
                LogUtils.e(TAG, "sendChatMessage " + flag, e);
            }
        }
        // Reached when there is no looper or when the binder call threw; after a successful
        // hand-over the return above skips it.
        MessageReceiverImpl.getInstance().onSendMessageFail(socketMessage);
    }
}
