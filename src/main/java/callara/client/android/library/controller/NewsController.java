/*
 * Runs a process-wide singleton that fetches news categories, category feeds, article details,
 * reviews, videos, search results and recommendations for an Account, and keeps the shared list of
 * news the user has read. Most fetches pass a cache key and a remote call to runDataController or
 * runCommandController from BaseControllers. getNewsCates and getNewsCateNews do the work
 * directly: they read the cache on the IO command queue, then post the HTTP call to the HTTP
 * thread, and report back through the returned Controller with callCacheComplete/callCacheFail,
 * callNext, callComplete and callError. Feed items are flagged read by checking them against
 * NEWS_READ_STATUS_LIST, so getLocalNewsReadList has to fill that list first or every item stays
 * unread. saveReadNewsId and saveLocaleNewsReadList extend the list and persist it.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.NewsReadStatusBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReadListBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.NewsReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpNewsStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NewsController extends BaseControllers {

    /**
     * Holder-class idiom: INSTANCE is built the first time getInstance touches SingletonHolder,
     * and the JVM's class initialization makes that happen once even under concurrent first calls.
     */
    private static class SingletonHolder {
        public static final NewsController INSTANCE = new NewsController();
    }
    
    public static NewsController getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * When a saved snapshot has this many entries or more, saveLocaleNewsReadList keeps only the
     * first 900. Because entries are inserted at index 0, those are the newest: 1000 entries save
     * as 900, while 999 entries save in full.
     */
    public static final int NEWS_READ_LIST_MAX_SIZE = 1000;
    /**
     * Shared process-wide read list, newest first. It is filled from cache by getLocalNewsReadList
     * and mutated from both caller threads and the IO queue; addReadNewsNoCheck and the IO queue's
     * load, insert and save lock on the list itself.
     */
    private static final ArrayList<NewsReadStatusBean> NEWS_READ_STATUS_LIST = new ArrayList<NewsReadStatusBean>();

    /**
     * Private so that SingletonHolder holds the only instance.
     */
    private NewsController() {

    }

    /**
     * Returns the shared list itself, not a copy, so callers see later inserts and clears from
     * other threads; the writers in this class lock on this same list.
     */
    public List<NewsReadStatusBean> getReadNewsList() {
        return NEWS_READ_STATUS_LIST;
    }

    /**
     * Returns the Controller at once; all work runs later on the IO queue and then the HTTP
     * thread. With isNeedCache the preferences entry "News"/"cates" is reported before the network
     * result, and the fresh result is merged with it and then saved back.
     */
    public Controller getNewsCates(final Account account, final boolean isNeedCache, final Listener<NewsCatesListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // Stays null when isNeedCache is false, which turns the later merge into a no-op.
                NewsCatesListBean cache = null;
                try {
                    if (isNeedCache) {
                        cache = account.getPreferencesStoreManager().getCache(NewsCatesListBean.class,
                                "News", "cates");
                        if (cache != null) {
                            callCacheComplete(controller, cache);
                        } else {
                            callCacheFail(controller);
                        }
                    }
                    final NewsCatesListBean finalCache = cache;
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A controller cancelled while the cache step ran gets no further
                                // callbacks from this request, neither success nor error.
                                if (controller.isCancel()) {
                                    return;
                                }
                                NewsCatesListBean result = account.getHttpStoreManager()
                                        .getStore(HttpNewsStore.class)
                                        .getNewsCates(controller.getTag());
                                // Empty lists replace null ones so that handleNewCates and
                                // listeners can iterate both lists without null checks.
                                if (result.defaultList == null) {
                                    result.defaultList = new ArrayList<>();
                                }
                                if (result.cateList == null) {
                                    result.cateList = new ArrayList<>();
                                }
                                // Both branches behave the same as passing finalCache directly,
                                // because handleNewCates returns without change when its cache
                                // argument is null.
                                if (finalCache!=null){
                                    handleNewCates(finalCache,result);
                                }else {
                                    handleNewCates(null,result);
                                }
                                callNext(controller, result);
                                callComplete(controller);
                                // The save runs after callComplete, so an exception thrown while
                                // saving reaches the catch blocks below and calls callError on a
                                // controller that has already completed.
                                if (isNeedCache) {
                                    account.getPreferencesStoreManager().saveCache(result, "News", "cates");
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(
                                        PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(
                            PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }
    /**
     * Rebuilds the user's default category list from the cached and fresh lists. Cached default
     * entries are kept only if their categoryId is still in the server's cateList, and they take
     * the server's name. Server default entries are appended when the cached cateList does not
     * contain them, which relies on NewsCatesBean equality. Example: cached default [1,2], cached
     * cateList [1,2,3], server cateList [1,3], server default [3,4] gives [1] and then appends 4
     * (3 was already known), so the result is [1,4]. The method does nothing if cache, either
     * cached list or result is null.
     */
    private void handleNewCates(NewsCatesListBean cache,NewsCatesListBean result){
        if (cache!=null && cache.cateList!=null && cache.defaultList!=null && result!=null){
            if (result.defaultList == null) {
                result.defaultList=new ArrayList<>();
            }
            // Removal works on a copy because removing from cache.defaultList while the loop walks
            // it would throw ConcurrentModificationException.
            List<NewsCatesBean> tempDefaultList = new ArrayList<>(cache.defaultList);
            for (NewsCatesBean bean : cache.defaultList) {
                boolean isContains=false;
                for (NewsCatesBean resultBean : result.cateList) {
                    if (bean.categoryId==resultBean.categoryId){
                        isContains=true;
                        // Renames the cached bean in place; tempDefaultList holds the same object,
                        // so the new name carries into the result.
                        bean.categoryName=resultBean.categoryName;
                        break;
                    }
                }
                if (!isContains){
                    tempDefaultList.remove(bean);
                }
            }
            for (NewsCatesBean catesBean : result.defaultList) {
                if (!cache.cateList.contains(catesBean)){
                    tempDefaultList.add(catesBean);
                }
            }
            // The server's own default list is replaced by the merged one, so listeners and the
            // saved cache both see the merge.
            result.defaultList=tempDefaultList;
        }
    }

    /**
     * Cache entries are keyed by categoryId, time and pageSize, so each page is stored separately.
     * With isNeedCache and isOnlyLoadCacheIfHave both true and a cached result present, the
     * listener gets callCacheComplete and then callNext/callComplete with the same cached object,
     * and no request is made. With isNeedCache false the cache is never read, so the network is
     * always used.
     */
    public Controller getNewsCateNews(final Account account, final boolean isNeedCache, final boolean isOnlyLoadCacheIfHave, final int categoryId,
            final long time, final int pageSize, final Listener<NewsCateNewsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                CacheResult<NewsCateNewsBean> cache = null;
                try {
                    if (isNeedCache) {
                        cache = account.getHttpCacheStoreManager().getFileCache(NewsCateNewsBean.class,
                                "NewsCateNews", categoryId, time, pageSize);
                        if (cache != null) {
                            // A cache hit whose result is null still reaches callCacheComplete,
                            // with null, and is then not eligible for the cache-only shortcut
                            // below.
                            if (cache.result != null) {
                                // Read flags are set before any listener sees the items, so cached
                                // and fresh pages mark items the same way.
                                initNewsReadStatus(cache.result.recommendList);
                                initNewsReadStatus(cache.result.newsList);
                            }
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    }
                    if (isOnlyLoadCacheIfHave && cache!=null && cache.result!=null){
                        callNext(controller, cache.result);
                        callComplete(controller);
                    }else {
                        runToAsyncThreadWithHttp(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (controller.isCancel()) {
                                        return;
                                    }
                                    NewsCateNewsBean result = account.getHttpStoreManager().getStore(HttpNewsStore.class)
                                            .getNewsCateNews(controller.getTag(), categoryId, time, pageSize);
                                    // A null response becomes an empty bean so that marking,
                                    // listeners and the cache save all get a non-null object;
                                    // initNewsReadStatus skips its null lists.
                                    if (result==null){
                                        result = new NewsCateNewsBean();
                                    }
                                    initNewsReadStatus(result.recommendList);
                                    initNewsReadStatus(result.newsList);
                                    callNext(controller, result);
                                    callComplete(controller);
                                    if (isNeedCache) {
                                        account.getHttpCacheStoreManager().saveCache(result, "NewsCateNews", categoryId, time, pageSize);
                                    }
                                } catch (ClientException e) {
                                    callError(controller, e);
                                } catch (Exception e) {
                                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                                }
                            }
                        });
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * Only turns false flags to true; items already marked read are not looked up again. Each
     * lookup builds a probe bean that carries only newsId, so whether it matches depends on how
     * NewsReadStatusBean defines equality. contains scans linearly, so marking n items costs up to
     * n times the list length.
     */
    private void initNewsReadStatus(List<NewsBean> newsList) {
        if (newsList != null) {
            for (NewsBean bean : newsList) {
                if (!bean.isRead) {
                    NewsReadStatusBean strip = new NewsReadStatusBean();
                    strip.newsId = bean.newsId;
                    bean.isRead = NEWS_READ_STATUS_LIST.contains(strip);
                }
            }
        }
    }

    /**
     * Adds the id only when no equal entry exists. The change stays in memory;
     * saveLocaleNewsReadList has to run for it to reach the cache.
     */
    public static void addReadNews(long newsId) {
        if (!NEWS_READ_STATUS_LIST.contains(new NewsReadStatusBean(newsId))) {
            addReadNewsNoCheck(newsId);
        }
    }

    /**
     * Does nothing when the id has no entry. Otherwise it overwrites the stored scroll offset on
     * the shared entry, and getLastScrollPosition later returns that offset.
     */
    public static void updateReadNews(long newsId, int scrollY) {
        int position = NEWS_READ_STATUS_LIST.indexOf(new NewsReadStatusBean(newsId));
        if (position >= 0 && position < NEWS_READ_STATUS_LIST.size()) {
            NewsReadStatusBean newsReadStatusBean = NEWS_READ_STATUS_LIST.get(position);
            newsReadStatusBean.lastReadPosition = scrollY;
        }
    }

    /**
     * Returns the live list entry, so changes made to it by the caller change the shared list.
     */
    public static NewsReadStatusBean getReadNews(long newsId) {
        int position = NEWS_READ_STATUS_LIST.indexOf(new NewsReadStatusBean(newsId));
        if (position >= 0 && position < NEWS_READ_STATUS_LIST.size()) {
            return NEWS_READ_STATUS_LIST.get(position);
        }
        return null;
    }

    /**
     * Always inserts at index 0 with the current time, even if an entry with this id already
     * exists. Keeping the newest entry first is what lets saveLocaleNewsReadList keep the most
     * recent reads when it trims.
     */
    public static void addReadNewsNoCheck(long newsId) {
        NewsReadStatusBean bean = new NewsReadStatusBean();
        bean.newsId = newsId;
        bean.timeStamp = System.currentTimeMillis();
        synchronized (NEWS_READ_STATUS_LIST) {
            NEWS_READ_STATUS_LIST.add(0, bean);
        }
    }

    /**
     * Same as updateReadNews with its arguments swapped, so an id that has never been marked read
     * gets no position saved.
     */
    public static void saveLastScrollPosition(int scrollY, long newsId) {
        updateReadNews(newsId, scrollY);
    }

    /**
     * Returns 0 both for unknown ids and for a stored offset of 0.
     */
    public static int getLastScrollPosition(long newsId) {
        NewsReadStatusBean target = getReadNews(newsId);
        if (target != null) {
            return target.lastReadPosition;
        }
        return 0;
    }

    /**
     * A memory-cache hit is handled on the calling thread: the shared list is replaced and
     * callCacheComplete fires before this method returns, with no IO task. On a miss, the file
     * cache is read on the IO queue instead. Only cache callbacks or callError are used; callNext
     * and callComplete are never called here.
     */
    public Controller getLocalNewsReadList(final Account account, final Listener<NewsReadListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Set and read only on the calling thread, before any task is queued.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        CacheResult<NewsReadListBean> cache = account.getHttpCacheStoreManager().getMemoryCache(
                NewsReadListBean.class, "NewsReadList");
        if (cache != null) {
            if (cache.result.newsReadList != null) {
                // Clear and addAll sit under one lock, so other code that locks on the list never
                // sees it half-replaced.
                synchronized (NEWS_READ_STATUS_LIST) {
                    NEWS_READ_STATUS_LIST.clear();
                    NEWS_READ_STATUS_LIST.addAll(cache.result.newsReadList);
                }
            }
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }
        if (!isCallCache.get()) {
            runToAsyncCommandQueueWithIO(new Runnable() {

                @Override
                public void run() {
                    try {

                        CacheResult<NewsReadListBean> cache = account.getHttpCacheStoreManager().getFileCache(
                                NewsReadListBean.class, "NewsReadList");
                        if (cache != null) {
                            if (cache.result.newsReadList != null) {
                                synchronized (NEWS_READ_STATUS_LIST) {
                                    NEWS_READ_STATUS_LIST.clear();
                                    NEWS_READ_STATUS_LIST.addAll(cache.result.newsReadList);
                                }
                            }
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        // Unlike the other fetches, this wraps the original exception instead of
                        // replacing it with the generic message.
                        callError(controller, new ClientException(e));
                    }
                }
            });
        }

        return controller;
    }

    /**
     * Ids of zero or below are ignored. The duplicate check and the insert share one lock, so two
     * queued calls for the same id add it once.
     */
    public void saveReadNewsId(final long newsId, final Account account) {
        if (newsId > 0) {
            runToAsyncCommandQueueWithIO(new Runnable() {

                @Override
                public void run() {
                    try {
                        NewsReadStatusBean newsReadStatusBean = new NewsReadStatusBean();
                        newsReadStatusBean.newsId = newsId;
                        newsReadStatusBean.timeStamp = System.currentTimeMillis();
                        boolean added = false;
                        synchronized (NEWS_READ_STATUS_LIST) {
                            if (!NEWS_READ_STATUS_LIST.contains(newsReadStatusBean)) {
                                NEWS_READ_STATUS_LIST.add(0, newsReadStatusBean);
                                added = true;
                            }
                        }
                        if (added) {
                            // Persists only when the list changed. The save is queued as a
                            // separate IO task rather than run inline.
                            saveLocaleNewsReadList(account, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Copies the list under the lock and writes the copy outside it, so a slow write does not
     * block threads that are marking reads. With isNeedClearList the in-memory list is emptied
     * after the copy has been taken, so the saved data still holds the entries.
     */
    public void saveLocaleNewsReadList(final Account account, final boolean isNeedClearList) {
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    NewsReadListBean newReadListBean = new NewsReadListBean();
                    newReadListBean.newsReadList = new ArrayList<NewsReadStatusBean>();
                    synchronized (NEWS_READ_STATUS_LIST) {
                        newReadListBean.newsReadList.addAll(NEWS_READ_STATUS_LIST);
                    }
                    if (newReadListBean.newsReadList.size() >= NEWS_READ_LIST_MAX_SIZE) {
                        // subList returns a view of the snapshot holding indices 0 to 899, the 900
                        // newest entries; for example, a list of 1200 is saved as its first 900.
                        newReadListBean.newsReadList = newReadListBean.newsReadList.subList(0,900);
                    }
                    // An empty snapshot is not written, so emptying the list never overwrites an
                    // earlier saved read list.
                    if (!newReadListBean.newsReadList.isEmpty()) {
                        account.getHttpCacheStoreManager().saveCache(newReadListBean, "NewsReadList");
                    }
                    if (isNeedClearList) {
                        synchronized (NEWS_READ_STATUS_LIST) {
                            NEWS_READ_STATUS_LIST.clear();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Passes needCache as both cache flags and keys the cache by "StudySchoolInfo" and newsId.
     * type is sent to getNewsImageTextInfo but is not part of the key, so calls with different
     * type values for the same newsId read and write the same cache entry.
     */
    public Controller getStudySchoolInfo(Account account,boolean needCache,
            final long newsId,final int type,Listener<NewsDetailInfoBean> listener) {
        return runDataController(new ControllerCacheParams(needCache,needCache,
            "StudySchoolInfo",newsId),account,listener,new ControllerRunnable<NewsDetailInfoBean>() {
                @Override
                public NewsDetailInfoBean run(Controller controller) {
                    return account.getHttpStoreManager().getStore(HttpNewsStore.class).
                            getNewsImageTextInfo(controller.getTag(),newsId,type);
                }
            });
    }
    
    /**
     * Uses the same remote call as getStudySchoolInfo with type fixed at 0, under the separate key
     * "NewsInfo", so the two methods never share cache entries.
     */
    public Controller getNewsInfo(Account account,boolean needCache,
            final long newsId,Listener<NewsDetailInfoBean> listener) {
        return runDataController(new ControllerCacheParams(needCache,needCache,
            "NewsInfo",newsId),account,listener,new ControllerRunnable<NewsDetailInfoBean>() {
                @Override
                public NewsDetailInfoBean run(Controller controller) {
                    return account.getHttpStoreManager().getStore(HttpNewsStore.class).
                            getNewsImageTextInfo(controller.getTag(),newsId,0);
                }
            });
    }
    
    /**
     * Keyed by newsId, time and pageSize, so each distinct request caches its own entry.
     */
    public Controller getNewsReviewList(Account account,boolean needCache,
            final long newsId,final long time,final int pageSize,final Listener<NewsReviewListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache,needCache,
            "NewsReviews",newsId,time,pageSize),account,listener,new ControllerRunnable<NewsReviewListBean>() {
                @Override
                public NewsReviewListBean run(Controller controller) {
                    return account.getHttpStoreManager().getStore(HttpNewsStore.class).
                            getNewsReviewList(controller.getTag(), newsId, time, pageSize);
                }
            });
    }
    
    /**
     * Keyed by reviewId, time and pageSize, in the same way as the review list.
     */
    public Controller getReviewReplyList(Account account,boolean needCache,
            final long reviewId,final long time,final int pageSize,final Listener<NewsReviewReplyListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache,needCache,
            "NewsReviewReplyList",reviewId,time,pageSize),account,listener,new ControllerRunnable<NewsReviewReplyListBean>() {
                @Override
                public NewsReviewReplyListBean run(Controller controller) {
                    return account.getHttpStoreManager().getStore(HttpNewsStore.class).
                            getNewsReviewReplyList(controller.getTag(), reviewId, time, pageSize);
                }
            });
    }

    /**
     * A command controller with no cache parameters; all arguments are sent to
     * HttpNewsStore.reviewNews unchanged.
     */
    public Controller reviewNews(Account account,final long newsId,final long toReviewId,final int type,final long atUid,final String content,Listener<ReviewNewsBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ReviewNewsBean>() {
            @Override
            public ReviewNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).
                        reviewNews(controller.getTag(), newsId, toReviewId, type, atUid,content);
            }
        });
    }
    /**
     * Like reviewNews, but also sends replyId to HttpNewsStore.newsReply.
     */
    public Controller replyNews(Account account,final long newsId,final long reviewId,final int type, final long atUid,final long replyId,final String content,Listener<ReviewNewsBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ReviewNewsBean>() {
            @Override
            public ReviewNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).
                        newsReply(controller.getTag(), newsId, reviewId,
                                type, atUid, replyId, content);
            }
        });
    }

    /**
     * Optimistic update: a liked event goes out on the common event bus before the request runs,
     * and if the request fails onPreError posts the opposite event so that subscribers can undo
     * the change.
     */
    public Controller likeReview(final Account account,final long reviewId,Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, true));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).
                        likeReview(controller.getTag(),reviewId);
            }
            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId,false));
            }
        });
    }
    
    /**
     * Mirror of likeReview: an unliked event is posted first, and a liked event is posted on error
     * to restore the earlier state.
     */
    public Controller unlikeReview(final Account account,final long reviewId,Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, false));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).
                        unlikeReview(controller.getTag(),reviewId);
            }
            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId,true));
            }
        });
    }
    
    /**
     * Passes reviewId to newsVideoPlay and returns only the count field of the response.
     */
    public Controller newsVideoPlay(final Account account,final long reviewId,Listener<Long> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Long>() {

            @Override
            public Long run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).
                        newsVideoPlay(controller.getTag(),reviewId).count;
            }
        });
    }
    
    /**
     * Both cache flags follow isNeedCache, and entries are keyed by "NewsVideoInfo" and newsId.
     */
    public Controller getNewsVideoInfo(Account account,boolean isNeedCache,final long newsId,Listener<NewsVideoInfoBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache,isNeedCache,
                "NewsVideoInfo",newsId),account,listener,new ControllerRunnable<NewsVideoInfoBean>() {
            @Override
            public NewsVideoInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .getNewsVideoInfo(controller.getTag(), newsId);
            }
        });
    }

    /**
     * Both cache flags follow isNeedCache, and entries are keyed by "NewsPicsInfo" and newsId.
     */
    public Controller getNewsPicsInfo(Account account,boolean isNeedCache,final long newsId,Listener<NewsInfoBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache,isNeedCache,
                "NewsPicsInfo",newsId),account,listener,new ControllerRunnable<NewsInfoBean>() {
            @Override
            public NewsInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .getNewsPicsInfo(controller.getTag(), newsId);
            }
        });
    }

    /**
     * Passes no cache parameters to runDataController, so unlike the other data fetches no cache
     * key is given.
     */
    public Controller getSearchNews(Account account,final String keyWord,final long pageNum, final int pageSize,Listener<NewsCateNewsBean> listener) {
        return runDataController(null,account,listener,new ControllerRunnable<NewsCateNewsBean>() {
            @Override
            public NewsCateNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .getSearchNews(controller.getTag(), keyWord,pageNum,pageSize);
            }
        });
    }
    /**
     * Saves the whole KeywordsBean on the IO queue under "NewsSearchKeywords", replacing what was
     * stored. The runnable catches nothing, so a failure is not reported to any listener.
     */
    public void saveNewsSearchHistory(final Account account, final KeywordsBean mKeywordsBean) {
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                account.getHttpCacheStoreManager().saveCache(mKeywordsBean, "NewsSearchKeywords");
            }
        });
    }
    
    /**
     * Same memory-then-file pattern as getLocalNewsReadList: a memory hit calls callCacheComplete
     * on the calling thread and queues nothing; otherwise the file cache is read on the IO queue.
     * No network request is made.
     */
    public Controller getNewsSearchHistory(final Account account, final Listener<KeywordsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getMemoryCache(
                KeywordsBean.class, "NewsSearchKeywords");
        if (cache != null) {
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }
        if (!isCallCache.get()) {
            runToAsyncCommandQueueWithIO(new Runnable() {

                @Override
                public void run() {
                    try {
                        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getFileCache(
                                KeywordsBean.class, "NewsSearchKeywords");
                        if (cache != null) {
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    }
                }
            });
        }

        return controller;
    }
    /**
     * The read flags are applied both to cached data and to fresh results through the runnable's
     * hooks, so recommended items look the same as category-feed items. Entries are keyed by
     * newsId, pageNum and pageSize, and a string resource id is passed as the final argument to
     * runDataController.
     */
    public Controller getNewsRecommend(Account account,final long newsId,final int pageNum, final int pageSize,boolean needCache,Listener<NewsCateNewsBean> listener) {
        return runDataController(new ControllerCacheParams(needCache,needCache,
                "NewsRecommend",newsId,pageNum, pageSize),account,listener,new ControllerRunnable<NewsCateNewsBean>() {
            @Override
            public void onPreCacheComplete(Controller controller, NewsCateNewsBean cache) {
                initNewsReadStatus(cache.newsList);
            }
            @Override
            public void onPostRun(Controller controller, NewsCateNewsBean result) {
                initNewsReadStatus(result.newsList);
            }
            @Override
            public NewsCateNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class)
                        .getRecommendNews(controller.getTag(), newsId,pageNum, pageSize);
            }
        },R.string.pet_text_2286);
    }
}
