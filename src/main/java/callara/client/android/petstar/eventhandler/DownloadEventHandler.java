/*
 * Reacts to finished resource downloads by telling the UI to refresh only when the downloaded item
 * is still relevant. Chat background downloads are checked against the background stored in
 * ChatPreferencesStore, either for one conversation or as the common one. A
 * ChangeChatBackgroundEvent is posted only on a match. A profile background download refreshes the
 * cover only if it equals the account's current cover, and any successful face download triggers a
 * face refresh. A game download is handled off the main thread: the file is renamed between the
 * game store's paths, then installation is posted to the main thread.
 */
package callara.client.android.petstar.eventhandler;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.events.ChatBackgroundDownloadEvent;
import callara.client.android.library.events.CommonChatBackgroundDownloadEvent;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.events.UserInfoBackgroundDownloadEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.FileUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadEventHandler {

    private ProxyApplication mProxyApplication;

    public DownloadEventHandler(ProxyApplication proxyApplication) {
        mProxyApplication = proxyApplication;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatBackgroundDownloadEvent event) {
        // Failed downloads and events without a bean are dropped silently.
        if (!event.isError && event.chatBackgroundBean != null) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // The stored choice is looked up per account, target type and target id. For example,
            // if the user picked background 5 and then 7 while 5 was still downloading, the event
            // for 5 fails this check and no redraw is posted.
            BackgroundBean lastChoiceChatBackgroundBean = ChatPreferencesStore.getChatBackground(account, event.targetType, event.targetId);
            if (lastChoiceChatBackgroundBean.id == event.chatBackgroundBean.id) {
                EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(event.targetType, event.targetId));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonChatBackgroundDownloadEvent event) {
        if (!event.isError && event.chatBackgroundBean != null) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // The same check runs against the common background, which has no target.
            BackgroundBean lastChoiceChatBackgroundBean = ChatPreferencesStore.getChatBackgroundComm(account);
            if (lastChoiceChatBackgroundBean.id == event.chatBackgroundBean.id) {
                // The no-argument event form carries no target type or id.
                EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoBackgroundDownloadEvent event) {
        if (!event.isError && event.backgroundBean != null) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // The cover string must equal the downloaded bigImage exactly for the update to be
            // posted.
            if (account.getCover().equals(event.backgroundBean.bigImage)) {
                EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(event.backgroundBean.bigImage));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FaceDownloadEvent event) {
        // No data is read from the event; any successful face download triggers a refresh.
        if (!event.isError) {
            EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
        }
    }


    /**
     * BACKGROUND thread mode means this runs off the main thread despite the method name, so the
     * file rename does not block the UI.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(GameDownloadEvent event) {
        final String downloadUrl;
        // A null event, a missing game bean or a failed download ends handling with no install.
        if (event == null || event.mGameBean == null || event.isError) {
            return;
        }
        // Both file paths below are derived from the URL, so an empty URL stops here.
        if (StringUtils.isEmpty(event.mGameBean.downloadUrl)) {
            return;
        }

        downloadUrl = event.mGameBean.downloadUrl;
        final Account account = AccountManager.getInstance().getLoginAccount();
        // The local APK path is passed first and the temp download path second, both derived from
        // the same URL. The rename completes before the install is scheduled.
        FileUtils.fileRename(account.getGameStoreManager().getLocalApkFile(downloadUrl), account.getGameStoreManager().getTempDownloadFile(downloadUrl));
        // Installing starts UI work, so it is posted to the main thread.
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The local APK path is computed again from the same URL, so it names the file
                // that took part in the rename above.
                APKUtils.installApk(account.getGameStoreManager().getLocalApkFile(downloadUrl), mProxyApplication.getApplication());
            }
        });
    }
}
