/*
 * Builds and caches video thumbnails and crops clips with FFmpeg, reporting through Controller
 * listener callbacks. Thumbnails live in the image-process cache under
 * cropVideoTmp/<videoPath.hashCode()>/, as <sec>.jpg strip frames or a thumb.jpg cover, so the
 * lookup, the generators and clearAllVideoThumbs agree on paths. Both crop methods write a
 * timestamped .mp4 under the video-record cache while a second runnable polls the encoder's
 * .progress log through getFrame until a shared AtomicBoolean marks the crop finished. Every
 * method that captures frames or crops probes the video with FFmpegKit.getVideoInfo first.
 */
package callara.client.android.library.controller;

import android.util.Log;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.ReversedLinesFileReader;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravidor.client.android.camera.RecordSurfaceView;
import dravidor.client.android.camera.jni.FFmpegKit;
import dravidor.client.android.camera.utils.FFmpegUtils;
import dravidor.client.android.controller.R;

public class VideoController extends BaseControllers {

    private static class SingletonHolder {
        public static final VideoController INSTANCE = new VideoController();
    }

    private VideoController() {
    }

    public static VideoController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Deletes the whole cropVideoTmp tree, with every video's cached thumbnails, then recreates it
     * empty; crop outputs under the video-record cache are untouched. Any exception is reported
     * with the pet_text_2269 message.
     */
    public Controller clearAllVideoThumbs(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {

            @Override
            public void run() {
                try {
                    File thumbBasePath = new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp");
                    if (thumbBasePath.exists()) {
                        FileUtils.deleteDirectory(thumbBasePath);
                    }
                    thumbBasePath.mkdirs();
                    callNext(controller, true);
                    callComplete(controller);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2269)));
                }
            }
        });
        return controller;
    }

    /**
     * Synchronous lookup only: returns the <sec>.jpg already made by getVideoThumbs or
     * createVideoThumbs, or null when absent; it never extracts a frame. For sec 5 it resolves to
     * cropVideoTmp/<hash>/5.jpg.
     */
    public File getVideoThumb(final Account account, final String videoPath, final int sec) {
        File thumbBasePath = new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp");
        File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
        File thumbFile = new File(videoThumbBasePath, sec + ".jpg");
        if (!thumbFile.exists()) {
            thumbFile = null;
        }
        return thumbFile;
    }

    /**
     * Emits, in list order, each second whose thumbnail is cached or newly captured; a failed
     * capture is skipped without a callback, so the listener may get fewer values than requested.
     */
    public Controller getVideoThumbs(final Account account, final String videoPath, final List<Integer> secList, Listener<Integer> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {

            @Override
            public void run() {
                try {
                    File thumbBasePath = new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp");
                    File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
                    if (!videoThumbBasePath.exists()) {
                        videoThumbBasePath.mkdirs();
                    }
                    int[] result = new int[5];
                    int rotate = 0;
                    // Only when getVideoInfo returns 0 is result[2] used as the rotation;
                    // otherwise rotate stays 0.
                    if (FFmpegKit.getVideoInfo(videoPath, result) == 0) {
                        rotate = result[2];
                    }
                    for (int sec : secList) {
                        File thumbFile = new File(videoThumbBasePath, sec + ".jpg");
                        // Cancellation is checked only before capturing a missing frame, so cached
                        // seconds are still delivered after cancel and the loop breaks at the
                        // first uncached one. callComplete follows in either case.
                        if (thumbFile.exists()) {
                            callNext(controller, sec);
                        } else if (controller.isCancel()) {
                            break;
                        } else if (FFmpegUtils.captureSampleThumbnail(new File(videoPath), thumbFile, "100:-1", sec, rotate)) {
                            callNext(controller, sec);
                        }
                    }
                    callComplete(controller);
                } catch (ClientException e) {
                    e.printStackTrace();
                    callError(controller, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2269)));
                }
            }
        });
        return controller;
    }

    /**
     * Always regenerates the cover: the old thumb.jpg is deleted and the frame at second 0
     * captured again, so no stale file is returned. The name cannot collide with the numeric
     * <sec>.jpg files in the same directory.
     */
    public Controller getVideoThumb(final Account account, final String videoPath, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {

            @Override
            public void run() {
                try {
                    File thumbBasePath = new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp");
                    File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
                    if (!videoThumbBasePath.exists()) {
                        videoThumbBasePath.mkdirs();
                    }
                    int[] result = new int[5];
                    int rotate = 0;
                    if (FFmpegKit.getVideoInfo(videoPath, result) == 0) {
                        rotate = result[2];
                    }
                    File thumbFile = new File(videoThumbBasePath, "thumb.jpg");
                    thumbFile.delete();
                    if (FFmpegUtils.captureSampleThumbnail(new File(videoPath), thumbFile, "480:-1", 0, rotate)) {
                        callNext(controller, thumbFile);
                        callComplete(controller);
                    } else {
                        // Thrown inside the try so the first catch reports it unchanged.
                        throw new ClientException(PetStringUtil.getString(R.string.pet_text_2269));
                    }
                } catch (ClientException e) {
                    e.printStackTrace();
                    callError(controller, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2269)));
                }
            }
        });
        return controller;
    }

    /**
     * Returns the <sec>.jpg path whether or not the capture succeeded, reusing an existing file
     * without recapturing; only an exception yields null.
     */
    private File createVideoThumbs(final Account account, final String videoPath, int sec) {
        File thumbFile = null;
        try {
            File thumbBasePath = new File(account.getFileStoreManager().getImageProcessCacheDir(), "cropVideoTmp");
            File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
            if (!videoThumbBasePath.exists()) {
                videoThumbBasePath.mkdirs();
            }
            int[] result = new int[5];
            int rotate = 0;
            if (FFmpegKit.getVideoInfo(videoPath, result) == 0) {
                rotate = result[2];
            }
            thumbFile = new File(videoThumbBasePath, sec + ".jpg");
            if (!thumbFile.exists()) {
                FFmpegUtils.captureSampleThumbnail(new File(videoPath), thumbFile, "100:-1", sec, rotate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumbFile = null;
        }
        return thumbFile;
    }

    /**
     * Reads the log backwards in 4096-byte blocks and returns the number on the last line matching
     * frame=<digits>, the latest frame reported. Returns 0 when no line matches and -1 when
     * reading or parsing throws. If the file ends with frame=120 then progress=continue, the
     * backward scan skips progress=continue and returns 120.
     */
    private static int getFrame(String logPath) {
        int currentFrame = 0;
        try {
            Charset encoding = Charset.forName("UTF-8");
            ReversedLinesFileReader fr = new ReversedLinesFileReader(new File(logPath), 4096, encoding);
            String regexStr = "^frame=(\\d+)";
            Pattern pattern = Pattern.compile(regexStr);
            while (true) {
                String line = fr.readLine();
                if (line == null) {
                    break;
                } else {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        currentFrame = Integer.valueOf(matcher.group(1));
                        break;
                    }
                }
            }
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
            currentFrame = -1;
        }
        return currentFrame;
    }

    public Controller cropVideoWithScaleCenter(final Account account, final String videoPath, final long startTime, final long endTime, final boolean isBalckBackground, Listener<File> listener, final ProgressListener progressListener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The crop starts only after this one-second pause; an interrupt is printed
                    // and the crop continues.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                File thumbBasePath = new File(account.getFileStoreManager().getVideoRecordCacheDir(), "cropVideoTmp");
                File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
                // The .mp4 and its .progress log share the current-millisecond base name, keeping
                // repeated crops of one video apart in the same directory.
                String fileName = String.valueOf(System.currentTimeMillis());
                final File outPutFile = new File(videoThumbBasePath, fileName + ".mp4");
                final File progressOutPutFile = new File(videoThumbBasePath, fileName + ".progress");
                // Shared with the poller and set before any result or error is emitted, so the
                // poller's loop ends on its next check.
                final AtomicBoolean isComplete = new AtomicBoolean(false);
                try {

                    if (!videoThumbBasePath.exists()) {
                        videoThumbBasePath.mkdirs();
                    }
                    int[] result = new int[5];
                    FFmpegKit.getVideoInfo(videoPath, result);
                    int videoWidth = result[3];
                    int videoHeight = result[4];

                    // Once per second the poller turns the latest logged frame into a percentage,
                    // stopping on cancel, on a getFrame error or at 100.
                    runToAsyncThread(new Runnable() {

                        public void run() {
                            while (!isComplete.get()) {
                                int realFrame = getFrame(progressOutPutFile.getAbsolutePath());
                                int currentFrame = Math.max(1, realFrame);
                                // Expected frames are whole clip seconds times 15, at least 45.
                                // Start 2000 ms and end 12500 ms give 10 s, so 150 frames; frame
                                // 75 gives 50, sent as 0.5. Before any frame is logged, getFrame
                                // returns 0, raised to 1, which truncates to 0 and is clamped to
                                // 1, sent as 0.01.
                                float totalFrame = Math.max(45, ((endTime - startTime) / 1000) * 15);
                                int progress = Math.max(1, Math.min(100, (int) (currentFrame / totalFrame * 100)));
                                Log.e("progress", "progress=" + progress);
                                // Sent before the stop test, so the value that ends the loop, such
                                // as 100, still reaches the listener.
                                callProgress(controller, progressListener, progress / 100f);
                                if (controller.isCancel() || realFrame == -1 || progress >= 100 || progress < 0) {
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                        }
                    }, 2000);
                    // The target edge is the width of the 480×480 record size; the flag selects
                    // the "black" or "white" background argument.
                    boolean result1 = FFmpegUtils.cropVideoWithScaleCenter(new File(videoPath),
                            outPutFile,
                            progressOutPutFile,
                            videoWidth,
                            videoHeight,
                            RecordSurfaceView.RecordSize._480_480.getWidth(),
                            startTime,
                            endTime,
                            isBalckBackground ? "black" : "white");
                    File videoThumbFile = null;
                    // A start thumbnail is cached only from one full second on: 999 ms gives 0 and
                    // is skipped, 1500 ms gives second 1. It lands in the image-process cache
                    // where the synchronous getVideoThumb looks.
                    if (startTime / 1000 != 0) {
                        videoThumbFile = createVideoThumbs(account, videoPath, (int) (startTime / 1000));
                    }
                    if (result1) {
                        isComplete.set(true);
                        callNext(controller, outPutFile);
                        callComplete(controller);
                    } else {
                        // On failure the partial output and the start thumbnail made above are
                        // removed before the error is reported.
                        isComplete.set(true);
                        outPutFile.delete();
                        if (videoThumbFile != null) {
                            videoThumbFile.delete();
                        }
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
                    }
                } catch (Exception e) {
                    // Set first so the poller stops even when the crop throws.
                    isComplete.set(true);
                    e.printStackTrace();
                    outPutFile.delete();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
                }
            }
        });
        return controller;
    }

    /**
     * Same flow as cropVideoWithScaleCenter (pause, timestamped output and .progress log, poller,
     * start-second thumbnail, cleanup on failure), but showPosition is passed to
     * FFmpegUtils.cropVideoWithOffset in place of a background colour, and progress is not logged.
     */
    public Controller cropVideoWithOffset(final Account account, final String videoPath, final long startTime, final long endTime, final int showPosition, Listener<File> listener, final ProgressListener progressListener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                File thumbBasePath = new File(account.getFileStoreManager().getVideoRecordCacheDir(), "cropVideoTmp");
                File videoThumbBasePath = new File(thumbBasePath, String.valueOf(videoPath.hashCode()));
                String fileName = String.valueOf(System.currentTimeMillis());
                final File outPutFile = new File(videoThumbBasePath, fileName + ".mp4");
                final File progressOutPutFile = new File(videoThumbBasePath, fileName + ".progress");
                final AtomicBoolean isComplete = new AtomicBoolean(false);
                try {
                    if (!videoThumbBasePath.exists()) {
                        videoThumbBasePath.mkdirs();
                    }
                    int[] result = new int[5];
                    FFmpegKit.getVideoInfo(videoPath, result);
                    int videoWidth = result[3];
                    int videoHeight = result[4];

                    runToAsyncThread(new Runnable() {

                        public void run() {
                            while (!isComplete.get()) {
                                int realFrame = getFrame(progressOutPutFile.getAbsolutePath());
                                int currentFrame = Math.max(1, realFrame);
                                // Same estimate as in cropVideoWithScaleCenter: 15 frames per clip
                                // second, at least 45.
                                float totalFrame = Math.max(45, ((endTime - startTime) / 1000) * 15);
                                int progress = Math.max(1, Math.min(100, (int) (currentFrame / totalFrame * 100)));
                                callProgress(controller, progressListener, progress / 100f);
                                if (controller.isCancel() || realFrame == -1 || progress >= 100 || progress < 0) {
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                        }
                    }, 2000);
                    boolean result1 = FFmpegUtils.cropVideoWithOffset(new File(videoPath),
                            outPutFile,
                            progressOutPutFile,
                            videoWidth,
                            videoHeight,
                            RecordSurfaceView.RecordSize._480_480.getWidth(),
                            startTime,
                            endTime,
                            showPosition);
                    File videoThumbFile = null;
                    if (startTime / 1000 != 0) {
                        videoThumbFile = createVideoThumbs(account, videoPath, (int) (startTime / 1000));
                    }
                    if (result1) {
                        isComplete.set(true);
                        callNext(controller, outPutFile);
                        callComplete(controller);
                    } else {
                        isComplete.set(true);
                        outPutFile.delete();
                        if (videoThumbFile != null) {
                            videoThumbFile.delete();
                        }
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
                    }
                } catch (Exception e) {
                    isComplete.set(true);
                    e.printStackTrace();
                    outPutFile.delete();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2271)));
                }
            }
        });
        return controller;
    }

}
