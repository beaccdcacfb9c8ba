/*
 * Exposes party, weekly-issue and review operations as Controller objects. Each one hands a
 * ControllerRunnable either to runDataController, together with ControllerCacheParams, or to
 * runCommandController, together with a string resource id. Every runnable looks up HttpPartyStore
 * from the passed account when it runs, and it passes the controller's tag as the first store
 * argument. Like and unlike post a PartyReviewLikeChangeEvent on the common event bus from their
 * pre-run hook, and they post the opposite state from their error hook. The class is one shared
 * instance with no fields of its own.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.store.remote.HttpPartyStore;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

public class PartyController extends BaseControllers {

    /**
     * Returns the one shared instance held by the nested holder class.
     */
    public static PartyController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder class only when getInstance first reads INSTANCE, so the
     * controller is created lazily and exactly once without explicit locking.
     */
    private static class SingletonHolder {
        public static final PartyController INSTANCE = new PartyController();
    }

    /**
     * Private so that only the holder can create the instance.
     */
    private PartyController() {

    }

    /**
     * The single needCache flag fills both boolean slots of the params. The key string plus
     * partyId is what separates one party's request from another's.
     */
    public Controller getPartyDetail_3_0(final Account account, boolean needCache, final long partyId, Listener<PartyDetailBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "PartyDetail_3_0", partyId), account, listener, new ControllerRunnable<PartyDetailBean>() {
            @Override
            public PartyDetailBean run(Controller controller) {
                // The store is looked up from the account given to this call each time the
                // runnable runs, so requests always go through that account's store manager.
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).getPartyDetail_3_0(controller.getTag(), partyId);
            }
        });
    }

    /**
     * Same pattern as getPartyDetail_3_0, keyed by "WeeklyDetail" and weeklyId.
     */
    public Controller getWeeklyDetail(final Account account, boolean isNeedCache, final long weeklyId, Listener<PartyWeekDetailBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "WeeklyDetail", weeklyId), account, listener, new ControllerRunnable<PartyWeekDetailBean>() {
            @Override
            public PartyWeekDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).getWeeklyDetail(controller.getTag(), weeklyId);
            }
        });
    }

    /**
     * The store call returns nothing that is used here. The listener receives a constant true once
     * the call finishes without throwing. The resource id goes to runCommandController as its last
     * argument.
     */
    public Controller support(final Account account, final long activityId, final long itemId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                account.getHttpStoreManager().getStore(HttpPartyStore.class).support(controller.getTag(), activityId, itemId);
                return true;
            }
        }, R.string.pet_text_2332);
    }

    /**
     * This overload passes the literal 2 together with toReviewId and atUid. The shorter overload
     * below passes 1 and leaves both out, so the literal is the only thing the store sees that
     * tells the two forms apart.
     */
    public Controller review(final Account account, final long activityId, final int activityType, final long toReviewId, final long atUid, final String content, Listener<ReviewPartyBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ReviewPartyBean>() {
            @Override
            public ReviewPartyBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).review(controller.getTag(), activityId, activityType, 2, toReviewId, atUid, content);
            }
        }, R.string.pet_text_2276);
    }

    /**
     * Same command setup and resource id as the overload above, but without a target review or
     * mentioned user.
     */
    public Controller review(final Account account, final long activityId, final int activityType, final String content, Listener<ReviewPartyBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ReviewPartyBean>() {
            @Override
            public ReviewPartyBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).review(controller.getTag(), activityId, activityType, 1, content);
            }
        }, R.string.pet_text_2276);
    }

    /**
     * Forwards every argument to the store unchanged and in declared order. Here type comes from
     * the caller, unlike the fixed literal that review passes.
     */
    public Controller reply(final Account account, final long activityId, final int activityType, final long reviewId, final int type, final long atUid, final long replyId, final String content, Listener<IdBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {

            @Override
            public IdBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).reply(controller.getTag(), activityId, activityType, reviewId, type, atUid, replyId, content);
            }
        }, R.string.pet_text_2276);
    }

    /**
     * The store result is ignored and the listener gets true. The visible like state is driven by
     * the two event hooks below, not by the result.
     */
    public Controller likeReview(final Account account, final long activityId, final int activityType, final long reviewId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                account.getHttpStoreManager().getStore(HttpPartyStore.class).likeReview(controller.getTag(), activityId, activityType, reviewId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Announces the review as liked (true) for this reviewId, so listeners can update
                // before the listener callback fires.
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, true));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                // Posts false for the same reviewId, which reverses the true posted in onPreRun
                // when the command fails.
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, false));
            }
        }, R.string.pet_text_2333);
    }

    /**
     * Mirror image of likeReview: the pre-run hook posts false and the error hook restores true.
     */
    public Controller unlikeReview(final Account account, final long activityId, final int activityType, final long reviewId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                account.getHttpStoreManager().getStore(HttpPartyStore.class).unlikeReview(controller.getTag(), activityId, activityType, reviewId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Announces the review as not liked for this reviewId.
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, false));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                // Restores the liked state that onPreRun cleared.
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, true));
            }
        }, R.string.pet_text_2334);
    }

    /**
     * All four request values go into the params after the key: activityId, activityType, the time
     * cursor and pageSize. A call with a different time or page size is therefore a separate
     * params entry.
     */
    public Controller getReviewList(final Account account, boolean needCache, final long activityId, final int activityType, final long time, final int pageSize, Listener<GetPartyReviewListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "ReviewList", activityId, activityType, time, pageSize), account, listener, new ControllerRunnable<GetPartyReviewListBean>() {
            @Override
            public GetPartyReviewListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).getReviewList(controller.getTag(), activityId, activityType, time, pageSize);
            }
        });
    }

    public Controller getPartyReviewReptyList(final Account account, boolean needCache, final long activityId, final int activityType, final long time, final int pageNum, final int pageSize, Listener<GetPartyReviewReptyListBean> listener) {
        // The params list pageNum, pageSize and time in the same order the store call receives
        // them. The store method itself is getReviewReplyList even though the key string differs.
        return runDataController(new ControllerCacheParams(needCache, needCache, "PartyReviewReptyList", activityId, activityType, pageNum, pageSize, time), account, listener, new ControllerRunnable<GetPartyReviewReptyListBean>() {
            @Override
            public GetPartyReviewReptyListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).getReviewReplyList(controller.getTag(), activityId, activityType, pageNum, pageSize, time);
            }
        });
    }

    public Controller getPartyReviewInfo(final Account account, final long reviewId, final int partyType, final long partyId, Listener<PartyReviewBean> listener){
        // There is no needCache parameter. Both boolean slots are always true, whatever the caller
        // wants.
        return runDataController(new ControllerCacheParams(true, true, "PartyReviewInfo", reviewId, partyType, partyId), account, listener, new ControllerRunnable<PartyReviewBean>() {
            @Override
            public PartyReviewBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).reviewInfo(controller.getTag(), reviewId, partyType, partyId);
            }
        });
    }


    public Controller getPastWeeklyList(final Account account, boolean needCache,final int pageNum,final int pageSize,Listener<PartyPastWeeklyListBean> listener){
        // Paging is by pageNum and pageSize only. Both are part of the params after the key.
        return runDataController(new ControllerCacheParams(needCache, needCache, "PastWeeklyList",pageNum,pageSize), account, listener, new ControllerRunnable<PartyPastWeeklyListBean>() {
            @Override
            public PartyPastWeeklyListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).getPastWeeklyList(controller.getTag(),pageNum,pageSize);
            }
        });
    }

}
