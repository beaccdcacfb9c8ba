/*
 * Turns the raise section's network requests into Controller-returning calls, each of which
 * fetches from the account's HttpRaiseStore and passes the controller's tag as the first argument.
 * Calls that return data go through runDataController with a ControllerCacheParams built from a
 * name and the request's arguments, and with isNeedCache placed in both boolean slots. Calls that
 * return a Boolean go through runCommandController and take no cache parameters. Only raiseIndex
 * does extra work after the fetch, by updating the account from the result. A single shared
 * instance is reached through getInstance.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.KnowledgeCardHistoryListBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseArticleListBean;
import callara.client.android.library.bean.RaiseCityServiceListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ArticleReviewListBean;
import callara.client.android.library.http.bean.ArticleReviewReplyListBean;
import callara.client.android.library.http.bean.ArticleTodayListBean;
import callara.client.android.library.http.bean.GetRaiseIndexBean;
import callara.client.android.library.http.bean.GetRaiseTrainListBean;
import callara.client.android.library.http.bean.RaiseTopicDetailBean;
import callara.client.android.library.http.bean.RaiseTopicListBean;
import callara.client.android.library.store.remote.HttpRaiseStore;

public class RaiseController extends BaseControllers {

    /**
     * Lazy holder: the instance is created on the first getInstance call, and only once, because
     * Java initializes a class once.
     */
    private static class SingletonHolder {
        public static final RaiseController INSTANCE = new RaiseController();
    }

    public static RaiseController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A private constructor means callers must use getInstance.
     */
    private RaiseController() {
    }

    public Controller topicList(final Account account, boolean isNeedCache, final int pageNum, final int pageSize, Listener<RaiseTopicListBean> listener) {
        // Both pageNum and pageSize are in the cache parameters, so each page and size pair is
        // kept apart. The store receives them in the same order.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "topicList", pageNum, pageSize), account, listener, new ControllerRunnable<RaiseTopicListBean>() {
            @Override
            public RaiseTopicListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).topicList(controller.getTag(), pageNum, pageSize);
            }
        });
    }

    public Controller trainTopicList(final Account account, boolean isNeedCache, Listener<GetRaiseTrainListBean> listener) {
        // No request arguments are added to the cache parameters, so this request has a single
        // entry under "trainTopicList".
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "trainTopicList"), account, listener, new ControllerRunnable<GetRaiseTrainListBean>() {
            @Override
            public GetRaiseTrainListBean run(Controller controller) {
                // The store method is named trailTopicList; this is its only caller.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).trailTopicList(controller.getTag());
            }
        });
    }

    public Controller topicDetail(final Account account, boolean isNeedCache, final long topicId, Listener<RaiseTopicDetailBean> listener) {
        // topicId is part of the cache parameters, so each topic's detail is stored separately.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "topicDetail", topicId), account, listener, new ControllerRunnable<RaiseTopicDetailBean>() {
            @Override
            public RaiseTopicDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).topicDetail(controller.getTag(), topicId);
            }
        });
    }

    public Controller articleDetail(final Account account, boolean isNeedCache, final long articleId, Listener<RaiseArticleBean> listener) {
        // articleId is part of the cache parameters, so each article is cached on its own.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "articleDetail", articleId), account, listener, new ControllerRunnable<RaiseArticleBean>() {
            @Override
            public RaiseArticleBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleDetail(controller.getTag(), articleId);
            }
        });
    }

    public Controller articleReviewReplyList(final Account account, boolean isNeedCache, final long articleId, final long pageNum, final int pageSize, Listener<ArticleReviewReplyListBean> listener) {
        // This cache key is "articleReviewReplyList" plus articleId, page number and size, so each
        // article's reply pages are cached on their own.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "articleReviewReplyList", articleId, pageNum, pageSize), account, listener, new ControllerRunnable<ArticleReviewReplyListBean>() {
            @Override
            public ArticleReviewReplyListBean run(Controller controller) {
                // The store takes pageSize before pageNum, the reverse of this method's parameter
                // order, so keep that order when editing the call.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleReviewReplyList(controller.getTag(), articleId, pageSize, pageNum);
            }
        });
    }

    public Controller articleReviewList(final Account account, boolean isNeedCache, final long articleId, final long pageNum, final int pageSize, Listener<ArticleReviewListBean> listener) {
        // Has its own "articleReviewList" key, with articleId and page values in it.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "articleReviewList", articleId, pageNum, pageSize), account, listener, new ControllerRunnable<ArticleReviewListBean>() {
            @Override
            public ArticleReviewListBean run(Controller controller) {
                // As above, the store call takes pageSize before pageNum.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleReviewList(controller.getTag(), articleId, pageSize, pageNum);
            }
        });
    }

    public Controller articleReview(final Account account, final long articleId, final String content, Listener<Boolean> listener) {
        // This call has no ControllerCacheParams. runCommandController only receives the Boolean
        // from the store and passes it to the listener.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                boolean result;
                result = account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleReview(controller.getTag(), articleId, content);
                // The primitive boolean is autoboxed to Boolean on return to match
                // ControllerRunnable<Boolean>.
                return result;
            }
        });
    }

    public Controller articleReply(final Account account, final long articleId, final long reviewId, final int type, final long atUid, final long replyId, final String content, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                boolean result;
                // All seven arguments are passed through in the same order as this method's
                // parameters, after the controller tag.
                result = account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleReply(controller.getTag(), articleId, reviewId, type, atUid, replyId, content);
                return result;
            }
        });
    }

    public Controller trainLearned(final Account account, final long articleId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The store's result is returned as is. This method adds no cache parameters and
                // does no post-processing.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).trainLearned(controller.getTag(), articleId);
            }
        });
    }

    public Controller articleCostCoin(final Account account, final long articleId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // As with trainLearned, this request uses only articleId and the tag, and it is
                // run through runCommandController.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleCostCoin(controller.getTag(), articleId);
            }
        });
    }

    public Controller raiseIndex(final Account account, boolean isNeedCache, Listener<GetRaiseIndexBean> listener) {
        // The cache parameters hold only the name, so there is one cached index no matter which
        // account makes the request.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "raiseIndex"), account, listener, new ControllerRunnable<GetRaiseIndexBean>() {
            @Override
            public GetRaiseIndexBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).raiseIndex(controller.getTag());
            }

            @Override
            public void onPostRun(Controller controller, GetRaiseIndexBean result) {
                // super.onPostRun runs first, so the base post-run step happens before the account
                // fields are changed.
                super.onPostRun(controller, result);

                // petLifes is set before updateToLoginAccount is called, so that call runs with
                // the new value already on the account.
                account.setPetLifes(result.petLifes);
                account.updateToLoginAccount();
            }
        });
    }

    /**
     * The cache key holds the name with cityId, so each city is cached on its own.
     */
    public Controller businessHomeInfo(final Account account, boolean isNeedCache, final long lat, final long lng, final int cityId, Listener<RaiseCityServiceListBean> listener) {
        // lat and lng are sent to the store but are not in ControllerCacheParams, so with caching
        // on, requests for the same city at different coordinates share one entry.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "businessHomeInfo", cityId), account, listener, new ControllerRunnable<RaiseCityServiceListBean>() {
            @Override
            public RaiseCityServiceListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).businessHomeInfo(controller.getTag(), lat, lng, cityId);
            }
        });
    }

    public Controller articleTodayList(final Account account, boolean isNeedCache, Listener<ArticleTodayListBean> listener) {
        // No arguments are in the cache parameters, so "articleTodayList" has a single entry.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "articleTodayList"), account, listener, new ControllerRunnable<ArticleTodayListBean>() {
            @Override
            public ArticleTodayListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleTodayList(controller.getTag());
            }
        });
    }

    public Controller articleHistoryList(final Account account, boolean isNeedCache, final long tagId, final int pageNum, final int pageSize, Listener<RaiseArticleListBean> listener) {
        // tagId, pageNum and pageSize are all in the cache parameters and are sent to the store in
        // that same order.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "articleHistoryList", tagId, pageNum, pageSize), account, listener, new ControllerRunnable<RaiseArticleListBean>() {
            @Override
            public RaiseArticleListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleHistoryList(controller.getTag(), tagId, pageNum, pageSize);
            }
        });
    }

    public Controller petKnowledgeTipsList(final Account account, final long tagId, final int pageSize, Listener<KnowledgeCardHistoryListBean> listener) {
    	// Both cache flags are fixed to false and this method takes no isNeedCache parameter. The
    	// cache parameters still carry tagId and pageSize, and no page number is passed to the
    	// store, only tagId and pageSize.
    	return runDataController(new ControllerCacheParams(false, false, "petKnowledgeTipsList", tagId, pageSize), account, listener, new ControllerRunnable<KnowledgeCardHistoryListBean>() {
    		@Override
    		public KnowledgeCardHistoryListBean run(Controller controller) {
    			return account.getHttpStoreManager().getStore(HttpRaiseStore.class).knowledgeCardHistoryList(controller.getTag(), tagId, pageSize);
    		}
    	});
    }
    
    
}
