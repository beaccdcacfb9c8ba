/*
 * Holds one recording made of consecutive parts, each with its own encoder and files in a
 * per-video directory. Callers add a part, feed frames and audio to the last part, and end it.
 * Parts under 600 ms are dropped when ended. recordDone turns every part into a TS file and joins
 * them into one MP4, and cleanAllParts deletes the part files and folders.
 */
package dravidor.client.android.camera.recorder.model;

import android.content.Context;

import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravidor.client.android.camera.recorder.RecorderCamera;
import dravidor.client.android.camera.utils.FFmpegUtils;

public class VideoModel {
    /**
     * Parts in recording order; only the last one receives data or can be removed.
     */
    private final LinkedList<VideoPartModel> mVideoParts = new LinkedList<>();

    private File mOutMP4File = null;

    private long mVideoId;

    /**
     * Next part number; it rises with each added part and goes back to 0 in cleanAllParts.
     */
    private int mCurrentPartId = 0;

    private int mVideoOutWidth;
    private int mVideoOutHeight;

    private File mVideoSaveDir;

    public VideoModel(File saveDir, int videoOutWidth, int videoOutHeight) {
        this.mVideoOutWidth = videoOutWidth;
        this.mVideoOutHeight = videoOutHeight;
        // The nanosecond clock value names both the directory and the MP4, for example video_123
        // and video_123/video_123.mp4.
        this.mVideoId = System.nanoTime();
        String outFileName = "video_" + mVideoId;
        this.mVideoSaveDir = new File(saveDir, outFileName);
        if (!mVideoSaveDir.exists())
            mVideoSaveDir.mkdirs();
        this.mOutMP4File = new File(mVideoSaveDir, outFileName + ".mp4");
    }

    public void addVideoPart(Context context, RecorderCamera.PreviewParams previewParams) throws IOException {
        VideoPartModel videoPartModel;
        LogUtils.d("demo", "addVideoPart-------------->");
        // Post-increment gives the first part id 0, the next 1, and so on. The part's constructor
        // starts its encoder, and an IOException from it means nothing is added to the list.
        videoPartModel = new VideoPartModel(context, mCurrentPartId++, mVideoSaveDir, mVideoOutWidth, mVideoOutHeight, previewParams);
        mVideoParts.add(videoPartModel);
    }

    public boolean hasVideoPart() {
        return mVideoParts != null && !mVideoParts.isEmpty();
    }

    public VideoPartModel getLastVideoPart() {
        return mVideoParts != null && !mVideoParts.isEmpty() ? mVideoParts.getLast() : null;
    }

    public boolean fillFrameToLastVideoPart(byte[] date) {
        VideoPartModel videoPartModel = getLastVideoPart();

        // With no parts the frame is dropped and false is returned.
        return videoPartModel != null ? videoPartModel.fillFrame(date) : false;
    }

    public boolean fillAudioToLastVideoPart(byte[] date) {
        VideoPartModel videoPartModel = getLastVideoPart();
        return videoPartModel != null ? videoPartModel.fillAudio(date) : false;
    }

    public void fillEndLastVideoPart() {
        VideoPartModel videoPartModel = getLastVideoPart();
        if (videoPartModel != null) {
            videoPartModel.fillEnd();
            // Short parts are discarded. For example, a first frame at 1000 ms and a last frame at
            // 1500 ms give 500, which is under 600, so the part's files are deleted and it leaves
            // the list.
            if (videoPartModel.getDuration() < 600) {
                deleteLastVideoPart();
            }
        }
    }

    /**
     * Returns true only when every part converts to TS and the concatenation succeeds. The first
     * failed part stops the loop before concatenation, and any exception is printed and returns
     * false.
     */
    public boolean recordDone() {
        boolean result = false;
        try {
            List<File> tsFiles = new ArrayList<>();
            // Works on a copy, so changes to the part list during the loop do not affect it.
            final List<VideoPartModel> allVideoPart = new ArrayList<>(mVideoParts);
            for (final VideoPartModel partModel : allVideoPart) {
                if (!partModel.recordDone()) {
                    return result;
                }
                tsFiles.add(partModel.getOutTsFile());
            }

            result = FFmpegUtils.concatVideo(tsFiles, mOutMP4File);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //Mark the video for deletion
    public void removeLastVideoPart() {
        VideoPartModel videoPartModel = getLastVideoPart();
        if (videoPartModel != null) {
            videoPartModel.remove();
        }
    }

    public boolean isLastVideoPartRemove() {
        VideoPartModel videoPartModel = getLastVideoPart();
        return videoPartModel != null ? videoPartModel.isRemove() : false;
    }

    public void cancelRemoveLastVideoPart() {
        VideoPartModel videoPartModel = getLastVideoPart();
        if (videoPartModel != null) {
            videoPartModel.cancelRemove();
        }
    }

    /**
     * Unlike removeLastVideoPart, which only sets a flag, this deletes the part's files and takes
     * it out of the list.
     */
    public void deleteLastVideoPart() {
        VideoPartModel videoPartModel = getLastVideoPart();
        if (videoPartModel != null) {
            videoPartModel.remove();
            videoPartModel.cleanTmpFile();
            mVideoParts.remove(videoPartModel);
        }
    }

    public void cleanAllParts() {
        List<VideoPartModel> allVideoPart = new ArrayList<>(mVideoParts);
        for (VideoPartModel videoPartModel : allVideoPart) {
            if (videoPartModel != null) {
                videoPartModel.cleanTmpFile();
            }
        }
        mCurrentPartId = 0;
        mVideoParts.clear();
        // An empty directory is deleted whole. Otherwise only subdirectories (the part folders)
        // are deleted, and plain files such as the MP4 stay.
        File[] files = mVideoSaveDir.listFiles();
        if (files == null || files.length == 0) {
            try {
                FileUtils.deleteDirectory(mVideoSaveDir);
            } catch (IOException ignored) {
            }
        } else {
            for (File file : files) {
                if (file.isDirectory()) {
                    try {
                        FileUtils.deleteDirectory(file);
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public File getTargetFile() {
        return mOutMP4File;
    }

    public List<VideoPartModel> getAllVideoPart() {
        // Returns the live list, not a copy, so changes the caller makes affect this model.
        return mVideoParts;
    }

    public long getDuration() {
        // Sum of the part durations in milliseconds; for example, parts of 2000 and 3500 give
        // 5500.
        long result = 0;
        List<VideoPartModel> allVideoPart = new ArrayList<>(mVideoParts);

        for (VideoPartModel videoPartModel : allVideoPart) {
            if (videoPartModel != null) {
                result += videoPartModel.getDuration();
            }

        }
        return result;
    }
}
