/*
 * Resolves where video stickers and music live on disk, using directories supplied by the
 * account's file store manager. Sticker file names are the last '/'-segment of the bean's
 * attachment. Downloaded music names are the last segment of url plus AAC, while local music uses
 * url itself as a name under the local music directory. Existence checks and getStickerPath look
 * in the sticker cache directory, but getLocalZip(VideoStickerBean) points into the sticker
 * download directory. removeAll clears both sticker directories and the music download directory.
 */
package callara.client.android.library.store.local.file;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class VideoResourceStoreManager {

    public static final String AAC = ".aac";
    private Account mAccount;
    public static final String CONFIG = "config.json";

    public VideoResourceStoreManager(Account account){
        mAccount = account;
    }

    public boolean isLocalSourceExist(VideoMusicBean musicBean) {
        if(musicBean == null) return false;
        // Local music is reported as present without touching the file system.
        if(musicBean.isLocalMusic()) return true;
        File pDir = mAccount.getFileStoreManager().getMusicDownloadDir();
        String fileName = getFileName(musicBean);
        String filePath = pDir + "/" + fileName;
        File pFile = new File(filePath);
        return pFile.exists();
    }

    /**
     * Looks in the sticker cache directory, the same place getStickerPath resolves to, not the
     * download directory used by getLocalZip.
     */
    public boolean isLocalSourceExist(VideoStickerBean videoStickerBean) {
        if(videoStickerBean == null) return false;
        File pDir = mAccount.getFileStoreManager().getStickerCacheDir();
        String fileName = getFileName(videoStickerBean);
        String filePath = pDir + "/" + fileName;
        File pFile = new File(filePath);
        return pFile.exists();
    }

    /**
     * Returns null for a null bean; "x/y/cat.zip" gives "cat.zip".
     */
    public static String getFileName(VideoStickerBean videoStickerBean){
        if(videoStickerBean == null) return null;
        String[] texts = videoStickerBean.attachment.split("/");
        return texts[texts.length - 1];
    }

    /**
     * Returns "" for a null bean or empty url; url "a/b/song1" gives "song1.aac".
     */
    public static String getFileName(VideoMusicBean videoMusicBean){
        if(videoMusicBean == null||TextUtils.isEmpty(videoMusicBean.url)) return "";
        String[] texts = videoMusicBean.url.split("/");
        return texts[texts.length - 1]+AAC;
    }

    public File getLocalZip(VideoStickerBean videoStickerBean) {
        if(videoStickerBean == null) return null;
        File pDir = mAccount.getFileStoreManager().getStickerDownloadDir();
        String fileName = getFileName(videoStickerBean);
        String filePath = pDir + "/" + fileName;
        return new File(filePath);
    }

    /**
     * Resolves to the same path as getMusicFilePath for non-local music.
     */
    public File getLocalZip(VideoMusicBean videoMusicBean) {
        if(videoMusicBean == null) return null;
        File pDir = mAccount.getFileStoreManager().getMusicDownloadDir();
        String fileName = getFileName(videoMusicBean);
        String filePath = pDir + "/" + fileName;
        return new File(filePath);
    }

    public String getStickerPath(VideoStickerBean videoStickerBean) {
        File pDir = mAccount.getFileStoreManager().getStickerCacheDir();
        return pDir + "/" +  getFileName(videoStickerBean);
    }

    /**
     * Three cases: null bean gives null; local music joins the local music directory with url
     * unchanged; other music joins the download directory with the derived ".aac" name.
     */
    public String getMusicFilePath(VideoMusicBean videoMusicBean){
        if(videoMusicBean == null){
            return null;
        } else if (videoMusicBean.isLocalMusic()) {
            File pDir = mAccount.getFileStoreManager().getMusicLocalDir();
            return pDir + "/" + videoMusicBean.url;
        } else {
            File pDir = mAccount.getFileStoreManager().getMusicDownloadDir();
            String fileName = getFileName(videoMusicBean);
            return pDir + "/" +  fileName;
        }
    }

    /**
     * A local icon is a file name under the local music directory turned into a file Uri; a remote
     * icon string is parsed as a Uri as it stands.
     */
    public Uri getMusicIconPath(VideoMusicBean videoMusicBean) {
        if(videoMusicBean == null){
            return null;
        } else if (videoMusicBean.isLocalMusic()) {
            File pDir = mAccount.getFileStoreManager().getMusicLocalDir();
            File file = new File(pDir + "/" + videoMusicBean.icon);
            return Uri.fromFile(file);
        } else {
            return Uri.parse(videoMusicBean.icon);
        }
    }

    /**
     * The local music directory is not included, so only downloaded and cached resources are
     * cleared.
     */
    public void removeAll() {
        File stickerDownloadDir = mAccount.getFileStoreManager().getStickerDownloadDir();
        File stickerFile = mAccount.getFileStoreManager().getStickerCacheDir();
        File musicFile = mAccount.getFileStoreManager().getMusicDownloadDir();
        FileUtils.deleteQuietly(stickerDownloadDir);
        FileUtils.deleteQuietly(stickerFile);
        FileUtils.deleteQuietly(musicFile);
    }
}
