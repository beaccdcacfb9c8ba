/*
 * Maps each kind of per-account cached or stored file to a directory, creating it when asked for.
 * Most cache folders hang off a root from getTmpDir, which prefers the app's external cache or
 * files directory, falls back to internal storage, and appends a fixed folder and the account
 * uuid. Face, sticker, music and theme folders sit directly under the app's internal files
 * directory instead. The cache size is measured over the tmp root and reused for five minutes, and
 * both clear methods rename a directory before deleting it.
 */
package callara.client.android.library.store.local.file;

import android.os.Environment;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.utils.EnvironmentUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class FileStoreManager {
    private Account mAccount;

    /**
     * Time in ms of the last full measurement; 0 makes the next measurement run.
     */
    private long mLastCalculateCacheTime = 0l;

    /**
     * Stored result of the last measurement; a value of 0 or less also forces a fresh one.
     */
    private long mLastCalculateCacheSize = 0l;

    public FileStoreManager(Account account) {
        mAccount = account;
    }

    /**
     * 计算文件缓存
     */
    public long calculateCacheSize(boolean needCache) {
        // Measures afresh when needCache is false, when no positive size is stored, or when the
        // last measurement is more than 300000 ms (5 * 60 * 1000) old; otherwise returns the
        // stored value. The reported size is the directory size divided by 3, so 9000 bytes on
        // disk gives 3000. If the tmp root is missing, 0 is returned and the stored fields stay as
        // they were.
        long totalCacheSize = 0l;
        long currentTime = System.currentTimeMillis();
        if (!needCache || mLastCalculateCacheSize <= 0l || (currentTime - mLastCalculateCacheTime > (5 * 60 * 1000))) {
            File cacheDir = getTmpDir(false, true, null);
            if (cacheDir != null && cacheDir.exists()) {
                totalCacheSize = FileUtils.sizeOfDirectory(cacheDir) / 3;
                mLastCalculateCacheTime = currentTime;
                mLastCalculateCacheSize = totalCacheSize;
            }
        } else {
            totalCacheSize = mLastCalculateCacheSize;
        }
        return totalCacheSize;
    }

    public void clearFileCache() {
        File cacheDir = getTmpDir(false, true, null);
        if (cacheDir != null) {
            // Renaming first moves the directory to a timestamped name, freeing the original path
            // before the recursive delete runs; if the rename fails, nothing is deleted.
            File clearDir = new File(cacheDir.getAbsolutePath() + "_" + System.currentTimeMillis());
            boolean moved = cacheDir.renameTo(clearDir);
            if (moved) {
                FileUtils.deleteQuietly(clearDir);
                // Zeroing both fields makes the next calculateCacheSize measure again.
                mLastCalculateCacheTime = 0L;
                mLastCalculateCacheSize = 0L;
            }
        }
    }

    public void clearImageFileCache() {
        // Same rename-then-delete as clearFileCache, but only for the image_cache subfolder.
        File cacheDir = getImageProcessCacheDir();
        if (cacheDir != null) {
            File clearDir = new File(cacheDir.getAbsolutePath() + "_" + System.currentTimeMillis());
            boolean moved = cacheDir.renameTo(clearDir);
            if (moved) {
                FileUtils.deleteQuietly(clearDir);
                mLastCalculateCacheTime = 0L;
            }
        }
    }

    /**
     * 创建系统摄像头输出文件
     */
    public File makeSystemCameraOutputFile() {
        // Returns null when external storage is absent or not mounted read-write; otherwise a path
        // in a fixed folder at the external storage root, named with System.nanoTime() so repeated
        // captures differ. The file itself is not created; only a stale file at that path is
        // removed.
        File file = null;
        boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
        boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
        if (sdCardExist && sdCardEnable) {
            File rootDir = new File(Environment.getExternalStorageDirectory(), "DraviDor");
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            file = new File(rootDir, "system_camera_capture_" + System.nanoTime() + ".jpg");
            if (file.exists()) {
                file.delete();
            }
        }
        return file;
    }

    /**
     * Http缓存目录<br/>
     */
    public File getHttpCacheDir() {
        // Only this folder passes onlyOnExternalStorage as true, so it never falls back to
        // internal storage.
        File dir = new File(getTmpDir(true, true, null), "http_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    /**
     * 图片处理临时缓存目录<br/>
     */
    public File getImageProcessCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "image_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    /**
     * Http图片缓存目录<br/>
     */
    public File getHttpImageCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "http_image_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    /**
     * 简单Http图片缓存目录<br/>
     */
    public File getSimpleHttpImageCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "http_image_cache_simple");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    /**
     * Http多媒体缓存目录<br/>
     * 主要是Http下载的视频文件的缓存<br/>
     */
    public File getHttpMediaCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "http_video_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    /**
     * 视频录制临时缓存目录<br/>
     */
    public File getVideoRecordCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "video_record_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    /**
     * 语音聊天临时录音缓存目录<br/>
     */
    public File getVoiceRecordCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "voice_record_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.makeNoMediaFile(dir);
        return dir;
    }

    /**
     * 下载App安装包缓存目录
     */
    public File getDownloadAppCacheDir() {
        // Unlike the http, image, video and voice caches, this folder gets no makeNoMediaFile
        // call.
        File dir = new File(getTmpDir(false, true, null), "download_app");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Pet逛缓存目录<br/>
     */
    public File getWalkPetCacheDir() {
        File dir = new File(getTmpDir(false, true, null), "walk_pet");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Face缓存目录<br/>
     * 包含face缓存</br>
     */
    public File getFaceCacheDir() {
        // Lives in internal files storage, not under getTmpDir, so calculateCacheSize and
        // clearFileCache never touch it; the uuid subfolder keeps each account's packs apart.
        File dir = new File(BaseApplication.app.getFilesDir(), "faces/"+mAccount.getUuid());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * Sticker缓存目录<br/>
     * 包含Sticker缓存</br>
     */
    public File getStickerCacheDir() {
        File dir = new File(BaseApplication.app.getFilesDir(), "VideoSticker/"+mAccount.getUuid());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    public File getFaceDownloadDir() {
        // Shared by all accounts, with no uuid segment; getFaceCacheDir is a per-account subfolder
        // of this same directory.
        File dir = new File(BaseApplication.app.getFilesDir(), "faces");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Sticker下载目录<br/>
     * 包含Sticker下载</br>
     */

    public File getStickerDownloadDir() {
        File dir = new File(BaseApplication.app.getFilesDir(), "VideoSticker");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * get music download dir<br/>
     * contain music download</br>
     */
    public File getMusicDownloadDir() {
        File dir = new File(BaseApplication.app.getFilesDir(), "VideoMusic/"+mAccount.getUuid());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * get local music dir<br/>
     * contain local music </br>
     */
    public File getMusicLocalDir() {
        // Fixed path with no uuid segment, shared by all accounts.
        File dir = new File(BaseApplication.app.getFilesDir(), "assets/video_music/videomusic/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    public File getThemeDownloadDir() {
        File dir = new File(BaseApplication.app.getFilesDir(), "themes");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 返回应用程序临时目录根目录<br/>
     *
     * @param onlyOnExternalStorage
     *            是否仅仅在外部存储<br/>
     *
     * @param isCache
     *            是否Cache<br/>
     * @return 返回应用程序临时目录根目录
     */
    private File getTmpDir(boolean onlyOnExternalStorage, boolean isCache, String type) {
        // Returns null only when onlyOnExternalStorage is true and external storage is missing or
        // unusable; otherwise returns <base>/youchong/<uuid>, falling back to the internal cache
        // or files directory. The uuid folder is not created here; a caller's mkdirs on a child
        // creates it.
        File tmpDir = null;

        boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
        boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();

        // With onlyOnExternalStorage false the storage checks are ignored and the external
        // directory is still tried first.
        if (!onlyOnExternalStorage || (sdCardExist && sdCardEnable)) {

            File dir;
            if (isCache) {
                dir = EnvironmentUtils.getExternalCacheDir(BaseApplication.app);
            } else {
                dir = EnvironmentUtils.getExternalFilesDir(BaseApplication.app, type);
            }
            if (dir != null && !dir.exists()) {
                if (!dir.mkdirs()) {
                    // If mkdirs fails, retries with "/sdcard/" replaced by "/sdcard-ext/" in the
                    // path and switches to it only if that directory could be created.
                    File extDir = new File(dir.getPath().replace("/sdcard/", "/sdcard-ext/"));
                    if (extDir.mkdirs()) {
                        dir = extDir;
                    }
                }
            }

            // A directory that exists but cannot be read or written is treated like a missing one.
            if (dir == null || !dir.exists() || !dir.canRead() || !dir.canWrite()) {
                if (onlyOnExternalStorage) {
                    return null;
                } else {
                    if (isCache) {
                        dir = BaseApplication.app.getCacheDir();
                    } else {
                        dir = BaseApplication.app.getFilesDir();
                    }
                }
            }

            // The fixed folder is created when absent; the uuid folder below it is not.
            tmpDir = new File(dir, "youchong");

            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }

            tmpDir = new File(tmpDir, mAccount.getUuid());
        }
        return tmpDir;
    }
}
