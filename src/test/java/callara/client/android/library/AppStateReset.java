package callara.client.android.library;

import android.os.Environment;
import android.support.v4.content.FileProvider;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.message.MessageLooperImpl;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.support.EventBusUtil;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Host set-up, for every Robolectric run, tests and the start command alike (registered in
 * src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin),
 * before each application is created: the device the app starts on, and none of the
 * process-wide app state a new process would not have.
 * <ul>
 * <li>The system's part in binding: the manifest's services bound with bindService are created by
 * Robolectric (onCreate, onBind) and their binders handed to the app's connections, as a phone
 * does (Robolectric's robolectric.bindRealServices; without it every binding gets a null binder).
 * The application binds its message service in onCreate, before any later set-up could run.</li>
 * <li>The system's part in starting services: ShadowHostContextImpl (robolectric.properties).</li>
 * <li>External storage is mounted, so the app's caches go to its own folders (a new folder per
 * run) rather than the working directory, and the storage has free space.</li>
 * <li>Robolectric makes a new Application (with empty preferences) for every test but keeps the
 * classes' statics: the login account, the hosts and the chat socket of an earlier test are
 * dropped (a user logged in by one test would otherwise still be the login account when the next
 * test's application starts, the socket would stay logged in for it, and a user with the uid
 * of an earlier test's user would get that test's closed database).</li>
 * <li>The event buses start empty: earlier applications' handlers and activities stay registered
 * otherwise, and a bus whose delivery to the main thread was pending when Robolectric emptied the
 * main looper's queue after its test never delivers to the main thread again.</li>
 * <li>The FileProvider forgets the folders of earlier applications, whose storage was elsewhere.</li>
 * </ul>
 */
public class AppStateReset implements TestEnvironmentLifecyclePlugin {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // storage with room (4 GB, 2 GB free); Robolectric reports 0 bytes for any path otherwise
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        if (BaseApplication.app == null) {
            // no application ran yet in this sandbox: nothing to drop
            return;
        }
        AppStateRule.resetStatics();
        // the login account is read again from the new application's (empty) preferences; the
        // old application's preferences are not touched (they would be cached for the new one)
        try {
            Field account = AccountManager.class.getDeclaredField("mLoginAccount");
            account.setAccessible(true);
            synchronized (AccountManager.getInstance()) {
                account.set(AccountManager.getInstance(), (Account) null);
            }
        } catch (Exception e) {
            throw new IllegalStateException("AccountManager.mLoginAccount", e);
        }
        dropMessageSocket();
        newEventBuses();
        // the databases opened by earlier applications (Robolectric closed them after their test)
        try {
            Field sessions = LocalSqliteHelper.class.getDeclaredField("sSessions");
            sessions.setAccessible(true);
            synchronized (LocalSqliteHelper.class) {
                ((Map<?, ?>) sessions.get(null)).clear();
            }
        } catch (Exception e) {
            throw new IllegalStateException("LocalSqliteHelper.sSessions", e);
        }
        // the FileProvider's folders of earlier applications (each test's storage is a new folder)
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            synchronized (roots.get(null)) {
                ((Map<?, ?>) roots.get(null)).clear();
            }
        } catch (Exception e) {
            throw new IllegalStateException("FileProvider.sCache", e);
        }
    }

    /** The buses of a new EventBusUtil (its singleton keeps its place). */
    private static void newEventBuses() {
        try {
            Constructor<EventBusUtil> constructor = EventBusUtil.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            EventBusUtil fresh = constructor.newInstance();
            for (String name : new String[]{"mMessageEventBus", "mCommonEventBus"}) {
                Field field = EventBusUtil.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(EventBusUtil.getInstance(), field.get(fresh));
            }
        } catch (Exception e) {
            throw new IllegalStateException("EventBusUtil", e);
        }
    }

    /** The looper's connection, receiver and thread go; the receiver forgets its login. */
    private static void dropMessageSocket() {
        MessageLooperImpl looper = MessageLooperImpl.getInstance();
        looper.setMessageReceiver(null);
        try {
            Field field = MessageLooperImpl.class.getDeclaredField("mReadThread");
            field.setAccessible(true);
            Thread thread = (Thread) field.get(looper);
            if (thread != null) {
                // no longer the looper's thread: its loop ends
                field.set(looper, null);
                thread.interrupt();
                thread.join(5000);
            }
        } catch (Exception e) {
            throw new IllegalStateException("MessageLooperImpl.mReadThread", e);
        }
        MessageReceiverImpl.getInstance().reset();
    }
}
