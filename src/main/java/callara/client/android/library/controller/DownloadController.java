/*
 * Starts downloads through FileDownloader and fans every callback out to the registered listeners
 * plus the task's own one. start keeps at most one running task per URL in mRunningTasks, adding
 * it just before the task starts and removing it on completed, paused, error or warn. completed,
 * paused and error then call finish, which posts the DownloadEvent, after an unzip on the IO queue
 * when the event names a folder. FileDownloader is set up lazily on the first download.
 */
package callara.client.android.library.controller;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import net.lingala.zip4j.core.ZipFile;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.events.DownloadEvent;
import callara.client.android.library.store.local.cache.FileCache;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files (stickers, music, backgrounds, games, voice) with FileDownloader, one task per
 * URL. Every registered DownloadListener sees every task; a task's own listener sees its own. A
 * task started with a DownloadEvent posts that event on the common bus when it ends (isError set
 * on failure), after unzipping into the event's unZipFolder when it has one.
 */
public class DownloadController extends BaseControllers {
    private static final String TAG = "DownloadController";

    /** Callbacks of a download, on the main thread (FileDownloadListener's). */
    public interface DownloadListener {
        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void blockComplete(BaseDownloadTask task);

        void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes);

        void completed(BaseDownloadTask task);

        void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void error(BaseDownloadTask task, Throwable e);

        void warn(BaseDownloadTask task);
    }

    /** A DownloadListener that ignores every callback it does not override. */
    public static class BaseDownloadListener implements DownloadListener {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }
    }

    /**
     * Holder idiom: the instance is created once, on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final DownloadController INSTANCE = new DownloadController();
    }

    public static DownloadController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Copy-on-write, so callbacks can iterate while listeners are added or removed on other
     * threads.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();
    /**
     * Keyed by URL; an entry lives from just before task.start() until completed, paused, error or
     * warn.
     */
    private final Map<String, BaseDownloadTask> mRunningTasks = new ConcurrentHashMap<String, BaseDownloadTask>();
    /**
     * Read and written only inside the synchronized setup.
     */
    private boolean isSetup = false;

    private DownloadController() {
        super();
    }

    /**
     * The local file a downloaded image of this URL is saved as (in the account's image cache).
     */
    public static File generateDownloadImageSaveFile(Account account, String url) {
        // A null URL is treated as an empty one rather than failing; the name is FileCache.hashKey
        // of the URL, so equal URLs share one file.
        return new File(account.getFileStoreManager().getHttpImageCacheDir(), FileCache.hashKey(url == null ? "" : url));
    }

    public void addListener(DownloadListener listener) {
        // Null and already registered listeners are ignored, so each is called once per callback.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    /** The task downloading this URL now, or null. */
    public BaseDownloadTask getRunningDownloadTask(String url) {
        // The null check matters because ConcurrentHashMap throws on a null key.
        return url == null ? null : mRunningTasks.get(url);
    }

    /**
     * All overloads reach start; a call can pass an event or its own listener, not both.
     */
    public BaseDownloadTask download(String url, File destFile) {
        return start(url, destFile, null, null);
    }

    public BaseDownloadTask download(String url, File destFile, DownloadEvent event) {
        return start(url, destFile, event, null);
    }

    public BaseDownloadTask download(String url, File destFile, DownloadListener listener) {
        return start(url, destFile, null, listener);
    }

    private synchronized void setup() {
        // FileDownloader.setup runs once; synchronized keeps two first calls from both running it.
        if (!isSetup) {
            FileDownloader.setup(BaseApplication.app);
            isSetup = true;
        }
    }

    private BaseDownloadTask start(final String url, final File destFile, final DownloadEvent event, final DownloadListener ownListener) {
        // Runs before getImpl, which needs FileDownloader set up.
        setup();
        // A URL already downloading returns its task and ignores this call's file, event and
        // listener: a second call with another destFile and a DownloadEvent gets the first task,
        // and its event is never posted.
        BaseDownloadTask running = mRunningTasks.get(url);
        if (running != null) {
            return running;
        }
        // Missing parent folders are created so the downloader can write the file.
        if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        // The event rides along as the task's tag, null when none was given.
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(destFile.getAbsolutePath())
                .setTag(event)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Each callback builds a fresh list, so listeners added after start are
                        // still called.
                        for (DownloadListener listener : listeners(ownListener)) {
                            listener.pending(task, soFarBytes, totalBytes);
                        }
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        for (DownloadListener listener : listeners(ownListener)) {
                            listener.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        }
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        for (DownloadListener listener : listeners(ownListener)) {
                            listener.progress(task, soFarBytes, totalBytes);
                        }
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        for (DownloadListener listener : listeners(ownListener)) {
                            listener.blockComplete(task);
                        }
                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                        for (DownloadListener listener : listeners(ownListener)) {
                            listener.retry(task, ex, retryingTimes, soFarBytes);
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Removed before the listeners run, so one that downloads the same URL
                        // again starts a new task instead of getting this finished one.
                        mRunningTasks.remove(url);
                        for (DownloadListener listener : listeners(ownListener)) {
                            listener.completed(task);
                        }
                        // finish runs after the listeners, so they see completion before the event
                        // or any unzip.
                        finish(event, destFile, false);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        mRunningTasks.remove(url);
                        for (DownloadListener listener : listeners(ownListener)) {
                            listener.paused(task, soFarBytes, totalBytes);
                        }
                        // A pause counts as an error for the event: it is posted with isError true
                        // and nothing is unzipped.
                        finish(event, destFile, true);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        LogUtils.e(TAG, "download " + url, e);
                        mRunningTasks.remove(url);
                        for (DownloadListener listener : listeners(ownListener)) {
                            listener.error(task, e);
                        }
                        finish(event, destFile, true);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        // The same URL and path is being downloaded by another task already.
                        mRunningTasks.remove(url);
                        // No finish here, so a task's event is not posted on warn.
                        for (DownloadListener listener : listeners(ownListener)) {
                            listener.warn(task);
                        }
                    }
                });
        // Put in before start so a callback's remove always finds the entry.
        mRunningTasks.put(url, task);
        task.start();
        return task;
    }

    private List<DownloadListener> listeners(DownloadListener ownListener) {
        // Snapshot of the global listeners with the own listener last, added only if it is not
        // registered already, so none is called twice.
        List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>(mListeners);
        if (ownListener != null && !listeners.contains(ownListener)) {
            listeners.add(ownListener);
        }
        return listeners;
    }

    /** Unzips when asked (off the main thread), then posts the event. */
    private void finish(final DownloadEvent event, final File destFile, final boolean isError) {
        // Without an event only the listeners hear of the end.
        if (event == null) {
            return;
        }
        // Errors and events without a folder are posted at once, on the callback's thread.
        if (isError || event.unZipFolder == null) {
            event.isError = isError;
            EventBusUtil.getInstance().getCommonEventBus().post(event);
            return;
        }
        // Unzipping runs on the IO queue, keeping file work off the main thread where the
        // callbacks arrive.
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipFile zipFile = new ZipFile(destFile);
                    // An invalid archive is turned into an exception so it takes the failure path
                    // below.
                    if (!zipFile.isValidZipFile()) {
                        throw new IllegalStateException("not a zip: " + destFile);
                    }
                    zipFile.extractAll(event.unZipFolder.getAbsolutePath());
                    event.isError = false;
                } catch (Exception e) {
                    LogUtils.e(TAG, "unzip " + destFile, e);
                    // A broken archive is removed so the next try downloads it again.
                    destFile.delete();
                    event.isError = true;
                }
                // Posted in both outcomes, with isError telling them apart.
                EventBusUtil.getInstance().getCommonEventBus().post(event);
            }
        });
    }
}
