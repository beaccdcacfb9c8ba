/*
 * Exposes account-scoped business operations as asynchronous calls that report to a Listener
 * through a Controller. Each call either builds its own Controller, calls callStart, and then
 * finishes on a background runner with callNext plus callComplete or with callError, or it hands a
 * ControllerRunnable to runDataController or runCommandController inherited from BaseControllers.
 * Shared state is small: one singleton instance and a static timestamp that throttles version
 * checks. Remote work goes through the account's HttpBusinessStore. Local work covers cache
 * clearing and sizing, unzipping, and reverse geocoding through the AMap GeocodeSearch client.
 */
package callara.client.android.library.controller;

import android.app.Activity;
import android.net.Uri;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.tencent.bugly.crashreport.CrashReport;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.ConfigureInfoBean;
import callara.client.android.library.http.bean.GetSignRewardListBean;
import callara.client.android.library.http.bean.SignRecommendGoodsListBean;
import callara.client.android.library.http.bean.SignResultBean;
import callara.client.android.library.http.bean.SignScoreTaskListBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.store.local.sharepre.ThemePreferencesStore;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;
import callara.client.android.utils.java.FileUtils;
import dravidor.client.android.controller.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.core.ZipFile;

public final class BusinessControllers extends BaseControllers {

    private BusinessControllers() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds INSTANCE, only on the
     * first getInstance call, which gives lazy and thread-safe creation without locking.
     */
    private static class SingletonHolder {
        public static final BusinessControllers INSTANCE = new BusinessControllers();
    }

    public static BusinessControllers getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Extracts the archive at destinationUri into the directory at unZipUri on the shared IO queue
     * executor. Unlike most methods here it returns nothing, so callers only hear back through the
     * listener.
     */
    public void unZipFolder(Account account, final Uri destinationUri, final Uri unZipUri,
                            Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipFile zipFile = new ZipFile(destinationUri.getPath());
                    // An invalid archive is turned into an exception so it follows the same
                    // cleanup path as a failed extraction.
                    if (!zipFile.isValidZipFile()) {
                        throw new ClientException("unzip error");
                    }
                    zipFile.extractAll(unZipUri.getPath());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (Exception e) {
                    // On any failure the downloaded archive is deleted, so a later attempt starts
                    // from a fresh download instead of reusing a corrupt file.
                    File file = new File(destinationUri.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    callError(controller, new ClientException(e));
                }
            }
        });
    }

    /**
     * Static and shared by every caller of checkVersion, so the throttle applies app-wide and not
     * per account. It starts at 0, so the first check always goes through, because now minus 0 is
     * far more than 30 minutes.
     */
    private static long mLastCheckVersionTime = 0;

    /**
     * Clears every cache layer in a fixed order: image memory caches, HTTP memory and file caches,
     * video resources, the file store, the WebView cache when an Activity is given, and then
     * downloaded theme files. The first exception skips all remaining steps and reports one
     * generic localized error. The original exception goes to Bugly.
     */
    public Controller clearAllCache(final Account account, final Activity activity, Listener<String> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getImageCacheManager().getFrescoCacheManager().clearAllMemoryCache();
                    account.getImageCacheManager().getImageLoaderCacheManager().clearAllMemoryCache();
                    account.getHttpCacheStoreManager().getMemoryCacheManager().removeAll();
                    account.getHttpCacheStoreManager().getFileCacheManager().removeAll();
                    account.getVideoResourceStoreManager().removeAll();
                    account.getFileStoreManager().clearFileCache();
                    // The WebView cache needs an Activity, so callers without one still get every
                    // other cache cleared.
                    if(activity != null) {
                        Helper.clearWebViewCache(activity);
                    }
                    clearThemeFile(account);
                    // An empty string is emitted only as a success signal; the value carries
                    // nothing.
                    callNext(controller, "");
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2246)));
                    CrashReport.postCatchedException(e);
                }
            }
        });
        return controller;
    }

    /**
     * Deletes downloaded theme files but keeps the active plugin. With no stored plugin path, the
     * whole directory is removed. Otherwise each direct child is deleted unless its absolute path
     * equals the stored path. For example, with children a.zip and b.zip and a plugin path ending
     * in b.zip, only a.zip is deleted.
     */
    private void clearThemeFile(Account account) {
        File dir = account.getFileStoreManager().getThemeDownloadDir();
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        String pluginPath= ThemePreferencesStore.getPluginPath(account);
        // listFiles returns null when the directory cannot be read; that case deletes nothing.
        if(dir.listFiles() != null) {
            if (StringUtils.isEmpty(pluginPath)) {
                try {
                    // IOException is only printed, so a partial directory delete does not fail
                    // clearAllCache.
                    FileUtils.deleteDirectory(dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                for (File file : dir.listFiles()) {
                    // Matching is by exact absolute-path string, so the stored path must have the
                    // same form as the paths that listFiles produces for the entry to survive.
                    if (!pluginPath.equals(file.getAbsolutePath())) {
                        FileUtils.deleteQuietly(file);
                    }
                }
            }
        }
    }
    /**
     * Clears only the file store's file cache. It emits true on success, and on failure it sends a
     * localized error and reports the exception to Bugly.
     */
    public Controller clearFileCache(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getFileStoreManager().clearFileCache();
                    callNext(controller, true);
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2245)));
                    CrashReport.postCatchedException(e);
                }
            }
        });
        return controller;
    }
    /**
     * Same flow as clearFileCache but limited to the image file cache, and it uses the same error
     * string.
     */
    public Controller clearImageFileCache(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getFileStoreManager().clearImageFileCache();
                    callNext(controller, true);
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2245)));
                    CrashReport.postCatchedException(e);
                }
            }
        });
        return controller;
    }
    /**
     * Emits the size that the file store reports for its caches. Unlike its siblings, it wraps the
     * exception before posting it to Bugly.
     */
    public Controller calculateCacheSize(final Account account, Listener<Long> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The true flag is passed straight through to the file store's size
                    // calculation.
                    callNext(controller, account.getFileStoreManager().calculateCacheSize(true));
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2247)));
                    CrashReport.postCatchedException(new ClientException(e));
                }
            }
        });
        return controller;
    }

    /**
     * Reverse-geocodes a latitude and longitude into one formatted address line. It uses a
     * blocking GeocodeSearch.getFromLocation call, which is why it runs off the caller's thread.
     */
    public Controller getAddress(final Account account, final double lat, final double lng, Listener<String> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LatLonPoint point = new LatLonPoint(lat, lng);
                    GeocodeSearch geocodeSearch = new GeocodeSearch(BaseApplication.app);
                    //逆编码地址参数设置，第一个表示经纬度，第二个表示范围，第三个表示坐标类型
                    RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point, 1.0F, "autonavi");
                    //传入逆编码参数，调用getFromLocation()方法，得到逆编码结果，是一个地址描述语句
                    RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(regeocodeQuery);
                    // A null result is turned into the same localized error used for other
                    // failures.
                    if (regeocodeAddress == null) {
                        throw new ClientException(PetStringUtil.getString(R.string.pet_text_2248));
                    }
                    String address = regeocodeAddress.getFormatAddress();
                    callNext(controller, address);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2248)));
                }
            }
        });
        return controller;
    }

    /**
     * Same lookup as getAddress, but it delivers the whole RegeocodeAddress so callers can read
     * structured fields instead of only the formatted string.
     */
    public Controller getRegeocodeAddress(final Account account, final double lat, final double lng, Listener<RegeocodeAddress> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LatLonPoint point = new LatLonPoint(lat, lng);
                    GeocodeSearch geocodeSearch = new GeocodeSearch(BaseApplication.app);
                    //逆编码地址参数设置，第一个表示经纬度，第二个表示范围，第三个表示坐标类型
                    RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point, 1.0F, "autonavi");
                    //传入逆编码参数，调用getFromLocation()方法，得到逆编码结果
                    RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(regeocodeQuery);
                    if (regeocodeAddress == null) {
                        throw new ClientException(PetStringUtil.getString(R.string.pet_text_2248));
                    }
                    callNext(controller, regeocodeAddress);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2248)));
                }
            }
        });
        return controller;
    }

    /**
     * Fetches launch configuration for the current screen dpi and stores it in system preferences
     * before returning it. The cache parameters are null.
     */
    public Controller getConfigure(Account account, Listener<ConfigureInfoBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<ConfigureInfoBean>() {
            @Override
            public ConfigureInfoBean run(Controller controller) {
                ConfigureInfoBean configureInfoBean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).getConfigure(controller.getTag(), ScreenUtils.getDpi(BaseApplication.app));
                // The save happens inside run and before the return, so the stored copy is written
                // before the result is handed back.
                SystemPreferencesStore.getInstance().saveLaunchConfigure(BaseApplication.app, configureInfoBean);
                return configureInfoBean;
            }
        }, R.string.pet_text_2249);
    }

    /**
     * When checkTime is true, a check within 30 minutes (1,800,000 ms) of the last recorded one
     * returns a fresh Controller without calling callStart, callNext or callComplete. Math.abs
     * also treats a clock that moved backward by under 30 minutes as recent. With checkTime false,
     * the request always runs.
     */
    public Controller checkVersion(final Account account, final boolean checkTime, Listener<CheckVersionBean> listener) {
        if (checkTime && Math.abs(System.currentTimeMillis() - mLastCheckVersionTime) < 30 * 60 * 1000) {
            return new Controller(account, listener);
        }
        return runCommandController(account, listener, new ControllerRunnable<CheckVersionBean>() {
            @Override
            public CheckVersionBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).checkVersion(controller.getTag());
            }

            @Override
            public void onPostRun(Controller controller, CheckVersionBean result) {
                super.onPostRun(controller, result);
                // The timestamp is recorded in onPostRun, after the base handling, so a call that
                // never reaches onPostRun does not start the throttle window.
                mLastCheckVersionTime = System.currentTimeMillis();
            }
        }, R.string.pet_text_2250);
    }

    /**
     * Requests an SMS verification code. The arguments are packed into GetSmsReq in the order
     * countryCode, mobile, type, accountId.
     */
    public
    Controller getVerifyCode(Account account, final String countryCode, final String mobile, final int type, final long accountId, Listener<GetVerifyCodeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetVerifyCodeBean>() {
            @Override
            public GetVerifyCodeBean run(Controller controller) {
                // GetSmsReq takes its arguments in a different order from CheckSmsReq below, so
                // keep each constructor's order when editing either one.
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getVerifyCode(controller.getTag(), new GetSmsReq(countryCode, mobile, type, accountId));
            }
        }, R.string.pet_text_2251);
    }

    /**
     * Requests an email verification code for the given type and address; the store returns a
     * Boolean result.
     */
    public
    Controller getEmailVerifyCode(Account account, final int type, final String emailNum, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getEmailVerifyCode(controller.getTag(), type, emailNum);
            }
        }, R.string.pet_text_2251);
    }

    /**
     * Verifies an SMS code. CheckSmsReq takes countryCode, verifyCode, mobile, type, accountId,
     * which differs from this method's parameter order.
     */
    public
    Controller checkVerifyCode(Account account, final String countryCode, final String mobile, final int type, final String verifyCode, final long accountId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).checkVerifyCode(controller.getTag(), new CheckSmsReq(countryCode, verifyCode, mobile, type, accountId));
            }
        }, R.string.pet_text_2252);
    }

    /**
     * Verifies an email code. accountId is an int here, while the SMS methods take a long, and no
     * error string resource is passed, so the overload without one is used.
     */
    public
    Controller checkEmailCode(Account account, final String emailNum, final int type, final String verifyCode, final int accountId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).checkEmailCode(controller.getTag(), emailNum, type, verifyCode, accountId);
            }
        });
    }

    /**
     * Performs the daily sign through the store and shares its error string with checkVersion.
     */
    public
    Controller daySign(Account account, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).daySign(controller.getTag());
            }
        }, R.string.pet_text_2250);
    }

    /**
     * Sends the selected language code to the server; lan is passed through unchanged.
     */
    public
    Controller languageUpdate(Account account, final int lan, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).languageUpdate(controller.getTag(), lan);
            }
        }, R.string.pet_text_2250);
    }

    /**
     * Submits a report about the target id with a reason, a report type and any attached chat
     * messages; the list is passed as given.
     */
    public Controller report(Account account, final int type, final long id, final String reason, final int reportType, final ArrayList<ReportMessageBean> chatMessages, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).report(controller.getTag(), type, id, reason, reportType, chatMessages);
            }
        }, R.string.pet_text_994);
    }

    /**
     * Loads adverts of one type in up to three stages: the memory cache, checked at once on the
     * calling thread; then the file cache on the IO command queue, tried only if memory missed;
     * then the network unless isOnlyCache is set. With isNeedCache true, a memory miss, a file hit
     * and isOnlyCache false, the listener gets a cache result from the file and then the network
     * result with completion.
     */
    public Controller getAdverts(final Account account, final boolean isNeedCache, final boolean isOnlyCache, final int type, Listener<AdListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // An AtomicBoolean lets the background runnable read whether the memory cache already
        // answered; it is set before the runnable is submitted.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        if (isNeedCache) {
            CacheResult<AdListBean> cache = account.getHttpCacheStoreManager().getMemoryCache(AdListBean.class, "Adverts", type);
            if (cache != null) {
                callCacheComplete(controller, cache.result);
                isCallCache.set(true);
            }
        }
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file cache is consulted only when caching is wanted and memory gave
                    // nothing, so a cached value is delivered at most once.
                    if (!isCallCache.get() && isNeedCache) {
                        CacheResult<AdListBean> cache = account.getHttpCacheStoreManager().getFileCache(AdListBean.class, "Adverts", type);
                        if (cache != null) {
                            callCacheComplete(controller, cache.result);
                        } else {
                            // callCacheFail tells the listener no cached data exists, so it can
                            // keep waiting for the network.
                            callCacheFail(controller);
                        }
                    }
                    // In cache-only mode the controller completes here without any network
                    // request.
                    if (isOnlyCache) {
                        callComplete(controller);
                    } else {
                        // The network call moves to the HTTP thread, so the IO command queue is
                        // not held while the request is in flight.
                        runToAsyncThreadWithHttp(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AdListBean result = account.getHttpStoreManager().getStore(HttpBusinessStore.class).getAdvertising(controller.getTag(), type);
                                    callNext(controller, result);
                                    callComplete(controller);
                                    // Fresh results are saved under the same "Adverts" plus type
                                    // key that both cache lookups use, so the next call can serve
                                    // them.
                                    if (isNeedCache) {
                                        account.getHttpCacheStoreManager().saveCache(result, "Adverts", type);
                                    }
                                } catch (ClientException e) {
                                    callError(controller, e);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callError(controller, new ClientException(e));
                                }
                            }
                        });
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                }
            }
        });

        return controller;
    }

    /**
     * Removes the cached adverts for one type under the same key that getAdverts reads and writes.
     */
    public void clearAdverts(Account account, int type) {
        account.getHttpCacheStoreManager().clearCache(AdListBean.class, "Adverts", type);
    }

    /**
     * Fetches the list of sign-in rewards with no cache parameters.
     */
    public Controller signRewardList(Account account, Listener<GetSignRewardListBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<GetSignRewardListBean>() {
            @Override
            public GetSignRewardListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).signRewardList(controller.getTag());
            }
        });
    }

    /**
     * Performs sign-in through the store's signIn call and returns its result bean, with no
     * caching.
     */
    public Controller sign(Account account, Listener<SignResultBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<SignResultBean>() {
            @Override
            public SignResultBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).signIn(controller.getTag());
            }
        });
    }

    /**
     * Unlike the other sign calls, this one passes cache parameters keyed by
     * "signRecommendTaskList"; the two true flags are handed to ControllerCacheParams as is.
     */
    public Controller signRecommendTaskList(Account account, Listener<SignScoreTaskListBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "signRecommendTaskList"), account, listener, new ControllerRunnable<SignScoreTaskListBean>() {
            @Override
            public SignScoreTaskListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).signRecommendTaskList(controller.getTag());
            }
        });
    }
    
    /**
     * Uses cache parameters like the task list, with its own key so the two lists never overwrite
     * each other's entries.
     */
    public Controller signRecommendCoinGoodsList(Account account, Listener<SignRecommendGoodsListBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "signRecommendCoinGoodsList"), account, listener, new ControllerRunnable<SignRecommendGoodsListBean>() {
            @Override
            public SignRecommendGoodsListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).signRecommendCoinGoodsList(controller.getTag());
            }
        });
    }
    
    /**
     * Records a share to a third-party target; all five arguments go to the store unchanged and no
     * cache parameters are used.
     */
    public Controller shareToThird(Account account, int type, long targetId, String targetUrl, int shareFrom, Listener<Boolean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).shareToThird(controller.getTag(), type, targetId, targetUrl, shareFrom);
            }
        });
    }
}
