/*
 * Handles account-level EventBus events by ending the session or trying to restore it. A passive
 * logout and an admin kick both log out the current login account through UserController, then
 * hand ProxyApplication a ClientException carrying a message so it can run its app-wide logout. A
 * token expiry instead runs a synchronous re-login on a background HTTP queue. Only a fixed set of
 * failure codes from that attempt leads to a logout, which is posted back to the main thread.
 */
package callara.client.android.petstar.eventhandler;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.events.message.AdminKickEvent;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;
import callara.client.android.utils.executor.MainThreadExecutor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountEventHandler {

    /**
     * Set once in the constructor and used only to reach the app-wide logout and the Application
     * context.
     */
    private ProxyApplication mProxyApplication;

    public AccountEventHandler(ProxyApplication proxyApplication) {
        mProxyApplication = proxyApplication;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PassiveLogoutEvent event) {
        Account account = AccountManager.getInstance().getLoginAccount();
        // The account is logged out through UserController before the application-level logout
        // runs.
        UserController.getInstance().logout(account, null);
        mProxyApplication.logout(new ClientException(PetStringUtil.getString(R.string.pet_text_898)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdminKickEvent event) {
        // The server-supplied kick text is shown to the user and reused as the logout exception
        // message.
        ToastUtils.show(mProxyApplication.getApplication(), event.content);
        Account account = AccountManager.getInstance().getLoginAccount();
        UserController.getInstance().logout(account, null);
        mProxyApplication.logout(new ClientException(event.content));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TokenExpireEvent event) {
        // With no network the expiry is ignored: there is no retry and no logout.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
            // reloginSync blocks, so it runs on the HTTP executor rather than on the main thread
            // where this handler is invoked.
            AsyncQueueExecutorWithHttp.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ClientException clientException;
                    try {
                        // The re-login uses the account carried by the event, not the current
                        // login account.
                        UserController.getInstance().reloginSync(event.account);
                    } catch (Exception e) {
                        // Non-ClientException failures, and codes outside the list below, are
                        // swallowed and leave the session as it is.
                        if (e instanceof ClientException) {
                            clientException = (ClientException) e;
                            // These error codes mean the session cannot be restored, so log out
                            if (clientException.getCode() == HttpExceptionFilter.ACCOUNT_PASSWORD_ERROR
                                    || clientException.getCode() == HttpExceptionFilter.ACCOUNT_UNENABLE
                                    || clientException.getCode() == HttpExceptionFilter.ACCOUNT_NO_REGISTER
                                    || clientException.getCode() == HttpExceptionFilter.MOBILE_NO_REGISTER
                                    || clientException.getCode() == HttpExceptionFilter.ACCOUNT_RELOGIN) {
                                // This code runs on the executor thread, so the logout is posted
                                // to the main thread, matching the other handlers.
                                MainThreadExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProxyApplication.logout(clientException);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

}
