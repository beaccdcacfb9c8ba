/*
 * Exposes walk-related server calls as Controller-based requests that report through listeners.
 * Read requests go through runDataController, some with cache parameters, and one-shot actions go
 * through runCommandController. Each of these wraps a single call on the account's
 * HttpWalkPetStore, tagged with the controller's tag. Closing a walk is the multi-step path: each
 * local image in the walk's image list is uploaded in turn and replaced by its returned URL, and
 * only then does close() upload the optional cover image and send the close request. The class
 * keeps no mutable state of its own; requests share state only through the beans passed in.
 */
package callara.client.android.library.controller;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkIdBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.events.WalkPetDeleteEvent;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.http.bean.WalkOpenResultBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.remote.HttpWalkPetStore;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WalkPetController extends BaseControllers {
    
    /**
     * Holder idiom: the JVM creates INSTANCE when this nested class is first loaded, which happens
     * on the first getInstance() call, and class initialization makes that creation thread-safe
     * without locking.
     */
    private static class SingletonHolder {
        public static final WalkPetController INSTANCE = new WalkPetController();
    }

    public static WalkPetController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WalkPetController() {
    }
    
    /**
     * Nearby walks for the device's last known position; the needCache flag is passed as both
     * cache arguments, and the method name plus type, pageNum and pageSize go into the cache
     * params.
     */
    public Controller getWalkNearList(final Account account, boolean needCache, final int type, 
            final int pageNum, final int pageSize, Listener<GetWalkListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "getWalkNearList", type, pageNum, pageSize),
                account, listener, new ControllerRunnable<GetWalkListBean>() {
                    @Override
                    public GetWalkListBean run(Controller controller) {
                        long lat = 0;
                        long lng = 0;
                        // With no last location, lat and lng stay 0, so the request is sent with a
                        // 0,0 position rather than failing.
                        ClientLatLng clientLocation = ClientLocationStore.getInstance().getLastClientLatLng();
                        if(clientLocation != null){
                            // Degrees are scaled to millionths and cast, which truncates toward
                            // zero: a latitude of 31.2304567 becomes 31230456.
                            lat = (long)(clientLocation.latitude * 1e6);
                            lng = (long)(clientLocation.longitude * 1e6);
                        }
                        return account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                                .getWalkNearList(controller.getTag(), type, pageNum, pageSize, lat, lng);
                    }
                });
    }
    
    /**
     * Paged list from the same store, cached under "getRecordList" with pageNum and pageSize.
     */
    public Controller getRecordList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<GetWalkListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "getRecordList", pageNum, pageSize),
                account, listener, new ControllerRunnable<GetWalkListBean>() {
                    @Override
                    public GetWalkListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                                .getRecordList(controller.getTag(), pageNum, pageSize);
                    }
                });
    }
    
    public Controller getWalkMaps(final Account account, final long leftUpLat, final long leftUpLng, 
            final long rightDownLat, final long rightDownLng, final long lat, final long lng, final int pageSize, 
            Listener<GetWalkListBean> listener) {
        // No cache params are given (null), unlike the other data queries; the bounding box and
        // centre are forwarded exactly as the caller passed them.
        return runDataController(null, account, listener, new ControllerRunnable<GetWalkListBean>() {
            @Override
            public GetWalkListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                        .getWalkMaps(controller.getTag(), leftUpLat, leftUpLng, rightDownLat, rightDownLng,
                                lat, lng, pageSize);
            }
        });
    }
    
    /**
     * Command call whose result bean comes straight from the store's walkOpen for the given pet
     * ids.
     */
    public Controller walkOpen(final Account account, final List<Long> petIds, Listener<WalkOpenResultBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<WalkOpenResultBean>() {
            @Override
            public WalkOpenResultBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpWalkPetStore.class).walkOpen(controller.getTag(), petIds);
            }
        });
    }
    
    public Controller walkDelete(final Account account, final long walkId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpWalkPetStore.class).walkDelete(controller.getTag(), walkId);
            }
            
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new WalkPetDeleteEvent(walkId));
            }
        }, dravidor.client.android.controller.R.string.pet_text_1256);
    }
    
    /**
     * Uploads the bean's image only when it parses as a file-scheme URI, then writes the returned
     * remote URL back into the same bean.
     */
    public Controller uploadImage(final Account account, final WalkpetImageUrlBean walkpetImageUrlBean,
            Listener<Boolean> listener) {
        // Built by hand instead of via runCommandController because completion is driven by the
        // upload callbacks below.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final List<String> imageUrlsResult = new LinkedList<String>();
        // Stays empty when image does not parse or is not a file URI, so in that case no file is
        // queued for upload.
        final LinkedList<Uri> localUris = new LinkedList<Uri>();
        Uri uri = UriUtils.parseUri(walkpetImageUrlBean.image);
        if(uri != null && ResourceUtils.isFileScheme(uri)){
            localUris.add(uri);
        }
        uploadImages(account, 0, localUris, imageUrlsResult, new Runnable() {
            @Override
            public void run() {
                // The result is true only when an uploaded URL came back. The first URL replaces
                // the bean's image in place.
                if (!imageUrlsResult.isEmpty()) {
                    walkpetImageUrlBean.image = imageUrlsResult.get(0);
                }
                callNext(controller, !imageUrlsResult.isEmpty());
                callComplete(controller);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Upload failure reports the default HTTP exception; callNext and callComplete are
                // not called on this path.
                callError(controller, HttpExceptionFilter.getInstance().getDefaultHttpException());
            }
        });
        
        return controller;
    }
    
    /**
     * Entry point: creates and starts the single Controller that every later pass and the final
     * close() report on.
     */
    public Controller walkClose(final Account account, final WalkBean walkBean, final String localImageUrl, Listener<WalkBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        return walkClose(controller, account, walkBean, localImageUrl, listener);
    }

    private Controller walkClose(final Controller controller, final Account account, final WalkBean walkBean, final String localImageUrl, final Listener<WalkBean> listener) {
        // Stays false when no entry in the image list is a file URI, which is the condition for
        // moving on to close().
        boolean isNeedUpload = false;
        List<WalkpetImageUrlBean> imageUrlBeans = walkBean.getImageUrls();
        // Upload the first local image, then retry closing until no local images remain
        for(final WalkpetImageUrlBean walkpetImageUrlBean : imageUrlBeans){
            Uri uri = UriUtils.parseUri(walkpetImageUrlBean.image);
            if (uri != null && ResourceUtils.isFileScheme(uri)) {
                isNeedUpload = true;
                final List<String> imageUrlsResult = new LinkedList<String>();
                final LinkedList<Uri> localUris = new LinkedList<Uri>();
                localUris.add(uri);
                // Same object as controller; the failure callback reports on it, and close() is
                // never reached after a failed image upload.
                final Controller errorController = controller;
                uploadImages(account, 0, localUris, imageUrlsResult, new Runnable() {
                    @Override
                    public void run() {
                        if (!imageUrlsResult.isEmpty()) {
                            walkpetImageUrlBean.image = imageUrlsResult.get(0);
                        }
                        // This recursive call continues on the same Controller. Each pass
                        // handles one local image, so three local images lead to three uploads
                        // before close() runs.
                        walkClose(controller, account, walkBean, localImageUrl, listener);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        callError(errorController, HttpExceptionFilter.getInstance().getDefaultHttpException());
                    }
                });
                // At most one upload is started per pass; the rest of the list is handled by the
                // next recursive pass from the success callback.
                break;
            }
        }
        if(!isNeedUpload){
            close(controller, account, walkBean, localImageUrl, listener);
        }
        return controller;
    }
    
    /**
     * Public, but expects a controller that callStart has already started, as walkClose does; it
     * sends the close request whether or not the cover upload succeeds.
     */
    public Controller close(final Controller controller, final Account account, final WalkBean walkBean, final String localImageUrl, Listener<WalkBean> listener) {
        final List<String> imageUrlsResult = new LinkedList<String>();
        final LinkedList<Uri> localUris = new LinkedList<Uri>();
        // A null or empty localImageUrl leaves nothing to upload, so imageUrlsResult stays empty
        // and the success path clears walkBean.imageUrl.
        if(!TextUtils.isEmpty(localImageUrl)){
            localUris.add(Uri.fromFile(new File(localImageUrl)));
        }
        final List<Long> petIds = new ArrayList<Long>();
        // Only pet ids are sent to the server; a walk with no pets sends an empty list.
        for (PetBean petBean : walkBean.pets) {
            petIds.add(petBean.id);
        }
        uploadImages(account, 0, localUris, imageUrlsResult, new Runnable() {
            @Override
            public void run() {
                // The HTTP close call is moved onto the async HTTP thread rather than run in the
                // upload callback's context.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On this path the cover is whatever this upload returned: its first
                            // URL, or null when nothing was uploaded, overwriting any earlier
                            // imageUrl.
                            if(imageUrlsResult.isEmpty()){
                                walkBean.imageUrl = null;
                            }else{
                                walkBean.imageUrl = imageUrlsResult.get(0);
                            }
                            WalkIdBean walkIdBean = account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                                    .walkClose(controller.getTag(), walkBean.walkDistance, walkBean.walkTime, walkBean.address,
                                            walkBean.lat, walkBean.lng, walkBean.imageUrl, walkBean.getLocations(), petIds, walkBean.getImageUrls());
                            // The server supplies walkId, but createTime is stamped from the
                            // device clock at the moment the response is handled.
                            walkBean.walkId = walkIdBean.walkId;
                            walkBean.createTime = System.currentTimeMillis();
                            callNext(controller, walkBean);
                            callComplete(controller);
                            // Posted only on this path; the path taken after a failed cover upload
                            // completes without it.
                            EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
                        } catch (ClientException e) {
                            callError(controller, e);
                        } catch (Exception e) {
                            // Non-client exceptions, such as a null walkIdBean, are reported as a
                            // plain ClientException, so listeners receive only that type.
                            callError(controller, new ClientException());
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                // When the cover upload fails, the walk is still closed, keeping walkBean.imageUrl
                // unchanged instead of clearing it.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            WalkIdBean walkIdBean = account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                                    .walkClose(controller.getTag(), walkBean.walkDistance, walkBean.walkTime, walkBean.address,
                                            walkBean.lat, walkBean.lng, walkBean.imageUrl, walkBean.getLocations(), petIds, walkBean.getImageUrls());
                            walkBean.walkId = walkIdBean.walkId;
                            walkBean.createTime = System.currentTimeMillis();
                            callNext(controller, walkBean);
                            callComplete(controller);
                        } catch (ClientException e) {
                            callError(controller, e);
                        } catch (Exception e) {
                            callError(controller, new ClientException());
                        }
                    }
                });
            }
        });
        return controller;
    }
    
    /**
     * Single-walk lookup, cached under "getWalkInfo" plus the walkId when needCache is true.
     */
    public Controller getWalkInfo(final Account account, boolean needCache, final long walkId, Listener<WalkBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "getWalkInfo", walkId),
                account, listener, new ControllerRunnable<WalkBean>() {
                    @Override
                    public WalkBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                                .getWalkInfo(controller.getTag(), walkId);
                    }
                });
    }
}
