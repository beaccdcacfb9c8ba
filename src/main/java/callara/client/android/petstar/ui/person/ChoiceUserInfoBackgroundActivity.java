/*
 * Shows a three-column grid where the logged-in user picks a profile cover: a header row with
 * picture and camera entries, a bundled default cover, and server backgrounds loaded in pages of
 * 24. Each page is added to mChatBackgroundBeans and copied into the adapter, and the Mugen
 * attacher asks for the next page as the list nears its end, while isLoading prevents overlapping
 * requests. Tapping a server background saves it as the account cover, sends a background update
 * and downloads the large image if it is missing; the adapter, registered as a DownloadController
 * listener, redraws progress in visible cells and closes the screen when the chosen image
 * completes. A picked photo goes through crop, preview and upload, and the uploaded URL becomes
 * the cover.
 */
package callara.client.android.petstar.ui.person;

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

import de.greenrobot.common.io.FileUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UserInfoBackgroundDownloadEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.inside.BlackPhotoCropActivity;
import callara.client.android.petstar.ui.message.theme.PreviewUserSpaceBackgroundActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.FrescoUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.decoration.GridItemDecorationWidthHead;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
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
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ChoiceUserInfoBackgroundActivity extends PetstarActivity  {

    /**
     * Request code for the preview screen; its result carries a "file" path extra that is handed
     * to onChoiceChatBackground for upload.
     */
    public static final int REQUEST_CODE_PREVIEW_CAMERA_PICTRUE = 64263;
    /**
     * Request code for the crop screen; the cropped image URI it returns is sent on to the preview
     * screen under the code above.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 64273;

    /**
     * Set in onSafeCreate before the adapter exists; the adapter inflates the header, item and
     * footer layouts with it, so holders can only be created after that point.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Passes the current cover URL as the "cover" extra, which onSafeCreate reads into
     * mLastChoiceBackground to decide which cell shows the check mark; a null or empty cover marks
     * the default cell. A null activity does nothing.
     */
    public static void launchForResult(Activity activity, String cover) {
        if (activity != null) {
            Intent intent = new Intent(activity, ChoiceUserInfoBackgroundActivity.class);
            intent.putExtra("cover", cover);
            activity.startActivity(intent);
        }
    }

    private RecyclerView mRecyclerView;

    /**
     * One shared footer view, reused by every footer holder; it stays hidden until a page after
     * the first starts loading.
     */
    private LoadMoreView mLoadMoreView;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Only the camera output path survives recreation; it is written under the same key in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }
        setContentView(R.layout.activity_choice_chat_background);

        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);
        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);
        // The decoration is told about three columns, which must match the span count given to the
        // GridLayoutManager below, or the spacing will not line up with the cells.
        mRecyclerView.addItemDecoration(new GridItemDecorationWidthHead(
                getResources().getDimensionPixelSize(R.dimen.margin_10), 3, true));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();
        HeaderSpanSizeLookup headerSpanSizeLookup
                = new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        // The attacher calls onLoadMore near the end of the list, but only while isLoading is
        // false; loadData sets that flag in onStart and clears it in onNext or onError, so at most
        // one page request is in flight.
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                // start loading
                loadMoreData();
            }

            @Override
            public boolean isLoading() {
                // if loading no loadmore
                return ChoiceUserInfoBackgroundActivity.this.isLoading;
            }

        });
        // A different threshold is passed to the attacher depending on the connection: 22 on
        // Wi-Fi, 13 otherwise.
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 22 : 13);

        mLastChoiceBackground = getIntent().getStringExtra("cover");
        // Placeholder objects make the adapter produce one header row (the picture and camera
        // entries) and one footer row (the load-more view). setData receives the still-empty
        // shared list and copies it, so later additions reach the grid only through another
        // setData call.
        mChatBackgroundsRecyclerAdapter.setHeader(new Object());
        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
        mChatBackgroundsRecyclerAdapter.setFooter(new Object());
        mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter is added as a download listener here and taken off in finish or destroy, so
        // the listener lives as long as the screen.
        DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);
        // Runs after the listener is registered, so download callbacks can already reach cells
        // once the first page is bound.
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        // Removing in finish as well as in destroy also stops progress updates as soon as the
        // screen starts closing.
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onSafeDestroy() {
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        super.onSafeDestroy();
    }

    /**
     * Back arrow on the left, no right view, and a tap on the left view closes the screen.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_340));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Wraps the shared load-more view; it needs no binding because the loading callbacks change
     * that view directly.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        public View choiceFromPicture;
        public View choiceFromCamera;

        public HeadViewHolder(View itemView) {
            super(itemView);
            choiceFromPicture = itemView.findViewById(R.id.pictures);
            choiceFromCamera = itemView.findViewById(R.id.camera);
        }

        /**
         * Listeners are set again on every bind, so a recycled header always uses this holder's
         * own handlers.
         */
        public void bindData() {
            choiceFromPicture.setOnClickListener(mOnPicturesClickListener);
            choiceFromCamera.setOnClickListener(mOnCameraClickListener);
        }

        private OnNotFastClickListener mOnPicturesClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The picked image comes back through onPickerImage, which starts cropping before
                // anything is uploaded.
                getPickerModule().launchPickerForResult();
            }
        };

        private OnNotFastClickListener mOnCameraClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchSystemCameraToPictureForResult();
            }
        };
    }

    /**
     * Grid cell for one background: thumbnail, check mark, and a progress bar with an icon that
     * together show one of four download states.
     */
    private class ChatBackgroundViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public ImageView choiceFlag;
        public ProgressBar downloadProgress;
        public ImageView downloadProgressIcon;

        public ChatBackgroundViewHolder(View view) {
            super(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            choiceFlag = (ImageView) view.findViewById(R.id.choice_flag);
            downloadProgressIcon = (ImageView) view.findViewById(R.id.download_progress_flag);
            downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
        }

        /**
         * Kept so the cell's click listener acts on the bean bound most recently, not on the one
         * the holder was created for.
         */
        public BackgroundBean chatBackgroundBean;

        public void bindData(BackgroundBean chatBackgroundBean) {
            this.chatBackgroundBean = chatBackgroundBean;
            // The default cover's icon is loaded as-is, while server icons go through
            // ImageDisplayer to get the small WebP variant.
            if (chatBackgroundBean.isDefault()) {
                icon.setImageURI(UriUtils.parseUri(chatBackgroundBean.icon));
            } else {
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(chatBackgroundBean.icon)));
            }
            // With no current cover, only the default cell is checked; otherwise the cell whose
            // bigImage equals the current cover URL is checked. For example, cover "" checks only
            // the default cell, and cover equal to some bean's bigImage checks only that bean's
            // cell.
            if (TextUtils.isEmpty(mLastChoiceBackground) && chatBackgroundBean.isDefault()) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(mLastChoiceBackground) && mLastChoiceBackground.equals(chatBackgroundBean.bigImage)) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else {
                choiceFlag.setVisibility(View.GONE);
            }

            // The default cover is never downloaded, so its cell is always clickable and shows no
            // progress.
            if (chatBackgroundBean.isDefault()) {
                itemView.setOnClickListener(mOnClickListener);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressIcon.setVisibility(View.GONE);
            } else {

                //下载
                File localFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                // No file yet: the cell shows the idle download marker (icon visible, bar max 0),
                // and a tap starts the download.
                if (!callara.client.android.utils.java.FileUtils.checkFile(localFile)) {
                    itemView.setOnClickListener(mOnClickListener);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgressIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                } else {
                    //文件下载校验
                    BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                    if (null != baseDownloadTask) { //内存中有下载事件
                        // While a task runs, clicks are removed so a second tap cannot start
                        // another download; the bar shows a percentage, for example 300 of 1200
                        // bytes gives 25.
                        itemView.setOnClickListener(null);
                        downloadProgressIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(100);
                        int totalBytes = baseDownloadTask.getSmallFileTotalBytes();
                        int soFarBytes = baseDownloadTask.getSmallFileSoFarBytes();
                        // Either count at zero shows 0, which also avoids dividing by a zero
                        // total.
                        if (0 == totalBytes || 0 == soFarBytes) { //下载时进度为0
                            downloadProgress.setProgress(0);
                        } else {
                            int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                            downloadProgress.setProgress(progress);
                        }
                    } else { //内存中没有下载事件，检查文件是否下载完成
                        // No task in memory: FileDownloader's stored byte counts for this URL and
                        // path show whether an earlier download finished.
                        int taskId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, localFile.getAbsolutePath());

                        long tempFileSize = FileDownloader.getImpl().getSoFar(taskId);
                        long totalBytes = FileDownloader.getImpl().getTotal(taskId);

                        // Equal, positive counts mean the file is complete, so the cell looks like
                        // a normal selectable item.
                        if (totalBytes > 0 && tempFileSize == totalBytes) {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgressIcon.setVisibility(View.GONE);
                        } else {
                            // A partial file shows its saved progress with the icon, for example
                            // 512 of 2048 bytes gives 25, and stays clickable so a tap downloads
                            // it again.
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgressIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.VISIBLE);
                            downloadProgress.setMax(100);
                            if (0 == totalBytes || 0 == tempFileSize) { //下载时进度为0,设置0值
                                downloadProgress.setProgress(0);
                            } else {
                                int progress = (int) (Float.valueOf(tempFileSize) / Float.valueOf(totalBytes) * 100);
                                downloadProgress.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }

        private View.OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The default cover needs no network or download: the account is updated,
                // CoverUpdateEvent is posted, the server update is sent and the screen closes at
                // once.
                if (chatBackgroundBean.isDefault()) {

                    Account account = getLoginAccount();
                    account.setCover(chatBackgroundBean.bigImage);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(chatBackgroundBean.bigImage));

                    registController(UserController.getInstance().backgroundUpdate(getLoginAccount(), chatBackgroundBean.id, chatBackgroundBean.bigImage, null));
                    finish();
                    return;
                }

                // Server backgrounds need a network; without one, only a toast is shown and
                // neither the account nor the selection changes, even if the file is already on
                // disk.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                } else {
                    //文件存在或下载情况直接设置
                    mLastChoiceBackground = chatBackgroundBean.bigImage;
                    Account account = getLoginAccount();
                    account.setCover(mLastChoiceBackground);
                    account.updateToLoginAccount();
                    registController(UserController.getInstance().backgroundUpdate(getLoginAccount(), chatBackgroundBean.id, chatBackgroundBean.bigImage, null));

                    File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);

                    if (!callara.client.android.utils.java.FileUtils.checkFile(downloadFile)) {
                        DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile, new UserInfoBackgroundDownloadEvent(chatBackgroundBean));
                        // Rebinding every cell moves the check mark and makes the chosen cell read
                        // the new task's state.
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        BaseDownloadTask baseDownloadTask = DownloadController.getInstance()
                                .getRunningDownloadTask(chatBackgroundBean.bigImage);
                        // The download is already running; completed() closes the screen once it
                        // finishes.
                        if (null != baseDownloadTask) { //内存中有下载事件，等待下载完成
                        } else {
                            int taskId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                            long tempFileSize = FileDownloader.getImpl().getSoFar(taskId);
                            long totalBytes = FileDownloader.getImpl().getTotal(taskId);
                            if (totalBytes > 0 && tempFileSize == totalBytes) { //内存中没有下载事件，但文件已下载完成
                                // The file is already complete, so the event is posted and the
                                // screen closes without a download.
                                EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(chatBackgroundBean.bigImage));
                                finish();
                            } else { //重新下载
                                DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile, new UserInfoBackgroundDownloadEvent(chatBackgroundBean));
                                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Header and footer are plain Object placeholders and the items are BackgroundBean. Download
     * callbacks only touch cells that are on screen, while cells that scroll in later take their
     * state from bindData.
     */
    private class ChatBackgroundsRecyclerAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder,
            Object, BackgroundBean, Object> implements DownloadController.DownloadListener {

        /**
         * The list is copied into a new LinkedList, so the adapter never shares the activity's
         * list; null is passed through unchanged. During onSafeCreate no adapter is attached yet,
         * so no notify happens there.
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
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.choice_user_background_head, parent, false);
            return new HeadViewHolder(view);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.chat_background_list_item, parent, false);
            ChatBackgroundViewHolder chatBackgroundViewHolder = new ChatBackgroundViewHolder(view);
            // A 1.0 aspect ratio keeps each thumbnail square within its grid column.
            chatBackgroundViewHolder.icon.setAspectRatio(1.0f);
            return chatBackgroundViewHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // The same view instance is returned each time, given full-width, wrap-height layout
            // params.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder, int position) {
            HeadViewHolder headViewHolder = (HeadViewHolder) headerViewHolder;
            headViewHolder.bindData();
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder footerViewHolder, int position) {

        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {
            ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) itemViewHolder;
            chatBackgroundViewHolder.bindData(getItem(position));
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The visible child at index i is taken to sit at adapter position first + i, and that
            // position is handed straight to getItem, which takes adapter positions and allows for
            // the header; the loop only acts on children whose holder is a
            // ChatBackgroundViewHolder, so header and footer rows are skipped by type rather than
            // by position.
            int first = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int p = first + i;
                if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))
                        instanceof ChatBackgroundViewHolder) {
                    BackgroundBean media = getItem(p);
                    if (task.getUrl().equals(media.bigImage)) {
                        ChatBackgroundViewHolder vh = (ChatBackgroundViewHolder) mRecyclerView
                                .getChildViewHolder(mRecyclerView.getChildAt(i));
                        // A queued task resets its bar to 0 of 100 and hides the icon, which tells
                        // it apart from the idle marker shown before a download.
                        vh.downloadProgress.setMax(100);
                        vh.downloadProgress.setProgress(0);
                        vh.downloadProgress.setVisibility(View.VISIBLE);
                        vh.downloadProgressIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        /**
         * Finds the visible cell for the task's URL in the same way as pending and updates its
         * percentage, for example 750 of 3000 bytes gives 25.
         */
        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            int first = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int p = first + i;
                if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))
                        instanceof ChatBackgroundViewHolder) {
                    BackgroundBean media = getItem(p);
                    if (task.getUrl().equals(media.bigImage)) {
                        ChatBackgroundViewHolder vh = (ChatBackgroundViewHolder) mRecyclerView
                                .getChildViewHolder(mRecyclerView.getChildAt(i));

                        vh.downloadProgress.setMax(100);
                        vh.downloadProgressIcon.setVisibility(View.GONE);

                        // A zero count on either side shows 0 and avoids dividing by a zero total.
                        if (totalBytes == 0 || soFarBytes == 0) { //下载时进度为0
                            vh.downloadProgress.setProgress(0);
                        } else {
                            int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                            vh.downloadProgress.setProgress(progress);
                        }
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        /**
         * Hides both progress views for the finished URL. The screen closes only when that URL is
         * the chosen cover and its cell is among the visible children, because the check sits
         * inside the visible-cell loop.
         */
        @Override
        public void completed(BaseDownloadTask task) {
            int first = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int p = first + i;
                if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))
                        instanceof ChatBackgroundViewHolder) {
                    BackgroundBean media = getItem(p);
                    if (task.getUrl().equals(media.bigImage)) {
                        ChatBackgroundViewHolder vh = (ChatBackgroundViewHolder) mRecyclerView
                                .getChildViewHolder(mRecyclerView.getChildAt(i));

                        vh.downloadProgress.setVisibility(View.GONE);
                        vh.downloadProgressIcon.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(mLastChoiceBackground) && mLastChoiceBackground.equals(task.getUrl())) {
                            // A callback can arrive after the activity is destroyed, so finish is
                            // called only while it is alive.
                            if (!isDestroyedActivity()) {
                                finish();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        /**
         * A failed download returns the cell to the idle marker used by bindData for a missing
         * file, so the user can tap it to try again.
         */
        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            int first = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int p = first + i;
                if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))
                        instanceof ChatBackgroundViewHolder) {
                    BackgroundBean media = getItem(p);
                    if (task.getUrl().equals(media.bigImage)) {
                        ChatBackgroundViewHolder vh = (ChatBackgroundViewHolder) mRecyclerView
                                .getChildViewHolder(mRecyclerView.getChildAt(i));
                        vh.downloadProgress.setMax(0);
                        vh.downloadProgress.setProgress(0);
                        vh.downloadProgress.setVisibility(View.VISIBLE);
                        vh.downloadProgressIcon.setVisibility(View.VISIBLE);
                    }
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
     * Resets paging to the first page; isFirst is true only on this path.
     */
    public void initData() {
        mPageNextNo = 1;
        loadData(true);
    }

    /**
     * Requests whatever page mPageNextNo points at; it advances only after a successful onNext.
     */
    private void loadMoreData() {
        loadData(false);
    }

    private BaseAttacher mLoadMoreAttacher;
    private boolean isLoading;
    /**
     * Next page to request, starting at 1; on error it is not advanced, so the next load-more asks
     * for the same page again.
     */
    private long mPageNextNo = 1;

    private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;
    /**
     * Every page loaded so far, with the default cover always inserted at index 0 when page 1
     * arrives.
     */
    private final LinkedList<BackgroundBean> mChatBackgroundBeans = new LinkedList<BackgroundBean>();

    private void loadData(boolean isFirst) {
        int mPageSize = 24;
        registController(UserController.getInstance().userBackgroundList(getLoginAccount(), (int) mPageNextNo, mPageSize, isFirst, new Listener<GetChatBackGroundListBean>() {
            @Override
            public void onStart(Controller controller) {
                isLoading = true;
                // The footer shows loading text only for later pages; the first page loads with
                // the footer hidden.
                if (mPageNextNo > 1) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                } else {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetChatBackGroundListBean getChatBackGroundListBean) {
                // Cached data for page 1 rebuilds the list with the default entry; onNext clears
                // it again for page 1, so cached entries are replaced by network ones. Cached
                // items reach the adapter only if there are some, and paging state is left
                // unchanged.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(BackgroundBean.makeDefault(FrescoUtils.getUriFromAsset(getContext(), "user_cover_default.webp").toString()));
                }

                if (getChatBackGroundListBean.backgrounds != null && !getChatBackGroundListBean.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(getChatBackGroundListBean.backgrounds);
                    mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {

            }

            @Override
            public void onNext(Controller controller, GetChatBackGroundListBean getChatBackGroundListBean) {
                // Page 1 replaces the list with just the default entry before the server items are
                // added.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(BackgroundBean.makeDefault(FrescoUtils.getUriFromAsset(getContext(), "user_cover_default.webp").toString()));
                }

                if (getChatBackGroundListBean.backgrounds != null && !getChatBackGroundListBean.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(getChatBackGroundListBean.backgrounds);
                }
                // Called even when the server returns nothing, so the default cell still appears.
                mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);

                // Paging stops on an empty page or once the list reaches the server count. The
                // list size includes the default entry: with count 30, page 1 gives 1 + 24 = 25,
                // so paging continues; page 2 adds 6 to reach 31, so paging stops.
                if (getChatBackGroundListBean.backgrounds == null || getChatBackGroundListBean.backgrounds.isEmpty()) {
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                } else {
                    if (mChatBackgroundBeans.size() >= getChatBackGroundListBean.count) {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        mLoadMoreAttacher.start();
                    }
                }
                mLoadMoreView.noMoreText();
                mPageNextNo++;
                isLoading = false;
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // The error detail is shown and the page counter is kept, so the same page is
                // retried; load-more is re-enabled so scrolling can trigger that retry.
                ToastUtils.show(getContext(), e.getDetail());
                mLoadMoreView.noMoreText();
                isLoading = false;
                mLoadMoreAttacher.setLoadMoreEnabled(true);
            }
        }));
    }

    /**
     * Camera output path, kept only across state save and restore in this class.
     */
    private String mLastCameraPicOutPath;
    /**
     * Current cover URL: from the launch intent, then replaced when a background is tapped or a
     * photo is uploaded, and compared with bean bigImage values and download task URLs.
     */
    private String mLastChoiceBackground;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onSafeCreate reads back after recreation.
        outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Photo flow: onPickerImage, then crop under REQUEST_CODE_CROP_IMAGE, then preview under
        // REQUEST_CODE_PREVIEW_CAMERA_PICTRUE, then upload of the previewed file. Cancelled
        // results, missing data and other request codes stop here.
        if (requestCode == REQUEST_CODE_PREVIEW_CAMERA_PICTRUE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String file = data.getStringExtra("file");
                if (!TextUtils.isEmpty(file)) {
                    onChoiceChatBackground(Uri.fromFile(new File(file)));
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri mCropPhotoUri = data.getData();
                if (mCropPhotoUri != null) {
                    PreviewUserSpaceBackgroundActivity.launchForResult(getActivity(), mCropPhotoUri.getPath(), REQUEST_CODE_PREVIEW_CAMERA_PICTRUE);
                }
            }
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // Every picked image is cropped first, and the crop result continues in
        // onSafeActivityResult.
        BlackPhotoCropActivity.launchForResult(getActivity(), photoUri, REQUEST_CODE_CROP_IMAGE);
    }

    protected void onChoiceChatBackground(final Uri photoUri) {
        // A null URI starts no upload.
        if (photoUri != null) {
            registController(UploadController.getInstance().uploadFile(getLoginAccount(),
                    1, 0, photoUri.getPath(),
                    new Listener<UploadFileResultBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_505), false);
                        }

                        @Override
                        public void onNext(Controller controller, UploadFileResultBean uploadFileResultBean) {
                            try {
                                // The local copy is stored under the path derived from the local
                                // URI string, not from the uploaded URL. A failed copy is only
                                // logged, and the cover is still updated.
                                File localFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), photoUri.toString());
                                if (localFile != null) {
                                    FileUtils.copyFile(new File(photoUri.getPath()), localFile);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            mLastChoiceBackground = uploadFileResultBean.url;

                            Account account = getLoginAccount();
                            account.setCover(mLastChoiceBackground);
                            account.updateToLoginAccount();

                            EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(mLastChoiceBackground));
                            // -1 is sent as the background id with the uploaded URL, because an
                            // uploaded photo has no id from the background list.
                            registController(UserController.getInstance().backgroundUpdate(getLoginAccount(), -1L, uploadFileResultBean.url, null));
                            getDialogModule().dismissDialog();
                            finish();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            // On failure the dialog is dismissed and the screen stays open, so the
                            // user can pick another photo.
                            ToastUtils.show(ChoiceUserInfoBackgroundActivity.this, e.getDetail());
                            getDialogModule().dismissDialog();
                        }
                    }));
        }
    }
}
