/*
 * Shows video stickers as a horizontal strip of categories above a four-column grid of the
 * stickers in the selected category. When the view is created, both adapters start empty and are
 * filled by ResourceController listeners: one loads the category list, the other loads the history
 * group. Choosing a category calls setUp, which either shows the history stickers or requests that
 * category's info, and updateData applies only results whose id still matches mSelectCategoryId.
 * The grid adapter also listens to DownloadController to show download progress on visible sticker
 * items. mSelectCategoryId is the shared selection state that every adapter item reads.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.bean.VideoStickerCategoryBean;
import callara.client.android.library.bean.VideoStickerCategoryInfoBean;
import callara.client.android.library.bean.VideoStickerCategoryListBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.StickerDownloadEvent;
import callara.client.android.library.events.message.DynamicStickersRedDotMsgChangeEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.adapteritem.VideoStickChildItem;
import callara.client.android.petstar.ui.media.video.preview.adapteritem.VideoStickGroupItem;
import callara.client.android.petstar.ui.media.video.preview.adapteritem.VideoStickerGroupHeadItem;
import callara.client.android.petstar.ui.media.video.preview.adapteritem.VideoStickerHeadItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoStickerFragment extends PetstarFragment
{
    private RecyclerView mStickChildRecyclerView;
    private RecyclerView mStickGroupRecyclerView;
    private StickerChildRecyclerAdapter mStickersRecyclerAdapter;
    private StickerGroupsRecyclerAdapter mStickerGroupsRecyclerAdapter;
    /**
     * History group set by initHistoryStickers. Whether it is non-null with a non-empty sticker
     * list decides if the category strip shows its history head item.
     */
    private VideoStickerCategoryInfoBean mHistoryGroupInfoBean;
    private StickerFragmentListener mStickerFragmentListener;
    /**
     * Selected category id. 0 means nothing has been chosen yet, so the first category counts as
     * selected. -1 means the history group. updateData also compares incoming results against it.
     */
    private long mSelectCategoryId = 0;

    public static VideoStickerFragment newInstance(){
        return new VideoStickerFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_video_stickers, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The category strip scrolls horizontally. Its adapter starts with null data and gets its
        // list from setData in initRemoteStickerGroups.
        mStickGroupRecyclerView = (RecyclerView) view.findViewById(R.id.gridView);
        mStickGroupRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mStickerGroupsRecyclerAdapter = new StickerGroupsRecyclerAdapter(null);
        mStickGroupRecyclerView.setAdapter(mStickerGroupsRecyclerAdapter);

        mStickChildRecyclerView = (RecyclerView) view.findViewById(R.id.sticker_group_item_gridView);
        // Stickers are laid out four per row in a vertical staggered grid. This adapter also
        // starts empty until setUp or updateData fills it.
        mStickChildRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mStickersRecyclerAdapter = new StickerChildRecyclerAdapter(null);
        mStickChildRecyclerView.setAdapter(mStickersRecyclerAdapter);

        // The listener only reaches the host if setStickersFragmentListener was called before the
        // view was created. Otherwise the grid is never handed over.
        if(mStickerFragmentListener != null) {
            mStickerFragmentListener.onCreateScrollableView(mStickChildRecyclerView);
        }

        // Passes false so the first load neither touches the red-dot check time nor posts an
        // event.
        initRemoteStickerGroups(false);
        initHistoryStickers();
    }

    /**
     * Cached and fresh category lists both replace the strip's data. Only a fresh result (onNext)
     * with isNeedNotify true saves the dynamic-stickers check time and posts
     * DynamicStickersRedDotMsgChangeEvent. Both callbacks return early once getActivity() is null,
     * so a detached fragment does not touch its adapters.
     */
    public void initRemoteStickerGroups(final boolean isNeedNotify) {
        Controller controller = ResourceController.getInstance().getVideoStickerCategoryList(getLoginAccount()
                , new Listener<VideoStickerCategoryListBean>() {

                    @Override
                    public void onCacheComplete(Controller controller, VideoStickerCategoryListBean stickerGroups) {
                        if (getActivity() == null) {
                            return;
                        }
                        if(stickerGroups != null) {
                            mStickerGroupsRecyclerAdapter.setData(stickerGroups.categoryList);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, VideoStickerCategoryListBean stickerGroups) {
                        if (getActivity() == null) {
                            return;
                        }
                        if(isNeedNotify) {
                            RedDotMsgPreferencesStore.saveDynamicStickersCheckTime(getLoginAccount());
                            EventBusUtil.getInstance().getCommonEventBus().post(new DynamicStickersRedDotMsgChangeEvent());
                        }

                        if(stickerGroups != null) {
                            mStickerGroupsRecyclerAdapter.setData(stickerGroups.categoryList);
                        }
                    }
                });
        registController(controller);
    }


    /**
     * On each result, stores the history group and calls updateHeaderAndFooter so the strip
     * re-evaluates hasHeadView. The history head item then appears or disappears.
     */
    public void initHistoryStickers() {
        ResourceController.getInstance().getVideoHistoryStickers(getLoginAccount(), new Listener<VideoStickerCategoryInfoBean>() {
            @Override
            public void onNext(Controller controller, VideoStickerCategoryInfoBean result) {
                super.onNext(controller, result);
                mHistoryGroupInfoBean = result;
                mStickerGroupsRecyclerAdapter.updateHeaderAndFooter();

                // For example, a history with 3 stickers sets mSelectCategoryId to -1, so the
                // history head reports itself selected instead of the first category. An empty or
                // null history leaves the selection unchanged.
                if(mHistoryGroupInfoBean != null && mHistoryGroupInfoBean.stickers != null && mHistoryGroupInfoBean.stickers.size() > 0) {
                    mSelectCategoryId = -1;
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The grid adapter receives download callbacks from this point until onSafeRelease removes
        // it.
        DownloadController.getInstance().addListener(mStickersRecyclerAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseCommonAdapter(mStickersRecyclerAdapter);
        releaseCommonAdapter(mStickerGroupsRecyclerAdapter);
        mStickerFragmentListener = null;
        DownloadController.getInstance().removeListener(mStickersRecyclerAdapter);
    }

    /**
     * Maps on-screen children to adapter positions. It takes the first child's position and adds
     * the child index: if the first child sits at position 3, child 2 is treated as position 5.
     * Positions that are not data, such as head or foot items, are skipped via isDataPosition. An
     * empty RecyclerView yields an empty list.
     */
    public <T extends AdapterItem> List<T> getVisibleItems(RecyclerView recyclerView, CommonRcvAdapter adapter, Class<T> clazz)
    {
        List<T> adapterItems = new ArrayList<>();
        if (recyclerView.getChildCount() > 0)
        {
            View firstChild = recyclerView.getChildAt(0);
            int firstPosition = recyclerView.getLayoutManager().getPosition(firstChild);
            for (int i = 0; i < recyclerView.getChildCount(); i++)
            {
                int position = firstPosition + i;
                if (adapter.isDataPosition(position))
                {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if (viewHolder != null && viewHolder instanceof CommonRcvAdapter.RcvAdapterItem)
                    {
                        AdapterItem adapterItem = ((CommonRcvAdapter.RcvAdapterItem) viewHolder).getItem();
                        // items are anonymous subclasses, so match on their direct superclass
                        if (adapterItem != null && adapterItem.getClass().getSuperclass() == clazz)
                        {
                            adapterItems.add((T) adapterItem);
                        }
                    }
                }
            }
        }
        return adapterItems;
    }


    /**
     * Records the selection first, so updateData can reject results for a category that is no
     * longer selected.
     */
    public void setUp(final long stickerGroupId) {
        mSelectCategoryId = stickerGroupId;
        // The history path uses the stored history stickers directly without a request.
        // notifyDataSetChanged on the strip redraws which item is highlighted.
        if(stickerGroupId == -1) {
            mStickersRecyclerAdapter.setData(mHistoryGroupInfoBean.stickers);
            mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
        }else {
            // Any other id requests that category's info. Both the cached and the fresh result go
            // through updateData, so the grid may be set twice for one tap.
            Account account = AccountManager.getInstance().getLoginAccount();
            Controller controller = ResourceController.getInstance().getVideoStickerGroupInfo(account, stickerGroupId, new Listener<VideoStickerCategoryInfoBean>() {

                @Override
                public void onCacheComplete(Controller controller, VideoStickerCategoryInfoBean stickerGroupInfoBean) {
                    updateData(stickerGroupInfoBean);
                }

                @Override
                public void onNext(Controller controller, VideoStickerCategoryInfoBean stickerGroupInfoBean) {
                    updateData(stickerGroupInfoBean);
                }
            });
            registController(controller);
        }
    }

    /**
     * Drops results for a category that is no longer selected. For example, a user taps category 5
     * and then category 8; when the late result for 5 arrives, its id is not 8 and it is ignored.
     * A matching result with null or empty stickers clears the grid via setData(null).
     */
    private void updateData(VideoStickerCategoryInfoBean stickerGroupInfoBean) {
        if(stickerGroupInfoBean != null && stickerGroupInfoBean.id == mSelectCategoryId) {
            mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
            if(stickerGroupInfoBean.stickers != null && !stickerGroupInfoBean.stickers.isEmpty()) {
                mStickersRecyclerAdapter.setData(stickerGroupInfoBean.stickers);
            }else {
                mStickersRecyclerAdapter.setData(null);
            }
        }
    }

    public void setStickersFragmentListener(StickerFragmentListener stickersFragmentListener) {
        mStickerFragmentListener = stickersFragmentListener;
    }

    /**
     * True once the grid holds at least one sticker, i.e. a category or the history has been
     * shown.
     */
    public boolean hasSetup() {
        return mStickersRecyclerAdapter.getData().size() > 0;
    }

    /**
     * Host callbacks. onChoiceSticker fires when a tapped sticker's resource already exists
     * locally. onChoiceStickerGroup fires before a category or history is set up.
     * onCreateScrollableView receives the sticker grid once the view is created.
     */
    public interface StickerFragmentListener
    {
        void onChoiceSticker(VideoStickerBean sticker);

        void onChoiceStickerGroup();

        void onCreateScrollableView(View view);
    }

    /**
     * Grid adapter. It also implements DownloadController.DownloadListener to update visible
     * sticker items while their files download.
     */
    private class StickerChildRecyclerAdapter extends CommonRcvAdapter<VideoStickerBean> implements DownloadController.DownloadListener
    {

        StickerChildRecyclerAdapter(List<VideoStickerBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<VideoStickerBean> onCreateItem(int viewType)
        {
            return new VideoStickChildItem()
            {
                @Override
                public void onClickItem(VideoStickerBean stickerBean, int position)
                {
                    super.onClickItem(stickerBean, position);
                    // A sticker without a local resource starts a download instead of being
                    // chosen. A local sticker is handed to the host, saved into the history group,
                    // and the strip is redrawn. All three steps happen only while a listener is
                    // set.
                    if(!getLoginAccount().getVideoResourceStoreManager().isLocalSourceExist(model)){
                        downloadSticker();
                    }else {
                        if (VideoStickerFragment.this.mStickerFragmentListener != null) {
                            mStickerFragmentListener.onChoiceSticker(model);
                            ResourceController.getInstance().saveVideoHistorySticker(getLoginAccount(), mHistoryGroupInfoBean, stickerBean, null);
                            mStickerGroupsRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }


                // onStart shows 0% on this item and records a statistics event. Both onComplete
                // and onError redraw the whole grid so the item shows its new state. The download
                // controller is registered through registController like the other requests.
                private void downloadSticker() {
                    Controller controller = ResourceController.getInstance().downloadVideoStickers(getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            stickerProgress(0);
                            UmengStatistics.addStatisticEvent(13219);
                        }

                        @Override
                        public void onComplete(Controller controller) {
                            mStickersRecyclerAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mStickersRecyclerAdapter.notifyDataSetChanged();
                        }
                    });
                    registController(controller);
                }
            };
        }

        /**
         * The grid always has a head item that displays the name of the selected group.
         */
        @Override
        public boolean hasHeadView()
        {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem()
        {
            return new VideoStickerHeadItem(getActivity(), mStickChildRecyclerView)
            {
                // -1 gives the history group's name. 0 gives the first category's name if the
                // strip has data. Any other id is looked up among the strip's categories. If
                // nothing matches, or the first category is absent, the name is the empty string.
                @Override
                public String getStickerGroupName()
                {
                    String name = "";
                    if(mSelectCategoryId == -1) {
                        name = mHistoryGroupInfoBean.name;
                    }else if(mSelectCategoryId == 0) {
                        VideoStickerCategoryBean categoryBean = mStickerGroupsRecyclerAdapter.getItem(0);
                        if(categoryBean != null) {
                            name = categoryBean.name;
                        }
                    }else {
                        for (int i = 0; i < mStickerGroupsRecyclerAdapter.getDataCount(); i++){
                            VideoStickerCategoryBean categoryBean = mStickerGroupsRecyclerAdapter.getItem(i);
                            if(categoryBean != null && categoryBean.id == mSelectCategoryId) {
                                return categoryBean.name;
                            }
                        }
                    }

                    return name;
                }
            };
        }

        /**
         * Finds the visible sticker whose attachment equals the task URL. A sticker scrolled off
         * screen returns null, and callers then skip it.
         */
        private VideoStickChildItem getStickerListItem(String downloadUrl) {
            List<VideoStickChildItem> visibleStickerListItems = getVisibleItems(mStickChildRecyclerView, mStickersRecyclerAdapter, VideoStickChildItem.class);
            for (VideoStickChildItem item: visibleStickerListItems) {
                VideoStickerBean faceBean = item.getModel();
                if(faceBean != null && faceBean.attachment != null && faceBean.attachment.equals(downloadUrl)) {
                    return item;
                }
            }
            return null;
        }
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with a StickerDownloadEvent are handled. Other downloads reported
            // by DownloadController are ignored here and in progress, completed and error.
            if(task.getTag() != null && task.getTag() instanceof StickerDownloadEvent) {
                VideoStickChildItem stickerListItem = getStickerListItem(task.getUrl());
                if(stickerListItem != null) {
                    stickerListItem.stickerProgress(0);
                }
            }
        }

        /**
         * Connection, block completion, pause, retry and warning events need no change on the
         * sticker items.
         */
        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if(task.getTag() != null && task.getTag() instanceof StickerDownloadEvent) {
                VideoStickChildItem stickerListItem = getStickerListItem(task.getUrl());
                if(stickerListItem != null) {
                    if(totalBytes != 0 && soFarBytes != 0) {
                        // Float division avoids integer division rounding to 0. For example, 512
                        // of 2048 bytes gives 25. A zero total or zero progress shows 0 instead,
                        // which also avoids dividing by zero.
                        int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                        stickerListItem.stickerProgress(progress);
                    }else {
                        stickerListItem.stickerProgress(0);
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Success and failure both go through stickerDownload, with true or false, on the
            // matching visible item.
            if(task.getTag() != null && task.getTag() instanceof StickerDownloadEvent) {
                VideoStickChildItem faceListItem = getStickerListItem(task.getUrl());
                if(faceListItem != null) {
                    faceListItem.stickerDownload(true);
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if(task.getTag() != null && task.getTag() instanceof StickerDownloadEvent) {
                VideoStickChildItem faceListItem = getStickerListItem(task.getUrl());
                if(faceListItem != null) {
                    faceListItem.stickerDownload(false);
                }
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }
    }

    /**
     * Category strip adapter. Its optional head item represents the history group, and a fixed
     * foot item closes the strip.
     */
    private class StickerGroupsRecyclerAdapter extends CommonRcvAdapter<VideoStickerCategoryBean>
    {

        StickerGroupsRecyclerAdapter(List<VideoStickerCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<VideoStickerCategoryBean> onCreateItem(int viewType)
        {
            return new VideoStickGroupItem()
            {
                @Override
                public void onClickItem(VideoStickerCategoryBean stickerGroupBean, int position)
                {
                    // The tap is acted on only while a host listener is set. The host hears
                    // onChoiceStickerGroup before setUp loads the category.
                    super.onClickItem(stickerGroupBean, position);

                    if (mStickerFragmentListener != null)
                    {
                        mStickerFragmentListener.onChoiceStickerGroup();
                        VideoStickerFragment.this.setUp(stickerGroupBean.id);
                    }
                }

                @Override
                public boolean hasSelect() {
                    // Before any selection (0), the item at position 0 is highlighted. Otherwise
                    // the item whose id equals the selection is. For example, with
                    // mSelectCategoryId 8, only the category with id 8 returns true.
                    if((mSelectCategoryId == 0 && position == 0) ||model.id == mSelectCategoryId) {
                        return true;
                    }
                    return false;
                }
            };
        }

        @Override
        public boolean hasHeadView()
        {
            // The history head is shown only when history stickers exist. initHistoryStickers
            // calls updateHeaderAndFooter so this is re-checked after the history loads.
            return mHistoryGroupInfoBean != null && mHistoryGroupInfoBean.stickers != null && mHistoryGroupInfoBean.stickers.size() > 0;
        }


        @Override
        public boolean hasFootView()
        {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem()
        {
            return new VideoStickerGroupHeadItem(getActivity(), mStickChildRecyclerView) {
                @Override
                public void onClickHistoryGroup() {
                    if(mStickerFragmentListener != null && hasContent()) {
                        mStickerFragmentListener.onChoiceStickerGroup();
                        VideoStickerFragment.this.setUp(mHistoryGroupInfoBean.id);
                    }
                }

                @Override
                public boolean hasContent() {
                    return mHistoryGroupInfoBean.stickers != null && mHistoryGroupInfoBean.stickers.size() > 0;
                }

                // The history head is highlighted only while the selection is -1.
                @Override
                public boolean hasSelect() {
                    return mSelectCategoryId == -1;
                }
            };
        }


        /**
         * The foot item is empty_view resized to 6dp by 6dp in onSetViews, a small spacer after
         * the last category.
         */
        @Override
        public AdapterFootItem onCreateFootItem()
        {
            return new AdapterFootItem(getActivity(), mStickGroupRecyclerView)
            {
                @Override
                public int getLayoutResId()
                {
                    return R.layout.empty_view;
                }

                @Override
                public void onSetViews()
                {
                    super.onSetViews();
                    root.getLayoutParams().width = ScreenUtils.dp2px(VideoStickerFragment.this.getContext(), 6);
                    root.getLayoutParams().height = ScreenUtils.dp2px(VideoStickerFragment.this.getContext(), 6);
                }
            };
        }
    }

}
