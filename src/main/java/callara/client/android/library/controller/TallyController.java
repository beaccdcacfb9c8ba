package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpTallyStore;

/**
 * The pet expense tally book.
 */
public class TallyController extends BaseControllers {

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
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "tallySummaryReport", date), account, listener, new ControllerRunnable<TallyReportListBean>() {
            @Override
            public TallyReportListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpTallyStore.class).summaryReport(controller.getTag(), date);
            }
        });
    }
}
