/*
 * Holds the machinery every controller shares. runDataController makes a Controller and posts
 * onStart. It then may serve a cached result, from memory at once or else from the file cache on
 * the IO queue. Next it runs the ControllerRunnable on the async pool, posts onNext and onComplete
 * or onError, and saves the result. Every listener call goes through deliver to MainThreadExecutor
 * and reads the controller's listener only when the post runs. The thread helpers choose among the
 * shared executors, and uploadImages chains UploadController calls one image at a time.
 */
package callara.client.android.library.controller.core;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;
import callara.client.android.utils.executor.MainThreadExecutor;
import dravidor.client.android.controller.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of every controller: runs request work off the main thread, reads and writes the HTTP
 * cache, and delivers Listener callbacks on the main thread.
 */
public abstract class BaseControllers {
    private static final String TAG = "BaseControllers";

    protected BaseControllers() {
    }

    /*****************************************************************************
     * callbacks, always on the main thread
     ****************************************************************************/

    private static void runOnMain(Runnable runnable) {
        // Always posted, also from the main thread: callers get their callbacks after the call
        // has returned (a memory cache hit too).
        MainThreadExecutor.getInstance().execute(runnable);
    }

    /** The Listener callbacks a controller delivers. */
    private enum Callback { START, NEXT, CACHE_COMPLETE, CACHE_FAIL, COMPLETE, ERROR }

    /** Posts one callback to the listener the controller has when the post runs, if any. */
    @SuppressWarnings("unchecked")
    private static void deliver(final Controller controller, final Callback callback, final Object value) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, not when it was made, so a listener
                // that is null by then gets nothing.
                Listener listener = controller.getListener();
                if (listener == null) {
                    return;
                }
                switch (callback) {
                    case START:
                        listener.onStart(controller);
                        break;
                    case NEXT:
                        listener.onNext(controller, value);
                        break;
                    case CACHE_COMPLETE:
                        listener.onCacheComplete(controller, value);
                        break;
                    case CACHE_FAIL:
                        listener.onCacheFail(controller);
                        break;
                    case COMPLETE:
                        listener.onComplete(controller);
                        break;
                    // ERROR is the only case left; its value is the ClientException passed to
                    // callError, possibly null.
                    default:
                        listener.onError(controller, (ClientException) value);
                }
            }
        });
    }

    protected void callStart(Controller controller) {
        deliver(controller, Callback.START, null);
    }

    protected <T> void callNext(Controller controller, T result) {
        deliver(controller, Callback.NEXT, result);
    }

    /**
     * As callNext; the extra values are already part of the result, the listener gets the result.
     */
    protected <T> void callNext(Controller controller, T result, Object extra) {
        callNext(controller, result);
    }

    protected <T> void callCacheComplete(Controller controller, T result) {
        deliver(controller, Callback.CACHE_COMPLETE, result);
    }

    protected void callCacheFail(Controller controller) {
        deliver(controller, Callback.CACHE_FAIL, null);
    }

    protected void callComplete(Controller controller) {
        deliver(controller, Callback.COMPLETE, null);
    }

    protected void callError(Controller controller, ClientException error) {
        // Logs the message, or an empty one for a null error, then posts; a null error reaches
        // onError as null.
        LogUtils.d(TAG, "callError " + (error == null ? "" : error.getMessage()));
        deliver(controller, Callback.ERROR, error);
    }

    protected void callProgress(final Controller controller, final ProgressListener progressListener, final float progress) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Progress stops after a cancel, unlike deliver, which posts callbacks without
                // checking isCancel.
                if (progressListener != null && !controller.isCancel()) {
                    progressListener.onProgress(controller, progress);
                }
            }
        });
    }

    /**
     * Null-safe. runDataController checks isCancel only once, when its request starts on the
     * worker, so a cancel stops only requests not yet begun.
     */
    public void cancelController(Controller controller) {
        if (controller != null) {
            controller.cancelController();
        }
    }

    /*****************************************************************************
     * threads
     ****************************************************************************/

    protected void runToAsyncThread(Runnable runnable) {
        // runToAsyncThread and runToAsyncThreadWithHttp both use AsyncExecutor, so HTTP work
        // shares that pool with other async work.
        AsyncExecutor.getInstance().execute(runnable);
    }

    protected void runToAsyncThread(Runnable runnable, int delayMillis) {
        AsyncExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    protected void runToAsyncThreadWithHttp(Runnable runnable) {
        AsyncExecutor.getInstance().execute(runnable);
    }

    protected void runToAsyncThreadWithHttp(Runnable runnable, int delayMillis) {
        AsyncExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    protected void runToAsyncCommandQueue(Runnable runnable) {
        AsyncQueueExecutor.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueue(Runnable runnable, int delayMillis) {
        AsyncQueueExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    /**
     * Work that touches the local database goes to its own queue executor.
     */
    protected void runToAsyncCommandQueueWithDB(Runnable runnable) {
        AsyncQueueExecutorWithDB.getInstance().execute(runnable);
    }

    /**
     * Cache file reads in runDataController go to this executor.
     */
    protected void runToAsyncCommandQueueWithIO(Runnable runnable) {
        AsyncQueueExecutorWithIO.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueueWithIO(final Runnable runnable, int delayMillis) {
        // The delay is waited on a pool thread; the work itself still runs in the IO queue.
        AsyncExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                AsyncQueueExecutorWithIO.getInstance().execute(runnable);
            }
        }, delayMillis);
    }

    /*****************************************************************************
     * request forms
     ****************************************************************************/

    /**
     * A request without cache: start, the result, complete; any failure ends in onError with the
     * ClientException thrown, or a generic "get data failed" message.
     */
    protected <T> Controller runCommandController(Account account, Listener<T> listener, ControllerRunnable<T> runnable) {
        // Commands differ from data requests only in passing null cacheParams, so no cache is read
        // or written.
        return runCommandController(account, listener, runnable, R.string.exception_getdata_fail);
    }

    /**
     * As above; an exception that is not a ClientException is reported with errorStringRes.
     */
    protected <T> Controller runCommandController(Account account, Listener<T> listener, ControllerRunnable<T> runnable, int errorStringRes) {
        return runDataController(null, account, listener, runnable, errorStringRes);
    }

    /**
     * A data request with optional cache. With cacheParams reading the cache, a memory hit is
     * delivered through onCacheComplete before the request runs, else the file cache is read on the IO queue
     * (onCacheComplete or onCacheFail). Then the request runs; its result is delivered and, when
     * cacheParams writes the cache, saved under the same key and parameters.
     */
    protected <T> Controller runDataController(ControllerCacheParams cacheParams, Account account, Listener<T> listener, ControllerRunnable<T> runnable) {
        return runDataController(cacheParams, account, listener, runnable, R.string.exception_getdata_fail);
    }

    /**
     * As above; an exception that is not a ClientException is reported with errorStringRes.
     */
    protected <T> Controller runDataController(final ControllerCacheParams cacheParams, final Account account, Listener<T> listener, final ControllerRunnable<T> runnable,
            final int errorStringRes) {
        // The controller is created on the caller's thread and returned before any work runs.
        // onStart is posted before any other callback for this controller.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // The result class is needed only to read the cache. A runnable whose type cannot be found
        // leaves readCache false, yet writeCache can still save its result.
        final Class<T> resultClass = getResultClass(runnable);
        final boolean readCache = cacheParams != null && cacheParams.isReadCache && resultClass != null;
        final boolean writeCache = cacheParams != null && cacheParams.isWriteCache;
        // Set only by a memory hit, so that the file cache is then skipped.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        if (readCache) {
            // The memory read runs on the caller's thread, and onPreCacheComplete runs there too,
            // before the controller is returned.
            CacheResult<T> cache = account.getHttpCacheStoreManager().getMemoryCache(resultClass, cacheParams.key, cacheParams.params);
            if (cache != null) {
                runnable.onPreCacheComplete(controller, cache.result);
                callCacheComplete(controller, cache.result);
                isCallCache.set(true);
            }
        }
        final Runnable request = new Runnable() {
            @Override
            public void run() {
                // Checked once, before the work; a cancel after this point does not stop the
                // callbacks below.
                if (controller.isCancel()) {
                    return;
                }
                try {
                    runnable.onPreRun(controller);
                    T result = runnable.run(controller);
                    runnable.onPostRun(controller, result);
                    // next and complete are posted before the cache is saved, so the listener does
                    // not wait for the write. A null result is still delivered but is never saved.
                    callNext(controller, result);
                    callComplete(controller);
                    if (writeCache && result != null) {
                        account.getHttpCacheStoreManager().saveCache(result, cacheParams.key, cacheParams.params);
                    }
                } catch (ClientException e) {
                    preError(runnable, controller, e);
                } catch (Exception e) {
                    LogUtils.e(TAG, "request fails", e);
                    preError(runnable, controller, new ClientException(PetStringUtil.getString(errorStringRes)));
                }
            }
        };
        // The file cache is read only when memory had nothing. The request is started from the IO
        // task after onCacheComplete or onCacheFail was posted, so the cache callback is posted
        // before onNext.
        if (readCache && !isCallCache.get()) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        CacheResult<T> cache = account.getHttpCacheStoreManager().getFileCache(resultClass, cacheParams.key, cacheParams.params);
                        if (cache != null) {
                            runnable.onPreCacheComplete(controller, cache.result);
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (Exception e) {
                        // A failing file read counts as a miss; the request still runs.
                        callCacheFail(controller);
                    }
                    runToAsyncThreadWithHttp(request);
                }
            });
        } else {
            runToAsyncThreadWithHttp(request);
        }
        return controller;
    }

    private <T> void preError(ControllerRunnable<T> runnable, Controller controller, ClientException e) {
        // The finally block makes onError reach the listener even when onPreError throws.
        try {
            runnable.onPreError(controller, e);
        } finally {
            callError(controller, e);
        }
    }

    /**
     * The class named by the anonymous ControllerRunnable's type argument, or null when it cannot
     * be known (then the cache is not read).
     */
    @SuppressWarnings("unchecked")
    static <T> Class<T> getResultClass(ControllerRunnable<T> runnable) {
        // Reads the type argument from the runnable's generic superclass. An anonymous subclass of
        // ControllerRunnable<GetGamesBean> gives GetGamesBean. One of
        // ControllerRunnable<List<TallyBean>> gives List.
        Type type = runnable.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<T>) arg;
            }
            // For a generic argument only the raw class is kept, so the element type is lost.
            if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                return (Class<T>) ((ParameterizedType) arg).getRawType();
            }
        }
        // A type variable, or a superclass without type arguments, ends here, and the cache is
        // then not read.
        return null;
    }

    /*****************************************************************************
     * image upload
     ****************************************************************************/

    /**
     * Uploads the images one after another (type 1 = image) and adds each URL to imageUrls in the
     * same order; then runs onSuccess, or onFail at the first failed upload.
     */
    protected void uploadImages(final Account account, final int serviceType, final LinkedList<Uri> images, final List<String> imageUrls,
            final Runnable onSuccess, final Runnable onFail) {
        uploadImageAt(account, serviceType, images, 0, imageUrls, null, onSuccess, onFail);
    }

    /**
     * As uploadImages, each URL with the uploaded image's size as "width,height".
     */
    protected void uploadImagesWithSize(final Account account, final int serviceType, final LinkedList<Uri> images, final List<ImageUrlBean> imageUrls,
            final Runnable onSuccess, final Runnable onFail) {
        uploadImageAt(account, serviceType, images, 0, null, imageUrls, onSuccess, onFail);
    }

    /**
     * Each successful upload schedules the next index on the async pool, so images go up one at a
     * time and the URLs keep the images' order. Only one of imageUrls and imageUrlBeans is
     * non-null, chosen by the public method that called.
     */
    private void uploadImageAt(final Account account, final int serviceType, final LinkedList<Uri> images, final int index,
            final List<String> imageUrls, final List<ImageUrlBean> imageUrlBeans, final Runnable onSuccess, final Runnable onFail) {
        // A null or fully done list runs onSuccess. For an empty list that is on the caller's
        // thread; after uploads it is on the pool.
        if (images == null || index >= images.size()) {
            onSuccess.run();
            return;
        }
        String path = getUriFilePath(images.get(index));
        // A URI with no readable path fails the whole batch; URLs already added stay in the list.
        if (path == null) {
            onFail.run();
            return;
        }
        // serviceType is passed through unchanged; TYPE_IMAGE is UploadController's constant for
        // images.
        UploadController.getInstance().uploadFile(account, UploadController.TYPE_IMAGE, serviceType, path, new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, final UploadFileResultBean result) {
                if (imageUrls != null) {
                    imageUrls.add(result.url);
                }
                if (imageUrlBeans != null) {
                    // The size is read from the uploaded local file. When the result has no file,
                    // the size is "0,0".
                    imageUrlBeans.add(new ImageUrlBean(result.url, getImageSize(result.uploadFile == null ? null : result.uploadFile.getAbsolutePath())));
                }
                // The next step leaves the listener's callback, which deliver runs on the main
                // thread, so the next URI lookup runs on the pool.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        uploadImageAt(account, serviceType, images, index + 1, imageUrls, imageUrlBeans, onSuccess, onFail);
                    }
                });
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // onFail runs on the pool, and the remaining images are not tried.
                runToAsyncThreadWithHttp(onFail);
            }
        });
    }

    private static String getImageSize(String path) {
        if (path == null) {
            return "0,0";
        }
        // inJustDecodeBounds reads only the image bounds, so no bitmap is allocated. A file that
        // cannot be decoded leaves outWidth and outHeight at -1, which max turns into 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Math.max(0, options.outWidth) + "," + Math.max(0, options.outHeight);
    }

    private static String getUriFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A URI with no scheme is taken as a plain file path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Asks the content resolver for the DATA column and uses only the first row; no
                // row gives null.
                cursor = BaseApplication.app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getUriFilePath", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Any other scheme gives null, which makes uploadImageAt fail the batch.
        return null;
    }
}
