/*
 * Serves the services pages: game lists, users nearby, the age converter, knowledge and medicine
 * lists, and breed introductions, each as a request run through BaseControllers. The game lists
 * differ from the rest: every result, fresh or cached, passes through setupGameStatus. That method
 * marks each game against this device using PackageManager for installed packages,
 * DownloadController for running downloads, and the account's game store plus the FileDownloader
 * library for finished or partial files. The nearby-users request reads the last position from
 * ClientLocationStore on the worker thread when the request runs, not when it is made.
 */
package callara.client.android.library.controller;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.remote.HttpServicesStore;

import java.io.File;

/**
 * Services: games, users nearby, the pet tools (age converter, knowledge list, medicines) and
 * breed introductions.
 */
public class ServicesController extends BaseControllers {

    /** GameBean.type of a web game; other games are apps to download and install. */
    private static final int GAME_TYPE_WEB = 2;

    /**
     * Holder idiom: one instance, created lazily and thread-safely.
     */
    private static class SingletonHolder {
        public static final ServicesController INSTANCE = new ServicesController();
    }

    public static ServicesController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ServicesController() {
        super();
    }

    /**
     * Web games, paged by the time the last page ended with. Each game's status is set from this
     * device (see setupGameStatus), for cached pages too.
     */
    public Controller getGameList(Account account, boolean isNeedCache, long pageNextNo, int pageSize, Listener<GetGamesBean> listener) {
        // pageNextNo is a long cursor; it goes through getGames unchanged and reaches getGameList
        // as a long.
        return getGames(account, isNeedCache, false, pageNextNo, pageSize, listener);
    }

    /**
     * The curated games, with their status on this device.
     */
    public Controller getFineGameList(Account account, boolean isNeedCache, int pageNum, int pageSize, Listener<GetGamesBean> listener) {
        // pageNum is widened to long here and cast back with (int) in getGames, so an int page
        // number keeps its value.
        return getGames(account, isNeedCache, true, pageNum, pageSize, listener);
    }

    /**
     * Shared by both lists. isFine picks both the store call and the cache key, so curated and
     * plain pages never share cache entries.
     */
    private Controller getGames(final Account account, boolean isNeedCache, final boolean isFine, final long page, final int pageSize, Listener<GetGamesBean> listener) {
        // page and pageSize are cache parameters, so each page is cached on its own: gameList with
        // page 0 and size 20 is a different entry from page 1 and size 20.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, isFine ? "fineGameList" : "gameList", page, pageSize), account, listener, new ControllerRunnable<GetGamesBean>() {
            @Override
            public GetGamesBean run(Controller controller) {
                HttpServicesStore store = account.getHttpStoreManager().getStore(HttpServicesStore.class);
                return isFine ? store.getFineGameList(controller.getTag(), (int) page, pageSize) : store.getGameList(controller.getTag(), page, pageSize);
            }

            // Runs on the worker before callNext, so the listener sees the statuses. The list
            // saved to the cache afterwards carries these statuses too, which is why a cached list
            // is set up again when it is read.
            @Override
            public void onPostRun(Controller controller, GetGamesBean result) {
                setupGameStatus(account, result);
            }

            // Cached statuses can be out of date, for example when a game was installed since, so
            // they are worked out again before onCacheComplete. After a memory hit this runs on
            // the caller's thread inside runDataController; after a file hit it runs on the IO
            // queue.
            @Override
            public void onPreCacheComplete(Controller controller, GetGamesBean cache) {
                setupGameStatus(account, cache);
            }
        });
    }

    /**
     * Users near the last known location (0,0 when none is known yet).
     */
    public Controller getNearUsers(final Account account, boolean isNeedCache, final int pageNum, final int pageSize, Listener<NearUserListBean> listener) {
        // The position is not a cache parameter, so a cached page from an earlier place can show
        // before the fresh one.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "nearUsers", pageNum, pageSize), account, listener, new ControllerRunnable<NearUserListBean>() {
            @Override
            public NearUserListBean run(Controller controller) {
                // 0,0 is what is sent when neither a full location nor a lat/lng pair is stored;
                // the request is still made.
                long lat = 0;
                long lng = 0;
                // A full ClientLocation is preferred; the bare ClientLatLng is used only when no
                // location is stored.
                ClientLocation location = ClientLocationStore.getInstance().getLastClientLocation();
                if (location != null) {
                    lat = location.getLongLat();
                    lng = location.getLongLng();
                } else {
                    ClientLatLng latLng = ClientLocationStore.getInstance().getLastClientLatLng();
                    if (latLng != null) {
                        lat = latLng.getLongLat();
                        lng = latLng.getLongLng();
                    }
                }
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getNearUsers(controller.getTag(), lat, lng, pageNum, pageSize);
            }
        });
    }

    /**
     * The pet's age in human years; weight is sent for cats too (the server ignores it there).
     */
    public Controller ageConvert(final Account account, final int petType, final int weight, final int month, Listener<AgeConvertBean> listener) {
        // Command form, never cached: the answer depends on three inputs, and each call asks the
        // server.
        return runCommandController(account, listener, new ControllerRunnable<AgeConvertBean>() {
            @Override
            public AgeConvertBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).ageConvert(controller.getTag(), petType, weight, month);
            }
        });
    }

    public Controller getKnowledgeList(final Account account, boolean isNeedCache, Listener<KnowledgeListBean> listener) {
        // One cache entry under knowledgeList with no parameters.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "knowledgeList"), account, listener, new ControllerRunnable<KnowledgeListBean>() {
            @Override
            public KnowledgeListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getKnowledgeList(controller.getTag());
            }
        });
    }

    /**
     * The whole medicine list of one kind (type), not paged.
     */
    public Controller getMedicineList(final Account account, final int type, boolean isNeedCache, Listener<MedicineListBean> listener) {
        // type is the only cache parameter, so each kind keeps its own cached list.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "medicineList", type), account, listener, new ControllerRunnable<MedicineListBean>() {
            @Override
            public MedicineListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getMedicineList(controller.getTag(), type);
            }
        });
    }

    public Controller getPetIntroduce(final Account account, final long breedId, Listener<PetIntroduceBean> listener) {
        // No cache, so every call fetches the breed from the server.
        return runDataController(null, account, listener, new ControllerRunnable<PetIntroduceBean>() {
            @Override
            public PetIntroduceBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpServicesStore.class).getPetIntroduce(controller.getTag(), breedId);
            }
        });
    }

    /**
     * Status as GameActivity reads it: 5 web game, 4 installed, 1 downloading, 3 downloaded and
     * waiting to install, 2 partly downloaded (paused), 0 not downloaded.
     */
    private static void setupGameStatus(Account account, GetGamesBean result) {
        // A null answer, or a cached one without games, is left unchanged.
        if (result == null || result.games == null) {
            return;
        }
        for (GameBean game : result.games) {
            // The order of the checks decides the status. The web type wins even if a package of
            // that name is installed. Next comes installed. Then a game with no download URL gets
            // 0 and no progress.
            if (game.type == GAME_TYPE_WEB) {
                game.status = 5;
            } else if (isInstalled(game.packageName)) {
                game.status = 4;
            } else if (TextUtils.isEmpty(game.downloadUrl)) {
                game.status = 0;
            } else {
                // A running task gives live progress: 3 of 12 bytes gives 25.
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(game.downloadUrl);
                if (task != null) {
                    game.status = 1;
                    game.downloadProgress = percent(task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes());
                } else if (account.getGameStoreManager().getLocalApkFile(game.downloadUrl).isFile()) {
                    game.status = 3;
                } else {
                    // The partial download is found by the id FileDownloadUtils.generateId builds
                    // from the URL and the temp path, so this path must match the one the download
                    // was started with or soFar reads 0.
                    File tempFile = account.getGameStoreManager().getTempDownloadFile(game.downloadUrl);
                    long soFar = 0;
                    long total = 0;
                    try {
                        // the downloader needs the context before its first use
                        FileDownloader.setup(BaseApplication.app);
                        int id = FileDownloadUtils.generateId(game.downloadUrl, tempFile.getAbsolutePath());
                        soFar = FileDownloader.getImpl().getSoFar(id);
                        total = FileDownloader.getImpl().getTotal(id);
                    } catch (Exception e) {
                        // the downloader knows nothing of it
                    }
                    // Any byte on disk counts as paused (2). Progress goes through percent, so an
                    // unknown total of 0 gives 0%.
                    game.status = soFar > 0 ? 2 : 0;
                    game.downloadProgress = percent(soFar, total);
                }
            }
        }
    }

    /**
     * Integer percentage computed in long, so soFar times 100 does not overflow for large files.
     * 50 of 200 gives 25, and a total of 0 or less gives 0 instead of dividing by zero.
     */
    private static int percent(long soFar, long total) {
        return total <= 0 ? 0 : (int) (soFar * 100 / total);
    }

    /**
     * An empty name is never installed. Otherwise PackageManager is asked with no flags, and
     * NameNotFoundException means the package is absent.
     */
    private static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            BaseApplication.app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
