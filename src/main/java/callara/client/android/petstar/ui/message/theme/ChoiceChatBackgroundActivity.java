/*
 * Shows a three-column grid of chat backgrounds for one chat target and stores the one the user
 * picks. The grid is filled in pages from ChatController, first from cache and then from the
 * network. The first item is always a default entry, and the bottom footer shows paging state. A
 * header row opens the gallery picker or the camera; the picked photo goes through a preview
 * screen and comes back as a file path. Server backgrounds are downloaded through
 * DownloadController, and the adapter listens for download callbacks to draw progress and to
 * finish the screen once the chosen image arrives.
 */
package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ChatBackgroundDownloadEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Every choice is saved with ChatPreferencesStore under the login account, mTargetType and
 * mTargetId. A ChangeChatBackgroundEvent then goes out on the common event bus before the screen
 * closes.
 */
public class ChoiceChatBackgroundActivity extends PetstarActivity {

    /**
     * Matched in onSafeActivityResult to pick out the result of the preview screen.
     */
    public final static int REQUEST_CODE_PREVIEW_PICTRUE = 64264;

    private LayoutInflater mLayoutInflater;

    private RecyclerView mRecyclerView;
    private BaseAttacher mLoadMoreAttacher;
    private LoadMoreView mLoadMoreView;
    private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;

    /**
     * Read from the launch intent; both default to -1 when the extra is missing. The download
     * callbacks compare against these to ignore tasks for other chats.
     */
    private int mTargetType;
    private long mTargetId;

    /**
     * The activity's own list of loaded beans. The adapter gets a copy through setData, so changes
     * here only show after setData is called again.
     */
    private final LinkedList<BackgroundBean> mChatBackgroundBeans = new LinkedList<BackgroundBean>();

    /**
     * Set in onStart and cleared in onNext and onError. Mugen reads it through isLoading(), so a
     * second load does not start while one is still running.
     */
    private boolean isLoading;
    /**
     * The page requested next. It starts at 1, is reset by initData and goes up only after a
     * network result, never after a cache result.
     */
    private long mPageNextNo = 1;

    /**
     * Only kept across recreation through the saved-state bundle.
     */
    private String mLastCameraPicOutPath;
    /**
     * The list request now running. It is cancelled before a new page is asked for and again in
     * finish.
     */
    private Controller mLastController;

    /**
     * A null activity is ignored. The extras set here are the ones onSafeCreate reads back.
     */
    public static void launch(Activity activity, int targetType, long targetId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ChoiceChatBackgroundActivity.class)
                    .putExtra("targetType", targetType)
                    .putExtra("targetId", targetId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The camera output path is restored before anything else, because a camera result can
        // arrive after the activity was recreated.
        if (savedInstanceState != null) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }
        setContentView(R.layout.activity_choice_chat_background);
        mTargetType = getIntent().getIntExtra("targetType", -1);
        mTargetId = getIntent().getLongExtra("targetId", -1);
        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);
        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);

        // The item spacing is 10 dp turned into pixels for the current screen.
        mRecyclerView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 10.0F)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();
        // The header and the footer sit in the same adapter as the items, so the grid uses this
        // lookup for their span size.
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        // When Mugen asks for more, loadData(false) loads the next page, skipping the cache.
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // A larger load-more offset is used on Wi-Fi (22) than on other networks (13).
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 22 : 13);
        // Placeholder objects make the adapter create one header row (the picker and camera
        // buttons) and one footer row (mLoadMoreView) around the items.
        mChatBackgroundsRecyclerAdapter.setHeader(new Object());
        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
        mChatBackgroundsRecyclerAdapter.setFooter(new Object());
        mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter receives download callbacks from now until finish or destroy removes it.
        DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);
        initData();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1056));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Starts from page 1 and allows a cached result, so the first page can show before the network
     * answers.
     */
    public void initData() {
        mPageNextNo = 1;
        loadData(true);
    }

    private void loadMoreData() {
        loadData(false);
    }

    /**
     * Only the first load passes needCache true; the pages after it skip the cache.
     */
    private void loadData(boolean needCache) {
        cancelController(mLastController);
        // A fixed page size of 24. Together with result.count it decides in onNext whether more
        // pages exist.
        int mPageSize = 24;
        registController(mLastController = ChatController.getInstance().getChatBackgroundList(getLoginAccount(), (int) mPageNextNo, mPageSize, needCache, new Listener<GetChatBackGroundListBean>() {

            // The footer spinner is only shown for page 2 onward; the first page loads with the
            // footer hidden.
            @Override
            public void onStart(Controller controller) {
                isLoading = true;
                if (mPageNextNo > 1) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                } else {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            }

            // Load-more is switched back on, so scrolling to the end again retries the failed
            // page.
            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
                mLoadMoreView.noMoreText();
                isLoading = false;
                mLoadMoreAttacher.setLoadMoreEnabled(true);
            }

            // On page 1 the list is rebuilt with the default entry first. The page number is not
            // advanced here, so the network onNext that follows clears this cached content and
            // rebuilds page 1.
            @Override
            public void onCacheComplete(Controller controller, GetChatBackGroundListBean result) {
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(BackgroundBean.makeDefault());
                }
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                    mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {

            }

            // On page 1 the list is reset to just the default entry before the server items are
            // added. Later pages append.
            @Override
            public void onNext(Controller controller, GetChatBackGroundListBean result) {
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(BackgroundBean.makeDefault());
                }
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                }
                mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    // The default entry counts toward size(). For example, with count 30: page 1
                    // gives 1 + 24 = 25 < 30, so load-more stays on and the attacher restarts.
                    // Page 2 adds 6 to give 31 ≥ 30, so it turns off. An empty page also turns it
                    // off.
                    if (mChatBackgroundBeans.size() >= result.count) {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        mLoadMoreAttacher.start();
                    }
                } else {
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                }
                mLoadMoreView.noMoreText();
                // Advanced only after a successful network page, so a failed page is asked for
                // again on the next load.
                ++mPageNextNo;
                isLoading = false;
            }
        }));
    }

    @Override
    public void finish() {
        super.finish();
        // The listener is removed and the pending request cancelled in finish. Once the user
        // leaves, no more callbacks reach this screen.
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        // A destroy without finish, such as a configuration change, must also drop the listener.
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        super.onSafeDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * The preview screen returns the chosen image as a "file" path extra. A cancelled result,
     * missing data or an empty path does nothing.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PREVIEW_PICTRUE) {
            if (resultCode == RESULT_OK && data != null) {
                String filePath = data.getStringExtra("file");
                if (!TextUtils.isEmpty(filePath)) {
                    onChoiceChatBackground(Uri.fromFile(new File(filePath)));
                }
            }
        }
    }

    /**
     * A picked image is not used directly: it opens the preview screen first, and the choice only
     * becomes final when that screen returns RESULT_OK.
     */
    @Override
    public void onPickerImage(Uri photoUri) {
        PreviewChatBackgroundActivity.launchForResult(getActivity(), photoUri.getPath(), REQUEST_CODE_PREVIEW_PICTRUE);
    }

    /**
     * A local photo is saved as the background without any server call or download. The screen
     * closes right away.
     */
    protected void onChoiceChatBackground(Uri photoUri) {
        if (photoUri != null) {
            ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, BackgroundBean.makePhoto(photoUri));
            EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(mTargetType, mTargetId));
            finish();
        }
    }
    

    /**
     * Holder for the footer row. Its view is the single shared mLoadMoreView.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds the header, the items and the footer. As a DownloadController listener, it reacts only
     * to tasks whose tag is a ChatBackgroundDownloadEvent for this screen's target type and id.
     */
    private class ChatBackgroundsRecyclerAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, BackgroundBean, Object> implements DownloadController.DownloadListener {

        /**
         * The list is copied before it is handed to setItems, so later clear or addAll calls on
         * mChatBackgroundBeans do not change the shown items until this is called again. A null
         * list is passed through as it is.
         */
        public void setData(List<BackgroundBean> chatBackgroundBeans) {
            if (chatBackgroundBeans != null) {
                chatBackgroundBeans = new LinkedList<BackgroundBean>(chatBackgroundBeans);
            }
            setItems(chatBackgroundBeans);
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
            return new HeadViewHolder(mLayoutInflater.inflate(R.layout.choice_chat_background_head, viewGroup, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_background_list_item, viewGroup, false);
            ChatBackgroundViewHolder viewHolder = new ChatBackgroundViewHolder(convertView);
            // An aspect ratio of 1 keeps each thumbnail square within its grid cell.
            viewHolder.icon.setAspectRatio(1);
            return viewHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int i) {
            // The shared footer view is given full-width layout params, so it spans the row under
            // the grid.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            HeadViewHolder headViewHolder = (HeadViewHolder) viewHolder;
            headViewHolder.bindData();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) viewHolder;
            chatBackgroundViewHolder.bindData(getItem(position));
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        /**
         * Only the on-screen cells are updated here. Cells outside the screen get their state from
         * bindData when they are bound again.
         */
        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                final ChatBackgroundDownloadEvent downloadEvent = (ChatBackgroundDownloadEvent) task.getTag();
                if (downloadEvent.targetType == mTargetType && downloadEvent.targetId == mTargetId) {
                    // The cast holds because GridLayoutManager extends LinearLayoutManager. The
                    // first visible position plus the child index gives each visible cell's
                    // adapter position.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int visibleStart = linearLayoutManager.findFirstVisibleItemPosition();
                    for (int idx = 0; idx < mRecyclerView.getChildCount(); ++idx) {
                        int position = visibleStart + idx;
                        if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(idx)) instanceof ChatBackgroundViewHolder) {
                            BackgroundBean chatBackgroundBean = getItem(position);
                            if (chatBackgroundBean != null && task.getUrl().equals(chatBackgroundBean.bigImage)) {
                                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(idx));
                                chatBackgroundViewHolder.downloadProgress.setMax(100);
                                int progress = 0;
                                // Zero bytes on either side leaves the bar at 0. Otherwise it
                                // shows a percentage: 512 of 2048 bytes gives 0.25 × 100 = 25.
                                if (totalBytes != 0 && soFarBytes != 0) {
                                    progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100f);
                                }
                                chatBackgroundViewHolder.downloadProgress.setProgress(progress);
                                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        /**
         * The screen closes only when the finished URL matches the stored choice. A download from
         * an earlier tap that the user has since replaced does not close it, and neither does a
         * download arriving after destroy.
         */
        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                final ChatBackgroundDownloadEvent downloadEvent = (ChatBackgroundDownloadEvent) task.getTag();
                if (downloadEvent.targetType == mTargetType && downloadEvent.targetId == mTargetId) {
                    BackgroundBean lastChoiceChatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
                    if (lastChoiceChatBackgroundBean != null && task.getUrl().equals(lastChoiceChatBackgroundBean.bigImage) && !isDestroyedActivity()) {
                        finish();
                    }
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        /**
         * The matching visible cell goes back to its not-downloaded look: the bar is empty with
         * max 0 and the download icon is shown, the same as bindData shows for a missing file.
         */
        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                final ChatBackgroundDownloadEvent downloadEvent = (ChatBackgroundDownloadEvent) task.getTag();
                if (downloadEvent.targetType == mTargetType && downloadEvent.targetId == mTargetId) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int visibleStart = linearLayoutManager.findFirstVisibleItemPosition();
                    for (int idx = 0; idx < mRecyclerView.getChildCount(); ++idx) {
                        int position = visibleStart + idx;
                        if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(idx)) instanceof ChatBackgroundViewHolder) {
                            BackgroundBean chatBackgroundBean = getItem(position);
                            if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(idx));
                                chatBackgroundViewHolder.downloadProgress.setMax(0);
                                int progress = 0;
                                chatBackgroundViewHolder.downloadProgress.setProgress(progress);
                                chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // If the failed image was the stored choice, the choice falls back to the
                    // default entry and the grid is redrawn, so the check mark moves to the
                    // default.
                    BackgroundBean lastChoiceChatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
                    if (lastChoiceChatBackgroundBean != null && task.getUrl().equals(lastChoiceChatBackgroundBean.bigImage)) {
                        ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, BackgroundBean.makeDefault());
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        /**
         * A queued download shows an empty bar out of 100 with the download icon hidden, which
         * marks the cell as in progress.
         */
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                final ChatBackgroundDownloadEvent downloadEvent = (ChatBackgroundDownloadEvent) task.getTag();
                if (downloadEvent.targetType == mTargetType && downloadEvent.targetId == mTargetId) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int visibleStart = linearLayoutManager.findFirstVisibleItemPosition();
                    for (int idx = 0; idx < mRecyclerView.getChildCount(); ++idx) {
                        int position = visibleStart + idx;
                        if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(idx)) instanceof ChatBackgroundViewHolder) {
                            BackgroundBean chatBackgroundBean = getItem(position);
                            if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(idx));
                                chatBackgroundViewHolder.downloadProgress.setMax(100);
                                int progress = 0;
                                chatBackgroundViewHolder.downloadProgress.setProgress(progress);
                                chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Header row with the gallery and camera buttons. The listeners are made once for each holder
     * and set again on every bind. Fast repeat taps are filtered by OnNotFastClickListener.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder {
        public View choiceFromPicture;
        public View choiceFromCamera;

        private OnNotFastClickListener mOnPicturesClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchPickerForResult();
            }
        };

        private OnNotFastClickListener mOnCameraClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchSystemCameraToPictureForResult();
            }
        };

        public HeadViewHolder(View itemView) {
            super(itemView);
            choiceFromPicture = itemView.findViewById(R.id.pictures);
            choiceFromCamera = itemView.findViewById(R.id.camera);
        }

        public void bindData() {
            choiceFromPicture.setOnClickListener(mOnPicturesClickListener);
            choiceFromCamera.setOnClickListener(mOnCameraClickListener);
        }
    }

    /**
     * One grid cell: a thumbnail, a check mark for the current choice, and a download icon and
     * progress bar showing the full image's download state.
     */
    private class ChatBackgroundViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public ImageView choiceFlag;
        public ImageView downloadProgressIcon;
        public ProgressBar downloadProgress;

        public BackgroundBean chatBackgroundBean;

        public ChatBackgroundViewHolder(View view) {
            super(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            choiceFlag = (ImageView) view.findViewById(R.id.choice_flag);
            downloadProgressIcon = (ImageView) view.findViewById(R.id.download_progress_flag);
            downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
        }

        /**
         * Draws the item and then works out its download state from the file on disk, the running
         * task and the downloader's stored byte counts. These are the same states the download
         * callbacks later update in place.
         */
        public void bindData(BackgroundBean chatBackgroundBean) {
            this.chatBackgroundBean = chatBackgroundBean;
            if (this.chatBackgroundBean.isDefault()) {
                icon.setImageURI(Uri.EMPTY);
            } else {
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(chatBackgroundBean.icon)));
            }
            BackgroundBean lastChoiceChatBackground = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
            // The check mark shows when the stored choice has this id, or when nothing is stored
            // yet and this is the default entry.
            if (lastChoiceChatBackground != null && lastChoiceChatBackground.id == chatBackgroundBean.id) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else if (lastChoiceChatBackground == null && chatBackgroundBean.isDefault()) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else {
                choiceFlag.setVisibility(View.GONE);
            }
            // The default entry has nothing to download, so both progress views stay hidden.
            if (chatBackgroundBean.isDefault()) {
                itemView.setOnClickListener(mOnClickListener);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressIcon.setVisibility(View.GONE);
            } else {
                // If FileUtils.checkFile rejects the target file, the image counts as not
                // downloaded: the bar is empty with max 0, the icon is shown and the cell stays
                // clickable so a tap starts the download.
                File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                if (!FileUtils.checkFile(downloadFile)) {
                    itemView.setOnClickListener(mOnClickListener);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgressIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setMax(0);
                    int progress = 0;
                    downloadProgress.setProgress(progress);
                } else {
                    // While a task for this URL is running, taps are switched off and the bar
                    // shows its small-file byte counts as a percentage.
                    BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                    if (baseDownloadTask != null) {
                        itemView.setOnClickListener(null);
                        downloadProgressIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(100);
                        int progress = 0;
                        int totalBytes = baseDownloadTask.getSmallFileTotalBytes();
                        int soFarBytes = baseDownloadTask.getSmallFileSoFarBytes();
                        if (totalBytes != 0 && soFarBytes != 0) {
                            progress = (int) (Float.valueOf(soFarBytes)
                                    / Float.valueOf(totalBytes) * 100f);
                            downloadProgress.setProgress(progress);
                        } else {
                            downloadProgress.setProgress(progress);
                        }
                    } else {
                        // With no running task, the downloader's records are read by an id made
                        // from the URL and the save path. These are the same two values that
                        // download() is given.
                        int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                        long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                        long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                        // The download counts as complete only when a total is known and every
                        // byte has arrived. For example, 2048 of 2048 hides the progress views,
                        // while 1024 of 2048 shows 50 with the icon.
                        if (totalBytes > 0 && soFarBytes == totalBytes) {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgressIcon.setVisibility(View.GONE);
                        } else {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgressIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.VISIBLE);
                            downloadProgress.setMax(100);
                            int progress = 0;
                            if (0 == totalBytes || 0 == soFarBytes) {
                                downloadProgress.setProgress(progress);
                            } else {
                                progress = (int) (Float.valueOf(soFarBytes)
                                        / Float.valueOf(totalBytes) * 100f);
                                downloadProgress.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Handles a tap on a cell. The default entry is applied at once. Any other entry needs a
         * network connection, is saved and reported to the server first, and then is downloaded or
         * applied.
         */
        private View.OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The choice is reported to the server with a null listener, so its result is not
                // awaited before the screen closes.
                if (chatBackgroundBean.isDefault()) {
                    ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, chatBackgroundBean);
                    registController(ChatController.getInstance().useChatBackground(getLoginAccount(), mTargetId, chatBackgroundBean.id, null));
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(mTargetType, mTargetId));
                    finish();
                } else {
                    // With no network, the user only gets a toast. Nothing is saved and nothing is
                    // downloaded.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    } else {
                        // The choice is saved before the download starts. completed() and error()
                        // compare the task URL against this stored bean to decide whether to close
                        // the screen or fall back to the default.
                        ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, chatBackgroundBean);
                        registController(ChatController.getInstance().useChatBackground(getLoginAccount(), mTargetId, chatBackgroundBean.id, null));
                        final File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                        // The tag carries the target type and id so that only the listener for
                        // this chat reacts to the download.
                        if (!FileUtils.checkFile(downloadFile)) {
                            DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile, new ChatBackgroundDownloadEvent(mTargetType, mTargetId, chatBackgroundBean));
                            // 下载中，将进度显示弄进去
                            mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            // If a task for this URL is already running, nothing more happens
                            // here. The completed() callback closes the screen when that task
                            // ends.
                            BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                            if (baseDownloadTask == null) {
                                int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                                long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                                long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                                // An already complete file is applied at once by posting the event
                                // and closing. An incomplete one is downloaded again, and its
                                // progress shows after the redraw.
                                if (totalBytes > 0 && soFarBytes == totalBytes) {
                                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                                    finish();
                                } else {
                                    DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile, new ChatBackgroundDownloadEvent(mTargetType, mTargetId, chatBackgroundBean));
                                    // 下载中，将进度显示弄进去
                                    mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        };
    }
}
