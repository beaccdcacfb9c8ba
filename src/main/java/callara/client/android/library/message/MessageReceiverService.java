/*
 * Exposes the message receiver as a bound binder service, with nearly every stub method forwarding
 * to the MessageReceiverImpl singleton in the service's process.
 * MessagingApplication.startReceiverService binds it and gives the proxy to MessageLooperImpl, so
 * connection, heartbeat, incoming message and send outcome events cross into that singleton
 * through this stub. The two methods that do not forward, accountAvailable and getSessionHost,
 * read the current login account directly.
 */
package callara.client.android.library.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;

/**
 * 负责接收socket消息的服务
 *
 */
public class MessageReceiverService extends Service {

    private final IMessageReceiverService.Stub mIMessageReceiverServiceBinder = new IMessageReceiverService.Stub() {

        @Override
        public void reset() throws RemoteException {
            MessageReceiverImpl.getInstance().reset();
        }

        @Override
        public boolean accountAvailable() throws RemoteException {
            // Returns true only when both hold: the login account is not a visitor (isVistor
            // false) and BaseApplication reports auth success.
            Account account = AccountManager.getInstance().getLoginAccount();
            return !account.isVistor() && BaseApplication.isGetAuthSuccess();
        }

        @Override
        public String getSessionHost() throws RemoteException {
            Account account = AccountManager.getInstance().getLoginAccount();
            // The session host comes from the preference cache, looked up by the application
            // context and the current login account.
            return SystemPreferencesStore.getInstance().getSessionHostCache(BaseApplication.app, account);
        }

        @Override
        public boolean writeable(SocketMessage message) throws RemoteException {
            // Whether a message may be written is decided entirely by MessageReceiverImpl.
            return MessageReceiverImpl.getInstance().writeable(message);
        }

        @Override
        public void onConnected() throws RemoteException {
            MessageReceiverImpl.getInstance().onConnected();
        }

        @Override
        public void onDisConnect() throws RemoteException {
            MessageReceiverImpl.getInstance().onDisConnect();
        }

        @Override
        public void onHeartTime() throws RemoteException {
            MessageReceiverImpl.getInstance().onHeartTime();
        }

        @Override
        public void onReceive(SocketMessage message) throws RemoteException {
            MessageReceiverImpl.getInstance().onReceive(message);
        }

        @Override
        public void onSendMessageFail(SocketMessage message) throws RemoteException {
            MessageReceiverImpl.getInstance().onSendMessageFail(message);
        }

        @Override
        public void onSendMessageSuccess(SocketMessage message) throws RemoteException {
            MessageReceiverImpl.getInstance().onSendMessageSuccess(message);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub instance, so all clients share one binder.
        return mIMessageReceiverServiceBinder;
    }
}
