/*
 * Starts and keeps alive the cross-process messaging link for the app. The main process binds
 * MessageLooperService and hands its proxy to MessageSenderImpl. A process whose name contains
 * ":message" binds MessageReceiverService and hands its proxy to MessageLooperImpl. Each binding
 * rebinds itself when the service disconnects. A broadcast receiver registered for common system
 * events also rebinds whenever its process's proxy is null. Methods that touch the bindings are
 * synchronized on the application object. On logout the looper is told to disconnect, sending
 * statuses are reset, and the read thread is set up again.
 */
package callara.client.android.library.message;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;

public abstract class MessagingApplication extends BaseApplication {

    public static final String TAG = "MessagingApplication";

    /**
     * 45 * 1000 ms, which is 45 seconds.
     */
    public static final int RETRY_SEND_WAIT_RESPONSE_MESSAGE_MIN_TIMEOUT = 45 * 1000;

    /**
     * 10 * 60 * 1000 ms, which is 600000 ms or 10 minutes.
     */
    public static final int AUTO_RETRY_SEND_WAIT_RESPONSE_MESSAGE_MAX_TIMEOUT = 10 * 60 * 1000;

    private MessageCheckReceiver mMessageReceiver = new MessageCheckReceiver();
    /**
     * Null until onServiceConnected runs and again after a disconnect. MessageCheckReceiver treats
     * null as "not running" and rebinds.
     */
    private IMessageLooperService mMessageLooperService;
    private IMessageReceiverService mMessageReceiverService;
    /**
     * The current connection is kept so the next start can unbind it before binding anew.
     */
    private ServiceConnection mIMessageLooperServiceConnection;
    private ServiceConnection mIMessageReceiverServiceConnection;

    public MessagingApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only two process kinds act here: the main process, whose name equals the package name,
        // and any process whose name contains ":message". Other processes start nothing and
        // register no receiver.
        if (StringUtils.equals(AndroidUtils.getCurProcessName(app), app.getPackageName())) {
            log("启动MessageLooperService服务");
            startLooperService();
            registerHeartReceiver();
        } else if (StringUtils.contains(AndroidUtils.getCurProcessName(app), ":message")) {
            log("启动MessageLooperService服务");
            startReceiverService();
            registerHeartReceiver();
        }
    }

    /**注册网络广播**/
    private void registerHeartReceiver() {
        // These system broadcasts only serve as frequent wake-up points. On each one,
        // MessageCheckReceiver checks whether this process's service proxy is still bound.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);//media中有文件移出磁盘卡片时

        app.registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    public void logout(ClientException error) {
        // The base logout runs first. A null error sends an empty detail, and any remote failure
        // is swallowed so the read-thread reset below still runs.
        super.logout(error);
        try {
            if (mMessageLooperService != null) {
                mMessageLooperService.disConnect(error != null ? error.getDetail() : "");
            }
        } catch (Exception e) {
            //empty
        }
        setupMessageReadThreadPre();
    }

    /**与MessageReceiverService通讯*/
    public synchronized void startReceiverService() {
        // Unbinding the previous connection first keeps repeated calls from stacking bindings. The
        // first call has a null connection, which unbindMessageService ignores.
        unbindMessageService(mIMessageReceiverServiceConnection);
        mIMessageReceiverServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mMessageReceiverService = IMessageReceiverService.Stub.asInterface(iBinder);
                // From here on MessageLooperImpl in this process reports its events across to
                // MessageReceiverService.
                MessageLooperImpl.getInstance().setMessageReceiver(mMessageReceiverService);
                try {
                    // The order matters: the Pre step runs before the read thread is set up,
                    // matching what the looper service does in startLooperService.
                    MessageLooperImpl.getInstance().setupMessageReadThreadPre();
                    MessageLooperImpl.getInstance().setupMessageReadThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // On an unexpected disconnect the proxy is cleared everywhere it was shared, then
                // a fresh bind with BIND_AUTO_CREATE recreates the service.
                unbindMessageService(mIMessageReceiverServiceConnection);
                mMessageReceiverService = null;
                MessageLooperImpl.getInstance().setMessageReceiver(null);
                startReceiverService();
            }
        };
        app.bindService(new Intent(app.getApplicationContext(), MessageReceiverService.class), mIMessageReceiverServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public synchronized void startLooperService() {
        // The sender is wired into the receiver before binding, so it is in place even before the
        // looper connection exists.
        MessageReceiverImpl.getInstance().setMessageSender(MessageSenderImpl.getInstance());
        unbindMessageService(mIMessageLooperServiceConnection);
        mIMessageLooperServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mMessageLooperService = IMessageLooperService.Stub.asInterface(iBinder);
                // MessageSenderImpl forwards sends through this proxy, and it is reset to null on
                // disconnect.
                MessageSenderImpl.getInstance().setMessageLooper(mMessageLooperService);
                try {
                    mMessageLooperService.setupMessageReadThreadPre();
                    mMessageLooperService.setupMessageReadThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                unbindMessageService(mIMessageLooperServiceConnection);
                mMessageLooperService = null;
                MessageSenderImpl.getInstance().setMessageLooper(null);
                startLooperService();
            }
        };
        app.bindService(new Intent(app.getApplicationContext(), MessageLooperService.class), mIMessageLooperServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Null connections are skipped. unbindService throws for a connection that is no longer
     * registered, which is caught so restarts can continue.
     */
    private void unbindMessageService(ServiceConnection serviceConnection) {
        if (serviceConnection != null) {
            try {
                app.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is a no-op while the looper service is not bound.
     */
    public synchronized void disConnect(String detail) {
        if (mMessageLooperService != null) {
            try {
                mMessageLooperService.disConnect(detail);
            } catch (Exception e) {
                //empty
            }
        }
    }

    /**
     * Nothing happens while the looper is unbound. Otherwise the login account's sending-message
     * statuses are reset. onStart runs the Pre step, and both onComplete and onError set up the
     * read thread, so the thread is started whether the reset succeeds or fails.
     */
    public synchronized void setupMessageReadThreadPre() {
        if (mMessageLooperService != null) {
            log("setupMessageReadThread--->");
            MessagingController.getInstance().resetSendingMessageStatus(AccountManager.getInstance().getLoginAccount(), new Listener<Boolean>(){

                @Override
                public void onStart(Controller controller) {
                    log("setupMessageReadThread--->onStart");
                    try {
                        mMessageLooperService.setupMessageReadThreadPre();
                    } catch (Exception e) {
                        log("setupMessageReadThread--->" + e.getMessage());
                    }
                }

                @Override
                public void onComplete(Controller controller) {
                    log("setupMessageReadThread--->onComplete");
                    try {
                        mMessageLooperService.setupMessageReadThread();
                    } catch (Exception e) {
                        log("setupMessageReadThread--->" + e.getMessage());
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    log("setupMessageReadThread--->onError" + error.getMessage());
                    try {
                        mMessageLooperService.setupMessageReadThread();
                    } catch (Exception e) {
                        log("setupMessageReadThread--->" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Each message goes both to logcat and to the file log.
     */
    private static void log(String msg) {
        LogUtils.d(TAG, msg);
        FileLogUtils.wtf(TAG, msg);
    }

    private class MessageCheckReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same process test as onCreate. Rebinding only when the proxy is null keeps
            // each broadcast from tearing down a live binding.
            if (StringUtils.equals(AndroidUtils.getCurProcessName(context), getPackageName())) {
                if (mMessageLooperService == null) {
                    log("检测到MessageLooperService服务没有运行,启动");
                    startLooperService();
                }
            } else if (StringUtils.contains(AndroidUtils.getCurProcessName(context), ":message")) {
                if (mMessageReceiverService == null) {
                    log("检测到MessageReceiverService服务没有运行,启动");
                    startReceiverService();
                }
            }
        }
    }
}
