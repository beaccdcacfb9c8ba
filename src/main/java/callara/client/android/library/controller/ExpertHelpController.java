/*
 * Wraps the expert-help features as methods that each return a Controller: help lists, details,
 * reviews and replies, searches, deletions, publishing, expert and category lookups, and search
 * keywords. Most methods pass an anonymous ControllerRunnable to runDataController or
 * runCommandController from BaseControllers. That runnable gets the HttpExpertHelpStore from the
 * account's HTTP store manager and calls one store method with the controller's tag. publicHelp
 * and getExpertHelpKeywords instead drive a Controller by hand through callStart, callNext,
 * callCacheComplete, callComplete and callError. Some results also go out as events on the common
 * EventBus, and the single shared instance keeps no state of its own.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.ExpertHelpPublishCompleteEvent;
import callara.client.android.library.events.ReviewHelpEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.http.bean.CategoryInfoBean;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.HotKeywordBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpExpertHelpStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExpertHelpController extends BaseControllers {

    /**
     * Holder idiom: the JVM initializes this nested class only on its first access, so the one
     * instance is created the first time getInstance runs and never again.
     */
    private static class SingletonHolder {
        public static final ExpertHelpController INSTANCE = new ExpertHelpController();
    }

    /**
     * Returns the one shared instance; callers reach the controller only through here because the
     * constructor is private.
     */
    public static ExpertHelpController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that SingletonHolder is the only place an instance is made.
     */
    private ExpertHelpController() {
    }

    /**
     * Pages the full help list, filtered by type and raceId; time and pageSize select the page.
     */
    public Controller getAllHelpList(final Account account, final boolean needCache, final int type,
            final long raceId, final long time, final int pageSize, final Listener<GetExpertHelpListBean> listener) {
        // needCache feeds both leading flags, and the label "AllHelpList" is followed by type,
        // raceId, time and pageSize, so calls that differ in any of these carry different cache
        // parameters.
        return runDataController(new ControllerCacheParams(//
                needCache, //
                needCache, "AllHelpList", type, raceId, time, pageSize), //
                account, //
                listener, //
                new ControllerRunnable<GetExpertHelpListBean>() {

                    @Override
                    public GetExpertHelpListBean run(Controller controller) {
                        // The store call receives the controller's tag, as every store call in
                        // this class does; the bean it returns becomes the listener's result.
                        GetExpertHelpListBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getAllHelpList(controller.getTag(), type, raceId, time, pageSize);
                        return result;
                    }
                });
    }

    /**
     * Same pattern as getAllHelpList under the label "EssenceHelpList", without raceId: type, time
     * and pageSize go into both the cache parameters and the store call.
     */
    public Controller getEssenceHelpList(final Account account, final boolean needCache, final int type,
                                      final long time, final int pageSize, final Listener<GetExpertHelpListBean> listener) {
        return runDataController(new ControllerCacheParams(//
                needCache, //
                needCache, "EssenceHelpList", type,  time, pageSize), //
                account, //
                listener, //
                new ControllerRunnable<GetExpertHelpListBean>() {

                    @Override
                    public GetExpertHelpListBean run(Controller controller) {
                        GetExpertHelpListBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getEssenceHelpList(controller.getTag(), type,  time, pageSize);
                        return result;
                    }
                });
    }

    /**
     * Same pattern under the label "NewHelpList"; type, time and pageSize are passed unchanged to
     * getNewHelpList.
     */
    public Controller getNewHelpList(final Account account, final boolean needCache, final int type, final long time,
            final int pageSize, final Listener<GetExpertHelpListBean> listener) {
        return runDataController(new ControllerCacheParams(//
                needCache, //
                needCache, "NewHelpList", type, time, pageSize), //
                account, //
                listener, //
                new ControllerRunnable<GetExpertHelpListBean>() {

                    @Override
                    public GetExpertHelpListBean run(Controller controller) {
                        GetExpertHelpListBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getNewHelpList(controller.getTag(), type, time, pageSize);
                        return result;
                    }
                });
    }

    /**
     * Loads one help by id; isNeedCache sets both cache flags and helpId is the only argument
     * after the label, so each help has its own cache parameters.
     */
    public Controller getHelpDetail(final Account account, final long helpId, final boolean isNeedCache,
            final Listener<ExpertHelpBean> listener) {
        return runDataController(new ControllerCacheParams(//
                isNeedCache, //
                isNeedCache, //
                "HelpDetail", //
                helpId), //
                account, //
                listener, //
                new ControllerRunnable<ExpertHelpBean>() {

                    @Override
                    public ExpertHelpBean run(Controller controller) {
                        ExpertHelpBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getHelpDetail(controller.getTag(), helpId);
                        return result;
                    }
                });
    }

    /**
     * Pages the reviews of one help; helpId, time and pageSize all follow the "ReviewList_3_5"
     * label.
     */
    public Controller getReviewList_3_5(final Account account, final boolean needCache, final long helpId,
            final long time, final int pageSize, final Listener<GetExpertHelpReviewListBean> listener) {
        return runDataController(new ControllerCacheParams(//
                needCache, //
                needCache, //
                "ReviewList_3_5", //
                helpId, time, pageSize), //
                account, //
                listener, //
                new ControllerRunnable<GetExpertHelpReviewListBean>() {

                    @Override
                    public GetExpertHelpReviewListBean run(Controller controller) {
                        GetExpertHelpReviewListBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getReviewList_3_5(controller.getTag(), helpId, time, pageSize);
                        return result;
                    }
                });
    }

    /**
     * Pages the replies under one review.
     */
    public Controller getHelpReviewReptyList(final Account account, final boolean needCache, final long reviewId,
            final long time, final int pageSize, final Listener<GetExpertHelpReviewReplyListBean> listener) {
        // Here pageSize comes before time, both in the cache parameters and in the store call to
        // getHelpReviewReplyList, which takes them in that order; keep the two in step if either
        // changes.
        return runDataController(new ControllerCacheParams(//
                needCache, //
                needCache, //
                "HelpReviewReptyList", //
                reviewId, pageSize, time), //
                account, //
                listener, //
                new ControllerRunnable<GetExpertHelpReviewReplyListBean>() {

                    @Override
                    public GetExpertHelpReviewReplyListBean run(Controller controller) {
                        GetExpertHelpReviewReplyListBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getHelpReviewReplyList(controller.getTag(), reviewId, pageSize, time);
                        return result;
                    }
                });
    }

    /**
     * Keyword search paged by pageNum rather than by a time cursor; the keyword reaches the store
     * as given.
     */
    public Controller getHelpSearch(final Account account, final int type, final String keyword, final int pageNum, final int pageSize,
            final Listener<GetExpertHelpListBean> listener) {
        // null is passed in place of ControllerCacheParams, so a search builds no cache label or
        // key at all.
        return runDataController(null, //
                account, //
                listener, //
                new ControllerRunnable<GetExpertHelpListBean>() {

                    @Override
                    public GetExpertHelpListBean run(Controller controller) {
                        GetExpertHelpListBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getHelpSearch(controller.getTag(), type, keyword, pageNum, pageSize);
                        return result;
                    }
                });
    }

    // 删除帮助
    public Controller deleteHelp(final Account account, final long helpId, Listener<Boolean> listener) {
        // Command call; the store's Boolean result goes to the listener, and
        // R.string.pet_text_1256 is the same resource id that all three delete methods pass.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .deleteHelp(controller.getTag(), helpId);
            }

            // ExpertHelpDeleteEvent is posted from onPreRun, not from run, so posting it does not
            // wait on or depend on the result of the store's deleteHelp call.
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new ExpertHelpDeleteEvent(helpId));
            }
        }, R.string.pet_text_1256);
    }

    // 删除评论
    public Controller deleteHelpReview(final Account account, final long reviewId,
            final Listener<Boolean> listener) {
        // Unlike deleteHelp, no event is posted here, so bus subscribers learn nothing of the
        // deleted review.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .deleteHelpReview(controller.getTag(), reviewId);
            }

        }, R.string.pet_text_1256);
    }

    // 删除评论回复
    public Controller deleteHelpReply(final Account account, final long replyId, final Listener<Boolean> listener) {
        // Same as deleteHelpReview but for a reply id; again nothing is posted to the event bus.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .deleteHelpReply(controller.getTag(), replyId);
            }

        }, R.string.pet_text_1256);
    }

    // 发布帮助
    public Controller publicHelp( //
            final Account account, //
            final int type, //
            final String title, //
            final String content, //
            final LinkedList<Uri> imageUris, //
            final PetBean publicPet,
            final long petId,
            final long uid,//
            final Listener<IdBean> listener) {//
        // The controller is built and started by hand because the publish request has to wait for
        // the image uploads, which report back through the two callbacks below rather than through
        // a return value.
        final Controller publicHelpcontroller = new Controller(account, listener);
        callStart(publicHelpcontroller);

        // uploadImages fills this list with the remote addresses of the uploaded images; the
        // publish call then reads it and the local bean gets a copy of it.
        final List<String> imageUrls = new ArrayList<String>();
        // 上传所有的图片,成功后将所有图片的远程地址保存到imageUrls，然后调动成功函数1，否则调用失败函数2
        uploadImages(account, 0, imageUris, imageUrls, new Runnable() {

            @Override
            public void run() { // 成功函数1
                // The publish request runs through runToAsyncThreadWithHttp, so the network call
                // is not made on whatever thread invoked the upload success callback.
                runToAsyncThreadWithHttp(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The submitted type, title, content, uploaded URLs, petId and uid go
                            // to publishHelp; the returned IdBean carries the new help's id.
                            IdBean result = account.getHttpStoreManager()
                                    .getStore(HttpExpertHelpStore.class)
                                    .publishHelp(publicHelpcontroller.getTag(), type, title, content, imageUrls,petId,uid);
                            // A null result is turned into a ClientException in the else branch,
                            // which the first catch below reports through callError.
                            if (result != null) {
                                // Builds a local copy of the new help from the returned id and the
                                // submitted fields; it goes only into the publish-complete event.
                                ExpertHelpBean bean = new ExpertHelpBean();
                                bean.id = result.id;
                                bean.title = title;
                                bean.content = content;

                                UserBean user = account.makeUserBean();
                                PetBean pet = null;
                                // Looks for the account pet whose id equals petId. With pets 3, 7
                                // and 9 and petId 7, user.pets becomes the one-element list [7];
                                // with petId 5 nothing matches and all three pets are kept.
                                for(PetBean petBean:user.pets){
                                    if(petBean.id == petId){
                                        pet = petBean;
                                        break;
                                    }
                                }
                                if(pet != null){
                                    List<PetBean> pets = new ArrayList<PetBean>();
                                    pets.add(pet);
                                    user.pets = pets;
                                }
                                bean.user = user;
                                bean.type = type;
                                // Two separate clock reads, so createTime and newReplyTime can
                                // differ by a millisecond or more.
                                bean.createTime = System.currentTimeMillis();
                                bean.newReplyTime = System.currentTimeMillis();
                                bean.isNew = 1;
                                // hasImage is 2 when no image was uploaded and 1 otherwise; the
                                // URLs are copied into a new list so the bean does not share the
                                // list that uploadImages filled.
                                if (imageUrls.isEmpty()) {
                                    bean.hasImage = 2;
                                } else {
                                    bean.hasImage = 1;
                                    bean.imageUrls = new ArrayList<String>(imageUrls);
                                }
                                // The event, carrying the local bean, publicPet and type, is
                                // posted before callNext and callComplete, so bus subscribers get
                                // it before the listener gets the IdBean.
                                EventBusUtil.getInstance().getCommonEventBus()
                                        .post(new ExpertHelpPublishCompleteEvent(bean, publicPet, type));
                                // callNext hands the IdBean to the listener, and callComplete ends
                                // the controller; they run only on the non-null path.
                                callNext(publicHelpcontroller, result);
                                callComplete(publicHelpcontroller);
                            } else {
                                throw new ClientException();
                            }

                        } catch (ClientException e) {
                            callError(publicHelpcontroller, e);
                        } catch (Exception e) {
                            callError(publicHelpcontroller,
                                    new ClientException(PetStringUtil.getString(R.string.pet_text_2273)));
                        }
                    }
                });
            }

        }, new Runnable() { // 失败函数2
            // Upload failure path: the publish request is never sent, and the controller ends in
            // callError with its own message resource.
            @Override
            public void run() {
                callError(publicHelpcontroller, new ClientException(
                                PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });

        // Returned at once, before any upload has finished; the outcome arrives later through the
        // listener.
        return publicHelpcontroller;
    }

    // 专家点评
    public Controller reviewHelp(final Account account, final long helpId, final String content,
            Listener<ReviewHelpBean> listener) {
        // Posts an expert review of a help; the store's ReviewHelpBean is the listener's result,
        // and R.string.pet_text_2276 is passed to the command runner.
        return runCommandController(account, listener, new ControllerRunnable<ReviewHelpBean>() {

            @Override
            public ReviewHelpBean run(Controller controller) {
                ReviewHelpBean result = account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .reviewHelp(controller.getTag(), helpId, content);
                return result;
            }
            
            // After the call, increments a task counter in the account database with the argument
            // 8, posts a ShowNotifycationEvent, then posts ReviewHelpEvent with helpId.
            @Override
            public void onPostRun(Controller controller, ReviewHelpBean result) {
                super.onPostRun(controller, result);
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(8);
                // The same string resource is passed for all three arguments of the notification
                // event.
                EventBusUtil.getInstance().getCommonEventBus()
                .post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275),PetStringUtil.getString(R.string.pet_text_2275),PetStringUtil.getString(R.string.pet_text_2275)));
                EventBusUtil.getInstance().getCommonEventBus().post(new ReviewHelpEvent(helpId));
            }
        }, R.string.pet_text_2276);
    }

    // 评论帮助
    public Controller replyHelp(final Account account, final long helpId, final long reviewId, final int type,
            final long atUid, final long replyId, final String content, Listener<ReviewHelpBean> listener) {
        // Sends a reply under a review; type, atUid and replyId go to the store exactly as given.
        return runCommandController(account, listener, new ControllerRunnable<ReviewHelpBean>() {

            @Override
            public ReviewHelpBean run(Controller controller) {
                ReviewHelpBean result = account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .replyHelp(controller.getTag(), helpId, reviewId, type, atUid, replyId, content);
                return result;
            }

            // Same post-run steps as reviewHelp, with the same counter argument and notification
            // event, but no ReviewHelpEvent is posted.
            @Override
            public void onPostRun(Controller controller, ReviewHelpBean result) {
                super.onPostRun(controller, result);
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(8);
                EventBusUtil.getInstance().getCommonEventBus()
                        .post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275),PetStringUtil.getString(R.string.pet_text_2275),PetStringUtil.getString(R.string.pet_text_2275)));
            }
        }, R.string.pet_text_2277);
    }

    // 获取专家列表
    public Controller getExpertList(final Account account, final int type, final int pageNum, final int pageSize,
            final boolean needCache, Listener<ExpertListBean> listener) {
        // needCache sets both flags, and the label "ExpertList" is followed only by type.
        return runDataController(new ControllerCacheParams(//
                needCache, //
                needCache, "ExpertList", type), //
                account, //
                listener, //
                new ControllerRunnable<ExpertListBean>() {
                    @Override
                    public ExpertListBean run(Controller controller) {
                        ExpertListBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getExpertList(controller.getTag(), type, pageNum, pageSize);
                        return result;
                    }

                });
    }

    // 专家详情
    public Controller getExpertDetail(final Account account, final long uid, Listener<ExpertBean> listener) {
        // Both cache flags are fixed to true whatever the caller wants, and uid is the only
        // argument after the label, so each expert has its own cache parameters.
        return runDataController(new ControllerCacheParams(//
                true, //
                true, "ExpertDetail", uid), //
                account, //
                listener, //
                new ControllerRunnable<ExpertBean>() {
                    @Override
                    public ExpertBean run(Controller controller) {
                        ExpertBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getExpertDetail(controller.getTag(), uid);
                        return result;
                    }

                });
    }

    // 帮助点评详情
    public Controller getHelpReviewInfo(final Account account, final boolean needCache, final long reviewId,
            final long helpId, final Listener<GetHelpReviewInfoBean> listener) {
        // The first flag follows needCache while the second is fixed to true; reviewId and helpId
        // both follow the label.
        return runDataController(new ControllerCacheParams(//
                needCache, //
                true, "HelpReviewInfo", reviewId, helpId), //
                account, //
                listener, //
                new ControllerRunnable<GetHelpReviewInfoBean>() {
                    @Override
                    public GetHelpReviewInfoBean run(Controller controller) {
                        GetHelpReviewInfoBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .reviewInfo(controller.getTag(), reviewId, helpId);
                        return result;
                    }
                });
    }

    // 保存搜索热词
    public void saveExpertHelpKeywords(final Account account, final KeywordsBean mKeywordsBean) {
        // Writes the keywords on the asynchronous IO command queue under
        // "ExpertHelpSearchKeywords", the key getExpertHelpKeywords reads; there is no controller
        // or listener, so a failed write reaches no caller.
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                account.getHttpCacheStoreManager().saveCache(mKeywordsBean, "ExpertHelpSearchKeywords");
            }
        });
    }

    // 获取搜索热词
    public Controller getExpertHelpKeywords(final Account account, Listener<KeywordsBean> listener) {
        // Built by hand because the keywords come only from the local caches under
        // "ExpertHelpSearchKeywords"; this method makes no network request.
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        final AtomicBoolean isCallCache = new AtomicBoolean(false);

        // The memory cache is read synchronously, so a cached value can reach the listener through
        // callCacheComplete before this method returns.
        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getMemoryCache(KeywordsBean.class,
                "ExpertHelpSearchKeywords");
        if (cache != null && cache.result != null) {
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }

        // The file cache is read on the asynchronous IO command queue, after the memory check
        // above.
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // A controller cancelled before this task runs gets no further callback: no
                    // cache result, no failure and no error.
                    if (!controller.isCancel()) {
                        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getFileCache(
                                KeywordsBean.class, "ExpertHelpSearchKeywords");
                        // When both memory and file hold keywords, callCacheComplete runs twice,
                        // once per cache, and the listener receives both results.
                        if (cache != null && cache.result != null) {
                            callCacheComplete(controller, cache.result);
                        } else {
                            // callCacheFail is sent whenever the file cache has no keywords, even
                            // if the memory cache already delivered some.
                            callCacheFail(controller);
                        }
                    }
                } catch (ClientException e) {
                    // A ClientException is passed on unchanged; any other exception becomes a
                    // ClientException with the generic data-failure message.
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });

        // Returned at once; the file-cache result arrives later on the queue task.
        return controller;
    }

    // 获取专家类别列表
    public Controller getCategoryList(final Account account, final boolean needCache, Listener<CategoryListBean> listener) {
        // The first flag follows needCache while the second is fixed to true; the label
        // "ExpertCategoryList" is the only cache parameter, since the request takes no arguments.
        return runDataController(new ControllerCacheParams(//
                needCache, //
                true, "ExpertCategoryList"), //
                account, //
                listener, //
                new ControllerRunnable<CategoryListBean>() {
                    @Override
                    public CategoryListBean run(Controller controller) {
                        CategoryListBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getCategoryList(controller.getTag());
                        return result;
                    }

                });
    }
    
    // 获取专家类别广告信息
    public Controller getCategoryInfo(final Account account, final boolean needCache, final int type, Listener<CategoryInfoBean> listener) {
        // Category info for one type; needCache sets both flags and type follows the
        // "CategoryInfo" label.
        return runDataController(new ControllerCacheParams(//
                needCache, //
                needCache, "CategoryInfo", type), //
                account, //
                listener, //
                new ControllerRunnable<CategoryInfoBean>() {
                    @Override
                    public CategoryInfoBean run(Controller controller) {
                        CategoryInfoBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getCategoryInfo(controller.getTag(), type);
                        return result;
                    }

                });
    }
    
    /**
     * Pages recommended helps by time and pageSize; needCache sets both flags under the label
     * "RecommendList".
     */
    public Controller getRecommendList(final Account account, final long time,final int pageSize, final boolean needCache, Listener<GetExpertHelpListBean> listener) {
        return runDataController(new ControllerCacheParams(//
                needCache, //
                needCache, "RecommendList"), //
                account, //
                listener, //
                new ControllerRunnable<GetExpertHelpListBean>() {
                    @Override
                    public GetExpertHelpListBean run(Controller controller) {
                        GetExpertHelpListBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getRecommendList(controller.getTag(), time, pageSize);
                        return result;
                    }

                });
    }
    
    /**
     * Command call with no message resource argument, unlike the delete commands; the store's
     * Boolean goes straight to the listener.
     */
    public Controller usefulReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .usefulReview(controller.getTag(), reviewId);
            }
        });
    }
    
    /**
     * Mirror of usefulReview that calls cancelUsefulReview for the same review id.
     */
    public Controller cancelUsefulReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .cancelUsefulReview(controller.getTag(), reviewId);
            }
        });
    }
    
    public Controller getRelativeList(final Account account, final long helpId, Listener<GetExpertHelpListBean> listener) {
        // Both cache flags are fixed to true, and helpId follows the "RelativeList" label, so each
        // help has its own related-list cache parameters.
        return runDataController(new ControllerCacheParams(true, true, "RelativeList",helpId), account, listener, new ControllerRunnable<GetExpertHelpListBean>() {
            
            @Override
            public GetExpertHelpListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).getRelativeList(controller.getTag(), helpId);
            }
        });
    }
    
    /**
     * Command call with no message resource argument; it passes the store's Boolean result for
     * acceptReview to the listener.
     */
    public Controller acceptReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .acceptReview(controller.getTag(), reviewId);
            }
        });
    }
    public Controller getHotKeyword(final Account account, Listener<HotKeywordBean> listener) {
        // Both flags are fixed to true under the label "HotKeyword", with no further arguments,
        // since the store call takes only the tag.
        return runDataController(new ControllerCacheParams(true, true, "HotKeyword"), account, listener, new ControllerRunnable<HotKeywordBean>() {
            
            @Override
            public HotKeywordBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).getHotKeyword(controller.getTag());
            }
        });
    }
    
    public Controller getSearchRecom(final Account account, final String keyword, Listener<HotKeywordBean> listener) {
        // Run as a command rather than a data request, so no cache parameters are built for the
        // keyword; the HotKeywordBean is delivered as the command result.
        return runCommandController(account, listener, new ControllerRunnable<HotKeywordBean>() {
            
            @Override
            public HotKeywordBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).getSearchRecom(controller.getTag(), keyword);
            }
        });
    }
    
    /**
     * Pages the user's own helps by pageNum and pageSize, both of which follow the
     * "getUserHelpList" label; isNeedCache sets both flags.
     */
    public Controller getUserHelpList(final Account account, final boolean isNeedCache, final int pageNum,
            final int pageSize, final Listener<GetExpertHelpListBean> listener) {
        return runDataController(new ControllerCacheParams(//
                isNeedCache, //
                isNeedCache, //
                "getUserHelpList", //
                pageNum, pageSize), //
                account, //
                listener, //
                new ControllerRunnable<GetExpertHelpListBean>() {

                    @Override
                    public GetExpertHelpListBean run(Controller controller) {
                        GetExpertHelpListBean result = account.getHttpStoreManager()
                                .getStore(HttpExpertHelpStore.class)
                                .getUserHelpList(controller.getTag(), pageNum, pageSize);
                        return result;
                    }
                });
    }
    
}
