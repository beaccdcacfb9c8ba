/*
 * Serves the pet expense book: a spending summary per date, the list of entries, and adding an
 * entry. The summary uses runDataController's own cache. The list turns that cache off and does
 * its own read in onPreRun and its own save in run. Adding is a command, never cached.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpTallyStore;
import callara.client.android.library.store.remote.HttpTallyStore.TallyListBean;

import java.util.List;

/**
 * The pet expense tally book.
 */
public class TallyController extends BaseControllers {

    /**
     * Holder idiom: one instance, created lazily and thread-safely.
     */
    private static class SingletonHolder {
        public static final TallyController INSTANCE = new TallyController();
    }

    public static TallyController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TallyController() {
        super();
    }

    /**
     * Spending by category for date, a month ("yyyyMM") or a whole year ("yyyy"); each date is
     * cached on its own.
     */
    public Controller summaryReport(final Account account, boolean isNeedCache, final String date, Listener<TallyReportListBean> listener) {
        // date is the cache parameter, so a month and the year it belongs to are kept as separate
        // entries.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "tallySummaryReport", date), account, listener, new ControllerRunnable<TallyReportListBean>() {
            @Override
            public TallyReportListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpTallyStore.class).summaryReport(controller.getTag(), date);
            }
        });
    }

    /**
     * The user's entries, newest first. The cache keeps the answer bean, as a List cannot name
     * its element type to the cache.
     */
    public Controller tallyList(final Account account, final boolean isNeedCache, Listener<List<TallyBean>> listener) {
        // Null cacheParams turns off the built-in cache; onPreRun and run below do the reading and
        // the saving.
        return runDataController(null, account, listener, new ControllerRunnable<List<TallyBean>>() {
            @Override
            public void onPreRun(Controller controller) {
                // Runs on the worker right before the request, so the cached list is posted just
                // ahead of the fresh one. A missing entry posts nothing, not onCacheFail.
                if (isNeedCache) {
                    CacheResult<TallyListBean> cache = account.getHttpCacheStoreManager().getCache(TallyListBean.class, "tallyList");
                    if (cache != null) {
                        callCacheComplete(controller, cache.result.tallys);
                    }
                }
            }

            @Override
            public List<TallyBean> run(Controller controller) {
                TallyListBean result = account.getHttpStoreManager().getStore(HttpTallyStore.class).tallyList(controller.getTag());
                // Saved under tallyList with no parameters, the key onPreRun reads. The save
                // happens before the list is returned, whereas runDataController saves only after
                // posting next and complete.
                if (isNeedCache) {
                    account.getHttpCacheStoreManager().saveCache(result, "tallyList");
                }
                // The listener gets only the list, not the bean around it.
                return result.tallys;
            }
        });
    }

    /**
     * Saves one entry (money, name, content and createTime of bean); the answer is the entry as
     * the server keeps it.
     */
    public Controller addTally(final Account account, final TallyBean bean, Listener<TallyBean> listener) {
        // Only these four fields of bean are sent; its other fields play no part in the request.
        return runCommandController(account, listener, new ControllerRunnable<TallyBean>() {
            @Override
            public TallyBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpTallyStore.class).addTally(controller.getTag(), bean.money, bean.name,
                        bean.content, bean.createTime);
            }
        });
    }
}
