/*
 * Gives the client one shared controller for circle, post, review, topic and search-history work.
 * Each method takes the Account whose HTTP store, cache store and DB store it uses, and returns a
 * Controller that reports to a Listener. Plain fetches go through runDataController with a
 * ControllerCacheParams key; write commands go through runCommandController, where several post an
 * EventBus event in onPreRun and the opposite event in onPreError so screens change before the
 * server answers. The recommended feed, reviews with an image, the publish methods and addArticle
 * are chained by hand: callStart, optional cache callbacks, uploads, the HTTP call, then callNext
 * with callComplete, or callError. Three methods read and rewrite the cache entry
 * "ChoiceMomentsPostsList_4_0", and topic search history is cached per circle id and rebuilt after
 * each publish with launchType 1.
 */
package callara.client.android.library.controller;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.GetSearchPostsBean;
import callara.client.android.library.bean.GetSearchTopicBean;
import callara.client.android.library.bean.HtmlContent;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicDetailListBean;
import callara.client.android.library.bean.TopicListBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicInfoChangeEvent;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.events.MomentsTopicPublishCompleteEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.events.TopicLikeEvent;
import callara.client.android.library.events.TopicUnlikeEvent;
import callara.client.android.library.http.bean.ChoiceDynamicBean;
import callara.client.android.library.http.bean.GetMomentListBean;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetTopicPostListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpMomentsStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.utils.java.collections.Lists;
import dravidor.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class declares no instance fields; every method gets its stores from the Account argument,
 * so the single instance can serve any account without holding per-account state.
 */
public class MomentsController extends BaseControllers {
    /**
     * The instance lives in the nested holder class, and Java initialises that class only when it
     * is first used here, so the controller is built once, on the first call.
     */
    public static MomentsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A private constructor leaves getInstance as the only way to reach the controller.
     */
    private MomentsController() {
    }
    
    /**
     * Fetches the circle home page. isNeedCache fills both flags of the cache params, so one
     * boolean turns both cache behaviours on or off together.
     */
    public Controller getMomentsHomePageList(final Account account, boolean isNeedCache, Listener<MomentsMainCirclesBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MomentsHomePageList_3_7"), account, listener, new ControllerRunnable<MomentsMainCirclesBean>() {
            @Override
            public MomentsMainCirclesBean run(Controller controller) {
                // controller.getTag() is handed to every store call in this class, tying the HTTP
                // request to the Controller that started it.
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsHomePageList(controller.getTag());
            }
        });
    }
    
    /**
     * Builds the recommended feed in three stages that all share cacheGetMomentListBean. First the
     * memory cache is read on the caller's thread. If it misses, the file cache is read on the IO
     * queue. Then the HTTP call asks for posts using the time range of whatever was cached, puts
     * the new posts ahead of the cached ones, places the top posts first, trims the list and saves
     * it back. Cached data is used for merging even when isNeedCache is false; the flag only
     * controls whether cache callbacks reach the listener.
     */
    public Controller getChoiceMomentsPostsList(final Account account, boolean isNeedCache, final Listener<GetMomentListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Set once any cached copy is loaded. It decides whether the file cache still needs
        // reading, and whether the HTTP stage derives minTime and maxTime from cached posts or
        // starts from empty lists.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        // This working bean is filled from cache, later merged with the server result, sent to the
        // listener, and saved under the same key, so the next call starts from this call's output.
        final GetMomentListBean cacheGetMomentListBean = new GetMomentListBean();
        CacheResult<GetMomentListBean> cache = account.getHttpCacheStoreManager().getMemoryCache(GetMomentListBean.class, "ChoiceMomentsPostsList_4_0");
        if (cache != null && cache.result != null) {
            // The memory-cache lists are copied into new ArrayLists, so the clear and addAll calls
            // in the HTTP stage change only these copies and leave the lists held by cache.result
            // as they were.
            cacheGetMomentListBean.topPosts = new ArrayList<MomentPostBean>(cache.result.topPosts);
            cacheGetMomentListBean.posts = new ArrayList<MomentPostBean>(cache.result.posts);
            cacheGetMomentListBean.positionAds = new ArrayList<>(cache.result.positionAds);
            isCallCache.set(true);
            // Loading and delivering are separate: the cache is loaded for merging even if the
            // caller did not ask for it, and only callCacheComplete depends on isNeedCache.
            if (isNeedCache) {
                callCacheComplete(controller, cacheGetMomentListBean);
            }
        }
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only reached when the memory cache missed, so a memory hit never triggers a
                    // second, file-based cache delivery.
                    if (!isCallCache.get()) {
                        CacheResult<GetMomentListBean> cache = account.getHttpCacheStoreManager().getCache(GetMomentListBean.class, "ChoiceMomentsPostsList_4_0");
                        if (cache != null && cache.result != null) {
                            // Unlike the memory path, these lists are taken over as they are,
                            // without copying, and the later clear and addAll calls work on them
                            // directly.
                            cacheGetMomentListBean.topPosts = cache.result.topPosts;
                            cacheGetMomentListBean.posts = cache.result.posts;
                            cacheGetMomentListBean.positionAds = cache.result.positionAds;
                            isCallCache.set(true);
                            if (isNeedCache) {
                                callCacheComplete(controller, cacheGetMomentListBean);
                            }
                        } else {
                            // A miss on both caches is reported as callCacheFail only to callers
                            // that asked for cache; the network request below still runs either
                            // way.
                            if (isNeedCache) {
                                callCacheFail(controller);
                            }
                        }
                    }
                    // The HTTP stage is queued from inside the IO task, so it starts only after
                    // the cache lookup has settled isCallCache and the working lists.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A Controller cancelled while the cache was loading returns here,
                                // before any request is made or anything is delivered.
                                if (controller.isCancel()) {
                                    return;
                                }
                                // Both bounds stay 0 when nothing was cached, so the first request
                                // sends 0 and 0 as its time range.
                                long minTime = 0l;
                                long maxTime = 0l;
                                // Finds the smallest and largest extTime among the cached posts;
                                // top posts are not scanned.
                                if (isCallCache.get()) {
                                    List<MomentPostBean> momentPosts = cacheGetMomentListBean.posts;
                                    for (MomentPostBean momentPostBean : momentPosts) {
                                        long extTime = momentPostBean.extTime;
                                        // While both bounds are still 0, the current post's
                                        // extTime seeds both of them. Example: extTimes 300, 100,
                                        // 200 give min=max=300 at the first post, then min 100,
                                        // and 200 changes neither, so the range sent is 100 to
                                        // 300.
                                        if (maxTime == 0 && minTime == 0) {
                                            maxTime = extTime;
                                            minTime = extTime;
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
                                    // With no cache these empty lists replace the nulls of a fresh
                                    // bean, so the clear and addAll calls below have lists to work
                                    // on.
                                    cacheGetMomentListBean.topPosts = new ArrayList<MomentPostBean>();
                                    cacheGetMomentListBean.posts = new ArrayList<MomentPostBean>();
                                    cacheGetMomentListBean.positionAds = new ArrayList<>();
                                }
                                GetMomentListBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsRecommendPostsList(controller.getTag(), minTime, maxTime);
                                // A null response or null post list becomes an empty bean or empty
                                // list, so the DB task and the merge below can always iterate
                                // result.posts.
                                if (result == null) {
                                    result = new GetMomentListBean();
                                }
                                if (result.posts == null) {
                                    result.posts = new ArrayList<MomentPostBean>();
                                }
                                // 更新数据库
                                final List<MomentPostBean> posts = result.posts;
                                runToAsyncCommandQueueWithDB(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<MomentPostBean> momentPostBeanList = new ArrayList<MomentPostBean>(posts);
                                        for (MomentPostBean momentPost : momentPostBeanList) {
                                            // Each post with a non-null user has that user and the
                                            // current attention value written to the user DB;
                                            // posts without a user are skipped.
                                            if (momentPost != null && momentPost.getUser() != null) {
                                                account.getDBStoreManager().getUserDBStore().updateUserToDB(momentPost.getUser());
                                                account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(momentPost.getUser().uid, momentPost.getAttention());
                                            }
                                        }
                                    }
                                });

                                // Top posts are replaced as a whole only when the server sends a
                                // list; with a null list the cached top posts remain.
                                if (result.topPosts != null) {
                                    cacheGetMomentListBean.topPosts.clear();
                                    cacheGetMomentListBean.topPosts.addAll(result.topPosts);
                                }
                                if (result.posts != null) {
                                    // New posts go ahead of the cached ones, with no duplicate
                                    // check. Example: cached posts [C1, C2] plus fetched [N1] give
                                    // [N1, C1, C2].
                                    List<MomentPostBean> allPost = new ArrayList<MomentPostBean>(result.posts);
                                    allPost.addAll(cacheGetMomentListBean.posts);
                                    cacheGetMomentListBean.posts.clear();
                                    cacheGetMomentListBean.posts.addAll(allPost);
                                }
                                // Position ads follow the same rule as top posts: replaced only
                                // when the response carries a list.
                                if (result.positionAds != null) {
                                    cacheGetMomentListBean.positionAds.clear();
                                    cacheGetMomentListBean.positionAds.addAll(result.positionAds);
                                }
                                // Top posts are moved to the front before trimming, so Lists.trim
                                // runs on the final order with the top posts already in place.
                                insertTopDynamicInChoice(cacheGetMomentListBean);
                                trimDynamicsInChoice(cacheGetMomentListBean);
                                // The listener gets the merged bean and completion before the bean
                                // is written back under the key it was read from.
                                callNext(controller, cacheGetMomentListBean);
                                callComplete(controller);
                                account.getHttpCacheStoreManager().saveCache(cacheGetMomentListBean, "ChoiceMomentsPostsList_4_0");
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError( controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError( controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        // Returned at once, while the cache and HTTP stages are still pending, so the caller can
        // cancel the Controller before the request starts.
        return controller;
    }
    
    /**
     * Rewrites the cached recommended feed so every entry whose id matches the given post is
     * replaced by it. Only the cache is changed. The listener gets callStart, and may get
     * callError or callCacheFail, but never callNext or callComplete from this method.
     */
    public Controller updateChoiceMomentsPost(final Account account, final MomentPostBean newMomentPostBean, final Listener<ChoiceDynamicBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheResult<GetMomentListBean> cache = account.getHttpCacheStoreManager().getCache(GetMomentListBean.class, "ChoiceMomentsPostsList_4_0");
                    // With no cached feed there is nothing to patch, and nothing is saved.
                    if (cache != null && cache.result != null) {
                        int i = 0;
                        GetMomentListBean cacheGetMomentListBean = new GetMomentListBean();
                        // The three lists are copied before editing, so the set calls below change
                        // only the copies that are then saved.
                        cacheGetMomentListBean.topPosts = new ArrayList<MomentPostBean>(cache.result.topPosts);
                        cacheGetMomentListBean.posts = new ArrayList<MomentPostBean>(cache.result.posts);
                        cacheGetMomentListBean.positionAds = new ArrayList<>(cache.result.positionAds);
                        // The loops do not stop at the first match, so a post that appears more
                        // than once, or in both lists, is replaced everywhere.
                        for (i = 0; i < cacheGetMomentListBean.topPosts.size(); i++) {
                            MomentPostBean momentPostBean = cacheGetMomentListBean.topPosts.get(i);
                            if (momentPostBean.getId() == newMomentPostBean.getId()) {
                                cacheGetMomentListBean.topPosts.set(i, newMomentPostBean);
                            }
                        }
                        for (i = 0; i < cacheGetMomentListBean.posts.size(); i++) {
                            MomentPostBean momentPostBean = cacheGetMomentListBean.posts.get(i);
                            if (momentPostBean.getId() == newMomentPostBean.getId()) {
                                cacheGetMomentListBean.posts.set(i, newMomentPostBean);
                            }
                        }
                        account.getHttpCacheStoreManager().saveCache(cacheGetMomentListBean, "ChoiceMomentsPostsList_4_0");
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Exceptions other than ClientException are reported as callCacheFail, not
                    // callError.
                    callCacheFail(controller);
                }
            }
        });
        return controller;
    }
    
    /**
     * 更新所有动态的用户信息
     */
    public Controller updateChoiceMomentsPostUser(final Account account, final UserBean newUserBean, final Listener<ChoiceDynamicBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheResult<GetMomentListBean> cache = account.getHttpCacheStoreManager().getCache(GetMomentListBean.class, "ChoiceMomentsPostsList_4_0");
                    if (cache != null && cache.result != null) {
                        int i = 0;
                        GetMomentListBean cacheGetMomentListBean = new GetMomentListBean();
                        cacheGetMomentListBean.topPosts = new ArrayList<MomentPostBean>(cache.result.topPosts);
                        cacheGetMomentListBean.posts = new ArrayList<MomentPostBean>(cache.result.posts);
                        cacheGetMomentListBean.positionAds = new ArrayList<>(cache.result.positionAds);
                        for (i = 0; i < cacheGetMomentListBean.topPosts.size(); i++) {
                            MomentPostBean momentPostBean = cacheGetMomentListBean.topPosts.get(i);
                            // momentPostBean.user is read without a null check; a post with no
                            // user throws, which the generic catch turns into callCacheFail, and
                            // the save below is skipped.
                            if (momentPostBean.user.uid == newUserBean.uid) {
                                momentPostBean.user = newUserBean;
                            }
                        }
                        for (i = 0; i < cacheGetMomentListBean.posts.size(); i++) {
                            MomentPostBean momentPostBean = cacheGetMomentListBean.posts.get(i);
                            if (momentPostBean.user.uid == newUserBean.uid) {
                                momentPostBean.user = newUserBean;
                            }
                        }
                        account.getHttpCacheStoreManager().saveCache(cacheGetMomentListBean, "ChoiceMomentsPostsList_4_0");
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callCacheFail(controller);
                }
            }
        });
        return controller;
    }
    
    /**
     * Puts the server's top posts at the head of the feed. Posts still flagged as top from an
     * earlier merge are removed first, then the new top posts are flagged and placed in front.
     * Example: posts [T_old(top), A, B] with topPosts [T1] give [T1, A, B]. With an empty or null
     * topPosts list the method returns early, so old top-flagged posts stay where they are.
     */
    private void insertTopDynamicInChoice(GetMomentListBean result) {
        if (result.topPosts == null || result.topPosts.isEmpty()) {
            return;
        }
        // The loop walks a copy because removing from result.posts while iterating it directly
        // would throw ConcurrentModificationException.
        List<MomentPostBean> tmpMomentPosts = new ArrayList<MomentPostBean>(result.posts);
        for (MomentPostBean tmpMomentPost : tmpMomentPosts) {
            if (tmpMomentPost.isTop()) {
                result.posts.remove(tmpMomentPost);
            }
        }
        // Flagging the new top posts lets the next merge find and remove them before a fresh top
        // list is added in front again.
        for (MomentPostBean bean : result.topPosts) {
            bean.setTop(true);
        }
        List<MomentPostBean> allMomentPosts = new ArrayList<MomentPostBean>(result.topPosts);
        allMomentPosts.addAll(result.posts);
        result.posts.clear();
        result.posts.addAll(allMomentPosts);
    }
    
    private void trimDynamicsInChoice(GetMomentListBean result) {
        // The merged feed is handed to Lists.trim with a limit of 50 and the returned list
        // replaces result.posts.
        result.posts = Lists.trim(result.posts, 50);
    }
    
    // 所有圈子
    public Controller getAllMomentsList(final Account account, boolean needCache, Listener<GetMomentsListBean> listener) {
        // The whole circle list is cached under the fixed key "allMomentsList", with no paging
        // values.
        return runDataController(new ControllerCacheParams(needCache, needCache, "allMomentsList"), account, listener, new ControllerRunnable<GetMomentsListBean>() {
            @Override
            public GetMomentsListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getAllMomentsList(controller.getTag());
            }
        });
    }
    
    // 未加入的圈子
    public Controller getNotJoinMomentsList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<GetMomentsListBean> listener) {
        // pageNum and pageSize go into the cache params as well as the request, so each page has
        // its own cache entry next to the key "notJoinMomentsList".
        return runDataController(new ControllerCacheParams(needCache, needCache, "notJoinMomentsList", pageNum, pageSize), account, listener, new ControllerRunnable<GetMomentsListBean>() {
            @Override
            public GetMomentsListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getNotJoinMomentsList(controller.getTag(), pageNum, pageSize);
            }
        });
    }
    
    // 已加入的圈子
    public Controller getJoinMomentsList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<GetMomentsListBean> listener) {
        // Same paging scheme as the not-joined list, but with the key "MomentsJoinList".
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsJoinList", pageNum, pageSize), account, listener, new ControllerRunnable<GetMomentsListBean>() {
            @Override
            public GetMomentsListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getJoinMomentsList(controller.getTag(), pageNum, pageSize);
            }
        });
    }
    
    public Controller getMomentsDetail(final Account account, boolean needCache, final long momentsId, Listener<MomentDetailBean> listener) {
        // The cache entry for circle details is tied to momentsId, so each circle has its own
        // cached detail.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsDetail", momentsId), account, listener, new ControllerRunnable<MomentDetailBean>() {
            @Override
            public MomentDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsDetail(controller.getTag(), momentsId);
            }
        });
    }
    
    // 加入圈子
    public Controller joinMoments(final Account account, final MomentBean moments, final int postCount, Listener<Boolean> listener) {
        // Joining updates screens first and rolls back on failure. onPreRun posts MomentsJoinEvent
        // with the circle and postCount. If the command fails, onPreError posts MomentsQuitEvent
        // for the same id, undoing the first event for listeners.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).joinMoments(controller.getTag(), moments.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // postCount rides along in the event, so whoever listens can show the circle with
                // that count before the server replies.
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsJoinEvent(moments, postCount));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsQuitEvent(moments.id));
            }
        }, R.string.pet_text_2283);
    }
    
    // 退出圈子
    public Controller quitMoments(final Account account, final MomentBean moments, final int postCount, Listener<Boolean> listener) {
        // The reverse of joinMoments: MomentsQuitEvent goes out first, and on failure
        // MomentsJoinEvent is posted with the same circle and postCount to restore the joined
        // state. The caller must pass the postCount it wants restored.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).quitMoments(controller.getTag(), moments.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsQuitEvent(moments.id));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsJoinEvent(moments, postCount));
            }
        }, R.string.pet_text_2284);
    }
    
    // 圈子内的动态列表
    public Controller getMomentsPostList(final Account account, boolean needCache, final long momentsId, final int type, final int tagId, final long time, final int pageSize, Listener<GetMomentsPostListBean> listener) {
        // Every request argument, including the time cursor, also goes into the cache params, so
        // each combination of circle, type, tag, time and page size is cached apart.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsPostList", momentsId, type, tagId, time, pageSize), account, listener, new ControllerRunnable<GetMomentsPostListBean>() {
            @Override
            public GetMomentsPostListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostList(controller.getTag(), momentsId, type, tagId, time, pageSize);
            }
        });
    }
    
    // 获取动态详情
    public Controller getMomentsPostDetail(final Account account, boolean needCache, final long momentsPostId, Listener<MomentPostBean> listener) {
        // Besides returning the post detail, run also patches the recommended-feed cache and
        // broadcasts the change to other screens.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsPostDetail", momentsPostId), account, listener, new ControllerRunnable<MomentPostBean>() {
            @Override
            public MomentPostBean run(Controller controller) {
                MomentPostBean momentPostBean = account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostDetail(controller.getTag(), momentsPostId);
                // The feed patch is queued by updateChoiceMomentsPost with a null listener and
                // finishes on its own; run does not wait for it before returning.
                updateChoiceMomentsPost(account, momentPostBean, null);
                // The post is wrapped in a DynamicBean with dynamic type 2 and its own id as
                // target id, so DynamicInfoChangeEvent listeners receive the fresh copy.
                DynamicBean dynamic = new DynamicBean();
                dynamic.setDynamicType(2);
                dynamic.setTargetId(momentPostBean.id);
                dynamic.setObject(momentPostBean);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicInfoChangeEvent(dynamic));
                return momentPostBean;
            }
        });
    }
    
    // 动态锐评列表
    public Controller getMomentsPostReviewList(final Account account, boolean needCache, final long postId, final int showOwner, final long time, final int pageSize, Listener<GetMomentsPostReviewListBean> listener) {
        // showOwner, time and pageSize all go into the cache params, so filtered lists and later
        // pages are cached apart from the first page.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsPostReviewList", postId, showOwner, time, pageSize), account, listener, new ControllerRunnable<GetMomentsPostReviewListBean>() {
            @Override
            public GetMomentsPostReviewListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostReviewList(controller.getTag(), postId, showOwner, time, pageSize);
            }
        });
    }
    
    // 锐评动态
    public Controller reviewMomentsPost(final Account account, final long momentsPostId, final String urlPath, final String content, Listener<ReviewMomentsPostBean> listener) {
        final Controller reviewController = new Controller(account, listener);
        callStart(reviewController);
        // TextUtils.isEmpty is true for both null and "", so either one takes the text-only
        // branch.
        if (!TextUtils.isEmpty(urlPath)) {
            UploadController.getInstance().uploadFile(account, 1, 0, urlPath, new Listener<UploadFileResultBean>() {
                @Override
                public void onNext(Controller controller, UploadFileResultBean result) {
                    // The upload result arrives through onNext, and the review request is queued
                    // from there, so it never starts before the upload has finished.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Cancelling reviewController during the upload stops the flow
                                // here; the file is already uploaded, but no review is sent.
                                if (reviewController.isCancel()) {
                                    return;
                                }
                                // The two numbers from BitmapUtils.getBitmapSize for the local
                                // file are joined with a comma, e.g. {640, 480} becomes "640,480",
                                // and stored next to the uploaded URL.
                                int[] size = BitmapUtils.getBitmapSize(new File(urlPath));
                                // result here is still the upload result from onNext; from the
                                // declaration below onwards, result names the review response
                                // instead.
                                ImageUrlBean imageUrlBean = new ImageUrlBean(result.url, size[0] + "," + size[1]);
                                List<ImageUrlBean> imageUrls = new ArrayList<ImageUrlBean>();
                                imageUrls.add(imageUrlBean);
                                ReviewMomentsPostBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).reviewMomentsPost(reviewController.getTag(), momentsPostId, imageUrls, content);
                                if (result != null) {
                                    // The locally built image bean overwrites the response's
                                    // imageUrl, so the local review bean and the listener both get
                                    // the uploaded URL together with the measured size.
                                    result.imageUrl = imageUrlBean;
                                    EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));
                                    // The server returns only id and cell, so the rest of the
                                    // review is filled in locally: the current user from the
                                    // account, the typed content, the current time, type 1 and an
                                    // empty reply list. That lets listeners show it without
                                    // another request.
                                    MomentPostReviewBean bean = new MomentPostReviewBean();
                                    bean.id = result.id;
                                    bean.user = account.makeUserBean();
                                    bean.content = content;
                                    bean.reviewTime = System.currentTimeMillis();
                                    if (result.imageUrl != null) {
                                        List<ImageUrlBean> imageUrls1 = new ArrayList<ImageUrlBean>();
                                        imageUrls1.add(result.imageUrl);
                                        bean.imageUrls = imageUrls1;
                                    }
                                    bean.type = 1;
                                    bean.cell = result.cell;
                                    bean.replyList = new ArrayList<>();
                                    EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewEvent(momentsPostId, bean));
                                    // In this branch callNext receives the image bean as a second
                                    // value; the text-only branch passes the response alone.
                                    callNext(reviewController, result, imageUrlBean);
                                    callComplete(reviewController);
                                } else {
                                    // A null response becomes a bare ClientException, which the
                                    // catch below forwards unchanged to callError.
                                    throw new ClientException();
                                }
                            } catch (ClientException e) {
                                callError(reviewController, e);
                            } catch (Exception e) {
                                callError(reviewController, new ClientException(PetStringUtil.getString(R.string.pet_text_2276)));
                            }
                        }
                    });
                }

                // A failed upload ends the review flow here, and the review request is never made.
                @Override
                public void onError(Controller controller, ClientException error) {
                    callError(reviewController, error);
                }
            });
        } else {
            runToAsyncThreadWithHttp(new Runnable() {
                @Override
                public void run() {
                    try {
                        // null replaces the image list when there is no image. The review event is
                        // posted before the notification here, the reverse of the image branch.
                        ReviewMomentsPostBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).reviewMomentsPost(reviewController.getTag(), momentsPostId, null, content);
                        if (result != null) {
                            MomentPostReviewBean bean = new MomentPostReviewBean();
                            bean.id = result.id;
                            bean.user = account.makeUserBean();
                            bean.content = content;
                            bean.reviewTime = System.currentTimeMillis();
                            // In this branch the image comes only from the server response; if it
                            // has none, bean.imageUrls stays unset.
                            if (result.imageUrl != null) {
                                List<ImageUrlBean> imageUrls1 = new ArrayList<ImageUrlBean>();
                                imageUrls1.add(result.imageUrl);
                                bean.imageUrls = imageUrls1;
                            }
                            bean.type = 1;
                            bean.cell = result.cell;
                            bean.replyList = new ArrayList<>();
                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewEvent(momentsPostId, bean));
                            EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));
                            callNext(reviewController, result);
                            callComplete(reviewController);
                        } else {
                            throw new ClientException();
                        }
                    } catch (ClientException e) {
                        callError(reviewController, e);
                    } catch (Exception e) {
                        callError(reviewController, new ClientException(PetStringUtil.getString(R.string.pet_text_2276)));
                    }
                }
            });
        }
        return reviewController;
    }
    
    // 回复锐评
    public Controller replyMomentsPost(final Account account, final long momentsPostId, final long reviewId, final int type, final long atUid, final long replyId, final String content, final MomentsPostReviewReplyBean reviewReplyBean, Listener<ReviewMomentsPostBean> listener) {
        // The reply event is posted only from onPostRun, with the id the server returned, so there
        // is no optimistic update and nothing to roll back. result is read there without a null
        // check.
        return runCommandController(account, listener, new ControllerRunnable<ReviewMomentsPostBean>() {
            @Override
            public ReviewMomentsPostBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).replyMomentsPost(controller.getTag(), momentsPostId, reviewId, type, atUid, replyId, content);
            }
            
            @Override
            public void onPostRun(Controller controller, ReviewMomentsPostBean result) {
                super.onPostRun(controller, result);
                // The caller's reviewReplyBean travels with the event next to the ids, type and
                // content, so listeners can place the reply under its review.
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewReplyEvent(momentsPostId, reviewId, result.id, type, content, reviewReplyBean));
                EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));
            }
        }, R.string.pet_text_2277);
    }
    
    // 删除锐评
    public Controller deleteMomentsPostReview(final Account account, final long momentsPostId, final long momentsPostReviewId, final int replyCount, Listener<Boolean> listener) {
        // The delete event goes out in onPreRun, before the request. No onPreError override is
        // defined here, so no event restores the review if the request fails.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The store's return value is not used; the command yields true whenever the
                // delete call returns without throwing.
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPostReview(controller.getTag(), momentsPostReviewId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // replyCount goes with the event so listeners can adjust totals for the replies
                // removed along with the review.
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewDeleteEvent(momentsPostId, momentsPostReviewId, replyCount));
            }
            
        }, R.string.pet_text_1256);
    }
    
    // 删除回复
    public Controller deleteMomentsPostReply(final Account account, final long momentsPostId, final long momentsPostReviewId, final long momentsPostReviewReplyId, Listener<Boolean> listener) {
        new Controller(account, listener);
        // Same shape as deleteMomentsPostReview: MomentsPostReviewReplyDeleteEvent is posted in
        // onPreRun, and true is returned once the store call returns.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPostReply(controller.getTag(), momentsPostReviewReplyId);
                return true;
            }
            
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewReplyDeleteEvent(momentsPostId, momentsPostReviewId, momentsPostReviewReplyId));
            }
        }, R.string.pet_text_1256);
    }
    
    // 锐评详情
    public Controller getMomentsPostReviewInfo(final Account account, final long reviewId, final long postId, Listener<GetMomentsPostReviewInfoBean> listener) {
        // Both cache flags are fixed to true here, so callers of this method cannot turn caching
        // off.
        return runDataController(new ControllerCacheParams(true, true, "MomentsPostReviewInfo", reviewId, postId), account, listener, new ControllerRunnable<GetMomentsPostReviewInfoBean>() {
            @Override
            public GetMomentsPostReviewInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostReviewInfo(controller.getTag(), reviewId, postId);
            }
        });
    }
    
    // 回复列表
    public Controller getPostReviewReptyList(Account account, boolean needCache, final long reviewId, final long time, final int pageSize, Listener<GetMomentsPostReviewReplyListBean> listener) {
        // reviewId, pageSize and time go to both the cache params and the store call in the same
        // order, so each page of replies has its own cache entry.
        return runDataController(new ControllerCacheParams(needCache, needCache, "PostReviewReptyList", reviewId, pageSize, time), account, listener, new ControllerRunnable<GetMomentsPostReviewReplyListBean>() {
            @Override
            public GetMomentsPostReviewReplyListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getPostReviewReplyList(controller.getTag(), reviewId, pageSize, time);
            }
        });
    }
    
    // 发表文字动态
    public Controller addTextPost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds, final String tagIds, final int synchro, final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng, final long petId, final String content, Listener<IdBean> listener) {
        final Controller addPostController = new Controller(account, listener);
        callStart(addPostController);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    // A Controller cancelled before this task runs gets no request and no
                    // callbacks beyond callStart.
                    if (addPostController.isCancel()) {
                        return;
                    }
                    // 判断位置信息
                    ClientLocation nClientLocation = currentClientLocation;
                    // The fallback runs only when both arguments are null; coordinates alone are
                    // enough to skip the stored location.
                    if (currentClientLocation == null && currentClientLatLng == null) {
                        nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    }
                    int cityId = nClientLocation == null ? 0 : nClientLocation.getCityId();
                    // getLongLat and getLongLng give the long values sent to the server and stored
                    // in the local bean; with no location and no coordinates both are 0.
                    long lat = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat()) : nClientLocation.getLongLat();
                    long lng = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng()) : nClientLocation.getLongLng();
                    String addr = nClientLocation == null ? "" : nClientLocation.toString();
                    // The fixed post type 4 is sent here, and the same value is set on the local
                    // bean below.
                    IdBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishTextPost(addPostController.getTag(), momentId, petId, content,
                            cityId, lat, lng, addr, 4, launchType, topicId, tagIds, synchro);
                    if (result != null) {
                        // The server answers with an id only, so the post shown to listeners is
                        // built here from the request values, the current time, the chosen pet and
                        // the account user.
                        MomentPostBean bean = new MomentPostBean();
                        bean.id = result.id;
                        bean.type = 4;
                        bean.content = content;
                        bean.lat = lat;
                        bean.lng = lng;
                        bean.address = addr;
                        bean.createTime = System.currentTimeMillis();
                        bean.replyTime = System.currentTimeMillis();
                        bean.pet = account.getPet(petId);
                        bean.topics = new LinkedList<TopicBean>();
                        // topicIds must not be null: addAll on null throws, and the generic catch
                        // reports the publish as failed even though the server call already
                        // succeeded.
                        bean.topics.addAll(topicIds);
                        UserBean user = account.makeUserBean();
                        bean.user = user;
                        // launchType 1 posts a circle-publish event and adds the topics to this
                        // circle's search history; launchType 2 posts a topic-publish event keyed
                        // by topicId. Any other value posts neither, but the listener still gets
                        // the result.
                        if (launchType == 1) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, bean, synchro));
                            saveMomentSearchTopicHistory(account, momentId, topicIds);
                        } else if (launchType == 2) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, bean));
                        }
                        callNext(addPostController, result);
                        callComplete(addPostController);
                    } else {
                        throw new ClientException();
                    }
                } catch (ClientException e) {
                    callError(addPostController, e);
                } catch (Exception e) {
                    callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                }
            }
        });
        return addPostController;
    }
    
    // 发表图片文字动态
    public Controller addImagesPost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds, final String tagIds, final int synchro, final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng, final long petId, LinkedList<Uri> imageUris, final String content, Listener<IdBean> listener) {
        final Controller addPostController = new Controller(account, listener);
        callStart(addPostController);
        LinkedList<ImageUrlBean> imageUrls = new LinkedList<ImageUrlBean>();
        uploadImagesWithSize(account, 0, imageUris, imageUrls, new Runnable() {
            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked after the upload, so a post cancelled while its images were
                            // uploading is not published.
                            if (addPostController.isCancel()) {
                                return;
                            }

                            // 判断位置信息
                            ClientLocation nClientLocation = currentClientLocation;
                            if (currentClientLocation == null && currentClientLatLng == null) {
                                nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                            }
                            int cityId = nClientLocation == null ? 0 : nClientLocation.getCityId();
                            long lat = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat()) : nClientLocation.getLongLat();
                            long lng = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng()) : nClientLocation.getLongLng();
                            String addr = nClientLocation == null ? "" : nClientLocation.toString();
                            // 0L goes in the position that addArticlePost fills with articleId,
                            // and the fixed type 1 is also stored on the local bean.
                            IdBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishImagesPost(addPostController.getTag(), momentId, petId, 0L, content,
                                    imageUrls, cityId, lat, lng, addr, 1, launchType, topicId, tagIds, synchro);
                            if (result != null) {
                                MomentPostBean bean = new MomentPostBean();
                                bean.id = result.id;
                                bean.type = 1;
                                bean.content = content;
                                bean.lat = lat;
                                bean.lng = lng;
                                bean.address = addr;
                                bean.createTime = System.currentTimeMillis();
                                bean.replyTime = System.currentTimeMillis();
                                bean.pet = account.getPet(petId);
                                bean.topics = new LinkedList<TopicBean>();
                                bean.topics.addAll(topicIds);
                                UserBean user = account.makeUserBean();
                                bean.user = user;
                                // An empty list leaves bean.imageUrls unset instead of setting an
                                // empty list.
                                if (!imageUrls.isEmpty()) {
                                    bean.imageUrls = imageUrls;
                                }
                                if (launchType == 1) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, bean, synchro));
                                    saveMomentSearchTopicHistory(account, momentId, topicIds);
                                } else if (launchType == 2) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, bean));
                                }
                                callNext(addPostController, result);
                                callComplete(addPostController);
                            } else {
                                throw new ClientException();
                            }
                        } catch (ClientException e) {
                            callError(addPostController, e);
                        } catch (Exception e) {
                            callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        return addPostController;
    }
    
    // 发表视频
    public Controller addVideoPost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds, final String tagIds, final int synchro, final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng, final long petId, final String videoPath, final String videoThumbPath, final String content, final boolean isLocalVideo, Listener<IdBean> listener) {
        final Controller addPostController = new Controller(account, listener);
        callStart(addPostController);
        UploadController.getInstance().uploadFile(account, 3, 0, videoPath, new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, final UploadFileResultBean url) {
                // Checked again after the video upload and after the thumbnail upload, so
                // cancelling at any stage skips the later steps.
                if (addPostController.isCancel()) {
                    return;
                }
                LinkedList<Uri> imageUris = new LinkedList<Uri>();
                // The thumbnail path is turned into a file Uri and uploaded as a one-item image
                // list; its uploaded form becomes the post's image list.
                imageUris.add(Uri.fromFile(new File(videoThumbPath)));
                LinkedList<ImageUrlBean> imageUrls = new LinkedList<ImageUrlBean>();
                uploadImagesWithSize(account, 0, imageUris, imageUrls, new Runnable() {
                    @Override
                    public void run() {
                        runToAsyncThreadWithHttp(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (addPostController.isCancel()) {
                                        return;
                                    }
                                    // 判断位置信息
                                    ClientLocation nClientLocation = currentClientLocation;
                                    if (currentClientLocation == null && currentClientLatLng == null) {
                                        nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                                    }
                                    int cityId = nClientLocation == null ? 0 : nClientLocation.getCityId();
                                    long lat = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat()) : nClientLocation.getLongLat();
                                    long lng = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng()) : nClientLocation.getLongLng();
                                    String addr = nClientLocation == null ? "" : nClientLocation.toString();
                                    // The uploaded video URL is sent along with the thumbnail
                                    // list, and isLocalVideo is sent as 1 or 0.
                                    IdBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishVideoPost(addPostController.getTag(), momentId, petId, content, imageUrls, cityId, lat, lng, addr,
                                            3, url.url, isLocalVideo ? 1 : 0, launchType, topicId, tagIds, synchro);
                                    if (result != null) {
                                        MomentPostBean bean = new MomentPostBean();
                                        bean.id = result.id;
                                        bean.type = 3;
                                        bean.content = content;
                                        bean.lat = lat;
                                        bean.lng = lng;
                                        bean.address = addr;
                                        // The local bean keeps the uploaded video URL as its
                                        // attachment, so listeners can play the video without
                                        // refetching the post.
                                        bean.attachment = url.url;
                                        bean.createTime = System.currentTimeMillis();
                                        bean.replyTime = System.currentTimeMillis();
                                        bean.pet = account.getPet(petId);
                                        bean.topics = new LinkedList<TopicBean>();
                                        bean.topics.addAll(topicIds);
                                        UserBean user = account.makeUserBean();
                                        bean.user = user;
                                        if (!imageUrls.isEmpty()) {
                                            bean.imageUrls = imageUrls;
                                        }
                                        if (launchType == 1) {
                                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, bean, synchro));
                                            saveMomentSearchTopicHistory(account, momentId, topicIds);
                                        } else if (launchType == 2) {
                                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, bean));
                                        }
                                        callNext(addPostController, result);
                                        callComplete(addPostController);
                                    } else {
                                        throw new ClientException();
                                    }
                                } catch (ClientException e) {
                                    callError(addPostController, e);
                                } catch (Exception e) {
                                    // Unexpected errors here are reported with a string resource
                                    // different from the text and image publish paths.
                                    callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_1423)));
                                }
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
                    }
                });
            }

            // A failed video upload goes straight to the listener, and the thumbnail upload never
            // starts.
            @Override
            public void onError(Controller controller, ClientException error) {
                callError(addPostController, error);
            }
        });
        return addPostController;
    }
    
    // 发表文章
    public Controller addArticlePost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds, final String tagIds, final long articleId, final int synchro, final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng, final long petId, final String content, final List<ImageUrlBean> imageUrls, Listener<IdBean> listener) {
        final Controller addPostController = new Controller(account, listener);
        callStart(addPostController);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    if (addPostController.isCancel()) {
                        return;
                    }
                    // 判断位置信息
                    ClientLocation nClientLocation = currentClientLocation;
                    if (currentClientLocation == null && currentClientLatLng == null) {
                        nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    }
                    int cityId = nClientLocation == null ? 0 : nClientLocation.getCityId();
                    long lat = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLat()) : nClientLocation.getLongLat();
                    long lng = nClientLocation == null ? (currentClientLatLng == null ? 0 : currentClientLatLng.getLongLng()) : nClientLocation.getLongLng();
                    String addr = nClientLocation == null ? "" : nClientLocation.toString();
                    // The request carries type 1, while the local bean below gets type 4, the same
                    // value used by addTextPost.
                    IdBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishImagesPost(addPostController.getTag(), momentId, petId, articleId, content,
                            imageUrls, cityId, lat, lng, addr, 1, launchType, topicId, tagIds, synchro);
                    if (result != null) {
                        MomentPostBean bean = new MomentPostBean();
                        bean.id = result.id;
                        bean.type = 4;
                        bean.content = content;
                        bean.lat = lat;
                        bean.lng = lng;
                        bean.address = addr;
                        bean.createTime = System.currentTimeMillis();
                        bean.replyTime = System.currentTimeMillis();
                        bean.pet = account.getPet(petId);
                        bean.topics = new LinkedList<TopicBean>();
                        bean.topics.addAll(topicIds);
                        UserBean user = account.makeUserBean();
                        bean.user = user;
                        if (launchType == 1) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, bean, synchro));
                            saveMomentSearchTopicHistory(account, momentId, topicIds);
                        } else if (launchType == 2) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, bean));
                        }
                        callNext(addPostController, result);
                        callComplete(addPostController);
                    } else {
                        throw new ClientException();
                    }
                } catch (ClientException e) {
                    callError(addPostController, e);
                } catch (Exception e) {
                    callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                }
            }
        });
        
        return addPostController;
    }
    
    // 话题详情
    public Controller getTopicDetail(Account account, boolean needCache, final long topicId, Listener<TopicDetailBean> listener) {
        // Topic details are cached per topicId.
        return runDataController(new ControllerCacheParams(needCache, needCache, "TopicDetailBean", topicId), account, listener, new ControllerRunnable<TopicDetailBean>() {
            @Override
            public TopicDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getTopicDetail(controller.getTag(), topicId);
            }
        });
    }
    
    // 话题投票
    public Controller supportTopicVoteTool(Account account, final long toolId, final List<Long> selectItems, Listener<TopicToolResultBean> listener) {
        // Sends the selected item ids for the voting tool and returns the server's result; no
        // events are posted.
        return runCommandController(account, listener, new ControllerRunnable<TopicToolResultBean>() {
            @Override
            public TopicToolResultBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).supportTopicVoteTool(controller.getTag(), toolId, selectItems);
            }
        });
    }
    
    // 加入话题
    public Controller joinTopic(Account account, final TopicBean topic, Listener<Boolean> listener) {
        // Same optimistic pattern as joinMoments: TopicLikeEvent with 0 goes out before the
        // request, and TopicUnlikeEvent for the same id is posted from onPreError. This
        // runCommandController call passes no string resource id.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).joinTopic(controller.getTag(), topic.id);
            }
            
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicLikeEvent(topic, 0));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicUnlikeEvent(topic.id));
            }
        });
    }
    
    // 取消加入话题
    public Controller quitTopic(Account account, final TopicBean topic, Listener<Boolean> listener) {
        // Reverse of joinTopic: TopicUnlikeEvent goes first, and on failure TopicLikeEvent with 0
        // is posted to restore the earlier state.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).quitTopic(controller.getTag(), topic.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicUnlikeEvent(topic.id));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicLikeEvent(topic, 0));
            }
        });
    }
    
    // 话题内的动态列表
    public Controller getTopicPostList(Account account, boolean needCache, final long topicId, final int showType, final long pageNum, final int pageSize, Listener<GetTopicPostListBean> listener) {
        // showType and the page values go into the cache params, so each view and page of a
        // topic's posts has its own cache entry.
        return runDataController(new ControllerCacheParams(needCache, needCache, "TopicPostList_4_0", topicId, showType, pageNum, pageSize), account, listener, new ControllerRunnable<GetTopicPostListBean>() {
            @Override
            public GetTopicPostListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getTopicPostList(controller.getTag(), topicId, showType, pageNum, pageSize);
            }
        });
    }
    
    public Controller searchPosts(Account account, final String keyWord, final int pageNum, final int pageSize, Listener<GetSearchPostsBean> listener) {
        // Search results take no cache key: null is passed where other fetches pass
        // ControllerCacheParams.
        return runDataController(null, account, listener, new ControllerRunnable<GetSearchPostsBean>() {
            @Override
            public GetSearchPostsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).searchPosts(controller.getTag(), keyWord, pageNum, pageSize);
            }
        });
    }
    
    public Controller searchTopic(Account account, final long circleId, final String keyWord, final int pageNum, final int pageSize, Listener<GetSearchTopicBean> listener) {
        // Like searchPosts, with null cache params; circleId limits the search to one circle.
        return runDataController(null, account, listener, new ControllerRunnable<GetSearchTopicBean>() {
            @Override
            public GetSearchTopicBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).searchTopic(controller.getTag(), circleId, keyWord, pageNum, pageSize);
            }
        });
    }
    
    public Controller getHotTopicList(Account account, boolean needCache, final long circleId, final long pageNum, final int pageSize, Listener<TopicListBean> listener) {
        // Hot topics are cached per circle and page.
        return runDataController(new ControllerCacheParams(needCache, needCache, "HotTopicList", circleId, pageNum, pageSize), account, listener, new ControllerRunnable<TopicListBean>() {
            @Override
            public TopicListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getHotTopicList(controller.getTag(), circleId, pageNum, pageSize);
            }
        });
    }
    
    /**
     * Writes the keyword history to the cache on the IO queue. No Controller is returned and no
     * error is reported to the caller.
     */
    public void saveMomentSearchPostHistory(final Account account, final KeywordsBean mKeywordsBean) {
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                account.getHttpCacheStoreManager().saveCache(mKeywordsBean, "MomentSearchPostHistory");
            }
        });
    }
    
    /**
     * Reads the keyword history from cache only, never the network. A memory hit is delivered at
     * once on the caller's thread; otherwise the file cache is read on the IO queue, and a miss
     * there ends in callCacheFail. The listener never gets callNext or callComplete from this
     * method.
     */
    public Controller getMomentSearchPostHistory(final Account account, final Listener<KeywordsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getMemoryCache(KeywordsBean.class, "MomentSearchPostHistory");
        // Only the CacheResult is checked, not its result field, so a non-null entry with a null
        // result is still delivered as a hit.
        if (cache != null) {
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }
        if (!isCallCache.get()) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getFileCache(KeywordsBean.class, "MomentSearchPostHistory");
                        if (cache != null) {
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        callError( controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    }
                }
            });
        }
        return controller;
    }
    
    /**
     * Updates the per-circle history of recently used topics after a publish. The saved history is
     * read back through getMomentSearchTopicHistory, the new topics are placed at the front, and
     * the list is saved under the key "MomentSearchTopicHistory" with momentId. Null or empty
     * topicIds leaves the history unchanged.
     */
    public void saveMomentSearchTopicHistory(final Account account, final long momentId, final List<TopicBean> topicIds) {
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                getMomentSearchTopicHistory(account, momentId, new Listener<TopicListBean>() {
                    // tempList belongs to this anonymous listener, so it starts empty for every
                    // save and is filled from the cached history.
                    List<TopicBean> tempList = new ArrayList<TopicBean>();

                    @Override
                    public void onCacheComplete(Controller controller, TopicListBean result) {
                        super.onCacheComplete(controller, result);
                        if (topicIds != null && !topicIds.isEmpty()) {
                            if (result != null && result.topics != null && !result.topics.isEmpty()) {
                                tempList.addAll(result.topics);
                            }
                            // Topics are inserted one at a time at index 0, so with new topics [X,
                            // Y] the last one ends up first: [Y, X, ...old entries].
                            for (TopicBean newTopic : topicIds) {
                                TopicBean tempBean = null;
                                for (int i = 0; i < tempList.size(); i++) {
                                    if (tempList.get(i).id == newTopic.id) {
                                        tempBean = tempList.get(i);
                                        break;
                                    }
                                }
                                // A topic already present is moved to the front, and the new
                                // TopicBean takes the place of the cached one. Example: [A, B, C]
                                // plus B gives [B, A, C].
                                if (tempBean != null) {
                                    tempList.remove(tempBean);
                                    tempList.add(0, newTopic);
                                } else {
                                    // The limit of 6 applies only when a new id is added: the last
                                    // entry is dropped first. Example: [A, B, C, D, E, F] plus G
                                    // gives [G, A, B, C, D, E].
                                    if (tempList.size() >= 6) {
                                        tempList.remove(tempList.size() - 1);
                                        tempList.add(0, newTopic);
                                    } else {
                                        tempList.add(0, newTopic);
                                    }
                                }
                            }
                            TopicListBean topicListBean = new TopicListBean();
                            topicListBean.topics = tempList;
                            account.getHttpCacheStoreManager().saveCache(topicListBean, "MomentSearchTopicHistory", momentId);
                        }
                    }
                    
                    // With no saved history, the given topics are saved as they are, in their
                    // given order, with neither the limit of 6 nor the duplicate check used above.
                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        if (topicIds != null && !topicIds.isEmpty()) {
                            tempList.addAll(0, topicIds);
                            TopicListBean topicListBean = new TopicListBean();
                            topicListBean.topics = tempList;
                            account.getHttpCacheStoreManager().saveCache(topicListBean, "MomentSearchTopicHistory", momentId);
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Cache-only read of the topic history for one circle, built like getMomentSearchPostHistory:
     * a memory hit is delivered at once, otherwise the file cache is read on the IO queue and a
     * miss gives callCacheFail. saveMomentSearchTopicHistory depends on exactly one of
     * onCacheComplete or onCacheFail arriving.
     */
    public Controller getMomentSearchTopicHistory(final Account account, final long momentId, final Listener<TopicListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        CacheResult<TopicListBean> cache = account.getHttpCacheStoreManager().getMemoryCache(TopicListBean.class, "MomentSearchTopicHistory", momentId);
        if (cache != null) {
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }
        if (!isCallCache.get()) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        CacheResult<TopicListBean> cache = account.getHttpCacheStoreManager().getFileCache(TopicListBean.class, "MomentSearchTopicHistory", momentId);
                        if (cache != null) {
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError( controller, e);
                    } catch (Exception e) {
                        callError( controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    }
                }
            });
        }
        return controller;
    }
    
    public Controller getTagList(Account account, boolean isNeedCache, final int postPutType, final long circleId, final long topicId, Listener<TagListBean> listener) {
        // postPutType, circleId and topicId all go into the cache key, so tag lists for different
        // places are cached apart.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "momentTagList", postPutType, circleId, topicId), account, listener, new ControllerRunnable<TagListBean>() {
            @Override
            public TagListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getTagList(controller.getTag(), postPutType, circleId, topicId);
            }
        });
    }
    
    /**
     * Publishes an article in stages: upload the cover, upload the inline images, rebuild the HTML
     * content with the uploaded addresses, then publish. Each stage is queued from the success
     * runnable of the one before, and any upload failure ends with the same string-resource error.
     * The listener receives a new ArticleBean carrying the server id, not the caller's object.
     */
    public Controller addArticle(final Account account, final ArticleBean article, Listener<ArticleBean> listener) {
        final Controller addArticleController = new Controller(account, listener);
        callStart(addArticleController);
        // An article needs HTML content and at least one image entry; otherwise the error is
        // raised at once and the early return skips all uploads.
        if (article.htmlContent == null || article.imageUrls == null || article.imageUrls.isEmpty()) {
            callError(addArticleController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            return addArticleController;
        } else {
            LinkedList<Uri> coverImageUris = new LinkedList<Uri>();
            LinkedList<ImageUrlBean> coverImageUrls = new LinkedList<ImageUrlBean>();
            // Only the first entry of article.imageUrls is used as the cover; any further entries
            // are not uploaded.
            coverImageUris.add(UriUtils.parseUri(article.imageUrls.get(0).image));
            uploadImagesWithSize(account, 0, coverImageUris, coverImageUrls, new Runnable() {
                @Override
                public void run() {
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            // Checked before the inline uploads start, and again before
                            // publishing, so a cancel at either point stops the flow.
                            if (addArticleController.isCancel()) {
                                return;
                            }
                            LinkedList<Uri> imageUris = new LinkedList<Uri>();
                            LinkedList<ImageUrlBean> imageUrls = new LinkedList<ImageUrlBean>();
                            // A null image list is replaced by an empty one on the caller's
                            // article, so the loops below can run; with no inline images the
                            // upload list is empty.
                            if (article.htmlContent.images == null) {
                                article.htmlContent.images = new ArrayList<WebImageBean>();
                            }
                            for (WebImageBean webImageBean : article.htmlContent.images) {
                                imageUris.add(UriUtils.parseUri(webImageBean.src));
                            }
                            uploadImagesWithSize(account, 0, imageUris, imageUrls, new Runnable() {
                                @Override
                                public void run() {
                                    runToAsyncThreadWithHttp(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (addArticleController.isCancel()) {
                                                    return;
                                                }
                                                List<WebImageBean> images = new ArrayList<WebImageBean>();
                                                // Uploaded images are matched to the originals by
                                                // position, so the upload list must hold one entry
                                                // per inline image in the same order; a shorter list
                                                // makes get(i) throw, and the publish is reported as
                                                // failed.
                                                for (int i = 0; i < article.htmlContent.images.size(); i++) {
                                                    WebImageBean oldWebImageBean = article.htmlContent.images.get(i);
                                                    WebImageBean newWebImageBean = new WebImageBean();
                                                    ImageUrlBean newImageUrlBean = imageUrls.get(i);
                                                    newWebImageBean.src = newImageUrlBean.image;
                                                    // The size string's comma becomes an asterisk, e.g.
                                                    // "640,480" becomes "640*480"; ref is copied so each
                                                    // uploaded image keeps the place its original had in
                                                    // the body.
                                                    newWebImageBean.pixel = newImageUrlBean.size.replaceAll(",", "*");
                                                    newWebImageBean.ref = oldWebImageBean.ref;
                                                    images.add(newWebImageBean);
                                                }
                                                HtmlContent newHtmlContent = new HtmlContent();
                                                newHtmlContent.body = article.htmlContent.body;
                                                newHtmlContent.images = images;
                                                // The rebuilt content keeps the original body but
                                                // always gets an empty video list.
                                                newHtmlContent.videos = new ArrayList<>();

                                                ArticleBean newArticleBean = new ArticleBean();
                                                newArticleBean.title = article.title;
                                                newArticleBean.summary = article.summary;
                                                newArticleBean.imageUrls = coverImageUrls;
                                                newArticleBean.htmlContent = newHtmlContent;

                                                // Only the rebuilt bean's title, summary, content
                                                // and uploaded cover go to the server, so local file
                                                // addresses in the caller's article are never sent.
                                                IdBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishArticle(addArticleController.getTag(), newArticleBean.title, newArticleBean.summary, newArticleBean.htmlContent, newArticleBean.imageUrls);
                                                if (result != null) {
                                                    newArticleBean.id = result.id;
                                                    callNext(addArticleController, newArticleBean);
                                                    callComplete(addArticleController);
                                                } else {
                                                    throw new ClientException();
                                                }
                                            } catch (ClientException e) {
                                                callError(addArticleController, e);
                                            } catch (Exception e) {
                                                callError(addArticleController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                                            }
                                        }
                                    });
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    callError(addArticleController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
                                }
                            });
                        }
                    });
                }
            }, new Runnable() {
                @Override
                public void run() {
                    callError(addArticleController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
                }
            });
        }
        return addArticleController;
    }
    
    public Controller getTopicList(final Account account, boolean needCache, final long pageNum, final int pageSize, Listener<TopicDetailListBean> listener) {
        // Pages of the topic list are cached per pageNum and pageSize, and each page is fetched
        // through the store's getTopciList.
        return runDataController(new ControllerCacheParams(needCache, needCache, "getTopicList", pageNum, pageSize), account, listener, new ControllerRunnable<TopicDetailListBean>() {
            @Override
            public TopicDetailListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getTopciList(controller.getTag(), pageNum, pageSize);
            }
        });
    }
    
    /**
     * Holds the single instance for getInstance; Java initialises this class only when INSTANCE is
     * first read.
     */
    private static class SingletonHolder {
        public static final MomentsController INSTANCE = new MomentsController();
    }
}
