/*
 * Serves the coin tasks and the coin records. syncUserTaskStatusList fetches the task list, writes
 * each task's finish count into TaskDBStore and lets runDataController save the list under
 * userTaskStatusList. getUserTaskStatusList later reads that saved list back without a request and
 * raises each count with the local one through applyLocalCount. The other calls are plain
 * requests: one task, whether a task is finished, and the paged coin records.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.http.bean.GetUserCoinHistoryListBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.db.TaskDBStore;
import callara.client.android.library.store.remote.HttpShopStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.LogUtils;
import dravidor.client.android.controller.R;

import java.util.ArrayList;

/**
 * Coin tasks and coin records. The task list last synced from the server is kept in the cache;
 * the local task store (TaskDBStore, keyed by taskType) counts what this device finished today,
 * so the list can show progress before the server answers.
 */
public class ShopController extends BaseControllers {
    private static final String TAG = "ShopController";

    /**
     * Cache key that the sync writes and the local read reads; both rely on this one string.
     */
    private static final String KEY_USER_TASK_LIST = "userTaskStatusList";

    private static class SingletonHolder {
        public static final ShopController INSTANCE = new ShopController();
    }

    public static ShopController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ShopController() {
        super();
    }

    /**
     * Local only: the last synced task list with today's local counts; no tasks before the
     * first sync.
     */
    public Controller getUserTaskStatusList(final Account account, Listener<GetScoreTaskListBean> listener) {
        // The flow is written by hand here, not through runDataController: start, then, on the DB
        // queue, the cache read, the merge, next and complete, with no request.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Runs on the DB command queue because it reads TaskDBStore.
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    GetScoreTaskListBean result = null;
                    CacheResult<GetScoreTaskListBean> cache = account.getHttpCacheStoreManager().getCache(GetScoreTaskListBean.class, KEY_USER_TASK_LIST);
                    if (cache != null) {
                        result = cache.result;
                    }
                    // With no sync yet, the listener still gets a bean whose task list is empty,
                    // not an error.
                    if (result == null) {
                        result = new GetScoreTaskListBean();
                    }
                    if (result.tasks == null) {
                        result.tasks = new ArrayList<ScoreTaskBean>();
                    }
                    TaskDBStore taskDBStore = account.getDBStoreManager().getTaskDBStore();
                    for (ScoreTaskBean task : result.tasks) {
                        // Merges today's local count into each task; applyLocalCount holds the
                        // rule.
                        applyLocalCount(task, taskDBStore.getTaskFinishCount(task.taskType));
                    }
                    callNext(controller, result);
                    callComplete(controller);
                } catch (Exception e) {
                    LogUtils.e(TAG, "getUserTaskStatusList", e);
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        // Returned before the queued work runs; the callbacks come later on the main thread.
        return controller;
    }

    /**
     * The task list from the server; its counts become today's local counts and the list is kept
     * for getUserTaskStatusList.
     */
    public Controller syncUserTaskStatusList(final Account account, Listener<GetScoreTaskListBean> listener) {
        // Read false, write true: the sync never shows the cached list, but saves each fresh list
        // for getUserTaskStatusList.
        return runDataController(new ControllerCacheParams(false, true, KEY_USER_TASK_LIST), account, listener, new ControllerRunnable<GetScoreTaskListBean>() {
            @Override
            public GetScoreTaskListBean run(Controller controller) {
                GetScoreTaskListBean result = account.getHttpStoreManager().getStore(HttpShopStore.class).getUserTaskList(controller.getTag());
                TaskDBStore taskDBStore = account.getDBStoreManager().getTaskDBStore();
                // The local counts are set to the server's before the list is returned and saved,
                // so right after a sync the local and the synced counts agree.
                for (ScoreTaskBean task : result.tasks) {
                    taskDBStore.setTaskFinishCount(task.taskType, task.finishCount);
                }
                return result;
            }
        });
    }

    public Controller getTaskInfo(final Account account, boolean isNeedCache, final int taskType, Listener<ScoreTaskBean> listener) {
        // taskType is a cache parameter, so each task type has its own cache entry.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "taskInfo", taskType), account, listener, new ControllerRunnable<ScoreTaskBean>() {
            @Override
            public ScoreTaskBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShopStore.class).getTaskInfo(controller.getTag(), taskType);
            }
        });
    }

    /**
     * Asks the server for the task; it is finished once done as often as its limit allows (a
     * limit of -1 never ends).
     */
    public Controller isFinishTask(final Account account, final int taskType, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                ScoreTaskBean task = account.getHttpStoreManager().getStore(HttpShopStore.class).getTaskInfo(controller.getTag(), taskType);
                // A limit of 0 or below never finishes. With limit 3, a finishCount of 3 gives
                // true and 2 gives false.
                return task.limit > 0 && task.finishCount >= task.limit;
            }
        });
    }

    /**
     * Coin records, paged by the time the last page ended with.
     */
    public Controller getUserScoreStatements(final Account account, final long pageNextNo, final int pageSize, boolean isNeedCache, Listener<GetUserCoinHistoryListBean> listener) {
        // Each page is cached by pageNextNo and pageSize.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "userScoreStatements", pageNextNo, pageSize), account, listener, new ControllerRunnable<GetUserCoinHistoryListBean>() {
            @Override
            public GetUserCoinHistoryListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShopStore.class).getUserScoreStatements(controller.getTag(), pageNextNo, pageSize);
            }
        });
    }

    /**
     * Today's local count raises the synced one (never past a positive limit) and marks the task
     * done today.
     */
    static void applyLocalCount(ScoreTaskBean task, int localCount) {
        // With no local progress, the synced values, todayFinish included, are kept as they are.
        if (localCount <= 0) {
            return;
        }
        // Synced 2, local 5 and limit 3 give 3; with limit -1 the same counts give 5.
        int count = Math.max(task.finishCount, localCount);
        if (task.limit > 0) {
            count = Math.min(count, task.limit);
        }
        task.finishCount = count;
        task.todayFinish = 1;
    }
}
