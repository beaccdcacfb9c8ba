/*
 * Exposes city-service requests (business search and lists, business details, map info, reviews,
 * keyword history) as methods on one shared controller, each returning a Controller handle and
 * reporting through a Listener. Most read methods build a ControllerCacheParams from a label plus
 * every request argument and pass runDataController a ControllerRunnable whose run calls the
 * matching HttpCityServiceStore method with the controller's tag. checkError and deleteReview go
 * through runCommandController with no cache params. publishReview and getShopKeywords drive their
 * Controller directly through callStart, the callNext or callCacheComplete calls, and callError.
 * saveShopKeywords writes the "ShopSearchKeywords" entry that getShopKeywords reads back.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ShopReviewPublishCompleteEvent;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.http.bean.GetBusinessReviewListBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpCityServiceStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dravidor.client.android.controller.R;

public class CityServiceController extends BaseControllers {

    /**
     * The JVM initializes this holder class, and so creates INSTANCE, once, on the first
     * getInstance call rather than when the outer class loads.
     */
    private static class SingletonHolder {
        public final static CityServiceController INSTANCE = new CityServiceController();
    }

    public static CityServiceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so the holder's INSTANCE is the only instance and every caller shares it.
     */
    private CityServiceController() {
    }

    public Controller searchBusiness(final Account account, boolean isNeedCache, final int cityId, final long lat, final long lng,
                                     final int pageNum, final int pageSize,
                                     final String keyword, final Listener<BusinessListBean> listener) {
        // isNeedCache fills both boolean slots, and the label "SearchBusiness" is followed by
        // every argument the request sends, in the same order as the store call.
        ControllerCacheParams cacheParams = new ControllerCacheParams(isNeedCache, isNeedCache, "SearchBusiness", cityId, lat, lng, pageNum, pageSize, keyword);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<BusinessListBean>() {

            @Override
            public BusinessListBean run(Controller controller) {
                // The store receives the controller's tag alongside the query, tying the HTTP
                // request to this Controller instance.
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                        .searchBusiness(controller.getTag(), cityId, lat, lng, pageNum, pageSize, keyword);
            }
        });
    }

    public Controller getCategoryList(final Account account, boolean isNeedCache, final Listener<CityCategoryListBean> listener) {
        ControllerCacheParams cacheParams = new ControllerCacheParams(isNeedCache, isNeedCache, "CategoryList");
        return runDataController(cacheParams, account, listener, new ControllerRunnable<CityCategoryListBean>() {

            @Override
            public CityCategoryListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                        .getCategoryList(controller.getTag());
            }
        });
    }

    public Controller getBusinessList(final Account account, final long categoryId, final int provinceId, final int cityId,
                                      final int countyId, final long lat, final long lng, final int pageNum, final int pageSize,
                                      boolean isNeedCache, final Listener<BusinessListBean> listener) {
        // The literal 0 sits between lng and pageNum in both the cache params and the store call,
        // so the two argument lists line up position for position.
        ControllerCacheParams cacheParams = new ControllerCacheParams(isNeedCache, isNeedCache, "BusinessList", categoryId, provinceId, cityId,
                countyId, lat, lng, 0, pageNum, pageSize);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<BusinessListBean>() {

            @Override
            public BusinessListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                        .getBusinessList(controller.getTag(), categoryId, provinceId, cityId, countyId, lat, lng, 0, pageNum,
                                pageSize);
            }
        });
    }

    public Controller getBusinessInfo(final Account account, boolean isNeedCache, final long businessId, final Listener<CityBusinessInfoBean> listener) {
        ControllerCacheParams cacheParams = new ControllerCacheParams(isNeedCache, isNeedCache, "BusinessInfo", businessId);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<CityBusinessInfoBean>() {

            @Override
            public CityBusinessInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                        .getBusinessInfo(controller.getTag(), businessId);
            }
        });
    }

    public Controller getBusinessMapInfo(final Account account, boolean isNeedCache, final long categoryId, final int cityId,
                                         final long lat, final long lng, final long userLat, final long userLng,
                                         final int pageSize, final Listener<BusinessListBean> listener) {
        // Both the queried point (lat, lng) and the user's own position (userLat, userLng) are
        // part of the params, so a change in either gives a different parameter set.
        ControllerCacheParams cacheParams = new ControllerCacheParams(isNeedCache, isNeedCache, "BusinessMapInfo", categoryId, cityId,
                lat, lng, userLat, userLng, pageSize);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<BusinessListBean>() {

            @Override
            public BusinessListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                        .getBusinessMapInfo(controller.getTag(), categoryId, cityId, lat, lng, userLat, userLng,
                                pageSize);
            }
        });
    }

    public Controller getBusinessReviewList(final Account account, final long businessId, final long time,
                                            final int pageSize, boolean isNeedCache, final Listener<GetBusinessReviewListBean> listener) {
        // time and pageSize are passed to the store unchanged and are also part of the cache
        // params.
        ControllerCacheParams cacheParams = new ControllerCacheParams(isNeedCache, isNeedCache, "BusinessReviewList", businessId, time, pageSize);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<GetBusinessReviewListBean>() {

            @Override
            public GetBusinessReviewListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                        .getBusinessReviewList(controller.getTag(), businessId, time, pageSize);
            }
        });
    }

    public Controller publishReview(final Account account, final long shopId, final String content,
                                    LinkedList<Uri> imageUris, final Listener<IdBean> listener) {
        // The Controller is created and started before any upload begins, so the listener sees the
        // start even if the image upload fails at once.
        final Controller publishcontroller = new Controller(account, listener);
        this.callStart(publishcontroller);
        // This one list instance is given to uploadImagesWithSize, with start index 0, and is then
        // read by publishReview and by the event bean, so all three see the same list.
        final List<ImageUrlBean> imageUrls = new ArrayList<>();
        uploadImagesWithSize(account, 0, imageUris, imageUrls, new Runnable() {
            @Override
            public void run() {
                // The publish request runs on the async HTTP thread, not on whichever thread ran
                // the upload callback.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IdBean result = account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                                    .publishReview(publishcontroller.getTag(), shopId, content, imageUrls);
                            // A null store result becomes a ClientException, so it lands in the
                            // first catch and reaches the listener through callError.
                            if (result == null) {
                                throw new ClientException();
                            }
                            // The review is assembled locally from the returned id, the submitted
                            // content and the current account's user. Its reviewTime is the device
                            // clock in milliseconds, not a server time.
                            BusinessReviewBean bean=new BusinessReviewBean();
                            bean.id=result.id;
                            bean.content=content;
                            bean.user=account.makeUserBean();
                            bean.reviewTime=System.currentTimeMillis();
                            // When no image URLs were collected, imageUrls is not assigned and
                            // keeps whatever BusinessReviewBean starts with.
                            if(!imageUrls.isEmpty()){
                                bean.imageUrls = imageUrls;
                            }
                            // The event is posted before callNext and callComplete, so bus
                            // subscribers get the new review before this controller's listener
                            // does.
                            EventBusUtil.getInstance().getCommonEventBus().post(new ShopReviewPublishCompleteEvent(shopId,bean));
                            callNext(publishcontroller, result);
                            callComplete(publishcontroller);
                        } catch (ClientException e) {
                            callError(publishcontroller, e);
                        } catch (Exception e) {
                            callError(publishcontroller, new ClientException(PetStringUtil.getString(R.string.shop_publish_review_fail)));
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                // This is the second callback given to uploadImagesWithSize. It only reports an
                // error, so on this path the publish request is never sent.
                callError(publishcontroller, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        return publishcontroller;
    }

    public Controller getBusinessReviewInfo(final Account account, final long reviewId, final Listener<BusinessReviewBean> listener) {
        // Unlike the other read methods, both cache flags here are fixed at true, so the caller
        // has no say.
        ControllerCacheParams cacheParams = new ControllerCacheParams(true, true, "BusinessReviewInfo", reviewId);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<BusinessReviewBean>() {
            @Override
            public BusinessReviewBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                        .getBusinessReviewInfo(controller.getTag(), reviewId);
            }
        });
    }

    public Controller checkError(final Account account, final long shopId, final int type, final long lat, final long lng,
                                 final Listener<Boolean> listener) {
        // A command controller takes no ControllerCacheParams, so the Boolean result is not tied
        // to any cache entry here.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                        .checkError(controller.getTag(), shopId, type, lat, lng);
            }
        });
    }

    public Controller deleteReview(final Account account, final long reviewId, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class)
                        .deleteReview(controller.getTag(), reviewId);
            }
        });
    }

    /**
     * Fire-and-forget: the bean is queued for writing under "ShopSearchKeywords" on the IO command
     * queue, and no listener reports success or failure.
     */
    public void saveShopKeywords(final Account account, final KeywordsBean mKeywordsBean) {
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                account.getHttpCacheStoreManager().saveCache(mKeywordsBean, "ShopSearchKeywords");
            }
        });
    }

    /**
     * The memory cache is checked synchronously on the caller's thread, so a hit reaches the
     * listener through callCacheComplete before this method returns. The file cache is then read
     * on the IO queue, so one call can deliver a cached result twice.
     */
    public Controller getShopKeywords(final Account account, final Listener<KeywordsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager()
                .getMemoryCache(KeywordsBean.class, "ShopSearchKeywords");
        if (cache != null && cache.result != null) {
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cancelling after a memory hit but before the queued task runs skips the file
                    // read entirely.
                    if (controller.isCancel()) {
                        return;
                    }
                    CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager()
                            .getFileCache(KeywordsBean.class, "ShopSearchKeywords");
                    if (cache != null && cache.result != null) {
                        callCacheComplete(controller, cache.result);
                    } else {
                        // This runs whenever the file cache has no result, even if the memory
                        // cache already delivered one. A memory hit followed by a file miss
                        // therefore gives callCacheComplete and then callCacheFail.
                        callCacheFail(controller);
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Non-client exceptions are replaced by a ClientException with the fixed
                    // get-data-failure string.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }
}
