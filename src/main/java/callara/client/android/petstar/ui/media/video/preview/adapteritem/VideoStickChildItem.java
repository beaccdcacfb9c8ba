/*
 * Renders one sticker in a square cell and shows whether its resource is ready, downloadable or
 * downloading. onUpdateViews follows the same checks as the music row. It looks at the local store
 * first, then the zip file and a running download task for the sticker's attachment url, then
 * FileDownloader's recorded byte counts. It ends by calling stickerDownload or stickerProgress.
 * This item has no selection state and no icon overlay.
 */
package callara.client.android.petstar.ui.media.video.preview.adapteritem;

import android.view.View;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;

public class VideoStickChildItem extends AdapterItem<VideoStickerBean> {
    private FrescoImageView icon;
    private View downloadButton;
    private ProgressBar downloadProgressBar;

    @Override
    public int getLayoutResId() {
        return R.layout.video_sticker_item_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView)root.findViewById(R.id.icon);
        // Forces a 1:1 width-to-height ratio so each sticker icon is drawn square.
        icon.setAspectRatio(1.0f);
        downloadProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
        downloadButton = root.findViewById(R.id.download_button);
    }

    @Override
    public void onUpdateViews(VideoStickerBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(UriUtils.parseUri(model.icon));
        // An unpacked local resource hides every download control without looking at tasks.
        if(AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager().isLocalSourceExist(model)){
            stickerDownload(true);
        } else {
            File downloadFile = AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager().getLocalZip(model);
            // The running task is looked up once, keyed on the attachment url, and reused by both
            // checks below.
            BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(model.attachment);
            if(!FileUtils.checkFile(downloadFile) && task == null){
                stickerDownload(false);
            } else {
                if(task !=null ){
                    int total = task.getSmallFileTotalBytes();
                    int progress = task.getSmallFileSoFarBytes();
                    // Zero totals show as 0 percent to avoid dividing by zero. For example, 300 of
                    // 1200 bytes gives 0.25 times 100, so 25.
                    if(total !=0 && progress!=0){
                        int pro = (int) ((Float.valueOf(progress) / Float.valueOf(total)) * 100);
                        stickerProgress(pro);
                    }else {
                        stickerProgress(0);
                    }
                } else {
                    // No running task: check whether an earlier download already finished
                    int downloadFileId = FileDownloadUtils.generateId(model.attachment, downloadFile.getAbsolutePath());
                    // The id comes from the attachment url and the zip path, so these counts
                    // belong to a download of that url into that file. A positive total equal to
                    // the bytes done means that download completed.
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadFileId);
                    long fileTotalBytes = FileDownloader.getImpl().getTotal(downloadFileId);
                    if(fileTotalBytes > 0 && soFarBytes == fileTotalBytes){
                        stickerDownload(true);
                    } else {
                        stickerDownload(false);
                    }
                }
            }
        }
    }

    @Override
    public void onClickItem(VideoStickerBean videoStickerBean, int i) {

    }

    @Override
    public void onLongClickItem(VideoStickerBean videoStickerBean, int i) {

    }

    /**
     * true means the sticker is usable, so both controls are hidden. false shows only the download
     * button.
     */
    public void stickerDownload(boolean isDownload){
        if(isDownload){
            downloadButton.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    public void stickerProgress(int progress){
        downloadButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        // The max is set to 100 on each call, so the percentage from onUpdateViews fills the bar
        // at 100.
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(progress);
    }
}
