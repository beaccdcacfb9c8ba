/*
 * Gives the app one shared controller that fetches the smart product list for an account.
 * smartProductList passes a cache setting under the key "SmartProductList" and a runnable to
 * runDataController in BaseControllers, which handles the cache and the worker thread and posts
 * the result to the listener on the main thread.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.http.bean.SmartProductListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpHardwareStore;

/**
 * Entry point for smart pet hardware requests.
 */
public class HardwareController extends BaseControllers {

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization makes that happen once even across threads.
     */
    private static class SingletonHolder {
        public static final HardwareController INSTANCE = new HardwareController();
    }

    public static HardwareController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so the INSTANCE from getInstance is the only one.
     */
    private HardwareController() {
        super();
    }

    /**
     * The product list (/device/smartProductList); with cache the last list is shown first.
     */
    public Controller smartProductList(final Account account, boolean cache, Listener<SmartProductListBean> listener) {
        // The one flag both reads and writes the cache. With false, the list is neither shown from
        // the cache nor saved. With true, the saved list can reach onCacheComplete before the
        // request, and the fresh list then replaces it under the same key.
        return runDataController(new ControllerCacheParams(cache, cache, "SmartProductList"), account, listener, new ControllerRunnable<SmartProductListBean>() {
            @Override
            public SmartProductListBean run(Controller controller) {
                // Runs on a worker thread; the controller's tag goes to the store with the
                // request.
                return account.getHttpStoreManager().getStore(HttpHardwareStore.class).smartProductList(controller.getTag());
            }
        });
    }
}
