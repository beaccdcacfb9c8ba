/*
 * Gives the app one shared controller for the weather request. runDataController in
 * BaseControllers runs the request off the main thread, with an optional cache under the key
 * "Weather", and posts every callback to the listener on the main thread.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.store.remote.HttpBusinessStore;

/**
 * Entry point for home-screen requests.
 */
public class HomeController extends BaseControllers {

    /**
     * Holder idiom: INSTANCE is built once, on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        public static final HomeController INSTANCE = new HomeController();
    }

    public static HomeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so getInstance hands out the only instance.
     */
    private HomeController() {
        super();
    }

    /**
     * The weather at a place (/home/weather), coordinates as degrees times 1E6. The cached answer
     * is the last one for any place, so a cache hit shows right away.
     */
    public Controller getWeather(final Account account, boolean cache, final long lat, final long lng, Listener<WeatherInfoBean> listener) {
        // The cache key carries no lat/lng parameters, so each answer overwrites the single saved
        // entry. With cache true, onCacheComplete may therefore carry the weather of a different
        // place, and the fresh answer for this place follows through onNext.
        return runDataController(new ControllerCacheParams(cache, cache, "Weather"), account, listener, new ControllerRunnable<WeatherInfoBean>() {
            @Override
            public WeatherInfoBean run(Controller controller) {
                // lat and lng are captured as finals and passed unchanged to the store on the
                // worker thread.
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getWeather(controller.getTag(), lat, lng);
            }
        });
    }
}
