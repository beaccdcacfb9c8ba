/*
 * Wraps requests for professional users to HttpProfessionalStore as Controller objects built
 * through runDataController or runCommandController. The single instance keeps the last
 * ProfessionalBean returned by getProfessionalDetail. getProfessionalBean hands that bean out only
 * when it does not belong to a different account. Starting and pausing work post events to the
 * common event bus after the request runs, while giving up an order posts its event from the
 * pre-run hook. Every runnable looks up the store from the passed account and uses the
 * controller's tag as its first argument.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.bean.TaskManagerBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.prossfessionall.ProssfessionalGiveUpOrderEvent;
import callara.client.android.library.events.prossfessionall.ProssfessionallUnWorkEvent;
import callara.client.android.library.events.prossfessionall.ProssfessionallWorkEvent;
import callara.client.android.library.http.bean.GetTaskListBean;
import callara.client.android.library.http.bean.ProfessionalAnserHistoryListBean;
import callara.client.android.library.http.bean.ProfessionalListBean;
import callara.client.android.library.store.remote.HttpProfessionalStore;
import callara.client.android.support.EventBusUtil;

/**
 * Professional 业务管理
 */
public class ProfessionalController extends BaseControllers {

    /**
     * Returns the one shared instance from the nested holder.
     */
    public static ProfessionalController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the controller
     * lazily and exactly once.
     */
    private static class SingletonHolder {
        public static final ProfessionalController INSTANCE = new ProfessionalController();
    }

    /**
     * Private so that instances come only from the holder.
     */
    private ProfessionalController() {

    }

    /**
     * Shared state across all callers of the single instance. It is overwritten in onPostRun of
     * getProfessionalDetail with whatever result arrives, for any requested uid, and read back
     * through getProfessionalBean.
     */
    private ProfessionalBean mProfessionalBean;

    /**
     * Professional 详情
     * @param account
     * @param needCache
     * @param uid
     * @param listener
     * @return
     */
    public Controller getProfessionalDetail(final Account account, boolean needCache, final long uid, Listener<ProfessionalBean> listener) {
        // Params hold the needCache flag twice plus the key and uid, so different uids are kept
        // apart.
        return runDataController(new ControllerCacheParams(needCache, needCache, "getProfessionalDetail", uid), account, listener, new ControllerRunnable<ProfessionalBean>() {

            @Override
            public ProfessionalBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).getProfessionalDetail(controller.getTag(), uid);
            }

            @Override
            public void onPostRun(Controller controller, ProfessionalBean result) {
                super.onPostRun(controller, result);
                // Stores the result even when uid is another user's. This is why
                // getProfessionalBean has to compare uids before returning it.
                mProfessionalBean = result;
            }
        });
    }

    /**
     * 获取已经加载到内存的Professional信息
     * @param account
     * @return
     */
    public ProfessionalBean getProfessionalBean(Account account) {
        //判断不是当前用户的信息
        if ((mProfessionalBean != null && mProfessionalBean.uid > 0)
                && mProfessionalBean.uid != account.getUid()) {
            // A stored bean with a positive uid that differs from the account's uid is withheld.
            // For example, a stored uid of 42 with an account uid of 7 returns null.
            return null;
        }
        // Reached when nothing is stored (null), when the stored uid is 0 or negative, or when it
        // equals the account's uid. In every one of these cases the stored value is returned as
        // is.
        return mProfessionalBean;
    }

    /**
     * 获取推荐列表
     * @param account
     * @param needCache
     * @param type
     * @param listener
     * @return
     */
    public Controller getRecommendList(final Account account, boolean needCache, final int type, Listener<ProfessionalListBean> listener) {
        // Keyed by "getRecommendList" and type, so each list type gets its own params.
        return runDataController(new ControllerCacheParams(needCache, needCache, "getRecommendList", type), account, listener, new ControllerRunnable<ProfessionalListBean>() {

            @Override
            public ProfessionalListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).getRecommendList(controller.getTag(), type);
            }

        });
    }

    /**
     * 获取任务管理信息
     * @param account
     * @param needCache
     * @param listener
     * @return
     */
    public Controller getTaskManager(final Account account, boolean needCache, Listener<TaskManagerBean> listener) {
        // No request arguments, so the params carry only the flag pair and the key.
        return runDataController(new ControllerCacheParams(needCache, needCache, "getTaskManager"), account, listener, new ControllerRunnable<TaskManagerBean>() {

            @Override
            public TaskManagerBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).getTaskManager(controller.getTag());
            }

        });
    }

    /**
     * 设置接单状态
     * @param account
     * @param type
     * @param listener
     * @return
     */
    public Controller setWork(final Account account, final String type, Listener<Boolean> listener) {
        // The listener receives the Boolean returned by the store. Here type is passed through as
        // a String without checks.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).setWork(controller.getTag(), type);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posted whether the store returned true or false, since the result is not
                // examined before posting.
                EventBusUtil.getInstance().getCommonEventBus().post(new ProssfessionallWorkEvent());
            }
        });
    }

    /**
     * 暂停接单状态
     * @param account
     * @param listener
     * @return
     */
    public Controller setUnWork(final Account account, Listener<Boolean> listener) {
        // Same shape as setWork, but the store call takes only the tag.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).setUnWork(controller.getTag());
            }
            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Like the work event, this fires regardless of the returned Boolean.
                EventBusUtil.getInstance().getCommonEventBus().post(new ProssfessionallUnWorkEvent());
            }
        });
    }

    /**
     * 放弃接单
     * @param account
     * @param helpId
     * @param listener
     * @return
     */
    public Controller giveUp(final Account account, final long helpId, Listener<Boolean> listener) {
        // The store's Boolean goes straight to the listener.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).giveUp(controller.getTag(), helpId);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Fires from the pre-run hook carrying helpId. No onPreError override here posts a
                // reversing event, unlike the like and unlike handlers in PartyController.
                EventBusUtil.getInstance().getCommonEventBus().post(new ProssfessionalGiveUpOrderEvent(helpId));
            }
        });
    }

    /**
     * 获取专家历史回答列表
     * @param account
     * @param needCache
     * @param uid
     * @param pageNum
     * @param pageSize
     * @param listener
     * @return
     */
    public Controller getAnswerHistoryList(final Account account, boolean needCache, final long uid, final int pageNum, final int pageSize, Listener<ProfessionalAnserHistoryListBean> listener) {
        // The uid and both paging values follow the key in the params, in the same order as the
        // store call.
        return runDataController(new ControllerCacheParams(needCache, needCache, "getAnswerHistoryList", uid, pageNum, pageSize), account, listener, new ControllerRunnable<ProfessionalAnserHistoryListBean>() {

            @Override
            public ProfessionalAnserHistoryListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).getAnswerHistoryList(controller.getTag(), uid, pageNum, pageSize);
            }

        });
    }

    /**
     * 获取任务列表
     * @param account
     * @param needCache
     * @param pageNum
     * @param pageSize
     * @param listener
     * @return
     */
    public Controller getTaskList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<GetTaskListBean> listener) {
        // Pages the task list by pageNum and pageSize. Both are part of the params so that pages
        // stay separate.
        return runDataController(new ControllerCacheParams(needCache, needCache, "getTaskList", pageNum, pageSize), account, listener, new ControllerRunnable<GetTaskListBean>() {

            @Override
            public GetTaskListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).getTaskList(controller.getTag(), pageNum, pageSize);
            }

        });
    }

}
