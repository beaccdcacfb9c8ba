/*
 * Lists background music tracks for a video in a horizontal, snapping strip and reports the chosen
 * track to a host listener. It reuses the filters layout and its recycler id. The track list comes
 * from ResourceController: both a cached and a fresh result replace the adapter data. A track is
 * selectable only once its file exists locally, and tapping a missing track starts a download
 * instead. The adapter is registered with DownloadController after post-create and removed on
 * release. Each download callback finds the visible row whose model url matches the task url, then
 * updates that row's progress or finished state.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoMusicListBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MusicDownloadEvent;
import callara.client.android.library.events.message.BgMusicMsgChangeEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.adapteritem.VideoMusicItem;
import callara.client.android.petstar.ui.media.video.preview.decoration.HorizontalDecoration;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.snappyscroller.SnapType;
import callara.client.android.uilibrary.snappyscroller.SnappyLinearLayoutManager;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoMusicFragment extends PetstarFragment {

    private MusicRecyclerAdapter mMusicRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Shared selection index read by the rows through isSelect. Every call to
     * initRemoteMusicGroups resets it to -1, so no row is highlighted after a load until the user
     * picks a downloaded track.
     */
    private int mSelectPosition = 0;
    private MusicFragmentListener mMusicFragmentListener;

    public static VideoMusicFragment newInstance() {
        return new VideoMusicFragment();
    }

    @Override
    @Nullable
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_filters, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers the adapter so download callbacks reach the rows. onSafeRelease removes it
        // again, and the adapter must not be left registered after release.
        DownloadController.getInstance().addListener(mMusicRecyclerAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseCommonAdapter(mMusicRecyclerAdapter);
        mMusicFragmentListener = null;
        DownloadController.getInstance().removeListener(mMusicRecyclerAdapter);
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.filters_recycler_view);

        SnappyLinearLayoutManager layoutManager = new SnappyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSnapType(SnapType.CENTER);
        layoutManager.setSnapInterpolator(new DecelerateInterpolator());
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addItemDecoration(new HorizontalDecoration(ScreenUtils.dp2px(getContext(), 12)));
        mRecyclerView.setItemAnimator(null);

        mMusicRecyclerAdapter = new MusicRecyclerAdapter(null);
        mRecyclerView.setAdapter(mMusicRecyclerAdapter);
    }

    /**
     * Public so the host can reload the list. With isNeedNotify true, each fresh result also
     * stores the background-music check time for the account and posts BgMusicMsgChangeEvent, even
     * when the result is null.
     */
    public void initRemoteMusicGroups(final boolean isNeedNotify) {
        mSelectPosition = -1;
        registController(ResourceController.getInstance().getVideoMusicList(getLoginAccount(), new Listener<VideoMusicListBean>() {

            @Override
            public void onCacheComplete(Controller controller, VideoMusicListBean object) {
                super.onCacheComplete(controller, object);
                // A null result leaves the current list in place instead of clearing it.
                if (object != null) {
                    mMusicRecyclerAdapter.setData(object.bgms);
                }
            }

            @Override
            public void onNext(Controller controller, VideoMusicListBean object) {
                super.onNext(controller, object);
                if (object != null) {
                    mMusicRecyclerAdapter.setData(object.bgms);
                }

                if (isNeedNotify) {
                    RedDotMsgPreferencesStore.saveBgMusicCheckTime(getLoginAccount());
                    EventBusUtil.getInstance().getCommonEventBus().post(new BgMusicMsgChangeEvent());
                }
            }
        }));
    }

    private void initData() {
        initRemoteMusicGroups(false);
    }

    /**
     * Serves both as the list adapter and as the DownloadController listener, so the progress
     * callbacks below can reach its own rows.
     */
    private class MusicRecyclerAdapter extends CommonRcvAdapter<VideoMusicBean> implements DownloadController.DownloadListener {

        protected MusicRecyclerAdapter(List<VideoMusicBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<VideoMusicBean> onCreateItem(int type) {
            return new VideoMusicItem() {

                @Override
                public boolean isSelect(int position) {
                    // Compares against the fragment's index, so a full refresh is enough to move
                    // the highlight.
                    return mSelectPosition == position;
                }

                @Override
                public Uri getIconUri() {
                    return getLoginAccount().getVideoResourceStoreManager().getMusicIconPath(model);
                }

                // Starts the download for this row's model and shows 0% progress on start.
                // Completion and error both refresh the whole list, so rows rebind against the new
                // local state. The row is not selected here, so the user taps again once the file
                // exists.
                private void downloadMusic() {
                    registController(ResourceController.getInstance().downloadVideoMusics(
                            getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            musicProgress(0);
                            UmengStatistics.addStatisticEvent(13219);
                        }

                        @Override
                        public void onComplete(Controller controller) {
                            mMusicRecyclerAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            mMusicRecyclerAdapter.notifyDataSetChanged();
                        }
                    }));
                }

                @Override
                public void onClickItem(VideoMusicBean model, int position) {
                    super.onClickItem(model, position);
                    // Selection changes only for a different row whose file is already stored
                    // locally. Otherwise the tap only triggers downloadMusic and leaves the index
                    // unchanged.
                    if (mSelectPosition != position) {
                        boolean isExist = getLoginAccount().getVideoResourceStoreManager().isLocalSourceExist(model);
                        if (!isExist) {
                            downloadMusic();
                        } else {
                            mSelectPosition = position;
                            MusicRecyclerAdapter.this.notifyDataSetChanged();
                            // Like the filter strip, this scrolls to the next entry: a tap at 2
                            // scrolls until 3 is on screen.
                            mRecyclerView.smoothScrollToPosition(position + 1);

                            if (mMusicFragmentListener != null) {
                                mMusicFragmentListener.onChoiceMusic(model);
                            }
                        }
                    }
                }
            };
        }

        /**
         * Searches only rows currently on screen and returns the first one whose model url equals
         * the task url. It returns null when that row is scrolled off, and the caller then skips
         * the update.
         */
        private VideoMusicItem getMusicListItem(String url) {
            List<VideoMusicItem> musicListItems = getVisibleItems(mRecyclerView,
                    mMusicRecyclerAdapter, VideoMusicItem.class);

            VideoMusicItem result = null;
            for (VideoMusicItem musicListItem : musicListItems) {
                VideoMusicBean musicBean = musicListItem.getModel();
                if (musicBean != null && musicBean.url != null && musicBean.url.equals(url)) {
                    result = musicListItem;
                    break;
                }
            }
            return result;
        }

        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with a MusicDownloadEvent are handled, so other downloads sharing
            // the controller are ignored.
            if (task.getTag() != null && task.getTag() instanceof MusicDownloadEvent) {
                VideoMusicItem musicListItem = getMusicListItem(task.getUrl());
                if (musicListItem != null) {
                    musicListItem.musicProgress(0);
                }
            }
        }

        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof MusicDownloadEvent) {
                VideoMusicItem musicListItem = getMusicListItem(task.getUrl());
                if (musicListItem != null) {
                    int percent = 0;
                    // The byte counts are divided as floats, not ints, which would give 0. For
                    // example, 512 of 2048 bytes gives 0.25 × 100 = 25%. A zero count shows 0%,
                    // which also avoids dividing by zero.
                    if(totalBytes != 0 && soFarBytes != 0) {
                        percent = (int)((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                        musicListItem.musicProgress(percent);
                    }else{
                        musicListItem.musicProgress(0);
                    }
                }
            }
        }

        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof MusicDownloadEvent) {
                VideoMusicItem musicListItem = getMusicListItem(task.getUrl());
                if (musicListItem != null) {
                    // Reports failure to the row. Since downloadMusic's onError also refreshes the
                    // list, the row is rebound afterwards anyway.
                    musicListItem.musicDownload(false);
                }
            }
        }

        /**
         * The remaining download events need no change to the rows and are left empty.
         */
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        public void completed(BaseDownloadTask task) {
            if (task.getTag() != null && task.getTag() instanceof MusicDownloadEvent) {
                VideoMusicItem musicListItem = getMusicListItem(task.getUrl());
                if (musicListItem != null) {
                    musicListItem.musicDownload(true);
                }
            }
        }

        public void warn(BaseDownloadTask task) {
        }

        public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

        }

        public void blockComplete(BaseDownloadTask task) {

        }
    }

    /**
     * Collects the AdapterItems of the attached rows. Each child's adapter position is taken as
     * the first child's position plus its index, and isDataPosition drops positions that hold no
     * data item.
     */
    public <T extends AdapterItem> List<T> getVisibleItems(final RecyclerView recyclerView,
                                                           final CommonRcvAdapter adapter, Class<T> tClass) {
        final List<T> musicListItems = new ArrayList<>();
        if (recyclerView.getChildCount() > 0) {
            final View firstChild = recyclerView.getChildAt(0);
            int firstPosition = recyclerView.getLayoutManager().getPosition(firstChild);

            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                boolean isDataPosition = adapter.isDataPosition(firstPosition + i);
                if (isDataPosition) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                    if (viewHolder != null && viewHolder instanceof CommonRcvAdapter.RcvAdapterItem) {
                        CommonRcvAdapter.RcvAdapterItem rcvAdapterItem = (CommonRcvAdapter.RcvAdapterItem) viewHolder;
                        AdapterItem adapterItem = rcvAdapterItem.getItem();
                        if (adapterItem != null) {
                            // Compares the direct superclass to tClass, so the anonymous
                            // VideoMusicItem subclasses made in onCreateItem match. An instance of
                            // VideoMusicItem itself or of a deeper subclass would not.
                            if (adapterItem.getClass().getSuperclass() == tClass) {
                                musicListItems.add((T) adapterItem);
                            }
                        }
                    }
                }
            }
        }
        return musicListItems;
    }

    public void setMusicFragmentListener(MusicFragmentListener musicFragmentListener) {
        mMusicFragmentListener = musicFragmentListener;
    }

    /**
     * Called only with a track whose file already exists locally.
     */
    public interface MusicFragmentListener {
        void onChoiceMusic(VideoMusicBean VideoMusicBean);
    }
}
