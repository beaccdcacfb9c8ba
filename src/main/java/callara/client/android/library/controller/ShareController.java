/*
 * Runs share requests through the base controller's runners: share detail, a share's review pages,
 * posting and deleting a review, and recommended attentions. Each request uses HttpShareStore from
 * the caller's Account. Data requests pass cache parameters whose key is a fixed string plus the
 * request arguments. Command requests pass a string resource id instead. Results also go out on
 * the event buses: a detail fetch refreshes DynamicController and posts a change event, and review
 * posts and deletions send share events to the common bus.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicInfoChangeEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.store.remote.HttpShareStore;
import callara.client.android.support.EventBusUtil;

public class ShareController extends BaseControllers {

    /**
     * Returns the single shared instance; the JVM creates it when SingletonHolder is first
     * initialized, which is on the first call here.
     */
    public static ShareController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ShareController INSTANCE = new ShareController();
    }

    //邻家详情
    public Controller getShareDetail(final Account account, boolean isNeedCache, final long shareId, Listener<ShareBean> listener) {
        // The key ("ShareDetail", shareId) must stay identical to the one cleared in onPreError
        // below, or that clear will miss the cached entry.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "ShareDetail", shareId), account, listener, new ControllerRunnable<ShareBean>() {

            @Override
            public ShareBean run(Controller controller) {
                // The controller's tag is passed to the store with each request, and the other
                // methods here do the same.
                ShareBean share = account.getHttpStoreManager().getStore(HttpShareStore.class).getShareInfo(controller.getTag(), shareId);

                // Wraps the fetched share in a DynamicBean with dynamic type 1, keyed by the
                // share's id, so the dynamic layer can update its copy of this share.
                DynamicBean dynamicBean = new DynamicBean();
                dynamicBean.setDynamicType(1);
                dynamicBean.setTargetId(share.id);
                dynamicBean.setObject(share);

                DynamicController.getInstance().updateChoiceDynamic(account, dynamicBean, null);

                // Posts on the message bus, not the common bus used by the review events below.
                EventBusUtil.getInstance().getMessageEventBus().post(new DynamicInfoChangeEvent(dynamicBean));

                return share;
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                // Only error code 6103 drops the cached detail for this shareId, so a later cached
                // read won't return it; other errors leave the cache as is.
                if (exception.getCode() == 6103) {
                    account.getHttpCacheStoreManager().clearCache(ShareBean.class, "ShareDetail", shareId);
                }
            }

        });
    }

    //邻家评论列表
    public Controller getShareReviews(final Account account, boolean isNeedCache, final long shareId, final int pageNo, final int pageSize, Listener<GetShareReviewsBean> listener) {
        // Page number and page size are part of the cache key, so each page and size pair is
        // cached as its own entry.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "ShareReviews", shareId, pageNo, pageSize), account, listener, new ControllerRunnable<GetShareReviewsBean>() {

            @Override
            public GetShareReviewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getShareReviews(controller.getTag(), shareId, pageNo, pageSize);
            }

        });
    }

    //邻家评论、@某人
    public Controller reviewShare(final Account account, final ShareBean share, final int type, final UserBean atUser, final String content, Listener<IdBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {

            @Override
            public IdBean run(Controller controller) {
                // With no user to mention, uid 0 is sent in that slot.
                return account.getHttpStoreManager().getStore(HttpShareStore.class).reviewShare(controller.getTag(), share.id, type, atUser == null ? 0 : atUser.uid, content);
            }

            @Override
            public void onPostRun(Controller controller, IdBean extra) {
                super.onPostRun(controller, extra);

                // Runs only after the request succeeds, and counts one finish for task 7 in the
                // local task store.
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(7);

                // Builds the review locally from the returned id and the caller's arguments rather
                // than refetching it: type 2, the current account as author, and the device clock
                // as createTime.
                ShareReviewBean shareReviewBean = new ShareReviewBean();
                shareReviewBean.id = extra.id;
                shareReviewBean.type = 2;
                shareReviewBean.user = account.makeUserBean();
                shareReviewBean.atUser = atUser;
                shareReviewBean.content = content;
                shareReviewBean.createTime = System.currentTimeMillis();

                // Subscribers to the common bus get the share together with the new review.
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareReviewEvent(share, shareReviewBean));
            }
        }, dravidor.client.android.controller.R.string.pet_text_2277);
    }

    //删除邻家评论
    public Controller deleteShareReview(final Account account, final ShareBean shareBean, final ShareReviewBean shareReviewBean, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).deleteShareReview(controller.getTag(), shareReviewBean.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                // The deletion event is posted in onPreRun, before the delete request is sent, so
                // subscribers see the review removed even if the request then fails; nothing here
                // posts a restoring event.
                super.onPreRun(controller);

                EventBusUtil.getInstance().getCommonEventBus().post(new ShareDelReviewEvent(shareBean, shareReviewBean));
            }

        }, dravidor.client.android.controller.R.string.pet_text_2343);
    }

    //推荐关注列表
    public Controller getRecommendAttentions(final Account account, boolean isNeedCache, final long lat, final long lng, Listener<AttentionsBean> listener) {
        // Latitude and longitude are longs here and form part of the cache key, so each distinct
        // coordinate pair gets its own cached result.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "RecommendAttentions", lat, lng), account, listener, new ControllerRunnable<AttentionsBean>() {

            @Override
            public AttentionsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getRecommend(controller.getTag(), lat, lng);
            }

        });
    }

}
