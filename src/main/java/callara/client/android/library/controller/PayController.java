/*
 * Offers one shared controller for the diamond list and for creating orders on several pay
 * channels. The list is a data request run with no cache. Each order call goes through
 * runCommandController, so it runs once on a worker thread without cache and the listener gets
 * start, the bean, then complete, or else an error. Every call takes HttpPayStore from the
 * account's store manager and passes the controller's tag.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.store.remote.HttpPayStore;

/**
 * Diamond packages and payment orders. An order only prepares a payment: its token goes to the
 * SwiftPass pay library, whose answer (PaySuccessEvent / PayFailEvent) decides whether anything
 * was paid. Nothing here marks an order paid.
 */
public class PayController extends BaseControllers {

    /**
     * Holder idiom: one instance, created lazily and thread-safely on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final PayController INSTANCE = new PayController();
    }

    public static PayController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PayController() {
        super();
    }

    /**
     * Never cached, so the balance and the offer are always the server's.
     */
    public Controller getDiamondList(final Account account, Listener<GetDiamondListBean> listener) {
        // Null cacheParams makes both readCache and writeCache false in runDataController, so the
        // request goes straight to a worker thread and nothing is saved.
        return runDataController(null, account, listener, new ControllerRunnable<GetDiamondListBean>() {
            @Override
            public GetDiamondListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPayStore.class).getDiamondList(controller.getTag());
            }
        });
    }

    /**
     * A command: never cached, each call sends a new request, and any failure that is not a
     * ClientException reaches onError with the generic get-data-failed text.
     */
    public Controller createAliPayOrder(final Account account, final String goodsId, Listener<PrepaymentBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
            @Override
            public PrepaymentBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPayStore.class).createAliPayOrder(controller.getTag(), goodsId);
            }
        });
    }

    /**
     * Same flow as createAliPayOrder; only the store method differs, and the answer is the same
     * PrepaymentBean type.
     */
    public Controller createWechatPayOrder(final Account account, final String goodsId, Listener<PrepaymentBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
            @Override
            public PrepaymentBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPayStore.class).createWechatPayOrder(controller.getTag(), goodsId);
            }
        });
    }

    /**
     * The carrier's payment page (HTML) for the order.
     */
    public Controller createUnicomPayOrder(final Account account, final String goodsId, Listener<UnicomPayBean> listener) {
        // Same command flow, but the answer is a UnicomPayBean, not a PrepaymentBean.
        return runCommandController(account, listener, new ControllerRunnable<UnicomPayBean>() {
            @Override
            public UnicomPayBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPayStore.class).createUnicomPayOrder(controller.getTag(), goodsId);
            }
        });
    }

    /**
     * The pay token for an order a web page created.
     */
    public Controller prepayment(final Account account, final String outTradeId, Listener<PrepaymentBean> listener) {
        // Takes outTradeId, the id of an order that already exists, instead of goodsId, so no
        // goods order is built here.
        return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
            @Override
            public PrepaymentBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPayStore.class).prepayment(controller.getTag(), outTradeId);
            }
        });
    }
}
