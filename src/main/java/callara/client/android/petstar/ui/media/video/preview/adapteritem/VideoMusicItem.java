/*
 * Renders one music choice in a list row and shows whether its resource is ready, downloadable or
 * downloading. onBindViews looks up the child views once; onUpdateViews then runs on each bind. It
 * checks the logged-in account's local store, the zip on disk, any running download task for the
 * music url and FileDownloader's recorded byte counts, and passes the result to musicDownload or
 * musicProgress. Subclasses supply the icon URI and the selected position, and a selected row gets
 * a highlight colour and overlay on top of the download state.
 */
package callara.client.android.petstar.ui.media.video.preview.adapteritem;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.widget.MusicLoadView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public abstract class VideoMusicItem extends AdapterItem<VideoMusicBean> {
    private FrescoImageView icon;
    private TextView name;
    private TextView newFlag;
    private View downloadButton;
    private MusicLoadView downloadProgressBar;

    @Override
    public int getLayoutResId() {
        return R.layout.music_item_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView)root.findViewById(R.id.icon);
        name = (TextView)root.findViewById(R.id.name);
        newFlag = (TextView)root.findViewById(R.id.new_flag);
        downloadButton = root.findViewById(R.id.download_button);
        downloadProgressBar = (MusicLoadView) root.findViewById(R.id.download_progress);
    }

    @Override
    public void onUpdateViews( VideoMusicBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(getIconUri());
        name.setText(model.name);
        newFlag.setVisibility(model.isNew() ? View.VISIBLE : View.GONE);
        // A resource already unpacked in the local store takes precedence over every download
        // check below.
        if(AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager().isLocalSourceExist(model)){
            musicDownload(true);
        } else {
            File downloadFile = AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager().getLocalZip(model);
            // With no zip file on disk and no running task, the row offers the download button.
            if(!FileUtils.checkFile(downloadFile) && DownloadController.getInstance().getRunningDownloadTask(model.url) == null){
                musicDownload(false);
            } else {
                // This branch runs when a zip exists or a task is running, so the task lookup is
                // repeated to tell which.
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(model.url);
                if(task != null) {
                    int total = task.getSmallFileTotalBytes();
                    int progress = task.getSmallFileSoFarBytes();
                    // A zero total would divide by zero, so such tasks show 0 percent. Float
                    // division keeps the fraction: 512 of 2048 bytes gives 0.25 times 100, so 25,
                    // where int division would give 0.
                    if(total !=0 && progress!=0){
                        int pro = (int) ((Float.valueOf(progress) / Float.valueOf(total)) * 100);
                        musicProgress(pro);
                    } else {
                        musicProgress(0);
                    }
                } else {
                    // No running task: check whether an earlier download already finished
                    int downloadFileId = FileDownloadUtils.generateId(model.url, downloadFile.getAbsolutePath());
                    // The byte counts are read through the id FileDownloader derives from the url
                    // and the zip path, so they describe a download of this same url into this
                    // same file.
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadFileId);
                    long fileTotalBytes = FileDownloader.getImpl().getTotal(downloadFileId);
                    // Requiring a positive total stops an id with no recorded bytes (0 of 0) from
                    // counting as finished.
                    if(fileTotalBytes > 0 && soFarBytes == fileTotalBytes){
                        musicDownload(true);
                    } else {
                        musicDownload(false);
                    }
                }
            }
        }
        // This runs after the download state is drawn, so on a selected row its overlay replaces
        // the one musicDownload set.
        if(isSelect(position)){
            name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            icon.getHierarchy().setControllerOverlay(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_77ff7575_4));
        } else {
            name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
        }
    }

    @Override
    public void onClickItem(VideoMusicBean model, int position) {
    }

    @Override
    public void onLongClickItem(VideoMusicBean model, int position) {

    }

    /**
     * Image loaded into the row's icon view on every bind.
     */
    public abstract Uri getIconUri();

    /**
     * Tells onUpdateViews whether the row at this position is drawn highlighted.
     */
    public abstract boolean isSelect(int position);

    /**
     * true hides both download controls and clears the icon overlay. false shows the download
     * button under a dim overlay. The progress view is hidden in both cases.
     */
    public void musicDownload(boolean isDownload){
        if(isDownload){
            downloadButton.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.GONE);
            icon.getHierarchy().setControllerOverlay(null);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
            icon.getHierarchy().setControllerOverlay(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_55000000_4));
        }
    }

    /**
     * Takes the percentage computed in onUpdateViews and shows the progress view in place of the
     * download button.
     */
    public void musicProgress(int progress){
        downloadButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setProgress(progress);
    }

}
