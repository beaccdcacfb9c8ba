/*
 * Turns feed ("dynamic") operations into cancellable Controller requests. These cover publishing
 * text, image and video posts, loading and merging the curated choice feed, patching that feed's
 * stored copy, and wrapping many list, like, delete, rank and section queries. Each public method
 * builds or obtains a Controller bound to the caller's listener and moves the work onto the IO, DB
 * or HTTP queues inherited from BaseControllers. It then reports back through callNext,
 * callComplete, callError or the cache callbacks. The cache entry keyed "ChoiceDynamics_4_0" is
 * shared state: getChoiceDynamic reads and rewrites it, and updateChoiceDynamic and
 * updateChoiceDynamicUser patch it in place. Publish, delete and like methods also post events on
 * the common event bus.
 */
package callara.client.android.library.controller;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.DynamicGetBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.RecommendStarBean;
import callara.client.android.library.bean.SectionDetailBean;
import callara.client.android.library.bean.SectionListBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.ChoiceDynamicBean;
import callara.client.android.library.http.bean.ChoiceDynamicPositionBean;
import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.http.bean.GetDynamicLikesBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpDynamicStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.java.collections.Lists;
import dravidor.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Declares no fields of its own; every request reads its state from the Account passed in, the
 * HTTP cache stores and the location store, so one shared instance serves all accounts.
 */
public class DynamicController extends BaseControllers {

    /**
     * Returns the single instance created when SingletonHolder is first loaded; the JVM
     * initializes that holder class once, on the first call here.
     */
    public static DynamicController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 发布文字
     * @param account
     * @param petId
     * @param content 发布内容
     * @param listener
     */
    public Controller addTextShare(Account account, final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng, final long petId, final String content, Listener<AddShareBean> listener) {
        // The controller is returned at once while the work below runs later, so callers can
        // cancel it; cancellation is checked only before the server request, so a request already
        // sent still completes and reports.
        final Controller addShareController = new Controller(account, listener);
        callStart(addShareController);
        runToAsyncThreadWithHttp(
                new Runnable() {

            @Override
            public void run() {
                try {
                    if (addShareController.isCancel()) {
                        return;
                    }
                    ClientLocation nClientLocation = currentClientLocation;
                    // The last known location is used only when the caller supplied neither a
                    // ClientLocation nor a ClientLatLng; a ClientLatLng alone keeps
                    // nClientLocation null.
                    if (currentClientLocation == null && currentClientLatLng == null) {
                        nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    }
                    // Coordinates prefer the ClientLocation, then the ClientLatLng, then 0.
                    // Example: location null and latLng given leaves nClientLocation null, so lat
                    // and lng come from the latLng, addr below is "" and the displayed address
                    // falls back to the account's city.
                    long lat = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat()) : nClientLocation.getLongLat();
                    long lng = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng()) : nClientLocation.getLongLng();
                    // addr is the resolved location's string form, and it is empty whenever no
                    // ClientLocation was resolved, even if coordinates came from a ClientLatLng.
                    String addr = nClientLocation == null ? "" : nClientLocation.toString();
                    // The controller's tag goes with the request; the returned IdBean supplies the
                    // new post's id, and a failed call throws before any counter or event below is
                    // touched.
                    IdBean idBean = account.getHttpStoreManager().getStore(HttpDynamicStore.class).addTextShare(
                            addShareController.getTag(), petId, content, lat, lng, addr,4);
                    // The task counter is bumped only after the server accepted the post; the same
                    // value 6 is used in all three publish paths.
                    account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(6);
                    // The share handed to listeners is assembled locally from the inputs plus the
                    // returned id, with empty like and review lists and the device clock as
                    // creation time, rather than read back from the server.
                    AddShareBean result = new AddShareBean();
                    result.shareInfo = new ShareBean();
                    result.shareInfo.id = idBean.id;
                    result.shareInfo.user = account.makeUserBean();
                    result.shareInfo.pet = account.getPet(petId);
                    // The type stored here is the same value, 4, that was sent in the request
                    // above, so the local copy agrees with what the server got.
                    result.shareInfo.type = 4;
                    result.shareInfo.content = content;
                    result.shareInfo.createTime = System.currentTimeMillis();
                    result.shareInfo.lat = lat;
                    result.shareInfo.lng = lng;
                    result.shareInfo.likes = new LinkedList<>();
                    result.shareInfo.reviews = new LinkedList<>();
                    // A "province city" address is used only when both names are non-empty;
                    // otherwise the account's city name is shown.
                    if (nClientLocation != null && !TextUtils.isEmpty(nClientLocation.getProvinceName()) && !TextUtils.isEmpty(nClientLocation.getCityName())) {
                        result.shareInfo.address = nClientLocation.getProvinceName() + " " + nClientLocation.getCityName();
                    } else {
                        result.shareInfo.address = account.getCityName();
                    }
                    // The publish event is posted before callNext, so bus subscribers see the new
                    // share no later than the listener does.
                    EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(result.shareInfo));
                    callNext(addShareController, result);
                    callComplete(addShareController);
                } catch (ClientException e) {
                    callError(addShareController, e);
                } catch (Exception e) {
                    callError(addShareController, new ClientException(PetStringUtil.getString(R.string.pet_text_1423)));
                }
            }
        });
        return addShareController;
    }

    /**
     * 发布图片
     * @param account
     * @param petId
     * @param imageUris 图片文件
     * @param content 发布内容
     * @param listener
     */
    public Controller addImagesShare(final Account account, final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng, final long petId, LinkedList<Uri> imageUris, final String content, Listener<AddShareBean> listener) {
        // Runs in stages: upload the images, then on success switch to the HTTP thread to create
        // the post, or on upload failure report the upload error string.
        final Controller addShareController = new Controller(account, listener);
        callStart(addShareController);
        // This list starts empty and is handed to uploadImagesWithSize as its output; the same
        // object is later sent to the server and stored as the share's imageUrls, so it has to be
        // filled before the success runnable runs.
        final LinkedList<ImageUrlBean> imageUrls = new LinkedList<ImageUrlBean>();
        // The value 2 and the output list go to uploadImagesWithSize; the first runnable runs
        // after a successful upload, the second on failure.
        uploadImagesWithSize(account, 2,imageUris, imageUrls, new Runnable() {

            @Override
            public void run() {
                // The success callback only schedules the server call; the post itself is created
                // on the HTTP thread.
                runToAsyncThreadWithHttp(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Cancellation is tested only here, after the upload has finished and
                            // before the post is created.
                            if (addShareController.isCancel()) {
                                return;
                            }
                            ClientLocation nClientLocation = currentClientLocation;
                            if (currentClientLocation == null && currentClientLatLng == null) {
                                nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                            }
                            long lat = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat()) : nClientLocation.getLongLat();
                            long lng = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng()) : nClientLocation.getLongLng();
                            String addr = nClientLocation == null ? "" : nClientLocation.toString();
                            IdBean idBean = account.getHttpStoreManager().getStore(HttpDynamicStore.class).addImagesShare(addShareController.getTag(),
                                    petId, imageUrls,content, lat, lng, addr, 1);
                            account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(6);
                            AddShareBean result = new AddShareBean();
                            result.shareInfo = new ShareBean();
                            result.shareInfo.id = idBean.id;
                            result.shareInfo.user = account.makeUserBean();
                            result.shareInfo.pet = account.getPet(petId);
                            result.shareInfo.type = 1;
                            result.shareInfo.content = content;
                            // The uploaded-image list object itself is stored on the share, not a
                            // copy of it.
                            result.shareInfo.imageUrls = imageUrls;
                            result.shareInfo.createTime = System.currentTimeMillis();
                            result.shareInfo.lat = lat;
                            result.shareInfo.lng = lng;
                            result.shareInfo.likes = new LinkedList<>();
                            result.shareInfo.reviews = new LinkedList<>();
                            if (nClientLocation != null && !TextUtils.isEmpty(nClientLocation.getProvinceName()) && !TextUtils.isEmpty(nClientLocation.getCityName())) {
                                result.shareInfo.address = nClientLocation.getProvinceName() + " " + nClientLocation.getCityName();
                            } else {
                                result.shareInfo.address = account.getCityName();
                            }
                            EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(result.shareInfo));
                            callNext(addShareController, result);
                            callComplete(addShareController);
                        } catch (ClientException e) {
                            callError(addShareController, e);
                        } catch (Exception e) {
                            callError(addShareController, new ClientException(PetStringUtil.getString(R.string.pet_text_1423)));
                        }
                    }
                });
            }
        }, new Runnable() {

            @Override
            public void run() {
                // An upload failure is reported with its own message and no post request is made.
                callError(addShareController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        return addShareController;
    }

    /**
     * 发布视频分享
     *
     * @param account
     * @param petId
     * @param listener
     */
    public Controller addVideoShare(Account account, final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng,final long petId, String videoPath, final String videoThumbPath, final String content,
                                    final boolean isLocalVideo, Listener<AddShareBean> listener) {
        // Chains four steps: upload the video file, upload its thumbnail as a single image, create
        // the post on the HTTP thread, then build the local share; an error at any step is
        // reported through this controller.
        final Controller addShareController = new Controller(account, listener);
        callStart(addShareController);
        // The video's URL arrives in onNext; an error from this upload is forwarded unchanged
        // through onError below.
        UploadController.getInstance().uploadFile(account, 3, 2, videoPath, new Listener<UploadFileResultBean>() {

            @Override
            public void onNext(Controller controller, final UploadFileResultBean url) {
                // Checked before the thumbnail upload starts, so a cancelled publish skips both
                // the thumbnail and the post.
                if (addShareController.isCancel()) {
                    return;
                }

                LinkedList<Uri> imageUris = new LinkedList<Uri>();
                // The thumbnail path is wrapped as a file Uri so it can go through the same image
                // uploader used by addImagesShare.
                imageUris.add(Uri.fromFile(new File(videoThumbPath)));
                final LinkedList<ImageUrlBean> imageUrls = new LinkedList<ImageUrlBean>();
                uploadImagesWithSize(account, 2,imageUris, imageUrls, new Runnable() {

                    @Override
                    public void run() {

                        runToAsyncThreadWithHttp(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (addShareController.isCancel()) {
                                        return;
                                    }
                                    ClientLocation nClientLocation = currentClientLocation;
                                    if (currentClientLocation == null && currentClientLatLng == null) {
                                        nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                                    }
                                    long lat = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat()) : nClientLocation.getLongLat();
                                    long lng = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng()) : nClientLocation.getLongLng();
                                    String addr = nClientLocation == null ? "" : nClientLocation.toString();
                                    // The request carries both the thumbnail URLs and the uploaded
                                    // video URL; isLocalVideo is sent as 1 for true and 0 for
                                    // false.
                                    IdBean idBean = account.getHttpStoreManager().getStore(HttpDynamicStore.class).addVideoShare(
                                            addShareController.getTag(), petId, content, lat, lng, addr, 3,
                                            imageUrls, url.url, isLocalVideo? 1: 0);
                                    account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(6);
                                    AddShareBean result = new AddShareBean();
                                    result.shareInfo = new ShareBean();
                                    result.shareInfo.id = idBean.id;
                                    result.shareInfo.user = account.makeUserBean();
                                    result.shareInfo.pet = account.getPet(petId);
                                    result.shareInfo.type = 3;
                                    result.shareInfo.content = content;
                                    result.shareInfo.imageUrls = imageUrls;
                                    // The share keeps the video URL from the upload result
                                    // alongside the thumbnail list.
                                    result.shareInfo.url = url.url;
                                    result.shareInfo.createTime = System.currentTimeMillis();
                                    result.shareInfo.lat = lat;
                                    result.shareInfo.lng = lng;
                                    result.shareInfo.likes = new LinkedList<>();
                                    result.shareInfo.reviews = new LinkedList<>();
                                    if (nClientLocation != null && !TextUtils.isEmpty(nClientLocation.getProvinceName()) && !TextUtils.isEmpty(nClientLocation.getCityName())) {
                                        result.shareInfo.address = nClientLocation.getProvinceName() + " " + nClientLocation.getCityName();
                                    } else {
                                        result.shareInfo.address = account.getCityName();
                                    }
                                    EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(result.shareInfo));
                                    callNext(addShareController, result);
                                    callComplete(addShareController);
                                } catch (ClientException e) {
                                    callError(addShareController, e);
                                } catch (Exception e) {
                                    callError(addShareController, new ClientException(PetStringUtil.getString(R.string.pet_text_1423)));
                                }
                            }
                        });
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        callError(addShareController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
                    }
                });
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Video upload failures pass their ClientException through as-is, unlike the fixed
                // upload message used when the thumbnail fails.
                callError(addShareController, error);
            }
        });
        return addShareController;
    }

    /**
     * 获取精选动态
     *
     * @param account
     * @param isNeedCache 是否需要缓存
     * @param listener
     */
    public Controller getChoiceDynamic(final Account account, final boolean isNeedCache,
                                      Listener<ChoiceDynamicBean> listener) {
        // Loads the curated feed in up to three rounds. A memory-cache copy is delivered at once,
        // a disk-cache copy is read on the IO queue if memory had none, and a server fetch on the
        // HTTP thread is merged into the cached copy, reshaped and saved back under
        // "ChoiceDynamics_4_0".
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // One bean carries the cached lists through all stages and becomes both the final result
        // and the object saved to the cache.
        final ChoiceDynamicBean cacheChoiceDynamicBean = new ChoiceDynamicBean();
        // Records whether any cached copy was found; it is shared by the caller's thread and the
        // IO and HTTP runnables, and decides whether the disk read is skipped and whether the
        // server fetch gets time bounds.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        CacheResult<ChoiceDynamicBean> cache = account.getHttpCacheStoreManager().getMemoryCache(ChoiceDynamicBean.class, "ChoiceDynamics_4_0");
        // On a memory hit the four lists are copied into new ArrayLists, so the merge below
        // changes these copies rather than the lists held by the memory cache.
        if (cache != null && cache.result != null) {
            cacheChoiceDynamicBean.topDynamics = new ArrayList<>(cache.result.topDynamics);
            cacheChoiceDynamicBean.dynamics = new ArrayList<DynamicBean>(cache.result.dynamics);
            cacheChoiceDynamicBean.positions = new ArrayList<ChoiceDynamicPositionBean>(cache.result.positions);
            cacheChoiceDynamicBean.positionAds = new ArrayList<>(cache.result.positionAds);
            isCallCache.set(true);
            // isNeedCache only controls whether the cached copy is reported; the flag above is set
            // either way so the fetch still uses the cached times.
            if (isNeedCache) {
                callCacheComplete(controller, cacheChoiceDynamicBean);
            }
        }
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    // The disk cache is read only when memory had nothing; its lists are assigned
                    // directly, not copied.
                    if (!isCallCache.get()) {
                        CacheResult<ChoiceDynamicBean> cache = account.getHttpCacheStoreManager().getCache(ChoiceDynamicBean.class, "ChoiceDynamics_4_0");
                        if (cache != null && cache.result != null) {
                            cacheChoiceDynamicBean.topDynamics = cache.result.topDynamics;
                            cacheChoiceDynamicBean.dynamics = cache.result.dynamics;
                            cacheChoiceDynamicBean.positions = cache.result.positions;
                            cacheChoiceDynamicBean.positionAds = cache.result.positionAds;
                            isCallCache.set(true);
                            if (isNeedCache) {
                                callCacheComplete(controller, cacheChoiceDynamicBean);
                            }
                        }
                    } else {
                        // After a memory hit the disk stage is skipped and, when caching was
                        // requested, callCacheFail is sent to the listener.
                        if (isNeedCache) {
                            callCacheFail(controller);
                        }
                    }
                    runToAsyncThreadWithHttp(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (controller.isCancel()) {
                                    return;
                                }
                                // Both bounds stay 0 when nothing was cached, and those zeros are
                                // what the server receives.
                                long minTime = 0;
                                long maxTime = 0;
                                // Scans cached dynamics for the smallest and largest choice time,
                                // using 0/0 as unset. Example: times 300, 100, 500; the first sets
                                // both to 300, then min becomes 100 and max 500. If the first time
                                // scanned is 0, both bounds stay 0 and the next entry starts over.
                                if (isCallCache.get()) {
                                    for (DynamicBean dynamicBean : cacheChoiceDynamicBean.dynamics) {
                                        long extTime = dynamicBean.getChoiceTime();
                                        if (maxTime == 0 && minTime == 0) {
                                            minTime = extTime;
                                            maxTime = extTime;
                                            continue;
                                        }
                                        if (extTime > maxTime) {
                                            maxTime = extTime;
                                        }
                                        if (extTime < minTime) {
                                            minTime = extTime;
                                        }
                                    }
                                } else {
                                    // Without a cache the lists are replaced with empty ones so
                                    // the merge below can clear and add without null checks.
                                    cacheChoiceDynamicBean.topDynamics = new ArrayList<>();
                                    cacheChoiceDynamicBean.dynamics = new ArrayList<>();
                                    cacheChoiceDynamicBean.positions = new ArrayList<>();
                                    cacheChoiceDynamicBean.positionAds = new ArrayList<>();
                                }
                                ChoiceDynamicBean resultBean = account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                        .choiceDynamics(controller.getTag(), minTime, maxTime);
                                // A missing response or missing dynamics list becomes empty, so
                                // the DB write, review trimming and merge can run; the other three
                                // lists may still be null and are checked one by one below.
                                if (resultBean == null) {
                                    resultBean = new ChoiceDynamicBean();
                                }
                                if (resultBean.dynamics == null) {
                                    resultBean.dynamics = new ArrayList<>();
                                }
                                final List<DynamicBean> dynamics = resultBean.dynamics;
                                // User rows and follow relations from the new dynamics are written
                                // on the DB queue, in parallel with the merge that continues on
                                // this thread.
                                runToAsyncCommandQueueWithDB(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Iterates its own copy of the list, taken when the DB
                                        // task runs.
                                        List<DynamicBean> dynamicBeans = new ArrayList<>(dynamics);
                                        for (DynamicBean dynamicBean : dynamicBeans) {
                                            if (dynamicBean != null && dynamicBean.getUser() != null) {
                                                account.getDBStoreManager().getUserDBStore().updateUserToDB(dynamicBean.getUser());
                                                account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(dynamicBean.getUser().uid,dynamicBean.getAttention());
                                            }
                                        }
                                    }
                                });
                                // Trims review text before the merge. Lists missing from the
                                // response are skipped.
                                handleReviewData(resultBean);
                                // Top entries are replaced wholesale by the server's list whenever
                                // it sends one.
                                if (resultBean.topDynamics != null) {
                                    cacheChoiceDynamicBean.topDynamics.clear();
                                    cacheChoiceDynamicBean.topDynamics.addAll(resultBean.topDynamics);
                                }
                                // New dynamics are put in front of the cached ones. Example:
                                // response [C, D] and cache [A, B] give [C, D, A, B]. The cached
                                // part still holds top and positioned entries from the last run;
                                // the insert steps below remove those before reinserting.
                                if (resultBean.dynamics != null) {
                                    List<DynamicBean> allDynamic = new ArrayList<>(resultBean.dynamics);
                                    allDynamic.addAll(cacheChoiceDynamicBean.dynamics);
                                    cacheChoiceDynamicBean.dynamics.clear();
                                    cacheChoiceDynamicBean.dynamics.addAll(allDynamic);
                                }
                                if (resultBean.positions != null) {
                                    // For each new position whose id matches a cached one, the
                                    // cached choiceTime is copied over, so
                                    // insertPositionDynamicsInChoice anchors it after the same
                                    // dynamic as last time instead of by index.
                                    for (ChoiceDynamicPositionBean oldChoiceDynamicPositionBean : cacheChoiceDynamicBean.positions) {
                                        for (ChoiceDynamicPositionBean newChoiceDynamicPositionBean : resultBean.positions) {
                                            if (oldChoiceDynamicPositionBean.id == newChoiceDynamicPositionBean.id) {
                                                newChoiceDynamicPositionBean.choiceTime = oldChoiceDynamicPositionBean.choiceTime;
                                            }
                                        }
                                    }
                                    // Positions are then replaced by the server's list, so
                                    // positions no longer sent are dropped.
                                    cacheChoiceDynamicBean.positions.clear();
                                    cacheChoiceDynamicBean.positions.addAll(resultBean.positions);
                                }
                                if (resultBean.positionAds != null) {
                                    cacheChoiceDynamicBean.positionAds.clear();
                                    cacheChoiceDynamicBean.positionAds.addAll(resultBean.positionAds);
                                }
                                // Order matters: tops go first so position indices count from the
                                // head of the combined list, and trimming runs last on the full
                                // result.
                                insertTopDynamicInChoice(cacheChoiceDynamicBean);
                                insertPositionDynamicsInChoice(cacheChoiceDynamicBean);
                                trimDynamicsInChoice(cacheChoiceDynamicBean);
                                // The listener gets the merged bean before it is saved; the save
                                // happens on this HTTP thread after callComplete.
                                callNext(controller, cacheChoiceDynamicBean);
                                callComplete(controller);
                                // Stores the merged result under the key that the memory and disk
                                // reads above, and both update methods below, use.
                                account.getHttpCacheStoreManager().saveCache(cacheChoiceDynamicBean, "ChoiceDynamics_4_0");
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                // Non-client failures of the fetch or merge are reported with a
                                // generic message, and the cache is not saved in that case.
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (ClientException e) {
                    // Failures in the cache stage end here; a non-client exception is reported as
                    // a cache failure, and the server fetch is not scheduled if it had not yet
                    // been reached.
                    callError(controller, e);
                } catch (Exception e) {
                    callCacheFail(controller);
                }
            }
        });
        return controller;
    }

    /**
     * Replaces one dynamic's payload inside the stored curated feed, matching by dynamic type and
     * id across top, regular and positioned lists, then saves the feed back. After callStart, the
     * listener hears from this method only through callError or callCacheFail; a successful patch
     * just rewrites the cache.
     */
    public Controller updateChoiceDynamic(final Account account, final DynamicBean newDynamicBean,
                                       Listener<ChoiceDynamicBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    CacheResult<ChoiceDynamicBean> cache = account.getHttpCacheStoreManager().getCache(ChoiceDynamicBean.class, "ChoiceDynamics_4_0");
                    if (cache != null && cache.result != null) {
                        // A fresh wrapper bean holds the cached lists, so the objects inside them
                        // are edited in place before saving.
                        ChoiceDynamicBean cacheChoiceDynamicBean = new ChoiceDynamicBean();
                        cacheChoiceDynamicBean.topDynamics = cache.result.topDynamics;
                        cacheChoiceDynamicBean.dynamics = cache.result.dynamics;
                        cacheChoiceDynamicBean.positions = cache.result.positions;
                        cacheChoiceDynamicBean.positionAds = cache.result.positionAds;
                        // Only TYPE_DYNAMIC and TYPE_MOMMENT payloads are swapped; a match of any
                        // other type is left as it was.
                        for (DynamicBean dynamicBean : cacheChoiceDynamicBean.topDynamics) {
                            if (dynamicBean.getDynamicType() == newDynamicBean.getDynamicType() && dynamicBean.getId() == newDynamicBean.getId()) {
                                if(newDynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                    dynamicBean.setObject(newDynamicBean.getShareBean());
                                } else  if(newDynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                    dynamicBean.setObject(newDynamicBean.getMomentPostBean());
                                }
                            }
                        }
                        // Saved dynamics also contain the top entries, inserted by
                        // insertTopDynamicInChoice, so the same dynamic can appear in both lists
                        // and both walks are needed.
                        for (DynamicBean dynamicBean : cacheChoiceDynamicBean.dynamics) {
                            if (dynamicBean.getDynamicType() == newDynamicBean.getDynamicType() && dynamicBean.getId() == newDynamicBean.getId()) {
                                if(newDynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                    dynamicBean.setObject(newDynamicBean.getShareBean());
                                } else  if(newDynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                    dynamicBean.setObject(newDynamicBean.getMomentPostBean());
                                }
                            }
                        }

                        // Positioned entries hold a share directly, so only TYPE_DYNAMIC updates
                        // reach them.
                        for (ChoiceDynamicPositionBean dynamicBean : cacheChoiceDynamicBean.positions) {
                            if (dynamicBean.shareInfo.getDynamicType() == newDynamicBean.getDynamicType() && dynamicBean.shareInfo.getId() == newDynamicBean.getId()) {
                                if(newDynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                    dynamicBean.shareInfo = newDynamicBean.getShareBean();
                                }
                            }
                        }
                        // The patched lists are saved under the shared key, so the next
                        // getChoiceDynamic starts from them.
                        account.getHttpCacheStoreManager().saveCache(cacheChoiceDynamicBean, "ChoiceDynamics_4_0");
                    }
                }
                catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Any other exception during the patch is reported as a cache failure and
                    // nothing is saved.
                    callCacheFail(controller);
                }
            }
        });
        return controller;
    }

    /**
     * Replaces the user on every cached share whose author uid equals newUserBean.uid, in top,
     * regular and positioned lists, and saves the feed back under the shared key.
     */
    public Controller updateChoiceDynamicUser(final Account account, final UserBean newUserBean,
                                          Listener<ChoiceDynamicBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    CacheResult<ChoiceDynamicBean> cache = account.getHttpCacheStoreManager().getCache(ChoiceDynamicBean.class, "ChoiceDynamics_4_0");
                    if (cache != null && cache.result != null) {
                        ChoiceDynamicBean cacheChoiceDynamicBean = new ChoiceDynamicBean();
                        cacheChoiceDynamicBean.topDynamics = cache.result.topDynamics;
                        cacheChoiceDynamicBean.dynamics = cache.result.dynamics;
                        cacheChoiceDynamicBean.positions = cache.result.positions;
                        cacheChoiceDynamicBean.positionAds = cache.result.positionAds;
                        for (DynamicBean dynamicBean : cacheChoiceDynamicBean.topDynamics) {
                            // Every entry is read through getShareBean(); any exception raised
                            // while walking the lists ends in callCacheFail with the cache left
                            // unsaved.
                            if (dynamicBean.getShareBean().user.uid == newUserBean.uid) {
                                dynamicBean.getShareBean().user = newUserBean;
                            }
                        }
                        for (DynamicBean dynamicBean : cacheChoiceDynamicBean.dynamics) {
                            if (dynamicBean.getShareBean().user.uid == newUserBean.uid) {
                                dynamicBean.getShareBean().user = newUserBean;
                            }
                        }
                        for (ChoiceDynamicPositionBean dynamicBean : cacheChoiceDynamicBean.positions) {
                            if (dynamicBean.shareInfo.user.uid == newUserBean.uid) {
                                dynamicBean.shareInfo.user = newUserBean;
                            }
                        }

                        account.getHttpCacheStoreManager().saveCache(cacheChoiceDynamicBean, "ChoiceDynamics_4_0");
                    }
                }
                catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callCacheFail(controller);
                }
            }
        });
        return controller;
    }


    @SuppressWarnings("serial")
    private static class SingletonHolder {
        /**
         * Created on first access to this holder, which happens inside getInstance.
         */
        public static final DynamicController INSTANCE = new DynamicController();
    }



    /**
     * Moves pinned entries to the head of the dynamics list: entries already flagged top are
     * removed, the current topDynamics are flagged and placed first, and the rest keep their
     * order. With no top entries the list is left as is, old top flags included.
     */
    private void insertTopDynamicInChoice(ChoiceDynamicBean result) {
        if(result.topDynamics != null && !result.topDynamics.isEmpty()) {
            // Removal iterates a copy, because removing from the list being iterated would throw
            // ConcurrentModificationException.
            List<DynamicBean> tmpDynamics = new ArrayList<DynamicBean>(result.dynamics);
            for(DynamicBean tmpDynamic : tmpDynamics) {
                if(tmpDynamic.isTop()) {
                    // Removing the old tops keeps them from showing twice once the new tops are
                    // prepended; remove(Object) takes out the first equal element.
                    result.dynamics.remove(tmpDynamic);
                }
            }
            for(DynamicBean bean : result.topDynamics) {
                bean.setTop(true);
            }
            // Example: tops [T] and remaining [A, B] give [T, A, B].
            List<DynamicBean> allDynamic = new ArrayList<>(result.topDynamics);
            allDynamic.addAll(result.dynamics);
            result.dynamics.clear();
            result.dynamics.addAll(allDynamic);
        }
    }

    /**
     * Re-inserts positioned shares into the feed. Entries added by an earlier run, marked by an
     * insert position above 0, are removed first. Each position active now is then placed right
     * after its anchor dynamic. Nothing happens when either list is empty or null.
     */
    private void insertPositionDynamicsInChoice(ChoiceDynamicBean result) {
        if(result.dynamics != null && !result.dynamics.isEmpty() && result.positions != null && !result.positions.isEmpty()) {
            LinkedList<DynamicBean> dynamicBeanList = new LinkedList<DynamicBean>(result.dynamics);
            for(DynamicBean dynamicBean : dynamicBeanList) {
                // Entries added by an earlier run carry a positive insertPosition, so removing
                // them prevents duplicates when cached dynamics are merged with new ones.
                if(dynamicBean.getInsertPosition() > 0) {
                    result.dynamics.remove(dynamicBean);
                }
            }
            for(ChoiceDynamicPositionBean choiceDynamicPositionBean : result.positions) {
                // Windows are half-open: a position starting exactly now is active, one whose
                // endTime equals the current time is skipped.
                if(choiceDynamicPositionBean.beginTime <= System.currentTimeMillis() && choiceDynamicPositionBean.endTime > System.currentTimeMillis()) {
                    // A choiceTime above 0, carried from the cached position with the same id,
                    // anchors the entry after the dynamic with that choice time, wherever it now
                    // sits.
                    if(choiceDynamicPositionBean.choiceTime > 0) {
                        boolean isFinded = false;
                        for (int i = 0; i < result.dynamics.size(); i++) {
                            if(result.dynamics.get(i).choiceTime == choiceDynamicPositionBean.choiceTime) {
                                DynamicBean dynamic = new DynamicBean();
                                dynamic.setDynamicType(1);
                                dynamic.setTargetId(choiceDynamicPositionBean.shareInfo.id);
                                dynamic.setObject(choiceDynamicPositionBean.shareInfo);
                                dynamic.setChoiceTime(choiceDynamicPositionBean.choiceTime);
                                // insertPosition records the index the entry is inserted at, which
                                // is at least 1, and that marks it for removal on the next run.
                                dynamic.setInsertPosition(i + 1);
                                result.dynamics.add(i + 1, dynamic);
                                isFinded = true;
                                break;
                            }
                        }
                        // If the anchor dynamic is gone, the entry falls through to placement by
                        // index below.
                        if(isFinded) {
                            continue;
                        }
                    }
                    // The entry goes right after the dynamic at index position. Example: position
                    // 2 and [A, B, C, D] give [A, B, C, P, D], and P takes C's choice time as its
                    // future anchor. A position at or beyond the list size is not inserted.
                    // Positions run in list order, and each insert shifts later indices by one.
                    for (int i = 0; i < result.dynamics.size(); i++) {
                        if(choiceDynamicPositionBean.position == i) {
                            // Storing the anchor's choice time on the position bean lets it be
                            // saved with the cache and reused by the choiceTime branch next time.
                            choiceDynamicPositionBean.choiceTime = result.dynamics.get(i).choiceTime;
                            DynamicBean dynamic = new DynamicBean();
                            dynamic.setDynamicType(1);
                            dynamic.setTargetId(choiceDynamicPositionBean.shareInfo.id);
                            dynamic.setObject(choiceDynamicPositionBean.shareInfo);
                            dynamic.setChoiceTime(choiceDynamicPositionBean.choiceTime);
                            dynamic.setInsertPosition(i + 1);
                            result.dynamics.add(i + 1, dynamic);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void trimDynamicsInChoice(ChoiceDynamicBean result) {
        // Passes the list and the limit 50 to Lists.trim and keeps the list it returns, which
        // replaces the one the merge built.
        result.dynamics = Lists.trim(result.dynamics, 50);
    }

    /**
     * Gathers every review from top entries, regular entries and positioned shares, skips reviews
     * missing the users their display needs, and shortens the rest in place through resetReviews.
     * Returns the same bean it was given.
     */
    private ChoiceDynamicBean handleReviewData(ChoiceDynamicBean choiceSharesBean) {
        List<ChoiceDynamicReviewBean> choiceDynamicReviewBeen = new ArrayList<>();
        for (DynamicBean dynamic : choiceSharesBean.topDynamics != null ? choiceSharesBean.topDynamics : new ArrayList<DynamicBean>()) {
            if (dynamic.getReviews() != null) {
                choiceDynamicReviewBeen.addAll(dynamic.getReviews());
            }
        }

        // Unlike the other two lists, dynamics is iterated without a fallback; getChoiceDynamic
        // makes it non-null before calling here.
        for (DynamicBean dynamic : choiceSharesBean.dynamics) {
            if (dynamic.getReviews() != null) {
                choiceDynamicReviewBeen.addAll(dynamic.getReviews());
            }
        }

        for (ChoiceDynamicPositionBean dynamic : choiceSharesBean.positions != null ? choiceSharesBean.positions : new ArrayList<ChoiceDynamicPositionBean>()) {
            if (dynamic.shareInfo.getReviews() != null) {
                choiceDynamicReviewBeen.addAll(dynamic.shareInfo.getReviews());
            }
        }

        // Type 2 reviews need both user and atUser; every other type needs only user. Reviews
        // failing this keep their text unchanged.
        for (ChoiceDynamicReviewBean reviewBean : choiceDynamicReviewBeen) {
            if (reviewBean.type != 2) {
                if(reviewBean.user == null) {
                    continue;
                }
            }

            if (reviewBean.type == 2) {
                if (reviewBean.user == null || reviewBean.atUser == null) {
                    continue;
                }
            }
            resetReviews(reviewBean);
        }
        return choiceSharesBean;
    }

    /**
     * Shortens a review so that its display line, name prefix plus text, fits in 140 width units,
     * where an ASCII character counts 1 and any other counts 2. Newlines are removed first; only
     * content is changed, and the prefix is used only for measuring.
     */
    private void resetReviews(ChoiceDynamicReviewBean shareReviewBean) {
        if (TextUtils.isEmpty(shareReviewBean.content)) {
            return;
        }
        String value = shareReviewBean.content.replace("\n", "");
        int subIndex = 0;
        int valueLength = 0;
        StringBuilder ssb = new StringBuilder();
        // Type 2 builds a prefix of atUser's name, a separator string from resources and the
        // user's name; other types use just the user's name followed by " : ".
        if (shareReviewBean.type == 2) {
            try {
                ssb.append(shareReviewBean.atUser.getDisplayName()).append(PetStringUtil
                        .getString(R.string.pet_text_186));
                ssb.append(shareReviewBean.user.getDisplayName()).append(" : ");
            } catch (NullPointerException e) {
                e.printStackTrace();
                ExceptionLogUtils.postCatchedException("Common", "handleReviewData error --->" + shareReviewBean.id, e);
            }
        } else if (shareReviewBean.user != null) {
            ssb.append(shareReviewBean.user.getDisplayName()).append(" : ");
        }
        // Example: a user named "Bob" gives the prefix "Bob : ", 6 units, so the text may use 134
        // units.
        int maxLength = 140 - caculateStringLength(ssb.toString());
        // Adds each character's width and remembers the last index that still fits; the loop stops
        // at the first character that would exceed the budget. Example with budget 134 and 200
        // ASCII characters: the sum reaches 135 at index 134, so subIndex ends at 133.
        for (int i = 0; i < value.length(); i++) {
            String character = value.substring(i, i + 1);
            valueLength += getCharLength(character);
            if (valueLength > maxLength) {
                break;
            }
            subIndex = i;
        }
        // The kept part runs through subIndex, so 134 characters in the example above, and "..."
        // is added only when text was cut. If even the first character is over budget, subIndex
        // stays 0 and that one character is still kept.
        shareReviewBean.content = value.substring(0, subIndex + 1) + (subIndex == value.length() - 1 ? "" : "...");
    }

    /**
     * Sums the width units of a string, one character at a time. Because end tracks i, each step
     * takes the single character at i.
     */
    public int caculateStringLength(String value) {
        int end = 0;
        int valueLength = 0;
        String character;
        for (int i = 0; i < value.length(); ++i) {
            character = value.substring(i, end + 1);
            end += 1;
            valueLength += getCharLength(character);
        }
        // An empty string gives 0.
        return valueLength;
    }

    /**
     * Width of a single-character string: 1 for ASCII, 2 for anything else; a string of any other
     * length, empty included, also counts 2. Each UTF-16 unit is passed in separately, so each
     * non-ASCII unit counts 2.
     */
    public int getCharLength(String character) {
        int valueLength = 0;
        if (character.length() == 1) {
            char c = character.charAt(0);
            if (isASCII(c)) {
                valueLength = 1;
            } else {
                valueLength = 2;
            }
        } else {
            valueLength = 2;
        }
        return valueLength;
    }

    public static boolean isASCII(char c) {
        // The mask keeps every bit above the low seven, so the result is true only for chars 0 to
        // 127. Example: 'A' (65) gives true; 'é' (233) gives false.
        return (c & 0xFFFFFF80) == 0;
    }

    /**
     * Fetches one page of likes for a dynamic through runDataController; the same isNeedCache
     * value fills both cache flags, and the key "DynamicLikes_3_9" goes into the cache params
     * together with the request arguments.
     */
    public Controller getDynamicLikes(final Account account, boolean isNeedCache, int dynamicType, long targetId, long time, int pageSize, Listener<GetDynamicLikesBean> listener) {
        // Final copies let the anonymous runnable capture the arguments.
        final int nDynamicType = dynamicType;
        final long nTargetId = targetId;
        final long nTime = time;
        final int nPageSize = pageSize;
        return runDataController(
                new ControllerCacheParams(isNeedCache, isNeedCache, "DynamicLikes_3_9", dynamicType,targetId, time, pageSize),
                account, listener,
                new ControllerRunnable<GetDynamicLikesBean>(){

                    @Override
                    public GetDynamicLikesBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .getDynamicLikes(controller.getTag(), nDynamicType, nTargetId, nTime, nPageSize);
                    }
                });
    }

    /**
     * Deletes a share post. The delete event is posted from onPreRun. There is no onPreError
     * override here, so a failed delete posts no reversing event. The value 1 passed to
     * deleteDynamic is the only request difference from deleteMomentsDynamic.
     */
    public Controller deleteShareDynamic(final Account account, final long targetId,Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                        .deleteDynamic(controller.getTag(), 1, targetId);
            }


            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicDeleteEvent(targetId));
            }
        }, R.string.pet_text_2344);
    }

    /**
     * Same flow as deleteShareDynamic, but it sends 2 to deleteDynamic and the delete event also
     * carries the topic list.
     */
    public Controller deleteMomentsDynamic(final Account account, final long targetId, final List<TopicBean> topicIds, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                        .deleteDynamic(controller.getTag(), 2, targetId);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicDeleteEvent(targetId,topicIds));
            }
        }, R.string.pet_text_1256);
    }

   /**
    * Pages through myDynamics by time and pull type; needCache fills both cache flags, and
    * "dynamicIndex_4_0" plus the three request values go into the cache params.
    */
   public Controller dynamicIndex(Account account, boolean needCache, long time, int pullType, int pageSize,
                                  Listener<DynamicGetBean> listener) {
       final long nTime = time;
       final int nPullType = pullType;
       // Despite its name, pageType holds the page size.
       final int pageType = pageSize;
       return runDataController(
               new ControllerCacheParams(needCache, needCache, "dynamicIndex_4_0", time,pullType,pageSize),
               account, listener,
               new ControllerRunnable<DynamicGetBean>(){

                   @Override
                   public DynamicGetBean run(Controller controller) {
                       return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                               .myDynamics(controller.getTag(), nTime, nPullType ,pageType);
                   }
               });
    }

    /**
     * The store call takes the page size before the page number, the reverse of this method's
     * parameters; pageType holds the size.
     */
    public Controller dynamicRecommendList(Account account, boolean needCache, long pageNum, int pageSize,
                                 Listener<DynamicGetBean> listener) {
        final long nPageNum = pageNum;
        final int pageType = pageSize;
        return runDataController(
                new ControllerCacheParams(needCache, needCache, "dynamicRecommendList", pageNum,pageSize),
                account, listener,
                new ControllerRunnable<DynamicGetBean>(){

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .dynamicRecommendList(controller.getTag(),pageType, nPageNum);
                    }
                });
    }

    /**
     * Same shape as dynamicRecommendList, with the cache key "dynamicRecommendBoys" and the store
     * method dynamicRecommendBoysAndGirls.
     */
    public Controller dynamicRecommendBoysAndGirls(Account account, boolean needCache, long pageNum, int pageSize,
                                               Listener<DynamicGetBean> listener) {
        final long nPageNum = pageNum;
        final int pageType = pageSize;
        return runDataController(
                new ControllerCacheParams(needCache, needCache, "dynamicRecommendBoys", pageNum,pageSize),
                account, listener,
                new ControllerRunnable<DynamicGetBean>(){

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .dynamicRecommendBoysAndGirls(controller.getTag(), pageType,nPageNum);
                    }
                });
    }

    /**
     * Same shape as dynamicRecommendList, keyed "dynamicRecommendNears".
     */
    public Controller dynamicRecommendNears(Account account, boolean needCache, long pageNum, int pageSize,
                                                   Listener<DynamicGetBean> listener) {
        final long nPageNum = pageNum;
        final int pageType = pageSize;
        return runDataController(
                new ControllerCacheParams(needCache, needCache, "dynamicRecommendNears", pageNum,pageSize),
                account, listener,
                new ControllerRunnable<DynamicGetBean>(){

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .dynamicRecommendNears(controller.getTag(), pageType,nPageNum);
                    }
                });
    }

    public Controller dynamicRecommendNewPets(Account account, boolean needCache, long time, int pageSize,
                               Listener<DynamicGetBean> listener) {
        final long nTime = time;
        final int nPageSize = pageSize;
        return runDataController(
                new ControllerCacheParams(needCache, needCache, "dynamicRecommendNewPets", time,pageSize),
                account, listener,
                new ControllerRunnable<DynamicGetBean>(){

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        // Here the second store argument is a time, not a page number; the size
                        // still comes first.
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .dynamicRecommendNewPets(controller.getTag(), nPageSize,nTime);
                    }
                });
    }

    /**
     * The page size is passed before the page number, as in the other recommend lists.
     */
    public Controller dynamicRecommendStarDynamics(Account account, boolean needCache, long pageNum, int pageSize,
                                          Listener<DynamicGetBean> listener) {
        final long nPageNum = pageNum;
        final int nPageSize = pageSize;
        return runDataController(
                new ControllerCacheParams(needCache, needCache, "StarDynamics", pageNum, pageSize),
                account, listener,
                new ControllerRunnable<DynamicGetBean>(){

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .dynamicRecommendStarDynamics(controller.getTag(),nPageSize ,nPageNum);
                    }
                });
    }

    /**
     * pageSize is declared final in the signature, so the runnable captures it directly; only
     * pageNum needs a copy.
     */
    public Controller dynamicLatest(Account account, boolean needCache, long pageNum, final int pageSize,
                                 Listener<DynamicGetBean> listener) {
        final long nPageNum = pageNum;
        return runDataController(
                new ControllerCacheParams(needCache, needCache, "dynamicLatest", pageNum,pageSize),
                account, listener,
                new ControllerRunnable<DynamicGetBean>(){

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .dynamicLatest(controller.getTag(), pageSize,nPageNum);
                    }
                });
    }

    /**
     * Same pattern as dynamicLatest, keyed "circleArticleList".
     */
    public Controller circleArticleList(Account account, boolean needCache, long pageNum, final int pageSize,
                                    Listener<DynamicGetBean> listener) {
        final long nPageNum = pageNum;
        return runDataController(
                new ControllerCacheParams(needCache, needCache, "circleArticleList", pageNum, pageSize),
                account, listener,
                new ControllerRunnable<DynamicGetBean>(){

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .circleArticleList(controller.getTag(),pageSize,nPageNum);
                    }
                });
    }

    /**
     * Returns a RecommendStarBean page; as in the list methods above, size comes before page
     * number in the store call.
     */
    public Controller recommendStars(Account account, boolean needCache, long pageNum, int pageSize,
                                        Listener<RecommendStarBean> listener) {
        final long nPageNum = pageNum;
        final int nPageSize = pageSize;
        return runDataController(
                new ControllerCacheParams(needCache, needCache, "recommendStars", pageNum, pageSize),
                account, listener,
                new ControllerRunnable<RecommendStarBean>(){

                    @Override
                    public RecommendStarBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .recommendStars(controller.getTag(),nPageSize,nPageNum);
                    }
                });
    }

    /**
     * Optimistic like: onPreRun posts a like event with true, and onPreError posts false to undo
     * it, so subscribers flip back when the request fails.
     */
    public Controller likeDynamic(final Account account, final long targetId, final int dynamicType, Listener<Boolean> listener) {

        return runCommandController(account, listener, new ControllerRunnable<Boolean>(){

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                        .likeDynamic(controller.getTag(), targetId, dynamicType);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicLikeChangeEvent(targetId, dynamicType, true));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicLikeChangeEvent(targetId, dynamicType, false));
            }
        });
    }

    /**
     * Mirror of likeDynamic: the event says false on start and true on error.
     */
    public Controller unlikeDynamic(final Account account, final long targetId, final int dynamicType, Listener<Boolean> listener) {

        return runCommandController(account, listener, new ControllerRunnable<Boolean>(){

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                        .unlikeDynamic(controller.getTag(), targetId, dynamicType);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicLikeChangeEvent(targetId, dynamicType, false));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicLikeChangeEvent(targetId, dynamicType, true));
            }
        });
    }

    /**
     * Fetches the day ranking for a given time, with "DayRankList" and that time in the cache
     * params and isNeedCache filling both cache flags.
     */
    public Controller getDayRankList(Account account, boolean isNeedCache, long time, Listener<DayRankListBean
            > listener) {
        final long nTime = time;
        return runDataController(
                new ControllerCacheParams(isNeedCache, isNeedCache, "DayRankList", nTime),
                account, listener,
                new ControllerRunnable<DayRankListBean>() {

                    @Override
                    public DayRankListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .getDayRankList(controller.getTag(), nTime);
                    }
                });
    }

    /**
     * Here time and page size come before isNeedCache, unlike the other data methods.
     */
    public Controller getHistoryRankList(Account account, long time, int pageSize, boolean isNeedCache, Listener<HistoryRankListBean
            > listener) {
        final long nTime = time;
        final int nPageSize = pageSize;
        return runDataController(
                new ControllerCacheParams(isNeedCache, isNeedCache, "HistoryRankList", nTime, nPageSize),
                account, listener,
                new ControllerRunnable<HistoryRankListBean>() {

                    @Override
                    public HistoryRankListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .getHistoryRankList(controller.getTag(), nTime, nPageSize);
                    }
                });
    }

    /**
     * Both cache flags are fixed to false here; the caller cannot ask for a cached count.
     */
    public Controller getDynamicUnreadCount(Account account, long time, Listener<CountBean
            > listener) {
        final long nTime = time;
        return runDataController(
                new ControllerCacheParams(false, false, "DynamicUnreadCount", nTime),
                account, listener,
                new ControllerRunnable<CountBean>() {

                    @Override
                    public CountBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .getDynamicUnreadCount(controller.getTag(), nTime);
                    }
                });
    }


    /**
     * sectionId is captured directly by the runnable; Java 8 allows capturing effectively final
     * parameters without a copy.
     */
    public Controller getSectionDetail(Account account, boolean isNeedCache, long sectionId, Listener<SectionDetailBean> listener) {
        return runDataController(
                new ControllerCacheParams(isNeedCache, isNeedCache, "getSectionDetail", sectionId),
                account, listener,
                new ControllerRunnable<SectionDetailBean>() {

                    @Override
                    public SectionDetailBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .getSectionDetail(controller.getTag(), sectionId);
                    }
                });
    }

    /**
     * pageNum here is an int, unlike the long page numbers of the feed lists, and it is passed
     * before pageSize to the store.
     */
    public Controller getSectionList(Account account, boolean isNeedCache, int pageNum, int pageSize, Listener<SectionListBean> listener) {
        return runDataController(
                new ControllerCacheParams(isNeedCache, isNeedCache, "getSectionList", pageNum, pageSize),
                account, listener,
                new ControllerRunnable<SectionListBean>() {

                    @Override
                    public SectionListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                .getSectionList(controller.getTag(), pageNum, pageSize);
                    }
                });
    }
}
