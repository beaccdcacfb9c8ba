/*
 * Collects media and bundled resources for the client. It pages through images and MP4 videos in
 * the device MediaStore, unpacks bundled asset zips and reads bubble and sound lists from them,
 * fetches sticker and music catalogs, keeps sticker history and starts resource downloads. Each
 * public method creates a Controller for the caller's Listener and calls callStart. It then
 * reports through callNext, callComplete or callError, mostly from a Runnable queued on the DB or
 * IO command queue, or through runDataController. getAllBubbles and getAllFunnyVoices read the
 * folders that unZipAssetsRes fills, so unZipAssetsRes must have run before them. Sticker history
 * is stored in the account's HTTP cache under keys that the get and save methods share.
 */
package callara.client.android.library.controller;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import de.greenrobot.common.io.FileUtils;
import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoMusicListBean;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.bean.VideoStickerCategoryInfoBean;
import callara.client.android.library.bean.VideoStickerCategoryListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.entity.Media;
import callara.client.android.library.entity.Sound;
import callara.client.android.library.events.MusicDownloadEvent;
import callara.client.android.library.events.StickerDownloadEvent;
import callara.client.android.library.http.bean.GetImageBean;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.file.VideoResourceStoreManager;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ZipUtils;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.code.MD5;

import dravidor.client.android.controller.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Extends BaseControllers for the call* helpers, the command queues and runDataController. It
 * holds no fields of its own, so all state lives in the Account, in files on disk and in the
 * MediaStore.
 */
public class ResourceController extends BaseControllers {

    /**
     * Private, so SingletonHolder creates the only instance.
     */
    private ResourceController() {
    }

    /**
     * The JVM initializes SingletonHolder once, on the first call, so concurrent first calls all
     * receive the same object.
     */
    public static ResourceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Loads one page of device images, newest DATE_MODIFIED first, and delivers them as a
     * GetImageBean. pageNo counts from 1: with pageSize 20, page 3 starts at offset 40, which is
     * rows 41 to 60. The query runs on the DB command queue, and this method returns the
     * controller before any result arrives. Only page 1 also fills the total count.
     */
    public Controller getAllPhoto(final Account account, final int pageNo, final int pageSize, Listener<GetImageBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                // This outer try only handles exceptions that escape the inner try, such as one
                // thrown from its finally block.
                try {
                    GetImageBean result = new GetImageBean();
                    Cursor data = null;
                    try {
                        final String[] IMAGE_PROJECTION = {
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATE_MODIFIED,
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.MIME_TYPE,
                                MediaStore.Images.Media.ORIENTATION,
                                MediaStore.Images.Media.SIZE,
                                MediaStore.Images.Media.DATE_ADDED
                        };
                        // Used as both the target width and the target height when a thumbnail has
                        // to be decoded from the full image.
                        final int maxFilterSize = 300;
                        final File tmpThumbDir = account.getFileStoreManager().getImageProcessCacheDir();
                        // The selection keeps only rows whose SIZE is above the bound argument
                        // 2048 (bytes) and that have a file path.
                        StringBuilder selectionSb = new StringBuilder();
                        selectionSb.append("(");
                        selectionSb.append(IMAGE_PROJECTION[6]).append(" > ?");
                        selectionSb.append(" AND ");
                        selectionSb.append(IMAGE_PROJECTION[0]).append(" IS NOT NULL");
                        selectionSb.append(") ");
                        // LIMIT and OFFSET are appended to the sort order string because this
                        // query call has no separate paging parameter. Page 1 gives OFFSET 0.
                        data = MediaStore.Images.Media.query(
                                BaseApplication.app.getContentResolver(),
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                IMAGE_PROJECTION,
                                selectionSb.toString(),
                                new String[]{"2048"},
                                IMAGE_PROJECTION[2] + " DESC"
                                        + " LIMIT " + pageSize
                                        + " OFFSET " + ((pageNo - 1) * pageSize)
                        );
                        // A null or empty cursor still leads to callNext with a new GetImageBean
                        // whose fields are not set here, followed by callComplete.
                        if (data != null && data.getCount() > 0) {
                            List<Media> mediaList = new ArrayList<>();
                            data.moveToFirst();
                            do {
                                try {
                                    // Cancelling ends the walk and returns without callNext,
                                    // callComplete or callError. The finally block below still
                                    // closes the cursor.
                                    if (controller.isCancel()) {
                                        return;
                                    }
                                    String path = data.getString(data.getColumnIndex(IMAGE_PROJECTION[0]));
                                    // A path containing "/." points into a hidden file or folder,
                                    // for example /sdcard/.thumbnails/x.jpg, and is skipped.
                                    if (!TextUtils.isEmpty(path) && !path.toLowerCase().contains("/.")) {
                                        File pathFile = new File(path);
                                        // Rows whose file is missing or unreadable are skipped, so
                                        // a page can hold fewer than pageSize items.
                                        if (pathFile.isFile() && pathFile.exists() && pathFile.canRead()){
                                            String name = data.getString(data.getColumnIndex(IMAGE_PROJECTION[1]));
                                            long dateTime = data.getLong(data.getColumnIndex(IMAGE_PROJECTION[2]));
                                            long thumbNailsId = data.getLong(data.getColumnIndex(IMAGE_PROJECTION[3]));
                                            int orientation = data.getInt(data.getColumnIndex(IMAGE_PROJECTION[5]));
                                            // Inside a do-while, continue jumps to the moveToNext
                                            // condition, so this row is dropped and the walk goes
                                            // on.
                                            if (name != null && name.toLowerCase().startsWith(".")) {
                                                continue;
                                            }
                                            String thumb = path;
                                            // JPEG files serve as their own thumbnail. Other
                                            // formats look for a smaller image in the steps below.
                                            boolean isJpg = name != null && (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg"));
                                            //如果不是jpg则查找本地缩略图
                                            if (!isJpg) {
                                                // The cache name is the MD5 of the full image path
                                                // plus ".thumb". The same image therefore always
                                                // maps to the same file, and a thumbnail made on an
                                                // earlier call or page is reused without decoding
                                                // again.
                                                File thumbFile = new File(tmpThumbDir, MD5.md5(path) + ".thumb");
                                                if (thumbFile.exists()) {
                                                    thumb = thumbFile.getAbsolutePath();
                                                } else {
                                                    // Falls back to the system thumbnail table, which
                                                    // may build a thumbnail on demand. Null means none
                                                    // was found.
                                                    thumb = findImageThumbById(thumbNailsId);
                                                    //没有缩略图
                                                    if (thumb == null) {
                                                        // Decodes a sampled copy bounded by maxFilterSize
                                                        // and saves it under the cache name. If decoding
                                                        // fails, thumb stays null and the Media is created
                                                        // with a null thumbnail.
                                                        Bitmap bmp = BitmapUtils.decodeSampledBitmapFromFile(pathFile, maxFilterSize, maxFilterSize);
                                                        if (bmp != null && !bmp.isRecycled()) {
                                                            BitmapUtils.saveBitmap(thumbFile, bmp);
                                                            bmp.recycle();
                                                            thumb = thumbFile.getAbsolutePath();
                                                        }
                                                    }
                                                    //缩略图位于隐藏目录时复制到缓存目录
                                                    else if (thumb.toLowerCase().contains("/.")) {
                                                        // Copying moves the thumbnail out of the hidden
                                                        // folder, in line with the hidden-path filter above.
                                                        // The copy is then picked up by the exists check on
                                                        // later calls.
                                                        FileUtils.copyFile(new File(thumb), thumbFile);
                                                        thumb = thumbFile.getAbsolutePath();
                                                    }
                                                }
                                            }
                                            Media media = new Media(path, thumb, name, dateTime, orientation);
                                            mediaList.add(media);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failure on one row is only printed, and the walk continues
                                    // with the next row.
                                    e.printStackTrace();
                                }
                            } while (data.moveToNext());
                            // The total is computed only for the first page; later pages leave
                            // count unset. It uses the same size and path filter without paging.
                            // It also counts rows the loop skipped (hidden, unreadable or missing
                            // files), so it can exceed the number of images actually delivered.
                            if (pageNo <= 1) {
                                StringBuilder selectionAllSb = new StringBuilder();
                                selectionAllSb.append("(");
                                selectionAllSb.append(IMAGE_PROJECTION[6]).append(" > ?");
                                selectionAllSb.append(" AND ");
                                selectionAllSb.append(IMAGE_PROJECTION[0]).append(" IS NOT NULL");
                                selectionAllSb.append(") ");
                                Cursor allData = MediaStore.Images.Media.query(
                                        BaseApplication.app.getContentResolver(),
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        IMAGE_PROJECTION,
                                        selectionAllSb.toString(),
                                        new String[]{"2048"},
                                        IMAGE_PROJECTION[2]
                                );
                                result.count = allData.getCount();
                                allData.close();
                            }
                            result.medias = mediaList;
                            callNext(controller, result);
                            callComplete(controller);
                            return;
                        } else {
                            callNext(controller, result);
                            callComplete(controller);
                            return;
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        // SecurityException, which MediaStore throws when storage read permission
                        // is missing, is turned into a ClientException carrying its own message
                        // string.
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2600)));
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2258)));
                    } finally {
                        // Closes the cursor on every exit from the inner try, including the early
                        // return on cancel.
                        if (data != null) {
                            data.close();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Looks up the file path of the system thumbnail for an image id. If the table has no row,
     * getThumbnail with MICRO_KIND asks the provider to build one, and the table is queried again;
     * the returned Bitmap itself is ignored. Returns null when the cursor is null or no row exists
     * even after that.
     */
    private String findImageThumbById(long thumbNailsId) {
        String thumb = null;
        // The long id is joined directly into the selection string, so no selection arguments are
        // passed.
        Cursor thumbCursor = BaseApplication.app.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.DATA},
                MediaStore.Images.Thumbnails.IMAGE_ID + " = " + thumbNailsId,
                null,
                null
        );
        if (thumbCursor != null) {
            if (thumbCursor.moveToFirst()) {
                thumb = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            } else if (thumbCursor.getCount() == 0) {
                MediaStore.Images.Thumbnails.getThumbnail(BaseApplication.app.getContentResolver(), thumbNailsId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                Cursor newThumbCursor = BaseApplication.app.getContentResolver().query(
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Thumbnails.DATA},
                        MediaStore.Images.Thumbnails.IMAGE_ID + " = " + thumbNailsId,
                        null,
                        null
                );
                if (newThumbCursor != null) {
                    if (newThumbCursor.moveToFirst()) {
                        thumb = newThumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    }
                    newThumbCursor.close();
                }
            }
            thumbCursor.close();
        }
        return thumb;
    }

    /**
     * Loads one page of MP4 videos, newest DATE_ADDED first, on the DB queue, in the same shape as
     * getAllPhoto. For example, page 2 with pageSize 30 starts at offset 30. Each Media carries
     * the system video thumbnail path, which may be null. Only page 1 also fills the total count.
     */
    public Controller getAllVideo(final Account account, final int pageNo, final int pageSize, Listener<GetImageBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    GetImageBean result = new GetImageBean();
                    Cursor data = null;
                    try {
                        final String[] VIDEO_PROJECTION = {
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.DATE_ADDED,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.MIME_TYPE,
                                MediaStore.Video.Media.DURATION,
                        };
                        StringBuilder selectionSb = new StringBuilder();
                        // The selection is written with an unbalanced parenthesis on purpose. It
                        // relies on the provider wrapping the selection in parentheses, so the
                        // final SQL reads (MIME_TYPE=? AND DATA IS NOT NULL) GROUP BY (DATA). This
                        // folds rows that share one file path into a single row.
                        selectionSb.append(VIDEO_PROJECTION[5]).append("=?");
                        selectionSb.append(" AND ");
                        selectionSb.append(VIDEO_PROJECTION[0]).append(" IS NOT NULL");
                        selectionSb.append(") GROUP BY (");
                        selectionSb.append(VIDEO_PROJECTION[0]);
                        data = MediaStore.Images.Media.query(
                                BaseApplication.app.getContentResolver(),
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                VIDEO_PROJECTION,
                                selectionSb.toString(),
                                new String[]{"video/mp4"},
                                VIDEO_PROJECTION[2] + " DESC"
                                        + " LIMIT " + pageSize
                                        + " OFFSET " + ((pageNo - 1) * pageSize)
                        );
                        if (data != null && data.getCount() > 0) {
                            List<Media> mediaList = new ArrayList<>();
                            data.moveToFirst();
                            do {
                                try {
                                    // As in getAllPhoto, cancelling returns without reporting
                                    // anything, and the finally block closes the cursor.
                                    if (controller.isCancel()) {
                                        return;
                                    }
                                    String path = data.getString(data.getColumnIndex(VIDEO_PROJECTION[0]));
                                    // Applies the same hidden-path and readable-file rules as
                                    // getAllPhoto.
                                    if (!TextUtils.isEmpty(path) && !path.toLowerCase().contains("/.")) {
                                        File pathFile = new File(path);
                                        if (pathFile.isFile() && pathFile.exists() && pathFile.canRead()){
                                            String name = data.getString(data.getColumnIndex(VIDEO_PROJECTION[1]));
                                            long dateTime = data.getLong(data.getColumnIndex(VIDEO_PROJECTION[2]));
                                            long thumbNailsId = data.getLong(data.getColumnIndex(VIDEO_PROJECTION[4]));
                                            long duration = data.getLong(data.getColumnIndex(VIDEO_PROJECTION[6]));
                                            //过滤duration为0的数据
                                            if(duration == 0){
                                                continue;
                                            }
                                            //跳过以.开头的文件
                                            if (name != null && name.toLowerCase().startsWith(".")) {
                                                continue;
                                            }
                                                // May be null when the system has no thumbnail for
                                                // this video, even after being asked to build one.
                                                String thumb = findVideoThumbById(thumbNailsId);
                                            // The MIME type is set to video/mp4 here because the
                                            // query already filtered on that type.
                                            Media media = new Media(path, thumb, name, dateTime, "video/mp4", duration);
                                            mediaList.add(media);
                                        }
                                    }
                                } catch (Exception e) {
                                    //忽略单条数据的异常
                                }
                            } while (data.moveToNext());
                            // Counts every video/mp4 row, without the path filter or the GROUP BY.
                            // The total therefore includes rows sharing a path and rows skipped
                            // above (zero duration, hidden names or paths, unreadable files).
                            if (pageNo <= 1) {
                                Cursor allData = MediaStore.Images.Media.query(
                                        BaseApplication.app.getContentResolver(),
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        new String[]{VIDEO_PROJECTION[5]},
                                        VIDEO_PROJECTION[5] + "=? ",
                                        new String[]{"video/mp4"},
                                        null
                                );
                                result.count = allData.getCount();
                                allData.close();
                            }
                            result.medias = mediaList;
                            callNext(controller, result);
                            callComplete(controller);
                            return;
                        } else {
                            callNext(controller, result);
                            callComplete(controller);
                            return;
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2600)));
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Uses a different message string from the image loader for unexpected
                        // failures.
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2259)));
                    } finally {
                        if (data != null) {
                            data.close();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Performs the same lookup as findImageThumbById against the video thumbnail table, keyed by
     * VIDEO_ID. It reuses the Images.Thumbnails DATA column name for the projection. It closes the
     * first cursor before requesting a MICRO_KIND thumbnail, then reuses the variable for the
     * second query.
     */
    private String findVideoThumbById(long thumbNailsId) {
        String thumb = null;
        Cursor thumbCursor = BaseApplication.app.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.DATA},
                MediaStore.Video.Thumbnails.VIDEO_ID + " = " + thumbNailsId,
                null,
                null
        );
        if (thumbCursor != null && thumbCursor.moveToFirst()) {
            thumb = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            thumbCursor.close();
        } else if (thumbCursor != null && thumbCursor.getCount() == 0) {
            thumbCursor.close();
            // The Bitmap result is ignored. The call serves to create the thumbnail row that the
            // query below reads.
            MediaStore.Video.Thumbnails.getThumbnail(BaseApplication.app.getContentResolver(), thumbNailsId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
            thumbCursor = BaseApplication.app.getContentResolver().query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.DATA},
                    MediaStore.Video.Thumbnails.VIDEO_ID + " = " + thumbNailsId,
                    null,
                    null
            );
            if (thumbCursor != null && thumbCursor.moveToFirst()) {
                thumb = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                thumbCursor.close();
            }
        }
        return thumb;
    }

    /**
     * Runs on the caller's thread and unpacks three bundled zips into
     * filesDir/assets/<dir>/<name>, replacing earlier contents. A failure in one zip is printed
     * and does not stop the others.
     */
    public void unZipAssetsRes() {
        unZipAssetsResSync("sounds", "funnyvoice");
        unZipAssetsResSync("bubbles", "bubbles");
        unZipAssetsResSync("video_music", "videomusic");
        // This removes cacheDir/assets, which is a different folder from the filesDir/assets just
        // written. The extracted resources stay in place.
        File cacheAssetsDir = new File(BaseApplication.app.getCacheDir(), "assets");
        callara.client.android.utils.java.FileUtils.deleteQuietly(cacheAssetsDir);
    }

    /**
     * Deletes the target folder first so files from an earlier extraction do not mix with this
     * one, then recreates it and extracts. Example: ("bubbles", "bubbles") reads the asset
     * bubbles/bubbles.zip into filesDir/assets/bubbles/bubbles.
     */
    private void unZipAssetsResSync(String dirName, String name){
        InputStream is = null;
        try {
            File cacheAssetsDir = new File(BaseApplication.app.getFilesDir(), "assets");
            if (!cacheAssetsDir.exists()) {
                cacheAssetsDir.mkdirs();
            }
            File cacheNameDir = new File(cacheAssetsDir, dirName);
            if (!cacheNameDir.exists()) {
                cacheNameDir.mkdirs();
            }
            File fileDir = new File(cacheNameDir, name);
            callara.client.android.utils.java.FileUtils.deleteQuietly(fileDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            is = BaseApplication.app.getResources().getAssets().open(dirName +"/" + name + ".zip");
            ZipUtils.unZipFolder(is, fileDir.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the asset stream on success and on failure.
            IoUtils.safeClose(is);
        }
    }

    /**
     * Fetches the sticker category list from HttpBusinessStore through runDataController under the
     * cache key "StickerGroups". The controller's tag is passed along with the request.
     */
    public Controller getStickerGroups(final Account account, Listener<GetStickerGroupBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "StickerGroups"), account, listener, new ControllerRunnable<GetStickerGroupBean>() {
            @Override
            public GetStickerGroupBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).stickerCategoryList(controller.getTag());
            }
        });
    }

    /**
     * The group id goes both to ControllerCacheParams, next to the key, and to the request, so
     * each group is fetched by its own id.
     */
    public Controller getStickerGroupInfo(final Account account, final long stickerGroupId, Listener<StickerGroupInfoBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "StickerGroupInfo", stickerGroupId), account, listener, new ControllerRunnable<StickerGroupInfoBean>() {
            @Override
            public StickerGroupInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).stickerCategoryInfo(controller.getTag(), stickerGroupId);
            }
        });
    }

    /**
     * Fetches the video sticker category list under the key "VideoSticker". The request's second
     * argument is always 1L.
     */
    public Controller getVideoStickerCategoryList(final Account account, Listener<VideoStickerCategoryListBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "VideoSticker"), account, listener, new ControllerRunnable<VideoStickerCategoryListBean>() {
            @Override
            public VideoStickerCategoryListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).videoStickerCategoryList(
                        controller.getTag(), 1L);
            }
        });
    }

    /**
     * Like getStickerGroupInfo, but for video sticker categories under the key
     * "VideoStickerGroupInfo".
     */
    public Controller getVideoStickerGroupInfo(final Account account, final long stickerCategoryId, Listener<VideoStickerCategoryInfoBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "VideoStickerGroupInfo", stickerCategoryId), account, listener, new ControllerRunnable<VideoStickerCategoryInfoBean>() {
            @Override
            public VideoStickerCategoryInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).videoStickerCategoryInfo(controller.getTag(), stickerCategoryId);
            }
        });
    }

    /**
     * Reads the on-disk music list from config.json in the account's local music folder. Returns
     * null when the file is missing, cannot be read, or parses to a bean without bgms, so callers
     * only need a null check.
     */
    private VideoMusicListBean getLocalMusicListBean(Account account) {
        File file = new File(account.getFileStoreManager().getMusicLocalDir() + "/config.json");
        if (file.exists()) {
            try {
                VideoMusicListBean bean = GsonUtils.getInstance().parse(VideoMusicListBean.class, FileUtils.readUtf8(file));
                if (bean != null && bean.bgms != null) {
                    return bean;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Puts the local tracks in front of the remote ones and keeps their order: local [a, b] with
     * remote [c] gives [a, b, c]. It changes listBean in place and creates its bgms list when
     * absent, so a remote result with no tracks still ends up holding the local ones.
     * localListBean may be null.
     */
    private void addAllMusicBean(VideoMusicListBean listBean, VideoMusicListBean localListBean) {
        if (listBean.bgms == null) {
            listBean.bgms = new ArrayList<>();
        }
        if (localListBean != null && localListBean.bgms != null) {
            listBean.bgms.addAll(0, localListBean.bgms);
        }
    }

    /**
     * Combines remote background music with the local config.json list. Both the network result
     * and a cached value passed to onPreCacheComplete get the local tracks prepended, so local
     * tracks come first in either case.
     */
    public Controller getVideoMusicList(final Account account, Listener<VideoMusicListBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "VideoMusic"), account, listener, new ControllerRunnable<VideoMusicListBean>() {
            @Override
            public VideoMusicListBean run(Controller controller) {
                // Read before the request. A null here only means nothing is prepended.
                VideoMusicListBean listBean = getLocalMusicListBean(account);
                VideoMusicListBean remoteBeanList = account.getHttpStoreManager().getStore(HttpBusinessStore.class).videoMusicList(controller.getTag());
                addAllMusicBean(remoteBeanList, listBean);
                return remoteBeanList;
            }

            @Override
            public void onPreCacheComplete(Controller controller, VideoMusicListBean cache) {
                super.onPreCacheComplete(controller, cache);
                // The local list is read again here because cached delivery does not pass through
                // run. The cached bean is changed in place after the base handling.
                VideoMusicListBean listBean = getLocalMusicListBean(account);
                addAllMusicBean(cache, listBean);
            }
        });
    }

    /**
     * Reads the recently used stickers that saveHistorySticker stores under "historySticker", on
     * the IO queue. With no cached value it sends an empty group with id -1 and the localized
     * history name, so the listener always receives one bean before callComplete.
     */
    public Controller getHistoryStickers(final Account account, Listener<StickerGroupInfoBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                CacheResult<StickerGroupInfoBean> cache = account.getHttpCacheStoreManager().getFileCache(
                        StickerGroupInfoBean.class, "historySticker");
                if(cache != null && cache.result != null){
                    callNext(controller, cache.result);
                }else{
                    StickerGroupInfoBean groupBean = new StickerGroupInfoBean();
                    groupBean.stickers = new ArrayList<>();
                    groupBean.id = -1;
                    groupBean.name = PetStringUtil.getString(R.string.sticker_history);
                    callNext(controller, groupBean);
                }
                callComplete(controller);
            }
        });
        return controller;
    }

    /**
     * Video counterpart of getHistoryStickers. It reads the key "VideoHistorySticker", written by
     * saveVideoHistorySticker, with the same empty fallback group.
     */
    public Controller getVideoHistoryStickers(final Account account, Listener<VideoStickerCategoryInfoBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                CacheResult<VideoStickerCategoryInfoBean> cache = account.getHttpCacheStoreManager().getFileCache(
                        VideoStickerCategoryInfoBean.class, "VideoHistorySticker");
                if(cache != null && cache.result != null){
                    callNext(controller, cache.result);
                }else{
                    VideoStickerCategoryInfoBean groupBean = new VideoStickerCategoryInfoBean();
                    groupBean.stickers = new ArrayList<>();
                    groupBean.id = -1;
                    groupBean.name = PetStringUtil.getString(R.string.sticker_history);
                    callNext(controller, groupBean);
                }
                callComplete(controller);
            }
        });
        return controller;
    }

    /**
     * Moves the chosen sticker to the front of the history and saves the group under
     * "VideoHistorySticker". An earlier entry with the same id is removed first: ids [3, 5, 7]
     * with sticker 5 become [5, 3, 7], and with sticker 9 become [9, 3, 5, 7]. The passed
     * historyBean is changed in place on the IO thread. Only callComplete is sent, with no value.
     */
    public Controller saveVideoHistorySticker(final Account account, final VideoStickerCategoryInfoBean historyBean, final VideoStickerBean stickerBean, Listener<Boolean> listener){
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                VideoStickerCategoryInfoBean groupBean = historyBean;
                // break stops after the first matching id, so a list built only through this
                // method holds each id once.
                for(Iterator<VideoStickerBean> i = groupBean.stickers.iterator(); i.hasNext();){
                    VideoStickerBean bean = i.next();
                    if(bean.id == stickerBean.id){
                        i.remove();
                        break;
                    }
                }
                // Inserting at index 0 keeps the list ordered from most to least recently used.
                groupBean.stickers.add(0, stickerBean);
                account.getHttpCacheStoreManager().saveCache(groupBean, "VideoHistorySticker");
                callComplete(controller);
            }

        });
        return controller;
    }

    /**
     * Image-sticker version of saveVideoHistorySticker. It writes the key "historySticker" that
     * getHistoryStickers reads.
     */
    public Controller saveHistorySticker(final Account account, final StickerGroupInfoBean historyBean, final StickerBean stickerBean, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                StickerGroupInfoBean groupBean = historyBean;
                for(Iterator<StickerBean> i = groupBean.stickers.iterator(); i.hasNext();){
                    StickerBean bean = i.next();
                    if(bean.id == stickerBean.id){
                        i.remove();
                        break;
                    }
                }
                groupBean.stickers.add(0, stickerBean);
                account.getHttpCacheStoreManager().saveCache(groupBean, "historySticker");
                callComplete(controller);
            }

        });
        return controller;
    }

    /**
     * Runs on the caller's thread and decides whether a music track needs downloading. If the
     * unpacked resource exists, it reports true and completes. If the local zip fails checkFile,
     * it starts a download into the music download folder. If the zip exists and no task for the
     * url is running, the downloader's stored progress decides between finished and restart. Once
     * a download starts, this controller gets no further call here; the MusicDownloadEvent goes to
     * DownloadController instead.
     */
    public Controller downloadVideoMusics(final Account account, VideoMusicBean musicBean, Listener<Boolean> listener) {
        Controller downloadMusicController = new Controller(account, listener);
        callStart(downloadMusicController);
        if (account.getVideoResourceStoreManager().isLocalSourceExist(musicBean)) {
            callNext(downloadMusicController, true);
            callComplete(downloadMusicController);
        } else {
            File downloadFile = account.getVideoResourceStoreManager().getLocalZip(musicBean);
            if (!callara.client.android.utils.java.FileUtils.checkFile(downloadFile)) {
                File filesDir = account.getFileStoreManager().getMusicDownloadDir();
                String fileName = VideoResourceStoreManager.getFileName(musicBean);
                // Uri.parse followed by getPath turns the joined string back into a path for the
                // destination File.
                Uri destinationUri = Uri.parse(filesDir + "/" + fileName);
                DownloadController.getInstance().download(musicBean.url, new File(destinationUri.getPath()), new MusicDownloadEvent(null));
            } else {
                // A running task for this url means a download is already under way. Nothing new
                // starts, and the controller gets no further call.
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(musicBean.url);
                if (task == null) {
                    // The id is derived from the url and the zip path, so progress is read for
                    // this exact file. For example, 5000 of 5000 bytes counts as finished, while a
                    // total of 0 (nothing recorded) or 3000 of 5000 restarts the download.
                    int downloadId = FileDownloadUtils.generateId(musicBean.url, downloadFile.getAbsolutePath());
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                    long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                    if (totalBytes > 0
                            && soFarBytes == totalBytes) {
                        // Only callComplete is sent in this case, with no callNext value.
                        callComplete(downloadMusicController);
                    } else {
                        File filesDir = account.getFileStoreManager().getMusicDownloadDir();
                        String fileName = VideoResourceStoreManager.getFileName(musicBean);
                        Uri destinationUri = Uri.parse(filesDir + "/" + fileName);
                        DownloadController.getInstance().download(musicBean.url, new File(destinationUri.getPath()), new MusicDownloadEvent(null));
                        // The statistics event is logged only when a stored, unfinished download
                        // is restarted, not on the first download above.
                        UmengStatistics.addStatisticEvent(13219);
                    }
                }
            }
        }
        return downloadMusicController;
    }

    /**
     * Follows the same decision path as downloadVideoMusics for a sticker zip, using the sticker
     * download folder and the attachment url. A new download carries a StickerDownloadEvent
     * holding the folder to unpack into, which is the sticker cache dir plus the same file name.
     * When stored progress shows the zip complete, it is unpacked right away instead.
     */
    public Controller downloadVideoStickers(final Account account, VideoStickerBean stickerBean, Listener<Boolean> listener) {
        Controller downloadStickerController = new Controller(account, listener);
        callStart(downloadStickerController);
        if (account.getVideoResourceStoreManager().isLocalSourceExist(stickerBean)) {
            callNext(downloadStickerController, true);
            callComplete(downloadStickerController);
        } else {
            File downloadFile = account.getVideoResourceStoreManager().getLocalZip(stickerBean);
            if (!callara.client.android.utils.java.FileUtils.checkFile(downloadFile)) {
                File filesDir = account.getFileStoreManager().getStickerDownloadDir();
                String fileName = VideoResourceStoreManager.getFileName(stickerBean);
                Uri destinationUri = Uri.parse(filesDir + "/" + fileName);
                File unZipFoler = new File(account.getFileStoreManager().getStickerCacheDir() + "/" + fileName);
                DownloadController.getInstance().download(stickerBean.attachment, new File(destinationUri.getPath()), new StickerDownloadEvent(unZipFoler));
            } else {
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(stickerBean.attachment);
                if (task == null) {
                    int downloadId = FileDownloadUtils.generateId(stickerBean.attachment, downloadFile.getAbsolutePath());
                    long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                    long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                    if (totalBytes > 0
                            && soFarBytes == totalBytes) {
                        File filesDir = account.getFileStoreManager().getStickerDownloadDir();
                        String fileName = VideoResourceStoreManager.getFileName(stickerBean);
                        Uri destinationUri = Uri.parse(filesDir + "/" + fileName);
                        Uri unZipUri = Uri.parse(account.getFileStoreManager().getStickerCacheDir().toString() + "/" + fileName);
                        // The unpack listener forwards next, complete and error to this method's
                        // controller, so the caller receives the unpack result.
                        BusinessControllers.getInstance().unZipFolder(account, destinationUri, unZipUri, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                callNext(downloadStickerController, result);
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                callComplete(downloadStickerController);
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                callError(downloadStickerController, error);
                            }
                        });
                    } else {
                        File filesDir = account.getFileStoreManager().getStickerDownloadDir();
                        String fileName = VideoResourceStoreManager.getFileName(stickerBean);
                        Uri destinationUri = Uri.parse(filesDir + "/" + fileName);
                        File unZipFoler = new File(account.getFileStoreManager().getStickerCacheDir() + "/" + fileName);
                        DownloadController.getInstance().download(stickerBean.attachment, new File(destinationUri.getPath()), new StickerDownloadEvent(unZipFoler));
                        UmengStatistics.addStatisticEvent(13219);
                    }
                }
            }
        }
        return downloadStickerController;
    }



    /**
     * Builds the bubble list from filesDir/assets/bubbles on the IO queue. A missing assets
     * folder, or a bubbles folder that is empty or cannot be listed, ends in callError. Each
     * subfolder X, except the __MACOSX metadata folder that macOS zip tools add, is read through
     * X/X.info as a JSON list of Bubble.
     */
    public Controller getAllBubbles(final Account account, Listener<List<Bubble>> listener){
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try{
                    File cacheAssetsDir = new File(BaseApplication.app.getFilesDir(), "assets");
                    if(!cacheAssetsDir.exists()){
                        throw new ClientException();
                    }

                    File filterCache = new File(cacheAssetsDir, "bubbles");
                    File[] files = filterCache.listFiles();
                    if(files == null || files.length == 0){
                        throw new ClientException();
                    }

                    List<Bubble> allBuubles = new ArrayList<>();
                    // listFiles returns entries in no defined order, so the order of bubbles
                    // across folders can vary.
                    for(File file : files){
                        if(file.isDirectory() && !"__MACOSX".equals(file.getName())){
                            File infoFile = new File(file, file.getName() + ".info");
                            if(infoFile.exists()){
                                try{
                                    List<Bubble> bubbles = GsonUtils.getInstance().parse(new TypeToken<List<Bubble>>() {}.getType(), FileUtils.readUtf8(infoFile));
                                    if(bubbles != null){
                                        for(Bubble bubble : bubbles){
                                            // Icon names in the info file are relative. Prefixing
                                            // the folder path makes them absolute: "blue.png" in
                                            // folder .../assets/bubbles/x becomes
                                            // .../assets/bubbles/x/blue.png.
                                            bubble.iconName = file.getAbsolutePath() + "/" + bubble.iconName;
                                            bubble.defaultIconName = file.getAbsolutePath() + "/" + bubble.defaultIconName;
                                        }
                                        allBuubles.addAll(bubbles);
                                    }
                                }catch (Exception e){
                                    // A folder whose info file cannot be read or parsed is logged
                                    // and left out, and the other folders are still returned.
                                    LogUtils.d("Resource", "getAllBubbles assets parser error:" + e);
                                }                            }
                        }
                    }
                    callNext(controller, allBuubles);
                    callComplete(controller);
                }catch (ClientException e){
                    callError(controller, e);
                }catch (Exception e){
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Builds the sound list from filesDir/assets/sounds the same way getAllBubbles does, prefixing
     * each sound's fileName and icon with its folder path.
     */
    public Controller getAllFunnyVoices(final Account account, Listener<List<Sound>> listener){
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try{
                    File cacheAssetsDir = new File(BaseApplication.app.getFilesDir(), "assets");
                    if(!cacheAssetsDir.exists()){
                        throw new ClientException();
                    }

                    File filterCache = new File(cacheAssetsDir, "sounds");
                    File[] files = filterCache.listFiles();
                    if(files == null || files.length == 0){
                        throw new ClientException();
                    }

                    List<Sound> allSounds = new ArrayList<>();
                    for(File file : files){
                        if(file.isDirectory() && !"__MACOSX".equals(file.getName())){
                            File infoFile = new File(file, file.getName() + ".info");
                            if(infoFile.exists()){
                                try{
                                    List<Sound> sounds = GsonUtils.getInstance().parse(new TypeToken<List<Sound>>() {}.getType(), FileUtils.readUtf8(infoFile));
                                    // A null parse result throws in this loop and is caught below
                                    // like a parse error, so that folder is skipped.
                                    for(Sound sound : sounds){
                                        sound.fileName = file.getAbsolutePath() + "/" + sound.fileName;
                                        sound.icon = file.getAbsolutePath() + "/" + sound.icon;
                                    }
                                    allSounds.addAll(sounds);
                                }catch (Exception e){
                                    LogUtils.d("Resource", "getAllFunnyVoices assets parser error:" + e);
                                }
                            }
                        }
                    }
                    callNext(controller, allSounds);
                    callComplete(controller);
                }catch (ClientException e){
                    callError(controller, e);
                }catch (Exception e){
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Holder for lazy creation. The class is loaded only when getInstance first reads INSTANCE.
     */
    private static class SingletonHolder {
        public static final ResourceController INSTANCE = new ResourceController();
    }
}
