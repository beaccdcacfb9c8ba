/*
 * Singleton controller that turns adopt and mate listing requests into Controller handles, which
 * callers can observe through a Listener. Reads and simple commands wrap a ControllerRunnable in
 * runDataController or runCommandController. Each runnable's run calls HttpAdoptMateStore from the
 * account's store manager and passes the controller's tag. Publish and update flows instead build
 * their own Controller and call callStart. They upload images, then make the store call through
 * runToAsyncThreadWithHttp and report either callNext followed by callComplete, or callError.
 * Delete and status commands post their events on the common event bus in onPreRun, before the
 * server call runs.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AdoptReviewDeleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MateReviewDeleteEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.store.local.sharepre.AdoptMatePreferencesStore;
import callara.client.android.library.store.remote.HttpAdoptMateStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no instance fields, so the single shared instance carries no per-request state; everything
 * a request needs is captured by its anonymous runnables.
 */
public class AdoptMateController extends BaseControllers {
    
    private AdoptMateController() {

    }

    /**
     * The holder class is initialized only on the first call, and the JVM's class initialization
     * makes that creation happen once even when several threads call this at the same time.
     */
    public static AdoptMateController getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private static class SingletonHolder {
        public final static AdoptMateController INSTANCE = new AdoptMateController();
    }
    
    public Controller getAdoptPetsList(final Account account, boolean cache, final int cityId, final int provinceId, final long species, final int gender,
            final int order, final long lat, final long lon, final int page, final int count, final long time, Listener<GetAdoptListBean> listener) {
        // The cache key combines the "AdoptPets" label with every query parameter except the
        // account. Two requests that differ only in page or time therefore get separate entries,
        // and both boolean flags take the same cache value.
        return runDataController(new ControllerCacheParams(cache, cache, "AdoptPets", provinceId, cityId, species, gender, order, lat, lon, page, count, time), account, listener, new ControllerRunnable<GetAdoptListBean>() {
            @Override
            public GetAdoptListBean run(Controller controller) {
                // The store call receives a literal 0 after cityId that is not part of the cache
                // key, so the key stays the same whatever that argument stands for.
                return account.getHttpStoreManager()
                 .getStore(HttpAdoptMateStore.class)
                 .getAdoptList(controller.getTag(), provinceId, cityId, 0, species, gender, order, lat, lon, page, count, time);
            }
        });
    }

    /**
     * Runs three steps in a chain: upload interacting as a file, upload images, then publish. Each
     * step starts only from the previous step's success callback. A failure at any step goes to
     * callError on the returned controller, so the listener sees a single error and never a
     * result.
     */
    public Controller publishAdopt(final Account account, final int castration, final int immunity, final int deworming, final String mark, final LinkedList<Uri> images, final String title,
            final int cityId, final long lat, final long lon, final String location, final long species, final int gender, final int age, final int method, final String interacting, Listener<ImageListBean> listener) {
        // The controller is created and started here rather than through runCommandController,
        // because the work is split across several asynchronous callbacks that all report to this
        // one handle.
        final Controller addAdoptController = new Controller(account, listener);
        callStart(addAdoptController);
        // The first upload's result supplies url.url, which publishAdopt sends in place of the raw
        // interacting string that updateAdopt sends.
        UploadController.getInstance().uploadFile(account, 3, 0, interacting, new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, final UploadFileResultBean url) {
                // Stops the chain before the image upload if the caller has cancelled while the
                // first upload was in flight; no further callback is fired for this controller.
                if (addAdoptController.isCancel()) {
                    return;
                }
                // This same list object goes to uploadImages, then to the publish call, and is
                // finally returned as imageUrls. It must not be replaced between those steps.
                final List<String> imgs = new ArrayList<String>();
                uploadImages(account, 0, images, imgs, new Runnable() {

                    @Override
                    public void run() {
                        // The publish request runs through runToAsyncThreadWithHttp, not directly
                        // inside the upload callback.
                        runToAsyncThreadWithHttp(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // A second cancel check, because the caller may cancel during
                                    // the image upload; when it fires, the server is never asked
                                    // to publish.
                                    if (addAdoptController.isCancel()) { return; }
                                    IdBean result = account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).publishAdopt(addAdoptController.getTag(), castration, immunity, deworming, mark, imgs, title, cityId, lat, lon, location, species,gender,age, method, 3, url.url);
                                    ImageListBean bean = new ImageListBean();
                                    bean.id = result.id;
                                    // result is set to true without any check, since reaching this
                                    // line means publishAdopt returned an IdBean without throwing.
                                    bean.result = true;
                                    bean.imageUrls = imgs;
                                    callNext(addAdoptController, bean);
                                    callComplete(addAdoptController);
                                } catch (ClientException e) {
                                    callError(addAdoptController, e);
                                } catch (Exception e) {
                                    // Any non-ClientException, such as a runtime error while
                                    // reading result, becomes a generic ClientException. The
                                    // listener therefore only ever receives ClientException.
                                    callError(addAdoptController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                                }
                            }
                        });
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        // Failure callback of uploadImages; it reports an error without contacting
                        // the publish endpoint.
                        callError(addAdoptController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
                    }
                });
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Passes the first upload's error straight to the publish controller, so the image
                // upload and publish never start.
                callError(addAdoptController, error);
            }
        });
        return addAdoptController;
    }

    /**
     * Works like publishAdopt but skips the separate file upload and sends interacting as given.
     * It also takes the id of an existing post.
     */
    public Controller updateAdopt(final Account account, final long id, final int castration, final int immunity, final int deworming, final String mark, final LinkedList<Uri> images, final String title,
            final int cityId, final long lat, final long lon, final String location, final long species, final int gender, final int age, final int method, final String interacting, Listener<ImageListBean> listener) {
        final Controller updateAdoptController = new Controller(account, listener);
        callStart(updateAdoptController);
        final List<String> imgs = new ArrayList<String>();
        uploadImages(account, 0, images, imgs, new Runnable() {

            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Only this cancel check guards the update, so a cancel during the
                            // image upload still stops the server call.
                            if (updateAdoptController.isCancel()) { return; }
                            boolean result = account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).updateAdopt(updateAdoptController.getTag(), id, castration, immunity, deworming, mark, imgs, title, cityId, lat, lon,
                                    location, species, gender, age,method, 3, interacting);
                            ImageListBean bean = new ImageListBean();
                            // Unlike the publish methods, result here is the server's boolean, so
                            // a listener can receive a bean with result false even though callNext
                            // fired.
                            bean.result = result;
                            // id echoes the argument because updateAdopt returns only a boolean,
                            // not an IdBean.
                            bean.id = id;
                            bean.imageUrls = imgs;
                            callNext(updateAdoptController, bean);
                            callComplete(updateAdoptController);
                        } catch (ClientException e) {
                            callError(updateAdoptController, e);
                        } catch (Exception e) {
                            callError(updateAdoptController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                        }
                    };
                });
            }
        }, new Runnable() {

            @Override
            public void run() {
                callError(updateAdoptController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        return updateAdoptController;
    }

    public Controller getAdoptDetail(final Account account, boolean cache, final long id, Listener<GetAdoptDetailBean> listener) {
        // The cache key holds just the label and id, so each adopt post has one cached detail per
        // cache setting.
        return runDataController(new ControllerCacheParams(cache, cache, "AdoptDetail", id), account, listener, new ControllerRunnable<GetAdoptDetailBean>() {

            @Override
            public GetAdoptDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getAdoptDetail(controller.getTag(), id);
            }
        });
    }
    
    public Controller adoptReview(final Account account, final int type, final long id, final String review, final long atUid, final long reviewId, Listener<AdoptMateReviewResultBean> listener) {
        // Posting a review takes no ControllerCacheParams, so its result is never looked up by a
        // cache key.
        return runCommandController(account, listener, new ControllerRunnable<AdoptMateReviewResultBean>() {
            @Override
            public AdoptMateReviewResultBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).adoptReview(controller.getTag(), type, id, review, atUid, reviewId);
            }

        });
    }
    
    public Controller getAdoptReviewList(final Account account, boolean cache, final long id, final long time, final int count, Listener<AdoptMateReviewListBean> listener) {
        // time and count are in the key, so each page of reviews, selected by time, is cached on
        // its own.
        return runDataController(new ControllerCacheParams(cache, cache, "AdoptReviewList", id, time, count), account, listener, new ControllerRunnable<AdoptMateReviewListBean>() {

            @Override
            public AdoptMateReviewListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getAdoptReviewList(controller.getTag(), id, time, count);
            }
        });
    }
    
    /**
     * Updates the post's status on the client before the server confirms it, and reverts through
     * onPreError if the request fails.
     */
    public Controller adoptUpdateStatus(final Account account, final long id, final int operate, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // An operate of 3 is announced as a deletion, not a status change, so listeners
                // remove the post instead of relabelling it.
                if (operate == 3) {
                    EventBusUtil.getInstance().getCommonEventBus().post(new AdoptDeleteEvent(id));
                } else {
                    EventBusUtil.getInstance().getCommonEventBus().post(new AdoptUpdateStatusEvent(id, operate));
                }
            }

            // Runs after onPreRun, so the event above has already been posted when this request
            // reaches the server.
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).adoptUpdateStatus(controller.getTag(), id, operate);
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                // Posts the opposite status to undo the early event. For example, operate 1 posts
                // 2, while operate 2 or 3 posts 1. After a failed delete, listeners therefore
                // receive a status event, not a restore of the removed post.
                EventBusUtil.getInstance().getCommonEventBus().post(new AdoptUpdateStatusEvent(id, operate == 1?2:1));
            }
        }, R.string.pet_text_608);
    }
    
    public Controller adoptDelReview(final Account account, final long id, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // The review is announced as deleted before the server call. Unlike
                // adoptUpdateStatus, nothing is posted if the request fails.
                EventBusUtil.getInstance().getCommonEventBus().post(new AdoptReviewDeleteEvent(id));
            }

            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).adoptDelReview(controller.getTag(), id);
            }
        }, R.string.pet_text_1256);
    }
    
    public Controller getAdoptPublishedList(final Account account, Listener<PetListBean> listener) {
        // Passes null where other reads pass a ControllerCacheParams, so this request builds no
        // cache key from its arguments.
        return runDataController(null, account, listener, new ControllerRunnable<PetListBean>() {
            @Override
            public PetListBean run(Controller controller) {
                return account.getHttpStoreManager()
                 .getStore(HttpAdoptMateStore.class)
                 .getAdoptPublishedList(controller.getTag());
            }
        });
    }

    public Controller getMatePetsList(final Account account, boolean cache, final int cityId, final int provinceId, final long species, final int order, 
            final int lifeStage, final long lat, final long lon, final int page, final int count, final long time, Listener<GetMateListBean> listener) {
        // Saves the filter location and region before the request is built, whether or not cache
        // is set and whether or not the request later succeeds.
        AdoptMatePreferencesStore.saveMateLastFillterLocation(account, lat, lon, cityId, provinceId);
        // provinceId is part of this cache key, as it is sent to the server. Two queries that
        // differ only by province cache separately.
        return runDataController(new ControllerCacheParams(cache, cache, "MatePetsList", provinceId, cityId, species, order, lifeStage, lat, lon, page, count, time), account, listener, new ControllerRunnable<GetMateListBean>() {
            @Override
            public GetMateListBean run(Controller controller) {
                return account.getHttpStoreManager()
                 .getStore(HttpAdoptMateStore.class)
                 .getMateList(controller.getTag(), provinceId, cityId, species, order, lifeStage, lat, lon, page, count, time);
            }
        });
    }

    /**
     * Follows the same upload-then-publish chain as publishAdopt, but with no separate file
     * upload. The greet text is sent as given.
     */
    public Controller publishMate(final Account account, final long pet, final LinkedList<Uri> images, final String greet,
            final int cityId, final long lat, final long lon, final String location, Listener<ImageListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // This list is handed to uploadImages, then sent to publishMate and returned as imageUrls,
        // so all three refer to the same contents.
        final List<String> mImageUrls = new ArrayList<String>();
        uploadImages(account, 0, images, mImageUrls, new Runnable() {

            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // No isCancel check comes before this call, so a cancel during the
                            // image upload does not stop the publish.
                            IdBean result = account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).publishMate(controller.getTag(), pet, mImageUrls, greet, cityId, lat, lon, location);
                            ImageListBean bean = new ImageListBean();
                            bean.id = result.id;
                            bean.result = true;
                            // The bean returns the image list gathered during upload together with
                            // the new id, so the caller gets both from a single callback.
                            bean.imageUrls = mImageUrls;
                            callNext(controller, bean);
                            callComplete(controller);
                        } catch (ClientException e) {
                            callError(controller, e);
                        } catch (Exception e) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                        }
                    };
                });
            }
        }, new Runnable() {

            @Override
            public void run() {
                // On an upload failure this reports the same error resource as the adopt flows and
                // never calls publishMate.
                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        return controller;
    }

    public Controller getMateDetail(final Account account, boolean cache, final long id, Listener<GetMateDetailBean> listener) {
        // The key holds only the label and id, following the same pattern as getAdoptDetail.
        return runDataController(new ControllerCacheParams(cache, cache, "MateDetail",id), account, listener, new ControllerRunnable<GetMateDetailBean>() {
            @Override
            public GetMateDetailBean run(Controller controller) {
                return account.getHttpStoreManager()
                 .getStore(HttpAdoptMateStore.class)
                 .getMateDetail(controller.getTag(), id);
            }
        });
    }
    
    public Controller mateReview(final Account account, final int type, final long id, final String review, final long atUid, final long reviewId, Listener<AdoptMateReviewResultBean> listener) {
        // Posting a mate review matches adoptReview but calls the mate endpoint.
        return runCommandController(account, listener, new ControllerRunnable<AdoptMateReviewResultBean>() {
            @Override
            public AdoptMateReviewResultBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).mateReview(controller.getTag(), type, id, review, atUid, reviewId);
            }

        });
    }
    
    public Controller getMateReviewList(final Account account, boolean cache, final long id, final long time, final int count, Listener<AdoptMateReviewListBean> listener) {
        // As with getAdoptReviewList, time and count form part of the key for each page.
        return runDataController(new ControllerCacheParams(cache, cache, "MateReviewList", id, time, count), account, listener, new ControllerRunnable<AdoptMateReviewListBean>() {
            @Override
            public AdoptMateReviewListBean run(Controller controller) {
                return account.getHttpStoreManager()
                 .getStore(HttpAdoptMateStore.class)
                 .getMateReviewList(controller.getTag(), id, time, count);
            }
        });
    }
    
    public Controller mateDelReview(final Account account, final long id, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // The review is removed on the client before the server confirms it, and no undo
                // event is posted if the request fails.
                EventBusUtil.getInstance().getCommonEventBus().post(new MateReviewDeleteEvent(id));
            }

            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).mateDelReview(controller.getTag(), id);
            }
        }, R.string.pet_text_1256);
    }
    
    public Controller deleteMate(final Account account, final long id, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // The mate post is announced as deleted before deleteMate runs, and the same
                // string resource as adoptUpdateStatus is passed to runCommandController.
                EventBusUtil.getInstance().getCommonEventBus().post(new MateDeleteEvent(id));
            }

            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).deleteMate(controller.getTag(), id);
            }
        }, R.string.pet_text_608);
    }
    
    public Controller getMatePublishedList(final Account account, Listener<PetListBean> listener) {
        // Passes null cache params, following the same pattern as getAdoptPublishedList, but calls
        // the mate endpoint.
        return runDataController(null, account, listener, new ControllerRunnable<PetListBean>() {
            @Override
            public PetListBean run(Controller controller) {
                return account.getHttpStoreManager()
                 .getStore(HttpAdoptMateStore.class)
                 .getMatePublishedList(controller.getTag());
            }
        });
    }
    
}
