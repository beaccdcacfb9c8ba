/*
 * Uploads a local file to Qiniu storage for an Account and reports the outcome through a
 * Controller's listener callbacks. uploadFile compresses images first, requests an upload token
 * (storage key, token and final URL) from HttpBusinessStore, then hands the file to a Qiniu
 * UploadManager whose completion handler delivers either an UploadFileResultBean or an error. With
 * a positive uploadProgressKey, progress is reported in fixed early steps and then from upload
 * percentages, and the latest upload fraction sits in a shared map that getUploadFileProgress
 * reads until the upload ends.
 */
package callara.client.android.library.controller;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetUploadTokenBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.store.remote.HttpBusinessStore;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import dravidor.client.android.imagecompress.ImageCompress;

public class UploadController extends BaseControllers {

    /**
     * Service types are not interpreted here; they are only forwarded with the upload-token
     * request.
     */
    public static final int SERVICE_TYPE_COMMON = 0;
    public static final int SERVICE_TYPE_MESSAGE = 1;
    public static final int SERVICE_TYPE_SHARE = 2;

    /**
     * Only TYPE_IMAGE changes local handling, routing the file through getSampleImageFile; every
     * type is also forwarded with the token request.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIOCE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_LOG = 9;

    /**
     * Latest upload fraction per progress key, written from the Qiniu progress callback and read
     * by getUploadFileProgress, hence a concurrent map. Entries exist only for keys above zero and
     * are removed on success, failure or exception.
     */
    private final Map<Long, Float> mFileUploadProgress = new ConcurrentHashMap<>();

    /**
     * The JVM initialises this holder class, and so the single instance, once, on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        public static final UploadController INSTANCE = new UploadController();
    }

    private UploadController() {
    }

    public static UploadController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns -1 when the key has no entry: an unknown key, a key of 0, an upload not yet past 5
     * percent, or one already finished.
     */
    public float getUploadFileProgress(long uploadProgressKey) {
        Float progress = mFileUploadProgress.get(uploadProgressKey);
        return (progress == null ? -1f : progress);
    }

    /**
     * A progress key of 0 turns off the staged progress steps, the Qiniu progress handler and the
     * shared map entry.
     */
    public Controller uploadFile(final Account account, final int type, final int serviceType, final String filePath, final Listener<UploadFileResultBean> listener) {
        return uploadFile(account, type, serviceType, filePath, 0, listener, null);
    }

    public Controller uploadFile(final Account account, final int type, final int serviceType, final String filePath, final long uploadProgressKey, final Listener<UploadFileResultBean> listener, final ProgressListener progressListener) {
        final Controller controller = new Controller(account, listener, progressListener);
        callStart(controller);
        // Forwards a value only if it reaches the last forwarded value plus 0.02, or is exactly 1.
        // After 0.20 is forwarded, 0.21 is dropped and 0.25 passes, raising the bar to about 0.27.
        // Dropped values still reach the shared map.
        final ProgressListener proxyProgressListener = new ProgressListener() {

            private float progressThreshold = 0f;

            @Override
            public void onProgress(Controller controller, float progress) {
                if (progress >= progressThreshold || progress == 1f) {
                    progressThreshold = 0.02f + progress;
                    callProgress(controller, progressListener, progress);
                }
            }
        };

        // Tracked uploads report fixed steps before the transfer: 0.01 here, 0.03 after preparing
        // the file, 0.05 after the token; none of these go into the map.
        if (uploadProgressKey > 0l) {
            callProgress(controller, proxyProgressListener, 0.01f);
        }

        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = null;
                    // Images are uploaded as a compressed copy, and that copy, not the original
                    // path, becomes uploadFile in the result.
                    if (type == TYPE_IMAGE) {
                        file = getSampleImageFile(account, filePath);
                    } else {
                        file = new File(filePath);
                    }
                    final File nFile = file;

                    if (uploadProgressKey > 0l) {
                        callProgress(controller, proxyProgressListener, 0.03f);
                    }
                    // A ClientException from the token request skips the upload and is reported by
                    // the first catch.
                    GetUploadTokenBean getUploadTokenBean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).getUploadToken(
                            controller.getTag(), type, serviceType);
                    final GetUploadTokenBean uploadTokenBean = getUploadTokenBean;
                    if (uploadProgressKey > 0l) {
                        callProgress(controller, proxyProgressListener, 0.05f);
                    }
                    Configuration config = new Configuration.Builder()
                            .retryMax(1)
                            .build();
                    UploadManager uploadManager = new UploadManager(config);
                    UploadOptions uploadOptions = null;
                    if (uploadProgressKey > 0l) {
                        // The third argument turns on CRC checking; a progress handler is attached
                        // only for tracked uploads.
                        uploadOptions = new UploadOptions(null, null, true, new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                // Percentages up to 0.05 are ignored so the transfer never reports
                                // below the 0.05 step already sent.
                                if (percent > 0.05f) {
                                    if (uploadProgressKey > 0l) {
                                        mFileUploadProgress.put(uploadProgressKey, (float) percent);
                                    }
                                    callProgress(controller, proxyProgressListener, (float) percent);
                                }
                            }
                        }, null);
                    } else {
                        uploadOptions = new UploadOptions(null, null, true, null, null);
                    }
                    // The object is stored under the token's fileId; server-side success or
                    // failure arrives later through this handler rather than the catch blocks.
                    uploadManager.put(file, uploadTokenBean.fileId, uploadTokenBean.token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // an upload whose hash equals this fixed value counts as failed
                            if (info.isOK() && !"Fto5o-5ea0sNMlW_75VgGJCv2AcJ".toLowerCase().equals(response.optString("hash").toLowerCase())) {
                                if (uploadProgressKey > 0l) {
                                    mFileUploadProgress.remove(uploadProgressKey);
                                }
                                UploadFileResultBean uploadFileResultBean = new UploadFileResultBean();
                                uploadFileResultBean.uploadFile = nFile;
                                // The returned URL comes from the token bean, not from the Qiniu
                                // response.
                                uploadFileResultBean.url = uploadTokenBean.url;
                                callNext(controller, uploadFileResultBean);
                                callComplete(controller);
                            } else {
                                if (uploadProgressKey > 0l) {
                                    mFileUploadProgress.remove(uploadProgressKey);
                                }
                                // Every failed response is reported as the same default HTTP
                                // exception.
                                callError(controller, HttpExceptionFilter.getInstance().getDefaultHttpException());
                            }
                        }
                    }, uploadOptions);
                } catch (ClientException e) {
                    // Clearing the entry makes getUploadFileProgress return -1 after a failure;
                    // other exception types are wrapped in a ClientException below.
                    if (uploadProgressKey > 0l) {
                        mFileUploadProgress.remove(uploadProgressKey);
                    }
                    callError(controller, e);
                } catch (Exception e) {
                    if (uploadProgressKey > 0l) {
                        mFileUploadProgress.remove(uploadProgressKey);
                    }
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    /**
     * Compresses synchronously at gear 3 into the account's image-process cache directory; a null
     * result becomes a ClientException that uploadFile reports as an error.
     */
    private File getSampleImageFile(Account account, String imageFilePath) throws ClientException {
        File file;
        file = ImageCompress.get(account.getFileStoreManager().getImageProcessCacheDir())
                .load(new File(imageFilePath))
                .putGear(3)
                .launchSync();
        if (file != null) {
            return file;
        } else {
            throw new ClientException();
        }
    }

}
