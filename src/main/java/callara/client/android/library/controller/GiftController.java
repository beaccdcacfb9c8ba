/*
 * Wraps the gift server calls of one account as Controllers. Lists and charts go through
 * runDataController with cache params. Sending and exchanging go through runCommandController with
 * none, so they are never answered from cache. Each runnable only forwards its arguments and the
 * controller's tag to HttpGiftStore and returns its answer to the listener.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpGiftStore;

/**
 * Gifts: the list to send from, sending (paid with coins or diamonds on the server), received
 * and owned gifts, the fans rank, the charm and pride charts and exchanging charm for coins.
 */
public class GiftController extends BaseControllers {

    /**
     * Holder idiom: the single instance is built on the first getInstance call, once only, under
     * Java class initialisation.
     */
    private static class SingletonHolder {
        public static final GiftController INSTANCE = new GiftController();
    }

    public static GiftController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to reach the controller.
     */
    private GiftController() {
        super();
    }

    /**
     * Pages of gifts to send. The one isNeedCache flag fills both cache switches, and the page
     * number and size go into the cache params with the name.
     */
    public Controller giftList(final Account account, boolean isNeedCache, final int pageNum, final int pageSize, Listener<GiftListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "giftList", pageNum, pageSize), account, listener, new ControllerRunnable<GiftListBean>() {
            @Override
            public GiftListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).giftList(controller.getTag(), pageNum, pageSize);
            }
        });
    }

    /**
     * Sends giftCount gifts to uid; consumeCount is their whole price. The server refuses when the
     * balance is short.
     */
    public Controller sendGift(final Account account, final long uid, final int giftCount, final int consumeCount, final long giftId, Listener<GiftSendBean> listener) {
        // A command, so each call reaches the server. giftCount and consumeCount are passed as
        // given, with no check here that they agree with the gift's price.
        return runCommandController(account, listener, new ControllerRunnable<GiftSendBean>() {
            @Override
            public GiftSendBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).sendGift(controller.getTag(), uid, giftCount, consumeCount, giftId);
            }
        });
    }

    /**
     * Gifts received by uid. The uid goes into the cache params together with the page number and
     * size.
     */
    public Controller receives(final Account account, boolean isNeedCache, final long uid, final int pageNum, final int pageSize, Listener<GiftReceiveListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "giftReceives", uid, pageNum, pageSize), account, listener, new ControllerRunnable<GiftReceiveListBean>() {
            @Override
            public GiftReceiveListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).receives(controller.getTag(), uid, pageNum, pageSize);
            }
        });
    }

    /**
     * Gifts owned by uid. The answer uses the same GiftListBean as giftList but is cached under a
     * different name.
     */
    public Controller getMyGifts(final Account account, boolean isNeedCache, final long uid, final int pageNum, final int pageSize, Listener<GiftListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "myGifts", uid, pageNum, pageSize), account, listener, new ControllerRunnable<GiftListBean>() {
            @Override
            public GiftListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).getMyGifts(controller.getTag(), uid, pageNum, pageSize);
            }
        });
    }

    /**
     * Exchanges all the user's charm that can be exchanged; the answer holds the new charm and
     * coins.
     */
    public Controller exchangeCoin(final Account account, Listener<GiftExchangeBean> listener) {
        // Only the account is sent, so the server alone decides how much charm is exchanged.
        return runCommandController(account, listener, new ControllerRunnable<GiftExchangeBean>() {
            @Override
            public GiftExchangeBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).exchangeCoin(controller.getTag());
            }
        });
    }

    /**
     * Fans rank for uid, not paged; only uid goes with the name into the cache params.
     */
    public Controller userFansRank(final Account account, boolean isNeedCache, final long uid, Listener<GiftFansRankListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "giftFansRank", uid), account, listener, new ControllerRunnable<GiftFansRankListBean>() {
            @Override
            public GiftFansRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).userFansRank(controller.getTag(), uid);
            }
        });
    }

    /**
     * A chart: type 1 charm (gifts received), 2 pride (gifts given); topType 1 this month, 2 all
     * time. Each chart is cached on its own.
     */
    public Controller giftRank(final Account account, boolean isNeedCache, final int type, final int topType, Listener<GiftRankListBean> listener) {
        // type and topType are passed through as given; values other than 1 and 2 are not checked
        // here.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "giftRank", type, topType), account, listener, new ControllerRunnable<GiftRankListBean>() {
            @Override
            public GiftRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).giftRank(controller.getTag(), type, topType);
            }
        });
    }
}
