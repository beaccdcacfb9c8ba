/*
 * Runs the sticker pack work for one account on background queues and reports each call through a
 * Controller and its Listener. Server calls go through HttpFaceStore. Downloads go through
 * DownloadController, whose end is caught by FaceDownloadListener and handed to unpackFace, which
 * then calls installFace. Every change to the local use list is a read, change and write under
 * mUseListLock, built with the static list helpers, which always return a new list. installFace
 * and checkFaceUpdate post FaceUpdateEvent so screens reload once the list has changed.
 */
package callara.client.android.library.controller;

import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;

import net.lingala.zip4j.core.ZipFile;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.store.local.sharepre.FacePreferencesStore;
import callara.client.android.library.store.remote.HttpFaceStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.FileUtils;
import dravidor.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sticker packs ("maps"). Lists, pages and buying go to the server. A bought pack is downloaded as
 * a zip into the shared faces folder and unpacked into the account's face folder under its id
 * (the zip holds "<id>.json" and the images); the account's use list (FacePreferencesStore)
 * names the packs the sticker panel shows, in the user's order.
 */
public class FaceController extends BaseControllers {
    /**
     * Log tag used for the unpack and source list failures.
     */
    private static final String TAG = "FaceController";

    /**
     * Holder idiom: INSTANCE is built on the first call to getInstance, and Java class
     * initialisation makes that happen once only, even across threads.
     */
    private static class SingletonHolder {
        public static final FaceController INSTANCE = new FaceController();
    }

    public static FaceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** Guards every read-change-write of the local use list. */
    private final Object mUseListLock = new Object();

    /**
     * Private, so getInstance is the only way to reach the controller and the one mUseListLock it
     * owns.
     */
    private FaceController() {
        super();
    }

    /**
     * Paged list of packs. The one isNeedCache flag fills both cache switches of
     * ControllerCacheParams, and the page number and size go into the cache params with the name.
     */
    public Controller getFaceCenterList(final Account account, boolean isNeedCache, final int pageNum, final int pageSize, Listener<FaceCenterListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "faceCenterList", pageNum, pageSize), account, listener, new ControllerRunnable<FaceCenterListBean>() {
            @Override
            public FaceCenterListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceCenterList(controller.getTag(), pageNum, pageSize);
            }
        });
    }

    /**
     * Detail of one pack, with mapsId in the cache params.
     */
    public Controller getFaceDetail(final Account account, boolean isNeedCache, final long mapsId, Listener<FaceDetailBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "faceDetail", mapsId), account, listener, new ControllerRunnable<FaceDetailBean>() {
            @Override
            public FaceDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceDetail(controller.getTag(), mapsId);
            }
        });
    }

    /**
     * Pages of the packs the user has bought, cached in the same way as the pack list.
     */
    public Controller getFaceBuyList(final Account account, boolean isNeedCache, final int pageNum, final int pageSize, Listener<FaceBuyListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "faceBuyList", pageNum, pageSize), account, listener, new ControllerRunnable<FaceBuyListBean>() {
            @Override
            public FaceBuyListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceBuyList(controller.getTag(), pageNum, pageSize);
            }
        });
    }

    /**
     * The server charges the pack's gold (a pack bought before costs nothing) and puts it into
     * the user's use list there; it reaches the local list once downloaded.
     */
    public Controller buyFace(final Account account, final FaceBean faceBean, Listener<Boolean> listener) {
        // A command controller takes no cache params, so every buy reaches the server.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpFaceStore.class).buyFace(controller.getTag(), faceBean.id);
            }
        });
    }

    /**
     * Downloads and unpacks the pack, then puts it first in the local use list and posts
     * FaceUpdateEvent. onComplete comes only once the pack is usable; the download itself is
     * tagged with a FaceDownloadEvent so the screens' DownloadListeners show its progress. A zip
     * already downloaded is only unpacked.
     */
    public Controller downloadFace(final Account account, final FaceBean faceBean, Listener<Boolean> listener) {
        // The controller is built and started here and returned at once. Its result arrives later
        // through the listener, from the IO queue or the download callback.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // The pack is already unpacked, so only the local list and the event are needed,
                // with no network.
                if (account.getFaceMapStoreManager().isLocalSourceExist(faceBean)) {
                    installFace(account, controller, faceBean);
                    return;
                }
                // Without a URL there is nothing to fetch, so the call ends with an error and no
                // file is touched.
                if (TextUtils.isEmpty(faceBean.downloadUrl)) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    return;
                }
                File zip = account.getFaceMapStoreManager().getLocalZip(faceBean);
                // A zip on disk is taken as finished only when no running task is returned for its
                // URL. Otherwise it may be a partial file, so this call waits on the download
                // instead.
                if (zip.isFile() && DownloadController.getInstance().getRunningDownloadTask(faceBean.downloadUrl) == null) {
                    unpackFace(account, controller, faceBean, zip);
                    return;
                }
                // The listener is added before the download starts so that a quick end is not
                // missed. It matches by URL, so a listener added by a repeat call for the same
                // pack also reacts to this download.
                DownloadController.getInstance().addListener(new FaceDownloadListener(account, controller, faceBean, zip));
                // No unzip folder: the pack is unpacked here, after the listener sees the end.
                DownloadController.getInstance().download(faceBean.downloadUrl, zip, new FaceDownloadEvent());
            }
        });
        return controller;
    }

    /**
     * The user's packs in use from the server; the local use list is replaced with it.
     */
    public Controller getFaceUseList(final Account account, Listener<FaceUseListBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<FaceUseListBean>() {
            @Override
            public FaceUseListBean run(Controller controller) {
                FaceUseListBean result = account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceUseList(controller.getTag());
                synchronized (mUseListLock) {
                    // The saved list is a new one, not the list in the bean handed to the
                    // listener, so later changes by the caller stay out of the store. A null list
                    // from the server is saved as empty.
                    FacePreferencesStore.saveFaceUserList(account, copyOf(result));
                }
                return result;
            }
        });
    }

    /**
     * Sends the whole use list in its new order; only after the server took it is the order kept
     * locally.
     */
    public Controller sortFace(final Account account, FaceUseListBean faceUseListBean, Listener<Boolean> listener) {
        // Copied on the caller's thread, as the screen's adapter owns the list it passes.
        final FaceUseListBean sorted = copyOf(faceUseListBean);
        final List<Long> mapsIds = new ArrayList<Long>();
        // The ids keep the list's order; packs 7, 3, 5 are sent as [7, 3, 5].
        for (FaceBean faceBean : sorted.useList) {
            mapsIds.add(faceBean.id);
        }
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                boolean result = account.getHttpStoreManager().getStore(HttpFaceStore.class).sortFace(controller.getTag(), mapsIds);
                // The lock covers only the save, not the server call, so other list updates are
                // not held up by the network.
                synchronized (mUseListLock) {
                    FacePreferencesStore.saveFaceUserList(account, sorted);
                }
                return result;
            }
        });
    }

    /**
     * Removes the pack from the use list on the server, then locally, and deletes its unpacked
     * files so that it shows as not downloaded (the zip is kept for a later use).
     */
    public Controller deleteFace(final Account account, final long mapsId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                boolean result = account.getHttpStoreManager().getStore(HttpFaceStore.class).deleteFace(controller.getTag(), mapsId);
                synchronized (mUseListLock) {
                    // The current list is read inside the lock and written back without mapsId, so
                    // a pack added by a download in between is not lost.
                    FacePreferencesStore.saveFaceUserList(account, removeFromUseList(FacePreferencesStore.getFaceUserList(account), mapsId));
                }
                // This is the same folder unpackFace extracts into.
                FileUtils.deleteQuietly(new File(account.getFileStoreManager().getFaceCacheDir(), String.valueOf(mapsId)));
                return result;
            }
        });
    }

    /**
     * The downloaded packs in the use list, in its order (local only).
     */
    public Controller getFaceSourceList(final Account account, Listener<List<FaceSourceBean>> listener) {
        // This follows the same pattern as downloadFace: the controller starts now and the answer
        // comes from the IO queue.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    List<FaceSourceBean> result;
                    // The read happens under the lock so it never runs while a save is in
                    // progress.
                    synchronized (mUseListLock) {
                        result = account.getFaceMapStoreManager().getFaceSourceList();
                    }
                    callNext(controller, result);
                    callComplete(controller);
                } catch (Exception e) {
                    LogUtils.e(TAG, "getFaceSourceList", e);
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * Run when the server says the packs changed: takes the server's use list as the local one
     * and starts downloading the packs in it that are not on this device.
     */
    public Controller checkFaceUpdate(final Account account, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                FaceUseListBean result = account.getHttpStoreManager().getStore(HttpFaceStore.class).getFaceUseList(controller.getTag());
                synchronized (mUseListLock) {
                    // The list is copied before saving, so the saved list is not the one being
                    // looped over below.
                    FacePreferencesStore.saveFaceUserList(account, copyOf(result));
                }
                // Each missing pack with a URL gets its own downloadFace with no listener. Its
                // result shows only through the FaceUpdateEvent that installFace posts.
                for (FaceBean faceBean : result.useList) {
                    if (!account.getFaceMapStoreManager().isLocalSourceExist(faceBean) && !TextUtils.isEmpty(faceBean.downloadUrl)) {
                        downloadFace(account, faceBean, null);
                    }
                }
                // This event is posted right after the downloads are queued, before any has
                // finished, so screens first see the new list with some packs not yet present.
                EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
                // True is returned whatever the queued downloads later do.
                return true;
            }
        });
    }

    private void unpackFace(Account account, Controller controller, FaceBean faceBean, File zip) {
        // The target folder is the account's face cache dir plus the pack id, so pack 7 unpacks
        // into a folder named 7.
        File folder = new File(account.getFileStoreManager().getFaceCacheDir(), String.valueOf(faceBean.id));
        try {
            ZipFile zipFile = new ZipFile(zip);
            // An invalid zip is thrown as an exception so it takes the same cleanup path as a
            // failed extract.
            if (!zipFile.isValidZipFile()) {
                throw new IllegalStateException("not a zip: " + zip);
            }
            zipFile.extractAll(folder.getAbsolutePath());
        } catch (Exception e) {
            LogUtils.e(TAG, "unpack " + zip, e);
            // Nothing half-made is left behind, so the next try downloads the pack again.
            FileUtils.deleteQuietly(folder);
            zip.delete();
            callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
            return;
        }
        // This is reached only after a full extract.
        installFace(account, controller, faceBean);
    }

    private void installFace(Account account, Controller controller, FaceBean faceBean) {
        // Read, change and write under one lock, so two downloads ending together both land in the
        // list.
        synchronized (mUseListLock) {
            FacePreferencesStore.saveFaceUserList(account, addToUseList(FacePreferencesStore.getFaceUserList(account), faceBean));
        }
        // The list is saved before the event, next and complete, so anyone reacting to them reads
        // the new list.
        EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
        callNext(controller, true);
        callComplete(controller);
    }

    /**
     * The use list with the pack first; a pack already in it keeps its place.
     */
    static FaceUseListBean addToUseList(FaceUseListBean useListBean, FaceBean faceBean) {
        // The input is never changed; a copy is always returned, even when nothing is added.
        FaceUseListBean result = copyOf(useListBean);
        for (FaceBean bean : result.useList) {
            if (bean.id == faceBean.id) {
                return result;
            }
        }
        // New packs go first: adding pack 7 to [3, 5] gives [7, 3, 5]. Adding 5 to that returns
        // [7, 3, 5] unchanged.
        result.useList.add(0, faceBean);
        return result;
    }

    /**
     * The use list without the pack of this id.
     */
    static FaceUseListBean removeFromUseList(FaceUseListBean useListBean, long mapsId) {
        // Every entry with the id is dropped, duplicates included. Removing 3 from [7, 3, 5] gives
        // [7, 5], an absent id gives an equal copy, and a null list gives an empty one.
        FaceUseListBean result = new FaceUseListBean();
        result.useList = new ArrayList<FaceBean>();
        for (FaceBean bean : copyOf(useListBean).useList) {
            if (bean.id != mapsId) {
                result.useList.add(bean);
            }
        }
        return result;
    }

    /**
     * A shallow copy: a new list holding the same FaceBean objects. A null bean or null list gives
     * an empty list, so callers can always iterate useList.
     */
    private static FaceUseListBean copyOf(FaceUseListBean useListBean) {
        FaceUseListBean result = new FaceUseListBean();
        result.useList = new ArrayList<FaceBean>();
        if (useListBean != null && useListBean.useList != null) {
            result.useList.addAll(useListBean.useList);
        }
        return result;
    }

    /**
     * Waits for the end of one pack's download (matched by URL), then unpacks it; removes itself
     * when the download ends either way.
     */
    private class FaceDownloadListener extends DownloadController.BaseDownloadListener {
        /**
         * The arguments of the downloadFace call this listener finishes, kept so the unpack can
         * run later.
         */
        private final Account mAccount;
        private final Controller mController;
        private final FaceBean mFaceBean;
        private final File mZip;

        FaceDownloadListener(Account account, Controller controller, FaceBean faceBean, File zip) {
            mAccount = account;
            mController = controller;
            mFaceBean = faceBean;
            mZip = zip;
        }

        /**
         * Null tasks never match. downloadFace checked that the pack's URL is not empty before
         * adding this listener.
         */
        private boolean isMine(BaseDownloadTask task) {
            return task != null && mFaceBean.downloadUrl.equals(task.getUrl());
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (isMine(task)) {
                // Removed first, so a later download of the same URL does not unpack again through
                // this listener.
                DownloadController.getInstance().removeListener(this);
                // The unpack runs on the IO command queue, like the rest of downloadFace, not
                // inside the download callback.
                runToAsyncCommandQueueWithIO(new Runnable() {
                    @Override
                    public void run() {
                        unpackFace(mAccount, mController, mFaceBean, mZip);
                    }
                });
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Paused, error and warn all end the call with an error. A paused download is not
            // resumed by this listener.
            fail(task);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            fail(task);
        }

        @Override
        public void warn(BaseDownloadTask task) {
            fail(task);
        }

        private void fail(BaseDownloadTask task) {
            if (isMine(task)) {
                DownloadController.getInstance().removeListener(this);
                // The zip is left as the download left it. A later downloadFace that finds it as a
                // file with no running task tries to unpack it, and unpackFace deletes it if it is
                // not a valid zip.
                callError(mController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
            }
        }
    }
}
