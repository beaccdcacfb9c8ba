/*
 * Hosts the looper in whatever process the service runs in. Bound clients get a binder whose four
 * calls forward to that process's MessageLooperImpl singleton. Only in the main process does
 * onCreate also hand the looper a receiver.
 */
package callara.client.android.library.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.StringUtils;

/**
 * Service of the socket looper (declared in process ":message"); its binder forwards to
 * MessageLooperImpl.
 */
public class MessageLooperService extends Service {

    /**
     * Binder calls arrive on binder threads, so several can reach MessageLooperImpl at the same
     * time.
     */
    private final IMessageLooperService.Stub mBinder = new IMessageLooperService.Stub() {

        @Override
        public void setupMessageReadThreadPre() throws RemoteException {
            MessageLooperImpl.getInstance().setupMessageReadThreadPre();
        }

        @Override
        public void setupMessageReadThread() throws RemoteException {
            MessageLooperImpl.getInstance().setupMessageReadThread();
        }

        @Override
        public void disConnect(String detail) throws RemoteException {
            MessageLooperImpl.getInstance().disConnect(detail);
        }

        @Override
        public void sendMessage(SocketMessage message) throws RemoteException {
            MessageLooperImpl.getInstance().sendMessage(message);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Running in the app's main process (no ":message" process, as under a test host): the
        // receiver is then local and is handed to the looper directly.
        if (StringUtils.equals(AndroidUtils.getCurProcessName(this), getPackageName())) {
            // Creates the receiver service directly, only to take its binder. asInterface on a
            // local binder returns the local object, so the looper's calls to it are plain method
            // calls.
            IBinder receiverBinder = new MessageReceiverService().onBind(null);
            MessageLooperImpl.getInstance().setMessageReceiver(IMessageReceiverService.Stub.asInterface(receiverBinder));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
